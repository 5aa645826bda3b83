/*
 * Stores a gate configuration and its stages from an XML document, and turns a stored
 * configuration back into XML. Import runs from an XML string through convertXMLToConfiguration,
 * which clears existing stages, sets the header fields, stores task filters as saved queries owned
 * by a per-operator role, builds a CachedGateConfiguration and passes it to storeConfiguration to
 * create or update stages, transaction types and truck visit types. Export through toElement walks
 * the active stages and gathers per-subtype and per-visit elements in instance fields, so those
 * collections are reset at the start of each export and must be filled before they are appended.
 * Static helpers find, create, replace and delete configurations for the thread's operator, and
 * createOrUpdateGateConfiguration moves gates from the old configuration to its replacement.
 */
package com.talbero.road.business.model;

import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.model.DocumentType;
import com.talbero.argo.business.model.Operator;
import com.talbero.argo.business.security.ArgoSecRole;
import com.talbero.argo.util.XmlUtil;
import com.talbero.argo.variform.DynaForm;
import com.talbero.argo.variform.DynaFormField;
import com.talbero.framework.FrameworkPropertyKeys;
import com.talbero.framework.SimpleSavedQueryField;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.business.atoms.LifeCycleStateEnum;
import com.talbero.framework.metafields.MetafieldIdList;
import com.talbero.framework.persistence.AuditEvent;
import com.talbero.framework.persistence.Auditable;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.portal.query.PredicateIntf;
import com.talbero.framework.query.business.SavedPredicate;
import com.talbero.framework.query.business.SimpleSavedQuery;
import com.talbero.framework.util.BizFailure;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.TransactionParms;
import com.talbero.framework.util.message.MessageLevel;
import com.talbero.road.RoadField;
import com.talbero.road.RoadPropertyKeys;
import com.talbero.road.business.appointment.model.GateConfigAppointmentStage;
import com.talbero.road.business.atoms.GateStageTypeEnum;
import com.talbero.road.business.atoms.TranSubTypeEnum;
import com.talbero.road.business.interfacilitytransfer.GateConfigIFTStage;
import com.talbero.road.business.preadvise.GateConfigPreadviseRailStage;
import com.talbero.road.business.preadvise.GateConfigPreadviseVesselStage;
import com.talbero.road.business.util.RoadBizUtil;
import com.talbero.road.portal.GateConfigurationConstants;
import com.talbero.road.portal.configuration.CachedGateConfiguration;
import com.talbero.road.portal.configuration.CachedGateConfigurationBuilder;
import com.talbero.road.portal.configuration.CachedGateStage;
import com.talbero.road.portal.configuration.CachedGateStageTranTypeConfiguration;
import com.talbero.road.portal.configuration.CachedGateStageVisitConfiguration;
import com.talbero.road.portal.configuration.CachedGateTask;
import com.talbero.road.portal.configuration.GateTasksMasterConfiguration;
import com.talbero.security.business.user.SecRole;

import java.io.IOException;
import java.io.Serializable;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.apache.log4j.Logger;
import org.jdom.Comment;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.Namespace;
import org.jdom.filter.ElementFilter;
import org.jdom.input.SAXBuilder;
import org.jetbrains.annotations.Nullable;

/**
 * Gate Configuration entity bean
 */
public class GateConfiguration extends GateConfigurationHbr implements Auditable, GateConfigurationConstants {
    /**
     * New configurations start ACTIVE and with one empty element set per transaction subtype, so
     * toElement and populateSubTypesWithUIAndBizRules always find a set for every known subtype
     * key.
     */
    public GateConfiguration() {
        setGateConfigLifeCycleState(LifeCycleStateEnum.ACTIVE);
        createSubTypes();
    }

    private void createSubTypes() {
        // Each call puts a fresh LinkedHashSet under every subtype key, which empties any elements
        // collected by an earlier export while keeping the key order of the enum list.
        for (TranSubTypeEnum subType : (List<TranSubTypeEnum>) TranSubTypeEnum.getEnumList()) {
            _subTypes.put(subType.getKey(), new LinkedHashSet());
        }
    }

    /**
     * Returns the jdom &lt;gateConfiguration&gt; element. No validation is performed.
     */
    public static Element getGateConfigurationElement(org.jdom.Document inDGateConfig) {
        // Two layouts are accepted: an snx root that wraps a gateConfiguration child, or a
        // document whose root is itself gateConfiguration.
        org.jdom.Element eGateConfiguration = null;

        if ("snx".equals(inDGateConfig.getRootElement().getName())) {
            // The child is looked up without a namespace, and the result is null when the snx root
            // has no such child.
            eGateConfiguration = inDGateConfig.getRootElement().getChild("gateConfiguration");
        } else {
            eGateConfiguration = inDGateConfig.getRootElement();
            if (!"gateConfiguration".equals(eGateConfiguration.getName())) {
                // Any other root name is rejected with a BizFailure instead of returning an
                // element.
                throw BizFailure.create(RoadPropertyKeys.GATE__INVALID_GATE_CONFIG_FILE, null);
            }
        }
        return eGateConfiguration;
    }

    /**
     * Returns a SAXBuilder that does not resolve external entities or DTDs.
     */
    private static SAXBuilder createSafeBuilder() {
        SAXBuilder builder = new SAXBuilder();
        // Turns off external general and parameter entities and the loading of external DTDs. The
        // resulting builder is shared by both string-parsing paths in this class.
        builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
        builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        builder.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        return builder;
    }

    /**
     * Parses the string and applies it to this configuration. Syntax and read errors are not
     * thrown: they are reported as SEVERE messages that carry the raw XML and the parser message,
     * and the configuration is then left as it was. A root with the wrong name still throws,
     * through getGateConfigurationElement.
     */
    public void convertXMLToConfiguration(String inXmlStr) {

        // Create a Reader on the xml string
        StringReader aReader = new StringReader(inXmlStr);

        // Do not call toXML if we are building this configuration from an xml
        _donotCallConfigToXML = true;
        // Marks this configuration as built from XML before parsing starts.
        SAXBuilder builder = createSafeBuilder();
        // Create the document
        org.jdom.Document doc = null;
        try {
            doc = builder.build(aReader);

            Element configRoot = getGateConfigurationElement(doc);

            convertXMLToConfiguration(configRoot);

        } catch (JDOMException e) {
            // XML syntax error
            RoadBizUtil.appendMessage(MessageLevel.SEVERE, RoadPropertyKeys.GATE__ERROR_PROCESSING_GATE_CONFIG_FILE, inXmlStr, e.getMessage());

        } catch (IOException e) {
            // error reading the xml
            RoadBizUtil.appendMessage(MessageLevel.SEVERE, RoadPropertyKeys.GATE__BAD_OR_MISSING_GATE_CONFIG_FILE, inXmlStr, e.getMessage());
        }
    }

    /**
     * Steps run in a fixed order: stages are deleted, the header fields are set, the configuration
     * is saved if it has no key yet, filters are stored, and only then are the stages rebuilt from
     * the cached form of the same element.
     */
    public void convertXMLToConfiguration(Element inEGateConfiguration) {
        Namespace ns = inEGateConfiguration.getNamespace();

        //clear out the existing stages
        deleteStages();

        // The name attribute is required; XmlUtil raises an error when it is missing, before any
        // header field changes.
        String configId = XmlUtil.getRequiredAttributeStringValue(inEGateConfiguration, "name", ns);
        setGateConfigId(configId);
        // When there is no description attribute, the name is used as the description, so the
        // description is never left empty by this method.
        if (inEGateConfiguration.getAttributeValue("description") != null) {
            setGateConfigDescription(inEGateConfiguration.getAttributeValue("description"));
        } else {
            setGateConfigDescription(inEGateConfiguration.getAttributeValue("name"));
        }

        // The trouble document type is optional and is looked up by its id; when the attribute is
        // absent, the existing value is left untouched.
        if (inEGateConfiguration.getAttributeValue("trouble-doc-type") != null) {
            setGateConfigTroubleDocType(DocumentType.findDocumentType(inEGateConfiguration.getAttributeValue("trouble-doc-type")));
        }

        // The owner is always reset to the operator of the current thread, whatever operator the
        // configuration had before.
        setGateConfigOperator(ContextHelper.getThreadOperator());

        // A new configuration is saved here so that it is persistent before saved queries and
        // stages are stored against it.
        if (getGateConfigGkey() == null) HibernateApi.getInstance().save(this);

        // Filters are stored before the stages are built, so saved queries named by task filters
        // exist by the time the tasks are saved.
        storeTaskFilters(inEGateConfiguration);

        // Convert from XML to cached config beans
        CachedGateConfiguration xmlObj = CachedGateConfigurationBuilder.build(inEGateConfiguration);

        // Save the cached data to the database beans
        storeConfiguration(xmlObj);
    }


