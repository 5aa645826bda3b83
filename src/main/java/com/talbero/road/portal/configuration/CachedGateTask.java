/*
 * Builds an in-memory gate task from one JDOM task element and runs it against a gate transaction
 * or unit. The constructor reads the name, timing, custom code, failure truck action, saved-query
 * filter, include flags and parameters, and resolves each reference to a key once, at
 * construction. If the custom code is a bare alphanumeric name, it is treated as a
 * GATE_TASK_INTERCEPTOR code extension. executeTvTranTask then runs that extension in place of the
 * task's normal work. Otherwise it looks up the adaptor bean named after the task and runs it,
 * together with the custom code. Adaptor failures are recorded in the message collector instead of
 * being rethrown, so the remaining tasks can still run.
 */
package com.talbero.road.portal.configuration;

import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.security.ArgoSecRole;
import com.talbero.argo.util.XmlUtil;
import com.talbero.extension.handler.ExtensionResponseStatus;
import com.talbero.extension.handler.IExtensionContext;
import com.talbero.extension.handler.IExtensionResponse;
import com.talbero.extension.invocation.dynamiccode.IExtension;
import com.talbero.extension.portal.IExtensionService;
import com.talbero.external.framework.EExtensionCallback;
import com.talbero.framework.SimpleSavedQueryField;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.portal.context.PortalApplicationContext;
import com.talbero.framework.portal.context.UserContextUtils;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.query.business.SimpleSavedQuery;
import com.talbero.framework.query.common.api.ISavedQuery;
import com.talbero.framework.util.BizFailure;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.CarinaUtils;
import com.talbero.framework.util.ValueObject;
import com.talbero.framework.util.internationalization.ITranslationContext;
import com.talbero.framework.util.internationalization.TranslationUtils;
import com.talbero.framework.util.message.MessageCollectorFactory;
import com.talbero.framework.util.message.MessageLevel;
import com.talbero.road.RoadBizMetafield;
import com.talbero.road.RoadField;
import com.talbero.road.RoadPropertyKeys;
import com.talbero.road.business.adaptor.ICustomizableGateTaskAdaptor;
import com.talbero.road.business.adaptor.IGateTaskAdaptor;
import com.talbero.road.business.adaptor.IGateTaskUnitAdaptor;
import com.talbero.road.business.adaptor.appointment.IGateAppointmentTask;
import com.talbero.road.business.atoms.GateTaskTimingEnum;
import com.talbero.road.business.atoms.IncludeExcludeEnum;
import com.talbero.road.business.model.GateConfiguration;
import com.talbero.road.business.model.IGateTask;
import com.talbero.road.business.model.IGateTaskParameter;
import com.talbero.road.business.model.TruckAction;
import com.talbero.road.business.util.RoadBizUtil;
import com.talbero.road.business.workflow.BaseGateConfigHolder;
import com.talbero.road.business.workflow.IUnitBean;
import com.talbero.road.business.workflow.TransactionAndVisitHolder;
import com.talbero.road.extension.RoadExtensionTypes;
import com.talbero.road.extension.task.GateTaskExtensionContext;
import com.talbero.road.extension.task.GateTaskExtensionResponse;
import com.talbero.road.extension.task.GateTaskInterceptionHandler;
import com.talbero.road.portal.GateConfigurationConstants;
import com.talbero.security.authorization.IPrivilege;
import com.talbero.security.authorization.PrivilegeFactory;
import com.talbero.security.authorization.privilege.IPrivilegeId;
import com.talbero.security.business.privilege.IPrivilegeManagerMutator;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;
import org.apache.commons.lang.exception.ExceptionUtils;
import org.apache.log4j.Logger;
import org.jdom.Element;
import org.jdom.Namespace;
import org.jetbrains.annotations.Nullable;

/**
 * Equality and hashing use only the id and the order position, so the same task name placed twice
 * in a configuration gives two distinct objects.
 */
public class CachedGateTask implements IGateTask, GateConfigurationConstants, Cloneable {

