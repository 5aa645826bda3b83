package com.talbero.road.business.workflow;

import com.talbero.argo.business.model.Yard;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.ValueSource;
import com.talbero.framework.portal.query.PredicateIntf;
import com.talbero.framework.query.business.SavedPredicate;
import com.talbero.framework.query.common.api.ISavedQuery;
import com.talbero.framework.util.BizFailure;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.ValueHolder;
import com.talbero.framework.util.internationalization.UserMessage;
import com.talbero.framework.util.message.MessageLevel;
import com.talbero.road.business.atoms.GateStageTypeEnum;
import com.talbero.road.business.atoms.GateTaskTimingEnum;
import com.talbero.road.business.atoms.TranSubTypeEnum;
import com.talbero.road.business.model.Gate;
import com.talbero.road.business.model.IGateTaskParameter;
import com.talbero.road.business.util.RoadBizUtil;
import com.talbero.road.portal.configuration.CachedGateConfiguration;
import com.talbero.road.portal.configuration.CachedGateStage;
import com.talbero.road.portal.configuration.CachedGateStageBaseConfiguration;
import com.talbero.road.portal.configuration.CachedGateTask;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.Nullable;
import org.springframework.util.StringUtils;

/**
 * This class stores the core fields which are passed to Gate Manager for execution of tasks.
 *
 */
public abstract class BaseGateConfigHolder implements IBizTaskParm  {


  public BaseGateConfigHolder() {
    // Every other constructor chains here through this(), so every holder gets a task template
    // built around itself.
    _bizTaskTemplate = AbstractBizTaskTemplate.create(this);
  }

  public BaseGateConfigHolder(Gate inGate, String inStageId, boolean inIsInternal) {
    this();
    _gate = inGate;
    // REQUIRED makes the factory throw when the gate has no configuration, so _config is never
    // null once this constructor returns.
    _config = GateConfigFactory.getGateConfiguration(inGate, inIsInternal, GateConfigFactory.REQUIRED);
    // A null or empty stage id leaves _stage null until setStage is called; getStageType reads
    // _stage directly.
    if (StringUtils.hasLength(inStageId)) {
      _stage = _config.getStage(inStageId);
    }
  }

  public BaseGateConfigHolder(Gate inGate, String inStageId, TranSubTypeEnum inTranSubType, boolean inIsInternal) {
    this(inGate, inStageId, inIsInternal);
    // inTranSubType must not be null. Holders built without a sub type need setTvOrTranStage
    // before isTaskConfigured is used.
    _tvOrTranStage = _config.getSubTypeStage(inTranSubType.getKey(), inStageId);
  }

  /**
   * Sets Gate.
   *
   * @param inGate Gate
   */
  public void setGate(Gate inGate) {
    _gate = inGate;
  }

  /**
   * Returns the Gate object.
   *
   * @return Gate
   */
  public Gate getGate() {
    return _gate;
  }

  /**
   * returns the default Yard of the Gate.
   *
   * @return Yard
   */
  public Yard getYard() {
    Yard yard;
    try {
      yard = _gate.getDefaultYard();
    } catch (BizViolation bve) {
      // Turns the checked BizViolation into an unchecked BizFailure, so callers need not declare
      // it.
      throw BizFailure.wrap(bve);
    }
    return yard;
  }

  /**
   * set Stage.
   *
   * @param inStage CachedGateStage
   */

  public void setStage(CachedGateStage inStage) {
    _stage = inStage;
  }

  /**
   * Returns Stage.
   *
   * @return CachedGateStage
   */
  public CachedGateStage getStage() {
    return _stage;
  }

  /**
   * Sets Gate Configuration.
   *
   * @param inConfig CachedGateConfiguration
   */
  public void setConfig(CachedGateConfiguration inConfig) {
    _config = inConfig;
  }

  /**
   * Returns Gate Configuration.
   *
   * @return CachedGateConfiguration
   */
  public CachedGateConfiguration getConfig() {
    return _config;
  }


  /**
   * This is the TvDetail or Tran Stage
   *
   * @param inTvOrTranConfig
   */
  public void setTvOrTranStage(CachedGateStageBaseConfiguration inTvOrTranConfig) {
    _tvOrTranStage = inTvOrTranConfig;
  }

  /**
   * Return the TvDetail or Tran Stage.
   *
   * @return TvOrTranStage
   */
  public CachedGateStageBaseConfiguration getTvOrTranStage() {
    return _tvOrTranStage;
  }