    /**
     * Create and/or update all SimpleSavedQuery objects for this Gate Configuration.
     *
     * @param inERoot
     */
    private void storeTaskFilters(Element inERoot) {
        // Every filter element anywhere under the root is gathered, and each one becomes a
        // SimpleSavedQuery owned by the gate configuration role of the current operator.
        Namespace ns = inERoot.getNamespace();

        // find all <filter> elements
        Map<String, org.jdom.Element> filtersMap = new HashMap<String, org.jdom.Element>();
        ElementFilter filterFilter = new ElementFilter("filter");
        Iterator<org.jdom.Element> itr = inERoot.getDescendants(filterFilter);
        while (itr.hasNext()) {
            org.jdom.Element eFilter = itr.next();
            // Filters are keyed by entity plus id, for example entity Unit and id F1 give Unit:F1,
            // so a later filter with the same pair replaces an earlier one and each pair is stored
            // only once.
            String filterKey = eFilter.getAttributeValue("entity", ns) + ":" + eFilter.getAttributeValue("id", ns);
            filtersMap.put(filterKey, eFilter);
        }

        // builtin GATE_CONFIGURATION role
        for (org.jdom.Element eFilter : filtersMap.values()) {
            String filterId = eFilter.getAttributeValue("id", ns);
            String filterDescription = eFilter.getAttributeValue("description", ns);
            String entityName = eFilter.getAttributeValue("entity", ns);
            // The role lookup runs again for each filter, but it returns the same role for one
            // operator, and only the first lookup can create it.
            SecRole role = findOrCreateGateConfigurationRole();
            SimpleSavedQuery query = null;

            // look for the saved query of this filter owned by the gate configuration role
            DomainQuery dq = QueryUtils.createDomainQuery(SimpleSavedQuery.class.getSimpleName())
                    .addDqPredicate(PredicateFactory.eq(SimpleSavedQueryField.QUERY_NAME, filterId))
                    .addDqPredicate(PredicateFactory.eq(SimpleSavedQueryField.QUERY_ENTITY_NAME, entityName))
                    .addDqPredicate(PredicateFactory.eq(SimpleSavedQueryField.QUERY_ROLE_GKEY, role.getRoleGkey()));
            // First choice is a query with the same name and entity that this role already owns.
            query = (SimpleSavedQuery) Roastery.getHibernateApi().getUniqueEntityByDomainQuery(dq);
            if (query == null) {
                // see if there is a saved-query without a role
                dq = QueryUtils.createDomainQuery(SimpleSavedQuery.class.getSimpleName())
                        .addDqPredicate(PredicateFactory.eq(SimpleSavedQueryField.QUERY_NAME, filterId))
                        .addDqPredicate(PredicateFactory.eq(SimpleSavedQueryField.QUERY_ENTITY_NAME, entityName));
                // This fallback does not filter on role at all, so any query with the same name
                // and entity counts. It is reused only when exactly one matches; none or several
                // lead to a new query.
                List<SimpleSavedQuery> queries = Roastery.getHibernateApi().findEntitiesByDomainQuery(dq);
                if (queries.size() == 1) {
                    query = queries.get(0);
                } else {
                    // create a new SSQ
                    query = new SimpleSavedQuery();
                    query.setName(filterId);
                    query.setQueryEntityName(entityName);
                }

                // Description and role are rewritten only when the query was not already owned by
                // the role; a query found in the first lookup keeps its stored description.
                query.setQueryDescription(filterDescription);
                query.setQueryRoleGkey(role);
                Roastery.getHibernateApi().save(query);
            }

            // update predicates
            SavedPredicate predicate = query.getQueryPredicate();
            // Any old predicate is detached and deleted, so the stored predicate always mirrors
            // the current XML.
            if (predicate != null) {
                query.setQueryPredicate(null);
                Roastery.getHibernateApi().delete(predicate);
            }

            org.jdom.Element ePredicate = eFilter.getChild("predicate", ns);
            // Without a predicate element the query is left with no predicate at all.
            if (ePredicate != null) {
                predicate = new SavedPredicate(ePredicate);
                query.setQueryPredicate(predicate);

            }
        }
    }

    /**
     * Finds the per-operator role that owns the filter queries, and creates and saves it on first
     * use with the thread operator as its owner.
     */
    public static ArgoSecRole findOrCreateGateConfigurationRole() {
        ArgoSecRole role = ArgoSecRole.findArgoSecRole(getGateConfigurationRoleName());
        if (role == null) {
            role = new ArgoSecRole();
            role.setRoleSecName(getGateConfigurationRoleName());
            role.setRoleDescription("Built-in role for gate configuration query filters");
            role.setArgroleOperator(ContextHelper.getThreadOperator());
            Roastery.getHibernateApi().save(role);
        }
        return role;
    }

    private static String getGateConfigurationRoleName() {
        // The name is the operator id after a fixed prefix, for example operator id OPR1 gives
        // GATE_CONFIGURATION-OPR1, which keeps one role per operator.
        return "GATE_CONFIGURATION-" + ContextHelper.getThreadOperator().getOprId();
    }

    /**
     * Lookup only: returns null when the role has never been created for the current operator.
     */
    public static ArgoSecRole findGateConfigurationRole() {
        return ArgoSecRole.findArgoSecRole(getGateConfigurationRoleName());
    }


    /**
     * Collects the primary key of every stage and deletes them all in a single deleteGateStage
     * call; nothing happens when there are no stages or the set is null.
     */
    private void deleteStages() {
        Set stages = getGateConfigStages();
        if (stages != null && !stages.isEmpty()) {
            Serializable[] inStageGkeys = new Serializable[stages.size()];
            Iterator stageItr = stages.iterator();
            int i = 0;
            while (stageItr.hasNext()) {
                GateConfigStage stage = (GateConfigStage) stageItr.next();
                inStageGkeys[i] = stage.getPrimaryKey();
                i++;
            }
            GateConfigStage.deleteGateStage(inStageGkeys);
        }
    }

    /**
     * Parses the XML only to read the name attribute of the root element. Parse errors are wrapped
     * in a BizFailure, and a missing name also throws, so callers always get a non-null id.
     */
    private static String extractGateConfigId(String inGateConfigurationXml) {
        // Create a Reader on the xml string
        StringReader aReader = new StringReader(inGateConfigurationXml);

        SAXBuilder builder = createSafeBuilder();
        // Create the document
        org.jdom.Document doc = null;
        try {
            doc = builder.build(aReader);
        } catch (Exception e) {
            throw BizFailure.wrap(e);
        }
        // The name is read from the root element itself, without the snx unwrapping done by
        // getGateConfigurationElement.
        Element configRoot = doc.getRootElement();
        final String id = configRoot.getAttributeValue("name");
        if (id == null)
            throw BizFailure.create("gate configuration xml-doc did not contain the required 'name' attribute");
        return id;
    }


    /**
     * Returns the xml string representation of this Gate Configuration
     *
     * @return GateConfiguration represented as xml in string format
     */
    public String toXml() {
        // Wraps the element from toElement in a new document and renders it with XmlUtil, passing
        // true as the second argument.
        org.jdom.Element eGateConfiguration = toElement();
        org.jdom.Document doc = new org.jdom.Document(eGateConfiguration);
        return XmlUtil.toString(doc, true);
    }