  /**
   * Placeholder stored by parameterListAsMap for each defined parameter id, since the value object
   * lists parameter names without values.
   */
  private static final String TASK_PARAMETER_NOT_SET = "";
  private String _id;

  /**
   * First space-separated word of the name, with its first letter lowered; a name of "CheckHazards
   * Ext" gives "checkHazards".
   */
  private String _beanId;
  private String _customCode;

  /**
   * Resolved from _extensionId, either in the constructor or on first execution; it stays null if
   * the lookup failed.
   */
  private IExtension _extension;
  private String _extensionId;

  /**
   * Set only when exactly one saved query matched the filter id; otherwise it stays null and
   * getQueryFilter returns null.
   */
  private Long _filterGkey;

  private String _filterId;

  /**
   * Stays null when failureAction is absent or names no existing truck action.
   */
  private Long _trkactGkey;

  private String _trkactId;

  /**
   * Backs both isDefault and isSystemTask.
   */
  private boolean _default;
  private GateTaskTimingEnum _timing;
  /**
   * Set when the element has any "parameter" or "param" child; it can also be forced through
   * setIsParameterRequired.
   */
  private boolean _isParameterRequired;
  private List _clauses;
  /**
   * Position of the task in its list; it is part of equals and hashCode.
   */
  private Integer _nOrder;


  public CachedGateTask( Element inETask, int inOrder, String inFilterEntity ) {
    _id = inETask.getAttributeValue( "name" );
    // Only the first token is kept, so every word after the first space in the name is ignored for
    // the bean id.
    _beanId = StringUtils.uncapitalize( _id.split( " " )[0] );
    _nOrder = inOrder;

    Namespace ns = inETask.getNamespace();

    // Only the exact, case-sensitive value "true" makes the task default; "TRUE" or an absent
    // attribute leaves it false.
    if ( inETask.getAttribute( "default" ) != null && inETask.getAttributeValue( "default" ).equals( "true" ) ) {
      _default = true;
    } else {
      _default = false;
    }

    // A missing timing, or one getEnum does not recognise, falls back to ON_SUBMIT.
    _timing = GateTaskTimingEnum.getEnum( XmlUtil.getAttributeStringValue( inETask, "timing", ns ) );
    if ( _timing == null ) {
      _timing = GateTaskTimingEnum.ON_SUBMIT;
    }

    _customCode = XmlUtil.getAttributeStringValue( inETask, "customCode", ns );

    String customCodeTrimmed = StringUtils.trim( _customCode );

    // A value with spaces, dots or brackets, for example "x.run()", is not taken as an extension
    // name and stays plain custom code for the adaptor; "MyTaskExt" is taken as an extension name.
    boolean referencesCodeExtension = StringUtils.isNotBlank( customCodeTrimmed ) &&
        StringUtils.isAlphanumeric( customCodeTrimmed );
    if ( referencesCodeExtension ) {
      _extensionId = customCodeTrimmed;
      // This lookup needs a thread user context; if it fails here, executeTvTranTask retries it
      // before running.
      loadGateTaskCodeExtension();
    }

    _trkactId = XmlUtil.getAttributeStringValue( inETask, "failureAction", ns );
    _filterId = XmlUtil.getAttributeStringValue( inETask, "filterId", ns );

    if ( _trkactId != null ) {
      TruckAction trkact = TruckAction.findById( _trkactId );
      if ( trkact != null ) {
        _trkactGkey = trkact.getTrkactGkey();
      }
    }

    if ( _filterId != null ) {
      String name = XmlUtil.getAttributeStringValue( inETask, "name", ns );
      Serializable[] queries = getQueryFilterGkeys( _filterId, inFilterEntity );

      ITranslationContext systemTranslator = TranslationUtils.getTranslationContext( UserContextUtils
          .getSystemUserContext() );

      // No match leaves the filter unset, with a warning. One match stores its key. Several
      // matches are ambiguous and also leave the filter unset; three matches put the count "3"
      // into the warning text.
      switch ( queries.length ) {
        case 0:
          RoadBizUtil.appendMessage( MessageLevel.WARNING, RoadPropertyKeys.GATE__FILTER_NOT_FOUND, _filterId, name );
          LOGGER.warn( systemTranslator.getMessageTranslator().getMessage(
              RoadPropertyKeys.GATE__FILTER_NOT_FOUND, new String[] { _filterId, name } ) );
          break;
        case 1:
          _filterGkey = (Long) queries[0];
          break;
        default:
          RoadBizUtil.appendMessage( MessageLevel.WARNING, RoadPropertyKeys.GATE__FILTER_DUPLICATE_ID,
              _filterId, name, queries.length );
          LOGGER.warn( systemTranslator.getMessageTranslator().getMessage(
              RoadPropertyKeys.GATE__FILTER_DUPLICATE_ID, new String[] {
              _filterId, name, String.valueOf( queries.length )
          } ) );
          break;
      }
    }

    // "include" defaults to false, while "include-dispatch" is read without a default;
    // isIncludedDispatch treats a null value as false.
    _include = XmlUtil.getAttributeBooleanValue( inETask, "include", false, ns );
    _includeDispatch = XmlUtil.getAttributeBooleanValue( inETask, "include-dispatch", ns );

    // parse task parameters
    List<Element> parameters = inETask.getChildren( "parameter" );
    if ( !parameters.isEmpty() ) {
      _isParameterRequired = true;
    }
    for ( Element eParameter : parameters ) {
      // setParameter fills both parameter maps, so a repeated id keeps only its last value.
      setParameter( eParameter.getAttributeValue( "id" ), eParameter.getAttributeValue( "value" ) );
    }

    // load parameter definitions
    List paramDefs = inETask.getChildren( "param" );
    if ( !paramDefs.isEmpty() ) {
      _isParameterRequired = true;
    }
    Iterator defItr = paramDefs.iterator();
    while ( defItr.hasNext() ) {
      Element eParameter = (Element) defItr.next();
      // The element's text is the parameter id; the list keeps document order and any duplicates.
      String parmId = eParameter.getText();
      _definedParameters.add( parmId );
    }

    _changer = XmlUtil.getAttributeStringValue( inETask, "changer", ns );
    // The changed date is parsed in the time zone of the current thread's user.
    _changed = XmlUtil.getAttributeDateValue( inETask, "changed", ns, ContextHelper.getThreadUserTimezone() );
  }