  /**
   * Check whether this task is configured
   *
   * @param inTaskBeanId
   * @param inTaskTiming
   * @return "true" if task is configured for the given bean id and timing.
   */
  public boolean isTaskConfigured(String inTaskBeanId, GateTaskTimingEnum inTaskTiming) {
    // Requires _tvOrTranStage to be set, either by the sub-type constructor or by
    // setTvOrTranStage.
    return _tvOrTranStage.getTask(inTaskBeanId,inTaskTiming) != null;
  }

  /**
   * Returns whether this object has errors
   *
   * @return true if errors occurred during setup(), task processing, or response writing
   */
  public boolean hasErrors() {
    return _hasErrors;
  }

  /**
   * Used to set an error state to this object,
   * use this if the errors in this object have been sent back to the client if any
   *
   * @param inHasErrors
   */
  public void setErrors(boolean inHasErrors) {
    _hasErrors = inHasErrors;
  }

  /**
   * Returns whether this object is good for further processing
   *
   * @return true if no errors occurred during the processing
   */
  public boolean isOk() {
    return !_hasErrors;
  }

  /**
   * Sets error messages.
   *
   * @param inErrorMessages List of error messages.
   */
  public void setErrorMessages(List<UserMessage> inErrorMessages) {
    // Copies the list, so later changes to the caller's list do not reach this holder;
    // inErrorMessages must not be null.
    _errorMessages = new ArrayList<>();
    _errorMessages.addAll(inErrorMessages);
  }

  /**
   * @return a copy of the error messages, empty if none were set
   */
  public List<UserMessage> getErrorMessages() {
    // Returns a new list on each call, so callers can change it without touching the stored
    // messages.
    List<UserMessage> errorMessages = new ArrayList<>();
    if (_errorMessages != null) {
      errorMessages.addAll(_errorMessages);
    }
    return errorMessages;
  }

  /**
   * @return the error messages with severity SEVERE
   */
  public List<UserMessage> getSevereMessages() {
    List<UserMessage> errorMessages = new ArrayList<>();
    if (_errorMessages == null) {
      return errorMessages;
    }
    // Filters only the messages stored on this holder, not those in the road message collector.
    for (UserMessage msg : _errorMessages) {
      if (MessageLevel.SEVERE.equals(msg.getSeverity())) {
        errorMessages.add(msg);
      }
    }
    return errorMessages;
  }

  /**
   * @param inMessageLevel
   * @return the messages of the given level from the road message collector
   */
  public List<UserMessage> getMessages(MessageLevel inMessageLevel) {
    // Reads the shared road message collector, not the messages stored on this holder.
    return RoadBizUtil.getMessageCollector().getMessages(inMessageLevel);
  }

  /**
   * put the other fields needed for the task.
   *
   * @param inKey      The key for the field to be added
   * @param inObj  The field value
   */
  @Override
  public void put(String inKey, Object  inObj) {
    _otherFields.put(inKey,inObj);
  }

  /**
   * put the other fields needed for the task.
   *
   * @param inFieldId MetafieldId
   * @param inObj Value of the Metafield.
   */
  public void put(MetafieldId inFieldId, Object inObj) {
    // Stores the value under the field id string, so get(String) with the same id finds it.
    put(inFieldId.getFieldId(),inObj);
  }


  /**
   * adds extra fields to task parameters
   *
   * @param inOtherFields
   */
  public void addOtherFields(Map inOtherFields) {
    if (inOtherFields != null) {
      Iterator itr = inOtherFields.keySet().iterator();
      while (itr.hasNext()) {
        Object key = itr.next();
        // MetafieldId keys are stored by their field id so both get methods find them; other keys
        // are stored unchanged, and only String keys can be read back.
        if (key instanceof MetafieldId) {
          _otherFields.put(((MetafieldId) key).getFieldId(), inOtherFields.get(key));
        } else {
          _otherFields.put(key, inOtherFields.get(key));
        }
      }
    }

  }

  /**
   * Get the other fields stored for the task.
   *
   * @param inKey      The key for the field of which the value is to be retrieved.
   * @return the stored value
   */
  @Override
  public Object get(String inKey) {
    return _otherFields.get(inKey);
  }

  /**
   * Get the other fields stored for the task.
   *
   * @param inFieldId MetafieldId
   * @return the stored value
   */
  @Override
  public Object get(MetafieldId inFieldId) {
    return get(inFieldId.getFieldId());
  }

  /**
   * Returns all parameters
   *
   * @return Map
   */
  @Override
  public Map<String,Object> getParameters() {
    Map<String, Object> params = new HashMap<>();
    // Returns a copy; changes to the returned map do not reach this holder's fields.
    params.putAll(_otherFields);
    return params;
  }