    /**
     * Returns the &lt;gateConfiguration&gt; element
     *
     * @return Element &lt;gateConfiguration&gt; element
     */
    public org.jdom.Element toElement() {
        // The subtype sets and the three visit sets are reset first, because addStagesElement
        // appends to them and leftovers from an earlier export would otherwise be emitted again.
        createSubTypes();
        _inStageElements = new LinkedHashSet();
        _outStageElements = new LinkedHashSet();
        _tvapptStageElements = new LinkedHashSet();
        org.jdom.Element eRoot = new Element("gateConfiguration");
        Namespace ns = eRoot.getNamespace();
        XmlUtil.setAttribute(eRoot, "name", getGateConfigId(), ns);
        // Root attributes are name, description and, when a trouble document type is set, its
        // doctype id.
        XmlUtil.setAttribute(eRoot, "description", getGateConfigDescription(), ns);

        DocumentType doctypeTrouble = getGateConfigTroubleDocType();
        if (doctypeTrouble != null) {
            XmlUtil.setAttribute(eRoot, "trouble-doc-type", getGateConfigTroubleDocType().getDoctypeId(), ns);
        }

        //add <stages> elements to <gateConfiguration>
        addStagesElement(eRoot);


        // Both holder elements are created fresh just before they are filled, so they hold only
        // what this export collected.
        _gateStageSubtypeElements = new Element("gateStageSubTypes");
        _gateStageTruckVisitElements = new Element("gateStageTruckVisit");
        // Subtype groups are filled first and visit stages second, and they are appended to the
        // root in that same order after gateStages.
        addSubTypeStageElements();
        addVisitStageElements();


        if (_gateStageSubtypeElements != null) eRoot.addContent(_gateStageSubtypeElements);

        if (_gateStageTruckVisitElements != null) eRoot.addContent(_gateStageTruckVisitElements);


        return eRoot;
    }