  /**
   * Looks up a scoped code extension of type GATE_TASK_INTERCEPTOR by _extensionId. It only logs
   * on failure, leaving _extension null, so callers must check the field afterwards.
   */
  private void loadGateTaskCodeExtension() {
    IExtensionService<IExtensionContext, EExtensionCallback, IExtensionResponse> extensionService = (IExtensionService) PortalApplicationContext
        .getBean( "extensionService" );

    UserContext userContext = ContextHelper.getThreadUserContext();

    if ( userContext == null ) {
      LOGGER.error( String.format( "loadGateTaskCodeExtension(): Couldn't find code extension %s. No user context found" +
          " for current thread", _extensionId ) );
      return;
    }

    // Try to find Gate Task Interceptor
    _extension = extensionService.findEffectiveScopedCodeExtensionByNameAndType( userContext,
        MessageCollectorFactory.createMessageCollector(), _extensionId,
        RoadExtensionTypes.GATE_TASK_INTERCEPTOR, null );
    if ( _extension == null ) {
      LOGGER.error( "GATE_TASK_INTERCEPTOR Code Extension " + _extensionId + "referenced in gate task " + _id + " does not exist" );
    }
  }

  /**
   * Searches saved queries by name, and by entity when one is given, restricted first to the gate
   * configuration role. It repeats the search without the role when no such role exists or the
   * restricted search finds nothing.
   */
  @Nullable
  private static Serializable[] getQueryFilterGkeys( String inFilterId, String inFilterEntityName ) {
    Serializable[] queryGkeys = null;
    ArgoSecRole roleGateConfig = GateConfiguration.findGateConfigurationRole();

    DomainQuery dq = getDqSavedQueries( inFilterId, inFilterEntityName );
    if ( roleGateConfig != null ) {
      dq.addDqPredicate( PredicateFactory.eq( SimpleSavedQueryField.QUERY_ROLE_GKEY, roleGateConfig.getRoleGkey() ) );
      queryGkeys = Roastery.getHibernateApi().findPrimaryKeysByDomainQuery( dq );
    }
    // fall back to SQ lookup without the gate config role
    if ( queryGkeys == null || queryGkeys.length == 0 ) {
      // The query is rebuilt because the earlier one was changed in place with the role predicate.
      dq = getDqSavedQueries( inFilterId, inFilterEntityName );
      queryGkeys = Roastery.getHibernateApi().findPrimaryKeysByDomainQuery( dq );
    }
    return queryGkeys;
  }