  /**
   * Tests if the key value exists and is one of "y", "yes", or "true" ignoring case.
   *
   * @param inKey
   * @return
   */
  @Override
  public boolean isTrue(String inKey) {
    // A stored value must be a String, or this cast throws ClassCastException. Example: " Yes "
    // becomes "yes" and counts as true.
    String value = (String) get(inKey);
    if (value == null) {
      return false;
    }
    value = value.trim().toLowerCase();
    return "y".equals(value) || "yes".equals(value) || "true".equals(value);

  }

  /**
   * Tests if the key value exists and is one of "n", "no", or "false" ignoring case.
   *
   * @param inKey
   * @return
   */
  public boolean isFalse(String inKey) {
    // Null or unrecognised values make both isTrue and isFalse return false, so "maybe" is
    // neither.
    String value = (String) get(inKey);
    if (value == null) {
      return false;
    }
    value = value.trim().toLowerCase();
    return "n".equals(value) || "no".equals(value) || "false".equals(value);

  }

  /**
   * Copies each configured parameter value under its parameter name, replacing any value already
   * stored under that key; keys must be Strings.
   */
  public void addTaskParameters(CachedGateTask inTask) {
    Map params = inTask.getIParameterValues();
    for (Iterator paramsItr = params.keySet().iterator(); paramsItr.hasNext(); ) {
      String key = (String) paramsItr.next();
      IGateTaskParameter parameter = (IGateTaskParameter) params.get(key);
      put(key, parameter.getValue());
    }
  }

  @Nullable
  public GateStageTypeEnum getStageType() {
    GateStageTypeEnum stageType = null;
    // Yard stages take their direction from the task timing: PRE_STAGE or ON_ARRIVAL gives IN,
    // ON_SUBMIT gives OUT, any other timing gives null. Needs _stage, and for yard stages
    // _gateTask, to be set.
    if (_stage.isYard()) {
      if (GateTaskTimingEnum.PRE_STAGE.equals(_gateTask.getTiming()) ||
          GateTaskTimingEnum.ON_ARRIVAL.equals(_gateTask.getTiming())) {
        stageType = GateStageTypeEnum.IN;
      } else if (GateTaskTimingEnum.ON_SUBMIT.equals(_gateTask.getTiming())) {
        stageType = GateStageTypeEnum.OUT;
      }
    } else {
      stageType = _stage.getStageType();
    }
    return stageType;
  }

  public void setGateTask(CachedGateTask inTask) {
    _gateTask = inTask;
  }

  public CachedGateTask getGateTask() {
    return _gateTask;
  }

  /**
   * If an parameter query was passed on the original API request, we need to honor these filters and apply them here.
   *
   *
   * @param inQueryFilter  The saved query predicate (if any).
   * @return  true if the object passes the filer, false otherwise.
   */
  protected boolean matchesFilter(final ISavedQuery inQueryFilter) {
    ValueSource source = getValueSource();
    boolean matches = true;
    // A missing filter, a missing predicate value or a predicate that cannot be executed all count
    // as a match.
    if (inQueryFilter != null) {
      ValueHolder predicateVao = inQueryFilter.getQueryPredicateVao();
      if (predicateVao != null) {
        PredicateIntf predgate = new SavedPredicate(predicateVao).getExecutablePredicate();
        if (predgate != null) {
          matches = predgate.isSatisfiedBy(source);
        }
      }
    }
    return matches;
  }

  protected abstract ValueSource getValueSource();

  /**
   * Executes the given CachedGateTask using the abstract bizTaskTemplate.
   *
   * @param inCachedGateTask
   */
  public void executeTask(CachedGateTask inCachedGateTask) {
    // Delegates to the template built from this holder in the no-arg constructor.
    _bizTaskTemplate.executeTask(inCachedGateTask);

  }


  protected abstract AbstractBizTaskTemplate createBizTaskTemplate();

  public Map<CachedGateTask, Boolean> getFailedTasks() {
    return _failedTasks;
  }

  public void setFailedTasks(Map<CachedGateTask, Boolean> inFailedTasks) {
    _failedTasks = inFailedTasks;
  }

  private AbstractBizTaskTemplate _bizTaskTemplate;

  private CachedGateTask _gateTask;

  protected Gate _gate;
  protected CachedGateConfiguration _config;
  protected CachedGateStage _stage;

  /**
   * Raw map: keys are String field ids, or any non-MetafieldId key passed to addOtherFields.
   */
  private Map _otherFields = new HashMap();
  private CachedGateStageBaseConfiguration _tvOrTranStage;
  private boolean _hasErrors;
  private List<UserMessage> _errorMessages;
  /**
   * Stays null until setFailedTasks is called.
   */
  private Map<CachedGateTask,Boolean> _failedTasks;
}