    /**
     * Store the cached gate configuration object into the hibernate database for the gate configuration
     *
     * @param inCachedConfig
     */
    public void storeConfiguration(CachedGateConfiguration inCachedConfig) {

        // The change timestamp is updated even when the cached configuration holds no stages.
        markChanged();  // mark the gate configuration as changed

        // A null stage set is replaced by an empty set, so the add calls below can always run.
        if (getGateConfigStages() == null)
            setGateConfigStages(new HashSet<GateConfigStage>());
        // Nothing is stored when the cached configuration has no stages; otherwise each cached
        // stage is matched to a stored stage by id, created if missing, and then gets its subtypes
        // and truck visit types.
        if (inCachedConfig.getAllStages() != null && !inCachedConfig.getAllStages().isEmpty()) {
            List allStages = inCachedConfig.getAllStages();

            // Save all of the stages
            for (int i = 0; i < allStages.size(); i++) {
                GateConfigStage gateConfigStage; // The hibernate entity bean representing the stage
                CachedGateStage gateStage = (CachedGateStage) allStages.get(i);  // The cached representation of the stage

                // Check to see if we already have this gate stage; if we do, update it;
                // if we don't, create a new one
                if (getStageById(gateStage.getId()) != null) {
                    gateConfigStage = getStageById(gateStage.getId());
                    gateConfigStage.setStageGateConfig(this);
                } else {
                    // Create a new appointment stage if the leg is appointment...
                    if ("appt".equals(gateStage.getLeg())) {
                        gateConfigStage = new GateConfigAppointmentStage(false);
                    }
                    //also for pre-advise
                    else if ("preadvves".equals(gateStage.getLeg())) {
                        gateConfigStage = new GateConfigPreadviseVesselStage(false);
                    } else if ("preadvrail".equals(gateStage.getLeg())) {
                        gateConfigStage = new GateConfigPreadviseRailStage(false);
                    } else if ("ift".equals(gateStage.getLeg())) {
                        gateConfigStage = new GateConfigIFTStage(false);
                    }
                    // else a normal in or out gate stage with no tasks...
                    else {
                        gateConfigStage = new GateConfigStage(false);
                    }

                    gateConfigStage.setStageId(gateStage.getId());

                    gateConfigStage.setStageType(gateStage.getStageType());

                    // A new stage takes its id as its description.
                    gateConfigStage.setStageDescription(gateStage.getId());

                    gateConfigStage.setStageGateConfig(this);

                    gateConfigStage.setStageCheckIfAllDone(gateStage.getCheckIfAllDone());

                    gateConfigStage.setStageOrder(gateStage.getOrder());

                    gateConfigStage.setStageIsAutoStage(gateStage.isAutoStage());

                    gateConfigStage.setStageIsTruckVisitRequired(gateStage.isTruckVisitRequired());

                    gateConfigStage.setStageIsTranNotMandatory(gateStage.isTranNotMandatory());

                    gateConfigStage.setStagePollNextTruck(gateStage.isPollNextTruckEnabled());

                    gateConfigStage.setStagePollTruckInterval(gateStage.getPollNextTruckInterval());

                    gateConfigStage.setStageAllowStageId(gateStage.getAllowStageId());

                    gateConfigStage.setStageNextStageIdNoTran(gateStage.getNextStageIdNoTran());

                    gateConfigStage.setStageAllowAnyStage(gateStage.getAllowAnyStage());

                    gateConfigStage.setStageAllowTransactionEdit(gateStage.isTransactionEditAllowed());

                    gateConfigStage.setStageExchangeLaneAssignmentBooth(gateStage.isExchangeLaneAssignmentBooth());

                    gateConfigStage.setStagePickupAssignment(gateStage.getPickupAssignment());

                    gateConfigStage.setStageOpenBarrierOnTrouble(gateStage.openBarrierOnTrouble());

                    gateConfigStage.setStageIncludeAppointmentsTab(gateStage.getAppointmentTabDisplayMode());

                    gateConfigStage.setStageAppointmentsTabFilter(gateStage.getAppointmentsTabFilterId());

                    gateConfigStage.setStageIncludeGroupsTab(gateStage.getGroupsTabDisplayMode());

                    gateConfigStage.setStageCargoLotsFilter(gateStage.getCargoLotsFilterId());

                    gateConfigStage.setStageSupportsCallup(gateStage.supportsCallup());

                    gateConfigStage.setStageIsExcluded(gateStage.isExcluded());

                    gateConfigStage.setStageAutoPopulateInAllowedStages(gateStage.isAutoPopulateInMultipleStages());

                    // A new stage is saved before transaction and visit types are linked to it.
                    HibernateApi.getInstance().save(gateConfigStage);
                }

                gateConfigStage.setStageMenuId(gateStage.getMenuId());
                // set the stage type from the leg
                if ("appt".equals(gateStage.getLeg())) {
                    gateConfigStage.setStageType(GateStageTypeEnum.APPT);
                } else if ("in".equals(gateStage.getLeg())) {
                    gateConfigStage.setStageType(GateStageTypeEnum.IN);
                } else if ("out".equals(gateStage.getLeg())) {
                    gateConfigStage.setStageType(GateStageTypeEnum.OUT);
                }
                getGateConfigStages().add(gateConfigStage);

                // Transaction subtypes
                if (gateConfigStage.getStageTransactions() == null) {
                    // An empty set is put in place so that new transaction types can be added to
                    // it below.
                    gateConfigStage.setStageTransactions(new HashSet()); // make sure this isn't null...
                }

                List stageSubTypes = inCachedConfig.getStageSubTypes(gateStage.getId());

                // A stage can have no subtypes when it only handles truck visits; both null and
                // empty lists skip this part.
                if (stageSubTypes != null) { // can have no subtypes if truck visit only
                    if (stageSubTypes.size() > 0) {
                        for (int stypes = 0; stypes < stageSubTypes.size(); stypes++) {
                            CachedGateStageTranTypeConfiguration tranTypeConfig = (CachedGateStageTranTypeConfiguration) stageSubTypes.get(stypes);


                            String subTypeId = tranTypeConfig.getSubTypeId();
                            // The enum is looked up once per subtype because the system-task check
                            // below needs it.
                            TranSubTypeEnum subType = TranSubTypeEnum.getEnum(subTypeId);

                            GateStageTranType tType = gateConfigStage.getTranTypeById(subTypeId);

                            // An existing transaction type is reused as stored; only new ones take
                            // order, auto-submit, add-allowed, proceed-if-trouble, inspection
                            // prefill and scale polling from the cache.
                            if (tType == null) {
                                tType = new GateStageTranType();
                                tType.getBasetypeForm().setDformId(subTypeId);
                                tType.getBasetypeForm().setDformDescription(subTypeId);
                                tType.setTrantypeOrder(tranTypeConfig.getOrder());
                                tType.setTrantypeStage(gateConfigStage);
                                tType.setTrantypeAutoSubmit(tranTypeConfig.isAutoSubmit());
                                tType.setTrantypeAddAllowed(tranTypeConfig.isAddAllowed());
                                tType.setTrantypeProceedIfTrouble(tranTypeConfig.isProceedIfTrouble());
                                tType.setTrantypePrepopulateInspInfo(tranTypeConfig.isPrepopulateInspInfo());
                                tType.setTrantypePollScale(tranTypeConfig.getPollScale());
                                tType.setTrantypePollScaleInterval(tranTypeConfig.getPollScaleInterval());
                                HibernateApi.getInstance().save(tType);
                            }


                            // The next stage id and the tasks are refreshed whether the
                            // transaction type is new or reused.
                            tType.setTrantypeNextStageId(tranTypeConfig.getNextStageId());


                            // Save the subtype's tasks
                            List nonSystemBizTasks = new ArrayList();
                            for (CachedGateTask task : tranTypeConfig.getTasks(null)) {
                                // do not add system tasks to task list
                                if (!GateTasksMasterConfiguration.isSystemTask(gateConfigStage.getStageType(), subType, task.getId())) {
                                    nonSystemBizTasks.add(task);
                                }
                            }
                            tType.setGateBizTasksAsList(nonSystemBizTasks, tType);
                            // UI fields are replaced only when the cache has a non-empty list; an
                            // empty or null list leaves the stored fields as they are.
                            if (tranTypeConfig.getUIFields() != null && !tranTypeConfig.getUIFields().isEmpty())
                                tType.setUiFields(tranTypeConfig.getUIFields());

                            gateConfigStage.getStageTransactions().add(tType);

                        }
                    }
                }

                // Each cached truck visit configuration whose id equals this stage's id creates a
                // new truck visit type on every call, including for existing stages.
                for (CachedGateStageVisitConfiguration cachedStageTvType : inCachedConfig.getStageTruckVisitConfigs()) {
                    if (gateStage.getId().equals(cachedStageTvType.getId())) {

                        GateStageTruckVisitType tvtype = new GateStageTruckVisitType();
                        tvtype.setTvtypeStage(gateConfigStage);
                        // The form id is APPTTV for an appointment stage, IN for an in stage and
                        // OUT for everything else.
                        tvtype.getBasetypeForm().setDformId(cachedStageTvType.getStage().isAppointmentStage() ? GateStageTypeEnum.APPTTV.getKey() :
                                cachedStageTvType.getStage().isInStage() ? GateStageTypeEnum.IN.getKey() : GateStageTypeEnum.OUT.getKey());
                        tvtype.getBasetypeForm().setDformDescription(gateStage.getId());

                        // Save the tvtype object
                        HibernateApi.getInstance().save(tvtype);

                        tvtype.setGateBizTasksAsList(cachedStageTvType.getTasks(null), tvtype);
                        tvtype.setUiFields(cachedStageTvType.getUIFields());
                    }
                }
                // Each stage is saved and flushed on its own, so later stages and the
                // allowed-stage pass below can find it.
                HibernateApi.getInstance().saveOrUpdate(gateConfigStage);
                HibernateApi.getInstance().flush();

            }

            //check for if we have in and out stages that can allow authorization from another in and out stage
            //first get all stages that are for facility
            List<GateConfigStage> gateFacilityStages = getFacilityStages();

            Iterator<GateConfigStage> gateFacilityStagesItr = gateFacilityStages.iterator();
            while (gateFacilityStagesItr.hasNext()) {
                //There may be multiple in and out stages
                GateConfigStage gateFacilityStage = gateFacilityStagesItr.next();

                //Lookup into the allStages
                for (int i = 0; i < allStages.size(); i++) {
                    CachedGateStage cachedGateStage = (CachedGateStage) allStages.get(i);

                    // Only cached in or out legs are matched, and the id comparison ignores case,
                    // for example a stored stage ingate matches a cached stage InGate.
                    if ((("in".equals(cachedGateStage.getLeg())) || ("out".equals(cachedGateStage.getLeg()))) &&
                            gateFacilityStage.getStageId().equalsIgnoreCase(cachedGateStage.getId())) {

                        Set<GateConfigStage> stagesAllowed = new HashSet<GateConfigStage>();

                        String allowableStageId = gateFacilityStage.getStageAllowStageId();
                        // A missing allow-any flag counts as false.
                        Boolean allowAnyStage = gateFacilityStage.getStageAllowAnyStage() != null ? gateFacilityStage.getStageAllowAnyStage() : false;

                        //if allow any stage is checked get all stages for the particular gate configuration and add them to the gate configuration
                        if (allowAnyStage) {

                            // With allow-any, the set is every other IN or OUT stage of this
                            // configuration, and the cached allowed list and allowStageId are
                            // ignored.
                            Set<GateConfigStage> otherGateFacilityStages = getOtherFacilityStagesForGateConfig(gateFacilityStage.getStageId(), getGateConfigStages());

                            if (otherGateFacilityStages != null && !otherGateFacilityStages.isEmpty()) {
                                stagesAllowed.addAll(otherGateFacilityStages);
                            }

                        } else {

                            // Otherwise the set is built from the stages the cache lists as
                            // allowed, plus the single allowStageId when present.
                            Set<CachedGateStage> stagesAllowedFromCachedGate = cachedGateStage.getStagesAllowed();

                            if (stagesAllowedFromCachedGate != null && !stagesAllowedFromCachedGate.isEmpty()) {

                                //Now to see what other stages we have allowed to this stage
                                Iterator<CachedGateStage> stagesAllowedFromCachedGateItr = stagesAllowedFromCachedGate.iterator();
                                while (stagesAllowedFromCachedGateItr.hasNext()) {
                                    CachedGateStage cachedStage = stagesAllowedFromCachedGateItr.next();

                                    //we cannot have the current stage as an allowable stage

                                    if (!gateFacilityStage.getStageId().equalsIgnoreCase(cachedStage.getId())) {
                                        GateConfigStage stage = getStageById(cachedStage.getId());

                                        //now let's add this to the current allowed stages
                                        if (stage != null) {
                                            stagesAllowed.add(stage);
                                        }
                                    }
                                }
                            }


                            // The explicit allowStageId is added only when it names a different
                            // stage that exists; the duplicate with the cached list is absorbed by
                            // the set.
                            if(allowableStageId != null && !allowableStageId.equalsIgnoreCase(gateFacilityStage.getStageId())) {
                                GateConfigStage stage = getStageById(allowableStageId);
                                if (stage != null) {
                                    stagesAllowed.add(stage);
                                }

                            }
                        }

                        // save the data
                        gateFacilityStage.setStageStagesAllowed(stagesAllowed);
                    }
                }
                //save the gate configuration stage
                HibernateApi.getInstance().saveOrUpdate(gateFacilityStage);
                // Each facility stage is saved and flushed, including those that matched no cached
                // stage and so kept their allowed set unchanged.
                HibernateApi.getInstance().flush();
            }
        }
    }

    /**
     * Returns all IN and OUT stages of the given set except the one whose id equals the given id,
     * compared without regard to case; the result is an empty set when none remain.
     */
    private Set<GateConfigStage> getOtherFacilityStagesForGateConfig(String inCurrentStageId, Set<GateConfigStage> inGateConfigStages) {
        Set<GateConfigStage> otherInOutGateConfigStages = new HashSet<GateConfigStage>();

        for(GateConfigStage gcs : inGateConfigStages) {
            if((GateStageTypeEnum.IN.equals(gcs.getStageType())) ||
                    (GateStageTypeEnum.OUT.equals(gcs.getStageType())) ) {
                if(!inCurrentStageId.equalsIgnoreCase(gcs.getStageId())) {
                    otherInOutGateConfigStages.add(gcs);
                }
            }
        }

        return otherInOutGateConfigStages;
    }