  /**
   * Adds the entity predicate only when an entity name is given; the two-argument constructor
   * passes null, so its filter may match a saved query of any entity.
   */
  private static DomainQuery getDqSavedQueries( String inFilterId, String inFilterEntityName ) {
    DomainQuery dq = QueryUtils.createDomainQuery( "SimpleSavedQuery" ).addDqPredicate(
        PredicateFactory.eq( SimpleSavedQueryField.QUERY_NAME, inFilterId ) );
    if ( inFilterEntityName != null ) {
      dq.addDqPredicate( PredicateFactory.eq( SimpleSavedQueryField.QUERY_ENTITY_NAME, inFilterEntityName ) );
    }
    return dq;
  }

  public CachedGateTask( Element inETask, int inOrder ) {
    this( inETask, inOrder, null );
  }

  /**
   * Matches on the name alone, with no role or entity restriction, and expects at most one match.
   */
  @Nullable
  public ISavedQuery getSavedQueryByName( String inSavedQueryName ) {
    DomainQuery dq = QueryUtils.createDomainQuery( "SimpleSavedQuery" ).addDqPredicate(
        PredicateFactory.eq( SimpleSavedQueryField.QUERY_NAME, inSavedQueryName ) );
    return (SimpleSavedQuery) Roastery.getHibernateApi().getUniqueEntityByDomainQuery( dq );
  }

  public String getId() {
    return _id;
  }

  public String getChanger() {
    return _changer;
  }

  public Date getChanged() {
    return _changed;
  }

  public String getBeanId() {
    return _beanId;
  }

  public String getCustomCode() {
    return _customCode;
  }

  public void setCustomCode( String inCustomCode ) {
    _customCode = inCustomCode;
  }

  public IExtension getExtension() {
    return _extension;
  }

  public String getTruckActionId() {
    return _trkactId;
  }

  public Long getTruckActionGkey() {
    return _trkactGkey;
  }

  public Long getFilter() {
    return _filterGkey;
  }

  public String getFilterId() {
    return _filterId;
  }

  public GateTaskTimingEnum getTiming() {
    return _timing;
  }

  /**
   * Returns the internal map itself, so changes made by the caller alter this task.
   */
  public Map<String, IGateTaskParameter> getIParameterValues() {
    return _iParameterValues;
  }

  /**
   * Returns null both for an unknown id and for a parameter stored with a null value.
   */
  @Nullable
  public String getParameterValue( String inParamId ) {
    IGateTaskParameter param = _iParameterValues.get( inParamId );
    return param != null ? param.getValue() : null;
  }

  /**
   * Keeps the wrapped map used by callers and the raw map used by toStringExtended in step; both
   * are keyed by id.
   */
  public void setParameter( String inId, String inValue ) {
    IGateTaskParameter parameter = new CachedGateTaskParameter( inId, inValue );
    _iParameterValues.put( inId, parameter );
    _parameterValues.put( inId, inValue );
  }

  void setTiming( GateTaskTimingEnum inTiming ) {
    _timing = inTiming;
  }