    /**
     * Sets the change timestamp to the current time.
     */
    public void markChanged() {
        setGateConfigChanged(new Date());
    }

    /**
     * Returns the stages without an order first, followed by the ordered stages in ascending order
     *
     * @return
     */
    public Set<GateConfigStage> getActiveStages() {
        // Stages are grouped by order in a TreeMap so the groups come out in ascending order. For
        // example, orders 3, none, 1 and 3 give the unordered stage first, then the stage with
        // order 1, then both stages with order 3, in no set order between them.
        Map<Long, Set<GateConfigStage>> orderedStages = new TreeMap<Long, Set<GateConfigStage>>();
        Set<GateConfigStage> activeStages = new LinkedHashSet<GateConfigStage>();

        Set<GateConfigStage> allStages = getGateConfigStages();

        // A null stage set gives an empty result, never null.
        if (allStages != null) {
            for (GateConfigStage stage : allStages) {
                if (stage.getStageOrder() != null) {
                    if (!orderedStages.containsKey(stage.getStageOrder())) {
                        orderedStages.put(stage.getStageOrder(), new HashSet<GateConfigStage>());
                    }
                    orderedStages.get(stage.getStageOrder()).add(stage);
                } else {
                    activeStages.add(stage);
                }
            }
            for (Set<GateConfigStage> stages : orderedStages.values()) {
                activeStages.addAll(stages);
            }
        }
        return activeStages;
    }

    /**
     * Keeps the IN and OUT stages whose visible-in-CAP flag is true; a null flag counts as not
     * visible.
     */
    public Set<GateConfigStage> getStagesMarkedVisibleInCap() {
        Set<GateConfigStage> capVisibleStages = new LinkedHashSet<GateConfigStage>();
        List<GateConfigStage> facilityStages = getFacilityStages();
        if (facilityStages != null){
            for(GateConfigStage stage : facilityStages){
                if (stage.getStageIsVisibleInCap() != null && stage.getStageIsVisibleInCap()){
                    capVisibleStages.add(stage);
                }
            }
        }
        return capVisibleStages;
    }

    /**
     * Returns only the stages typed IN or OUT, in the iteration order of the stage set;
     * appointment and other stage types are left out. The result is never null.
     */
    public List<GateConfigStage> getFacilityStages() {
        List<GateConfigStage> tranStages = new ArrayList<GateConfigStage>();

        Set allStages = getGateConfigStages();

        if (allStages != null) {
            Iterator itr = allStages.iterator();
            while (itr.hasNext()) {
                GateConfigStage stage = (GateConfigStage) itr.next();

                if (GateStageTypeEnum.IN.equals(stage.getStageType())
                        || GateStageTypeEnum.OUT.equals(stage.getStageType())) {
                    tranStages.add(stage);
                }
            }
        }
        return tranStages;
    }

    /**
     * A facility stage qualifies when it has a transaction type whose id equals the given subtype
     * id.
     */
    public List<GateConfigStage> getStagesForTranSubType(String inTranSubType) {
        List<GateConfigStage> tranStages = new ArrayList<GateConfigStage>();

        List allStages = getFacilityStages();

        if (allStages != null) {
            Iterator itr = allStages.iterator();
            while (itr.hasNext()) {
                GateConfigStage stage = (GateConfigStage) itr.next();

                // If stage has this sub-type configured, it can be used to process this transaction
                if (stage.getTranTypeById(inTranSubType) != null) {
                    tranStages.add(stage);
                }
            }
        }
        return tranStages;
    }

    @SuppressWarnings("unchecked")
    public GateConfigAppointmentStage getGateAppointmentStage() {
        Set stages = getActiveStages();
        if (stages == null) {
            return null;
        }
        for (Iterator iterator = stages.iterator(); iterator.hasNext(); ) {
            GateConfigStage stage = (GateConfigStage) iterator.next();
            if (stage instanceof GateConfigAppointmentStage) {
                return (GateConfigAppointmentStage) stage;
            }
        }
        if (LOGGER.isInfoEnabled()) {
            LOGGER.info("GateConfiguration " + getGateConfigId() + " does not have an appointment stage defined.");
        }

        return null;
    }

    /**
     * @param inEParent
     */
    private void addStagesElement(org.jdom.Element inEParent) {
        // Each active stage adds its own gateStage element here. The two populate calls then add
        // its transaction and visit elements to the collections toElement appends later.
        Namespace ns = inEParent.getNamespace();

        org.jdom.Element eStages = new org.jdom.Element("gateStages");

        for (GateConfigStage stage : getActiveStages()) {
            /*this drills down and gets <gateStage>*/
            eStages.addContent(stage.toXml());
            // adds <uiForm> and <bizTasks> to transaction types
            populateSubTypesWithUIAndBizRules(stage);
            // adds <uiform> and <bizTasks> to base truck visit types
            populateTVisitWithUIAndBizRules(stage);
        }

        inEParent.addContent(eStages);
    }

    /**
     * Writes one child per subtype key with at least one collected element, named gateStages
     * followed by the key, for example a key X gives gateStagesX. Keys come in the order
     * createSubTypes set them.
     */
    private void addSubTypeStageElements() {
        Set keySet = _subTypes.keySet();
        Iterator itr = keySet.iterator();

        while (itr.hasNext()) {
            String tranTypeId = (String) itr.next();
            Set temp = _subTypes.get(tranTypeId);
            if (temp != null && temp.size() > 0) {
                Element subTypeElement = new Element("gateStages" + tranTypeId);
                Iterator tempItr = temp.iterator();

                while (tempItr.hasNext()) {
                    subTypeElement.addContent((Element) tempItr.next());
                }
                _gateStageSubtypeElements.addContent(subTypeElement);
            }

        }
    }

    /**
     * Visit elements are written as all in stages, then all out stages, then appointment truck
     * visits, whatever the stage order was.
     */
    private void addVisitStageElements() {
        // Add visit (visittype) stages
        for (Element eStage : _inStageElements) {
            _gateStageTruckVisitElements.addContent(eStage);
        }

        for (Element eStage : _outStageElements) {
            _gateStageTruckVisitElements.addContent(eStage);
        }

        // Add appt type visits
        for (Element eStage : _tvapptStageElements) {
            _gateStageTruckVisitElements.addContent(eStage);
        }
    }

    /**
     * Builds the truck visit type element of the stage, with its &lt;uiForm&gt; and &lt;bizTasks&gt;,
     * and collects it by the stage's leg.
     */
    @SuppressWarnings("unchecked")
    private void populateTVisitWithUIAndBizRules(GateConfigStage inStage) {

        // The stage is reloaded by its key; a stage that no longer exists, or that has no truck
        // visit configuration or form, adds nothing.
        inStage = (GateConfigStage) HibernateApi.getInstance().get(GateConfigStage.class, inStage.getStageGkey());
        if (inStage == null) return;
        GateStageTruckVisitType tvType = inStage.getStageTruckVisitConfiguration();
        if (tvType == null) return;
        if (tvType.getBasetypeForm() != null) {
            if ("yard".equals(inStage.getStageId()))
                LOGGER.debug("Yard Stage");
            org.jdom.Element eStageTranOrTvTypeConfig = buildGateStageTranOrTvTypeElement(inStage, tvType);
            // Stages that are not in, out or appointment stages are not collected.
            if (inStage.isInStage()) {
                _inStageElements.add(eStageTranOrTvTypeConfig);
            } else if (inStage.isOutStage()) {
                _outStageElements.add(eStageTranOrTvTypeConfig);
            } else if (inStage.isAppointmentStage()) {
                _tvapptStageElements.add(eStageTranOrTvTypeConfig);
            }
        }
    }

    /**
     * Builds an element with &lt;uiForm&gt; and &lt;bizTasks&gt; for each transaction type of the stage
     * and collects it by the transaction subtype.
     */
    @SuppressWarnings("unchecked")
    private void populateSubTypesWithUIAndBizRules(GateConfigStage inStage) {
        // The stage is reloaded by its key, and a stage with no active transaction types adds
        // nothing.
        inStage = (GateConfigStage) HibernateApi.getInstance().get(GateConfigStage.class, inStage.getStageGkey());
        if (inStage == null) return;
        Set trans = inStage.getActiveTransactionTypes();
        if (trans == null || trans.size() == 0) return;
        Iterator tranItr = trans.iterator();

        // This holder is replaced again in toElement before any content is added, so only the
        // _subTypes sets carry the output of this method.
        _gateStageSubtypeElements = new org.jdom.Element("gateStageSubTypes");

        while (tranItr.hasNext()) {
            GateStageTranType tranType = (GateStageTranType) tranItr.next();
            DynaForm tranTypeForm = tranType.getBasetypeForm();
            if (tranTypeForm != null) {
                org.jdom.Element subTypeStageElement = buildGateStageTranOrTvTypeElement(inStage, tranType);
                String dformId = tranTypeForm.getDformId();
                // The form id selects the subtype set; an id that is not a known subtype key has
                // no set, and its element is dropped.
                Set formSubTypes = _subTypes.get(dformId);
                if (formSubTypes != null) formSubTypes.add(subTypeStageElement);
            }

        }
    }


    @SuppressWarnings("unchecked")
    private org.jdom.Element buildGateStageTranOrTvTypeElement(GateConfigStage inStage, GateStageBaseType inType) {
        // The type is reloaded by its key before the stage element is built, and the bizTasks
        // element is appended before the uiForm element.
        inType = (GateStageBaseType) HibernateApi.getInstance().get(GateStageBaseType.class, inType.getTypeGkey());
        org.jdom.Element eGateStageTranOrTvType = createGateStageTranOrTvTypeElement(inStage, inType);
        eGateStageTranOrTvType.addContent(buildBizTasksElement(inType));
        eGateStageTranOrTvType.addContent(buildUiFieldsElement(inType));
        return eGateStageTranOrTvType;
    }

    /**
     * @param inGateStageBaseType
     * @return
     */
    private org.jdom.Element buildBizTasksElement(GateStageBaseType inGateStageBaseType) {
        // Always returns a bizTasks element, which is empty when the type has no tasks.
        org.jdom.Element eBizTasks = new org.jdom.Element("bizTasks");

        populateBizTasks(inGateStageBaseType, eBizTasks);
        return eBizTasks;
    }

    /**
     * @param inTranOrTvType
     * @param inEBizTasks
     */
    @SuppressWarnings("unchecked")
    private void populateBizTasks(GateStageBaseType inTranOrTvType, org.jdom.Element inEBizTasks) {
        // System tasks are written only as XML comments naming the task, so exporting and then
        // importing does not store them as business tasks.
        for (IGateTask task : inTranOrTvType.getAllBizTasks()) {
            if (task.isSystemTask()) {
                Comment eSystemTask = new Comment("System Task " + task.getId());
                inEBizTasks.addContent(eSystemTask);
            } else {
                org.jdom.Element eBizTask = new org.jdom.Element("bizTask");
                Namespace ns = eBizTask.getNamespace();
                eBizTask.setAttribute("name", task.getId());


                inEBizTasks.addContent(eBizTask);
                XmlUtil.setOptionalAttribute(eBizTask, "customCode", task.getCustomCode(), ns);
                XmlUtil.setOptionalAttribute(eBizTask, "failureAction", task.getTruckActionId(), ns);
                XmlUtil.setOptionalAttribute(eBizTask, "filterId", task.getFilterId(), ns);
                // include-dispatch is written only when true, while include is always written.
                if (task.isIncludedDispatch()) {
                    XmlUtil.setAttribute(eBizTask, "include-dispatch", Boolean.valueOf(task.isIncludedDispatch()), ns);
                }
                XmlUtil.setAttribute(eBizTask, "include", Boolean.valueOf(task.isIncluded()), ns);

                Map params = task.getIParameterValues();

                // Each parameter becomes a parameter child with its id and value, in the iteration
                // order of the parameter map.
                for (Iterator pItr = params.values().iterator(); pItr.hasNext(); ) {
                    IGateTaskParameter param = (IGateTaskParameter) pItr.next();
                    org.jdom.Element eParameter = new org.jdom.Element("parameter");
                    eParameter.setAttribute("id", param.getId());
                    XmlUtil.setAttribute(eParameter, "value", param.getValue(), eParameter.getNamespace());
                    eBizTask.addContent(eParameter);
                }

                // A filter child is added only when the saved query still exists, and its
                // predicate is written into it through toSnxElement.
                if (task.getFilter() != null) {
                    SimpleSavedQuery qry = (SimpleSavedQuery) Roastery.getHibernateApi().get(SimpleSavedQuery.class, task.getFilter());
                    if (qry != null) {
                        org.jdom.Element eFilter = new org.jdom.Element("filter", ns);
                        XmlUtil.setAttribute(eFilter, "id", task.getFilterId(), ns);
                        XmlUtil.setAttribute(eFilter, "description", qry.getQueryDescription(), ns);
                        XmlUtil.setAttribute(eFilter, "entity", qry.getQueryEntityName(), ns);
                        eBizTask.addContent(eFilter);

                        SavedPredicate predicate = qry.getQueryPredicate();
                        if (predicate != null) {
                            predicate.toSnxElement(eFilter);
                        }
                    }
                }
            }
        }
    }


    /**
     * @param inGateStageBaseType
     * @return
     */
    private org.jdom.Element buildUiFieldsElement(GateStageBaseType inGateStageBaseType) {
        org.jdom.Element eUiForm = new org.jdom.Element("uiForm");

        // With no form fields the uiForm element is returned empty.
        if (inGateStageBaseType.getBasetypeForm().getDformFields() == null
                || inGateStageBaseType.getBasetypeForm().getDformFields().size() <= 0)
            return eUiForm;
        populateUIFields(eUiForm, inGateStageBaseType);
        return eUiForm;
    }