  public List<String> getDefinedParameters() {
    return _definedParameters;
  }

  public List getClauses() {
    return _clauses;
  }

  public void setClauses( List inClauses ) {
    _clauses = inClauses;
  }

  public Integer getDOrder() {
    return _nOrder;
  }

  public void setDOrder( Integer inDOrder ) {
    _nOrder = inDOrder;
  }

  /**
   * The occurrence argument is ignored; every occurrence reports the same order.
   */
  public Integer getOrder( int inOccurrence ) {
    return _nOrder;
  }

  public boolean isParameterRequired() {
    return _isParameterRequired;
  }

  public boolean isDefault() {
    return _default;
  }

  public boolean isSystemTask() {
    return _default;
  }

  /**
   * A task counts as a prerequisite only when its timing is PRE_STAGE.
   */
  public boolean isPrerequisite() {
    return GateTaskTimingEnum.PRE_STAGE.equals( _timing );
  }

  public void setIsParameterRequired( boolean inIsParameterRequired ) {
    _isParameterRequired = inIsParameterRequired;
  }

  /**
   * Compares only the id and the order; two tasks with the same name at different positions are
   * not equal.
   */
  public boolean equals( Object inOther ) {
    if ( !( inOther instanceof CachedGateTask ) ) {
      return false;
    }

    CachedGateTask casted = (CachedGateTask) inOther;

    EqualsBuilder eql = new EqualsBuilder();
    eql.append( getId(), casted.getId() );
    eql.append( getDOrder(), casted.getDOrder() );
    return eql.isEquals();
  }

  public int hashCode() {
    HashCodeBuilder hbl = new HashCodeBuilder();
    hbl.append( getId() );
    hbl.append( getDOrder() );
    return hbl.toHashCode();
  }

  /**
   * The adaptor bean is looked up again on each call, not cached.
   */
  public IGateTaskAdaptor getAdaptor() {
    return getAdaptor( _beanId );
  }

  public boolean isIncluded() {
    return _include != null && _include.booleanValue();
  }

  public boolean isIncludedDispatch() {
    return _includeDispatch != null && _includeDispatch.booleanValue();
  }

  public static IGateTaskAdaptor getAdaptor( String inBeanId ) {
    return (IGateTaskAdaptor) Roastery.getBean( inBeanId );
  }

  /**
   * Decided by the runtime type of the adaptor bean, so this performs a bean lookup.
   */
  public boolean isAppointmentTask() {
    return getAdaptor() instanceof IGateAppointmentTask;
  }

  /**
   * Find Filter Query from a Task
   *
   * @return Filter Query
   */
  @Nullable
  public ISavedQuery getQueryFilter() {
    // Loads the saved query by the key stored at construction; it is null when no unique filter
    // was found.
    ISavedQuery filter = null;
    if ( getFilter() != null ) {
      filter = (ISavedQuery) Roastery.getHibernateApi().get( SimpleSavedQuery.class, getFilter() );
    }
    return filter;
  }