    private org.jdom.Element createGateStageTranOrTvTypeElement(GateConfigStage inStage, GateStageBaseType inType) {
        // The element name and leg come from the lowercased stage type key, for example a type
        // whose key is IN gives element inStage with leg in.
        String stageTypeId = inStage.getStageType().getKey().toLowerCase();
        boolean isStageTvType = inType instanceof GateStageTruckVisitType;
        // A truck visit type on an appointment stage uses the APPTTV key instead, so it is told
        // apart from the appointment stage's transaction types.
        if (inStage.isAppointmentStage() && isStageTvType) {
            stageTypeId = GateStageTypeEnum.APPTTV.getKey().toLowerCase();
        }
        org.jdom.Element eGateStage = new org.jdom.Element(stageTypeId + "Stage");

        eGateStage.setAttribute("id", inStage.getStageId());
        eGateStage.setAttribute("leg", stageTypeId);


        // Transaction types carry their own flags and next stage id, the latter only when set.
        // Truck visit types carry the stage's flags instead.
        if (inType instanceof GateStageTranType) {
            GateStageTranType tranType = (GateStageTranType) inType;

            if (tranType.getTrantypeNextStageId() != null) {
                eGateStage.setAttribute("nextStageId", tranType.getTrantypeNextStageId());
            }

            XmlUtil.setAttribute(eGateStage, "addAllowed", tranType.getTrantypeAddAllowed(), eGateStage.getNamespace());
            XmlUtil.setAttribute(eGateStage, "pollScale", tranType.getTrantypePollScale(), eGateStage.getNamespace());
            XmlUtil.setAttribute(eGateStage, "pollScaleInterval", tranType.getTrantypePollScaleInterval(), eGateStage.getNamespace());
            XmlUtil.setAttribute(eGateStage, "autoSubmit", tranType.getTrantypeAutoSubmit(), eGateStage.getNamespace());
            XmlUtil.setAttribute(eGateStage, "prepopulateInspInfo", tranType.getTrantypePrepopulateInspInfo(), eGateStage.getNamespace());
            XmlUtil.setAttribute(eGateStage, "proceedIfTrouble", tranType.getTrantypeProceedIfTrouble(), eGateStage.getNamespace());

            // The order attribute is written only for IN and OUT stages.
            if (GateStageTypeEnum.IN.equals(inStage.getStageType()) || GateStageTypeEnum.OUT.equals(inStage.getStageType())) {
                XmlUtil.setAttribute(eGateStage, "order", tranType.getTrantypeOrder(), eGateStage.getNamespace());
            }
        } else if (isStageTvType) {
            XmlUtil.setAttribute(eGateStage, "autoStage", inStage.getStageIsAutoStage(), eGateStage.getNamespace());
            XmlUtil.setAttribute(eGateStage, "isTranNotMandatory", inStage.getStageIsTranNotMandatory(), eGateStage.getNamespace());
            XmlUtil.setAttribute(eGateStage, "isTruckVisitRequired", inStage.getStageIsTruckVisitRequired(), eGateStage.getNamespace());
            XmlUtil.setAttribute(eGateStage, "checkIfAllDone", inStage.getStageCheckIfAllDone(), eGateStage.getNamespace());
            XmlUtil.setAttribute(eGateStage, "allowStageId", inStage.getStageAllowStageId(), eGateStage.getNamespace());
            XmlUtil.setAttribute(eGateStage, "nextStageIdNoTran", inStage.getStageNextStageIdNoTran(), eGateStage.getNamespace());
            XmlUtil.setAttribute(eGateStage, "pollNextTruck", inStage.getStagePollNextTruck(), eGateStage.getNamespace());
            XmlUtil.setAttribute(eGateStage, "pollTruckInterval", inStage.getStagePollTruckInterval(), eGateStage.getNamespace());
            Boolean allowAnyStage = inStage.getStageAllowAnyStage();
            // A missing allow-any flag is written as false.
            if (allowAnyStage == null) {
                allowAnyStage = Boolean.FALSE;
            }
            XmlUtil.setAttribute(eGateStage, "allowAnyStage", allowAnyStage, eGateStage.getNamespace());
            XmlUtil.setAttribute(eGateStage, "supportsCallup", inStage.getStageSupportsCallup(), eGateStage.getNamespace());
            XmlUtil.setAttribute(eGateStage, "isExcluded", inStage.getStageIsExcluded(), eGateStage.getNamespace());
        }

        return eGateStage;
    }


    /**
     * @param inUiForm
     */
    @SuppressWarnings("unchecked")
    private void populateUIFields(org.jdom.Element inUiForm, GateStageBaseType inTranType) {
        // The required flag of each field is unboxed, so every field must carry one; the display
        // mode is written as its key.
        Set uiFields = inTranType.getBasetypeForm().getDformFields();
        Iterator uiFieldsItr = uiFields.iterator();
        while (uiFieldsItr.hasNext()) {
            DynaFormField uiField = (DynaFormField) uiFieldsItr.next();
            org.jdom.Element uiFieldElement = new org.jdom.Element("uiField");
            uiFieldElement.setAttribute("fieldId", uiField.getDfieldId());
            uiFieldElement.setAttribute("fieldDisplayMode", uiField.getDfieldMode().getKey());
            uiFieldElement.setAttribute("fieldRequired", String.valueOf(uiField.getDfieldRequired().booleanValue()));

            inUiForm.addContent(uiFieldElement);
        }

    }


    /**
     * Tries to find the GateConfiguration object that if found,return it; otherwise, creates a new GateConfiguration object
     * from the xml passed in.
     *
     * @param inGateconfigId
     * @param inXmlStr
     * @return
     */
    public static GateConfiguration findOrCreateGateConfigById(String inGateconfigId, String inXmlStr) {

        // A configuration that already exists is updated from the XML. A new one is built by
        // create and then has the same XML applied a second time.
        GateConfiguration gateConfig = findGateConfigurationById(inGateconfigId);
        if (gateConfig == null) {
            gateConfig = create(inXmlStr);
        }
        gateConfig.convertXMLToConfiguration(inXmlStr);
        return gateConfig;
    }

    /**
     * Creates a new GateConfiguration object using the data in the xml string passed in
     * and save it
     *
     * @param inXmlStr
     * @return
     */
    public static GateConfiguration create(String inXmlStr) {
        // The operator is set before conversion, although convertXMLToConfiguration sets it again
        // from the thread.
        GateConfiguration gateConfig = new GateConfiguration();
        gateConfig.setGateConfigOperator(ContextHelper.getThreadOperator());
        gateConfig.convertXMLToConfiguration(inXmlStr);
        //this will cause the gate configuration to be saved to disk also
        HibernateApi.getInstance().saveOrUpdate(gateConfig);
        return gateConfig;
    }

    /**
     * Matches the id, the thread operator and the ACTIVE state. When several match, the first
     * returned is used; when none match, the result is null.
     */
    public static GateConfiguration findGateConfigurationById(String inGateConfigId) {
        DomainQuery dq = QueryUtils.createDomainQuery("GateConfiguration")
                .addDqPredicate(PredicateFactory.eq(RoadField.GATE_CONFIG_ID, inGateConfigId))
                .addDqPredicate(PredicateFactory.eq(RoadField.GATE_CONFIG_OPERATOR, ContextHelper.getThreadOperatorKey()))
                .addDqPredicate(PredicateFactory.eq(RoadField.GATE_CONFIG_LIFE_CYCLE_STATE, LifeCycleStateEnum.ACTIVE));

        // Check if there is already a GateConfig defined for this id...
        //Load the gate configuration
        List gateConfigs = (java.util.List) HibernateApi.getInstance().findEntitiesByDomainQuery(dq);
        if (gateConfigs == null || gateConfigs.size() == 0) {
            return null;
        }

        return (GateConfiguration) gateConfigs.get(0);
    }

    /**
     * Replaces any existing configuration with the same name by a new one built from the XML.
     * Gates that used the old one, as main or internal-truck configuration, are remembered by key
     * and pointed at the new one.
     */
    public static GateConfiguration createOrUpdateGateConfiguration(String inGateConfigAsXml) {
        // The id comes from the name attribute of the XML root, so the lookup targets the
        // configuration this XML would replace.
        String gateConfigId = extractGateConfigId(inGateConfigAsXml);
        GateConfiguration gateConfig = findGateConfigurationById(gateConfigId);
        List gateGkeysForConfig = new ArrayList();
        List gateGkeysForInternalTruckConfig = new ArrayList();

        List<Gate> gatesUsingThisConfig;

        if (gateConfig == null) {
            gatesUsingThisConfig = Collections.emptyList();
        } else {
            // find all gates that use GC
            gatesUsingThisConfig = findGatesUsingConfiguration(gateConfig);

            // unset GC on those gates so the GC can be deleted
            for (Gate gate : gatesUsingThisConfig) {

                // A gate can use the configuration in either or both roles, and each role is
                // recorded in its own key list so only that role is restored.
                if (gateConfig.equals(gate.getGateConfig())) {
                    gate.setGateConfig(null);
                    gateGkeysForConfig.add(gate.getGateGkey());
                }
                if (gateConfig.equals(gate.getGateConfigInternalTruck())) {
                    gate.setGateConfigInternalTruck(null);
                    gateGkeysForInternalTruckConfig.add(gate.getGateGkey());
                }

                HibernateApi.getInstance().update(gate);
            }
            // The gate changes are flushed before the delete so the old configuration is no longer
            // referenced when it is removed.
            HibernateApi.getInstance().flush();

            //Delete the prior gate configuration
            gateConfig.deleteStages();
            // Stages are deleted first, then the configuration itself, and both changes are
            // flushed before the new one is created.
            HibernateApi.getInstance().delete(gateConfig, true);
            HibernateApi.getInstance().flush();
        }

        // create & save the new gate configuration
        GateConfiguration newGateConfig = create(inGateConfigAsXml);

        // now set the new gateConfig on the gate
        for (Gate gate : gatesUsingThisConfig) {
            // Gates are reattached by key from the lists built above; with no earlier
            // configuration the list is empty and nothing is reattached.
            if (gateGkeysForConfig.contains(gate.getGateGkey())) {
                gate.setGateConfig(newGateConfig);
            }
            if (gateGkeysForInternalTruckConfig.contains(gate.getGateGkey())) {
                gate.setGateConfigInternalTruck(newGateConfig);
            }
        }
        Roastery.getHibernateApi().flush();
        return newGateConfig;

    }

    @SuppressWarnings("unchecked")
    private static List<Gate> findGatesUsingConfiguration(GateConfiguration inGateConfig) {
        List<Gate> gatesUsingConfig = new ArrayList<Gate>();
        // A gate matches when either its main or its internal-truck configuration has this
        // configuration's key.
        PredicateIntf configOrInternalTruckConfig = PredicateFactory.disjunction()
                .add(PredicateFactory.eq(RoadField.GATE_CONFIG, inGateConfig.getGateConfigGkey()))
                .add(PredicateFactory.eq(RoadField.GATE_CONFIG_INTERNAL_TRUCK, inGateConfig.getGateConfigGkey()));

        // query gates using the config
        DomainQuery dq = QueryUtils.createDomainQuery("Gate")
                .addDqPredicate(configOrInternalTruckConfig);

        // query without scoping, restoring the previous setting afterwards
        boolean wasScopingEnabled = TransactionParms.getBoundParms().isScopingEnabled();
        // Scoping is turned off so that gates outside the current scope are also found. The
        // finally block restores the earlier setting even when the query throws.
        try {
            TransactionParms.getBoundParms().setScopingEnabled(false);
            gatesUsingConfig = HibernateApi.getInstance().findEntitiesByDomainQuery(dq);
        } finally {
            TransactionParms.getBoundParms().setScopingEnabled(wasScopingEnabled);
        }
        return gatesUsingConfig;
    }

    /**
     * Finds the child GateConfigStage that has the stage id passed in
     *
     * @param inStageId
     * @return GateConfigStage matching the stage id passed in. Null otherwise
     */
    public GateConfigStage getStageById(String inStageId) {
        GateConfigStage gateConfigStage = null;
        // Null ids and configurations without stages give null.
        if (inStageId == null) return null;

        // 1. find the stage with the inStageId
        Set stages = getActiveStages();
        if (stages == null || stages.size() == 0) {
            return null;
        }
        for (Iterator stageItr = stages.iterator(); stageItr.hasNext(); ) {
            GateConfigStage configStage = (GateConfigStage) stageItr.next();
            // The match is case sensitive, and when several stages share an id the last one in
            // active-stage order is returned.
            if (inStageId.equals(configStage.getStageId())) {
                gateConfigStage = configStage;
            }
        }
        return gateConfigStage;
    }

    /**
     * For each key, all stages are deleted, then the configuration is reloaded and deleted. A null
     * array does nothing.
     */
    public static void deleteGateConfiguration(Serializable[] inConfigGkeys) {
        if (inConfigGkeys == null) return;

        for (int i = 0; i < inConfigGkeys.length; i++) {
            GateConfiguration config = (GateConfiguration) HibernateApi.getInstance().get(GateConfiguration.class, inConfigGkeys[i]);
            // A key with no configuration ends the whole call, so keys after it are not processed.
            if (config == null) return;
            Iterator stageItr = config.getGateConfigStages().iterator();
            Serializable[] stageGkeys = new Serializable[config.getGateConfigStages().size()];
            int s = 0;
            while (stageItr.hasNext()) {
                GateConfigStage tempStage = (GateConfigStage) stageItr.next();
                stageGkeys[s] = tempStage.getPrimaryKey();
                s++;
            }
            GateConfigStage.deleteGateStage(stageGkeys);
            // The configuration is fetched again after its stages are deleted, and that fresh copy
            // is the one deleted.
            config = (GateConfiguration) HibernateApi.getInstance().get(GateConfiguration.class, inConfigGkeys[i]);
            HibernateApi.getInstance().delete(config);
        }
    }

    @Nullable
    public GateConfigPreadviseVesselStage getGatePreadviseVesselStage() {
        // Delegates the lookup to the pre-advise vessel stage class; the result may be null.
        return GateConfigPreadviseVesselStage.findGateConfigPreadviseVesselStage(this);
    }

    @Nullable
    public GateConfigPreadviseRailStage getGatePreadviseRailStage() {
        return GateConfigPreadviseRailStage.findGateConfigPreadviseRailStage(this);
    }

    @Nullable
    public GateConfigIFTStage getGateIFTStage() {
        return GateConfigIFTStage.findGateConfigIFTStage(this);
    }

    @SuppressWarnings("unchecked")
    @Nullable
    public GateConfigStage getStageByType(GateStageTypeEnum inStageType) {
        if (inStageType == null) {
            throw new IllegalArgumentException("null inStageType");
        }
        Set stages = getActiveStages();
        if (stages == null) {
            return null;
        }

        for (Object o : stages) {
            GateConfigStage stage = (GateConfigStage) o;
            if (inStageType.equals(stage.getStageType())) {
                return stage;
            }
        }

        if (LOGGER.isInfoEnabled()) {
            LOGGER.info("GateConfiguration " + getGateConfigId() +
                    " does not have a stage of type <" + inStageType + "> defined.");
        }

        return null;
    }

    @Override
    public AuditEvent vetAuditEvent(AuditEvent inAuditEvent) {
        return inAuditEvent;
    }

    @Override
    public BizViolation validateChanges(FieldChanges inChanges) {
        BizViolation bv = super.validateChanges(inChanges);
        bv = checkRequiredField(bv, RoadField.GATE_CONFIG_ID);
        bv = checkRequiredField(bv, RoadField.GATE_CONFIG_DESCRIPTION);

        // check uniqueness
        MetafieldIdList mfil = new MetafieldIdList();
        mfil.add(RoadField.GATE_CONFIG_ID);
        mfil.add(RoadField.GATE_CONFIG_OPERATOR);
        if (!isUniqueInClass(mfil)) {
            bv = new BizViolation(FrameworkPropertyKeys.CRUD__DUPLICATE_NATURAL_KEY, null, bv, null,
                    new Object[]{((Operator) getField(RoadField.GATE_CONFIG_OPERATOR)).getOprId(),
                    getFieldValue(RoadField.GATE_CONFIG_ID)});
        }

        return bv;
    }


    /**
     * Unlike the XML overload, a missing configuration is created empty, with its id also used as
     * the description, the thread operator as owner and no stages, and is saved at once.
     */
    public static GateConfiguration findOrCreateGateConfigById(String inGateconfigId) {
        GateConfiguration gateConfig = findGateConfigurationById(inGateconfigId);

        if (gateConfig == null) {
            gateConfig = new GateConfiguration();
            gateConfig.setGateConfigId(inGateconfigId);
            gateConfig.setGateConfigDescription(inGateconfigId);
            gateConfig.setGateConfigOperator(ContextHelper.getThreadOperator());
            HibernateApi.getInstance().saveOrUpdate(gateConfig);
            return gateConfig;
        }

        return gateConfig;
    }


    /**
     * Holder for the per-subtype groups during toElement, appended to the root after gateStages.
     */
    private Element _gateStageSubtypeElements;
    /**
     * Holder for the in, out and appointment truck visit elements, appended last during toElement.
     */
    private Element _gateStageTruckVisitElements;

    /**
     * Truck visit elements of in stages, collected while gateStages is written and in stage order.
     */
    private LinkedHashSet<Element> _inStageElements = new LinkedHashSet<Element>();
    private LinkedHashSet<Element> _outStageElements = new LinkedHashSet<Element>();
    private LinkedHashSet<Element> _tvapptStageElements = new LinkedHashSet<Element>();

    /**
     * Maps each transaction subtype key to the elements collected for it during export; the keys
     * are fixed by createSubTypes.
     */
    private LinkedHashMap<String, Set> _subTypes = new LinkedHashMap<String, Set>();

    private boolean _isXMLGenerated = false;

    /**
     * Set to true by convertXMLToConfiguration when the configuration is built from an XML string.
     */
    private boolean _donotCallConfigToXML = false;
    private static final Logger LOGGER = Logger.getLogger(GateConfiguration.class);


}