  /**
   * get the value object
   *
   * @return ValObj
   */
  public ValueObject getValueObject() {
    // The id also fills the description field, since the task holds no separate description.
    ValueObject vao = new ValueObject( getClass().getSimpleName() );
    vao.setFieldValue( RoadField.BIZTASK_ID, getId() );
    vao.setFieldValue( RoadField.BIZTASK_DESCRIPTION, getId() );
    vao.setFieldValue( RoadField.BIZTASK_CUSTOM_CODE, getCustomCode() );
    vao.setFieldValue( RoadField.BIZTASK_TRUCK_ACTION_ON_FAIL, getTruckActionGkey() );
    vao.setFieldValue( RoadBizMetafield.BIZTASK_TRUCK_ACTION_ID, getTruckActionId() );
    vao.setFieldValue( RoadField.BIZTASK_FILTER, getFilter() );
    vao.setFieldValue( RoadBizMetafield.BIZTASK_FILTER_ID, getFilterId() );
    vao.setFieldValue( RoadField.BIZTASK_IS_INCLUDED, isIncluded() );
    vao.setFieldValue( RoadField.BIZTASK_IS_INCLUDED_DISPATCH, isIncludedDispatch() );
    vao.setFieldValue( RoadField.BIZTASK_CHANGED, getChanged() );
    vao.setFieldValue( RoadField.BIZTASK_CHANGER, getChanger() );
    vao.setFieldValue( RoadBizMetafield.BIZTASK_SELECT, isIncluded() ? IncludeExcludeEnum.INCLUDE : IncludeExcludeEnum.EXCLUDE );
    vao.setFieldValue( RoadBizMetafield.BIZTASK_TIMING, getTiming() );
    vao.setFieldValue( RoadBizMetafield.BIZTASK_INCLUDE_DISPATCH_SELECT, isIncludedDispatch() ? IncludeExcludeEnum.INCLUDE : IncludeExcludeEnum.EXCLUDE );

    List<String> definedParams = getDefinedParameters();
    // Each defined parameter maps to the placeholder; with no defined parameters the field is set
    // to null instead of an empty map.
    if ( definedParams != null && !definedParams.isEmpty() ) {
      vao.setFieldValue( RoadField.BIZTASK_PARAMS, parameterListAsMap( definedParams ) );
    } else {
      vao.setFieldValue( RoadField.BIZTASK_PARAMS, null );
    }
    vao.setFieldValue( RoadBizMetafield.BIZTASK_DEFINED_PARAMS, definedParams );
    return vao;
  }

  /**
   * Duplicate ids in the list collapse into one map entry.
   */
  private static Map parameterListAsMap( List<String> inParamDefs ) {
    Map<String, String> paramMap = new HashMap<String, String>();
    for ( String paramId : inParamDefs ) {
      paramMap.put( paramId, TASK_PARAMETER_NOT_SET );
    }
    return paramMap;
  }

  /**
   * If it is a customizable task, execute class pointed by beanId passing
   * customcode and the transaction.
   */
  public void executeTvTranTask( TransactionAndVisitHolder inTvTran ) {

    // The extension is loaded lazily if construction could not resolve it. If it still cannot be
    // found, the task fails with BizFailure instead of falling back to the adaptor.
    if ( StringUtils.isNotBlank( _extensionId ) && _extension == null ) {
      loadGateTaskCodeExtension();

      if ( _extension == null ) {
        throw BizFailure.create( RoadPropertyKeys.GATE__CODE_EXTENSION_NOT_FOUND, null, _extensionId, _id );
      }
    }

    if ( inTvTran != null ) {
      // The flag is read from the holder's current gate task, not from this object. After trimming
      // and lowering, " Yes " becomes "yes"; "y", "yes" or "true" then skips every step when that
      // task's id contains CreateDocument or PrintDocument.
      String paramValue = inTvTran.getGateTask().getParameterValue( "executeAtTVLevel" );
      if ( paramValue != null ) {
        paramValue = paramValue.trim().toLowerCase();
        if ( ( "y".equals( paramValue ) || "yes".equals( paramValue ) || "true".equals( paramValue ) ) &&
            ( inTvTran.getGateTask().getId().contains( "CreateDocument" ) || inTvTran.getGateTask().getId().contains( "PrintDocument" ) ) )
          return;
      }
    }

    // When an extension is present it replaces both the adaptor and the custom code. Only the
    // NO_EXTENSION status is reported here, as a severe message.
    if ( _extension != null ) {
      GateTaskExtensionContext extCtx = GateTaskExtensionContext
          .createExtensionContext( ContextHelper.getThreadUserContext(), _extension, getBeanId(), inTvTran );
      GateTaskExtensionResponse response = GateTaskInterceptionHandler
          .getGateTaskInterceptionHandler().invoke( extCtx );

      if ( ExtensionResponseStatus.NO_EXTENSION.equals( response.getStatus() ) ) {
        RoadBizUtil.appendMessage( MessageLevel.SEVERE, RoadPropertyKeys.GATE__TASK_EXTENSION_STATUS,
            _extension.getExtensionName(), _id, response.getStatus().toString() );
      }

    } else if ( inTvTran != null ) {
      // With no extension and a null holder, nothing runs. Otherwise the adaptor runs before the
      // custom code.
      executeTvTranAdaptor( inTvTran );
      executeTvTranTaskCustomCode( inTvTran );
    }
  }

  /**
   * A customizable adaptor receives the custom code itself. Exceptions are not rethrown: a
   * BizViolation goes straight to the collector, and any other exception is logged, unwrapped, and
   * then recorded as a violation, a failure or a raw exception according to its cause.
   */
  private void executeTvTranAdaptor( TransactionAndVisitHolder inTvTran ) {
    try {
      if ( getAdaptor() instanceof ICustomizableGateTaskAdaptor ) {
        ( (ICustomizableGateTaskAdaptor) getAdaptor() ).execute( inTvTran, getCustomCode() );
      } else {
        getAdaptor().execute( inTvTran );
      }
    } catch ( BizViolation bv ) {
      RoadBizUtil.getMessageCollector().appendMessage( bv );
    } catch ( Exception e ) {
      LOGGER.error( "Exception in gate task " + this + "\n" + "Error :" + e.getMessage() + "\n" +
          ExceptionUtils.getStackTrace( e ) );
      Throwable ue = CarinaUtils.unwrap( e );
      if ( ue instanceof BizViolation ) {
        RoadBizUtil.getMessageCollector().appendMessage( (BizViolation) ue );
      } else if ( ue instanceof BizFailure ) {
        RoadBizUtil.getMessageCollector().appendMessage( (BizFailure) ue );
      } else {
        RoadBizUtil.getMessageCollector().registerExceptions( ue );
      }
    }
  }

  /**
   * The adaptor runs first and the custom code second, matching the order used for transactions.
   */
  public void executeUnitBeanTask( IUnitBean inUnitBean ) {
    executeUnitBeanAdaptor( inUnitBean );
    executeUnitBeanTaskCustomCode( inUnitBean );
  }

  private void executeUnitBeanAdaptor( IUnitBean inUnitBean ) {
    // Unlike _beanId, this lowers the first letter of the whole id: "CheckHazards Ext" gives
    // "checkHazards Ext". A bean that does not implement IGateTaskUnitAdaptor is skipped without
    // any message.
    String beanId = StringUtils.uncapitalise( getId() );
    try {
      Object o = Roastery.getBean( beanId );
      if ( IGateTaskUnitAdaptor.class.isAssignableFrom( o.getClass() ) ) {
        ( (IGateTaskUnitAdaptor) o ).execute( inUnitBean );
      }
    } catch ( BizViolation bv ) {
      RoadBizUtil.getMessageCollector().appendMessage( bv );
    } catch ( Exception e ) {
      LOGGER.error( "Exception in IFT task " + this + "\n" + "Error :" + e.getMessage() + "\n" +
          ExceptionUtils.getStackTrace( e ) );
      Throwable ue = CarinaUtils.unwrap( e );
      if ( ue instanceof BizViolation ) {
        RoadBizUtil.getMessageCollector().appendMessage( (BizViolation) ue );
      } else if ( ue instanceof BizFailure ) {
        RoadBizUtil.getMessageCollector().appendMessage( (BizFailure) ue );
      } else {
        RoadBizUtil.getMessageCollector().appendMessage( MessageLevel.SEVERE,
            RoadPropertyKeys.GATE__ERROR_WHILE_EXECUTING_TASKS, null,
            new String[] { beanId + ": " + ( ue != null ? ue.getMessage() : "(message not available)" ) } );
      }
    }
  }

  /**
   * Passed TvTran as single argument
   *
   * @param inDao
   */
  private void executeTvTranTaskCustomCode( TransactionAndVisitHolder inDao ) {
    // Skipping here keeps a customizable adaptor from running its custom code twice.
    if ( getAdaptor() instanceof ICustomizableGateTaskAdaptor ) {
      return; // custom code called from executeTvTranAdaptor()
    }
    RoadBizUtil.callCustomCode( inDao, getCustomCode(), getId() );
  }

  private void executeUnitBeanTaskCustomCode( IUnitBean inUnitBean ) {
    if ( getAdaptor() instanceof ICustomizableGateTaskAdaptor ) {
      return; // customizable adaptors are not given the custom code here
    }
    RoadBizUtil.callCustomCode( inUnitBean, getCustomCode(), getId() );
  }

  /**
   * Builds the privilege name from getPrivId; an id of "CheckHazards" gives
   * "TASK_CheckHazards_OVERRIDE". Returns false when no such privilege is registered.
   */
  public boolean isAllowedTaskOverride() {

    IPrivilegeManagerMutator manager = (IPrivilegeManagerMutator) Roastery.getBean( "loaderBasedPrivilegeManager" );
    IPrivilegeId privId = PrivilegeFactory.valueOf( getPrivId() ).getPrivilegeId();
    IPrivilege privilege = manager.findPrivilege( privId );
    return privilege != null && privilege.isAllowed( ContextHelper.getThreadUserContext() );
  }

  public void execute( BaseGateConfigHolder inBaseGateConfigHolder ) {
    // The holder chooses which execute method applies to its kind of data and calls it back on
    // this task.
    inBaseGateConfigHolder.executeTask( this );
  }

  public String getPrivId() {
    return TASK + getId() + OVERRIDE;
  }

  public String toString() {
    return getId();
  }

  /**
   * The raw parameter map is a TreeMap, so its entries print in key order.
   */
  public String toStringExtended() {
    StringBuilder sb = new StringBuilder();

    sb.append( toString() + " - " );
    sb.append( "Parameter Map:" + _parameterValues.toString() );

    return sb.toString();
  }

  public void setTaskIsIncluded( Boolean inIsIncluded ) {
    _include = inIsIncluded;
  }

  public void setTaskIsIncludeDispatch( Boolean inIsIncluded ) {
    _includeDispatch = inIsIncluded;
  }

  /**
   * Is the task in question included in the list of tasks?
   *
   * @param inTaskId Task Id
   * @param inTasks  List
   * @return True = included False = Excluded
   */
  public static boolean isIncluded( String inTaskId, List<CachedGateTask> inTasks ) {
    // The comparison ignores case and stops at the first match; an empty list gives false.
    String lcTaskId = inTaskId.toLowerCase();
    boolean isIncluded = false;
    for ( Iterator<CachedGateTask> itr = inTasks.iterator(); itr.hasNext() && !isIncluded; ) {
      CachedGateTask task = itr.next();
      if ( task.getId().toLowerCase().equals( lcTaskId ) ) {
        isIncluded = true;
      }
    }
    return isIncluded;
  }

  /**
   * super.clone is shallow, so the clone shares the defined-parameter and clause lists with this
   * task but starts with two empty parameter maps, holding no values until setParameter is called.
   */
  public Object clone() throws CloneNotSupportedException {
    CachedGateTask task = (CachedGateTask) super.clone();
    task._parameterValues = new TreeMap();
    task._iParameterValues = new TreeMap<String, IGateTaskParameter>();
    return task;
  }

  /**
   * Field initializers run before the constructor body, so these collections already exist when
   * the constructor calls setParameter and adds parameter definitions.
   */
  private Map _parameterValues = new TreeMap();
  private Map<String, IGateTaskParameter> _iParameterValues = new TreeMap<String, IGateTaskParameter>();
  private List<String> _definedParameters = new ArrayList<String>();
  private String _changer;
  private Date _changed;
  private Boolean _include;
  private Boolean _includeDispatch;
  private static final String TASK = "TASK_";
  private static final String OVERRIDE = "_OVERRIDE";
  private static final Logger LOGGER = Logger.getLogger( CachedGateTask.class );
}
