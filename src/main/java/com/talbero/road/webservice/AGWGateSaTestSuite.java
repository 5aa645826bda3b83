package com.talbero.road.webservice;
import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.atoms.DataSourceEnum;
import com.talbero.argo.business.atoms.FreightKindEnum;
import com.talbero.argo.business.atoms.UnitCategoryEnum;
import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.argo.business.model.ExchangeLane;
import com.talbero.argo.business.reference.ArgoScope;
import com.talbero.argo.business.reference.Container;
import com.talbero.argo.business.reference.EquipType;
import com.talbero.argo.business.reference.LineOperator;
import com.talbero.argo.business.reference.ScopedBizUnit;
import com.talbero.argo.util.XmlUtil;
import com.talbero.cargo.business.model.BillOfLading;
import com.talbero.framework.LocalizationField;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.configuration.localization.business.PersistentResourceBundle;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.util.BizViolation;
import com.talbero.inventory.business.api.UnitFinder;
import com.talbero.inventory.business.api.UnitManager;
import com.talbero.inventory.business.imdg.Hazards;
import com.talbero.inventory.business.imdg.ImdgClass;
import com.talbero.inventory.business.moves.IEcHandler;
import com.talbero.inventory.business.units.Unit;
import com.talbero.inventory.business.units.UnitFacilityVisit;
import com.talbero.orders.OrdersField;
import com.talbero.orders.business.eqorders.Booking;
import com.talbero.orders.business.eqorders.EquipmentOrderItem;
import com.talbero.road.RoadConfig;
import com.talbero.road.RoadField;
import com.talbero.road.RoadPropertyKeys;
import com.talbero.road.business.RoadFacade;
import com.talbero.road.business.RoadTestUtils;
import com.talbero.road.business.atoms.GateTaskTimingEnum;
import com.talbero.road.business.atoms.PickupAssignmentEnum;
import com.talbero.road.business.atoms.TranSubTypeEnum;
import com.talbero.road.business.atoms.TruckVisitStatusEnum;
import com.talbero.road.business.model.ChassisProfile;
import com.talbero.road.business.model.Gate;
import com.talbero.road.business.model.GateLane;
import com.talbero.road.business.model.TruckVisitDetails;
import com.talbero.road.business.model.TruckingCompany;
import com.talbero.road.portal.configuration.CachedGateStage;
import com.talbero.road.portal.configuration.CachedGateStageVisitConfiguration;
import com.talbero.road.portal.configuration.CachedGateTask;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import junit.framework.Test;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

import org.apache.commons.lang.exception.ExceptionUtils;
import org.apache.log4j.Logger;
import org.jdom.Element;
import com.talbero.argo.ArgoRefField;
import com.talbero.argo.business.atoms.EquipClassEnum;
import com.talbero.argo.business.atoms.LocTypeEnum;
import com.talbero.argo.business.reference.EqComponent;
import com.talbero.argo.business.reference.EquipDamageType;
import com.talbero.argo.business.reference.RoutingPoint;
import com.talbero.community.bento.BentoNode;
import com.talbero.framework.configuration.localization.business.PersistentResource;
import com.talbero.inventory.InventoryField;
import com.talbero.inventory.business.atoms.DoorDirectionEnum;
import com.talbero.inventory.business.atoms.EqDamageSeverityEnum;
import com.talbero.inventory.business.moves.MockEcHandler;
import com.talbero.inventory.business.units.UnitEquipDamages;
import com.talbero.inventory.business.units.UnitEquipment;
import com.talbero.orders.business.eqorders.EquipmentReceiveOrder;
import com.talbero.road.business.model.RoadInspection;
import com.talbero.road.business.model.TruckTransaction;
import java.util.Iterator;
import org.jdom.Namespace;
import com.talbero.argo.business.reference.EquipGrade;
import com.talbero.argo.business.reference.Equipment;
import com.talbero.framework.util.internationalization.ITranslationContext;
import com.talbero.framework.util.internationalization.TranslationUtils;
import com.talbero.framework.util.message.MessageLevel;
import com.talbero.argo.business.model.LocPosition;
import com.talbero.framework.util.ValueHolder;
import java.util.Date;
import java.util.Set;
import java.util.TimeZone;
import org.jdom.Document;
import com.talbero.framework.persistence.hibernate.CarinaPersistenceCallback;
import com.talbero.framework.persistence.hibernate.PersistenceTemplate;
import com.talbero.framework.util.BizFailure;
import com.talbero.road.business.atoms.TranStatusEnum;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.util.internationalization.PropertyKey;
import com.talbero.inventory.business.imdg.HazardItem;
import com.talbero.argo.ArgoPropertyKeys;
import com.talbero.inventory.business.moves.EcHandler;
import com.talbero.inventory.business.units.EqBaseOrderItem;
import com.talbero.road.business.atoms.TruckActionEnum;
import com.talbero.inventory.business.imdg.HazardItemPlacard;
import com.talbero.inventory.business.imdg.Placard;
import com.talbero.argo.ArgoField;
import com.talbero.argo.business.model.Lane;
import com.talbero.framework.portal.BizRequest;
import com.talbero.framework.portal.CrudOperation;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.road.RoadBizMetafield;
import com.talbero.road.business.lanes.LaneScanUtil;
import com.talbero.road.presentation.RoadDelegate;
import com.talbero.argo.business.atoms.DrayStatusEnum;
import com.talbero.inventory.business.api.InventoryCargoManager;
import com.talbero.inventory.business.atoms.UfvTransitStateEnum;
import com.talbero.inventory.business.units.ImportDeliveryOrder;
import com.talbero.road.business.adaptor.interchange.RejectNoExchangeArea;
import com.talbero.road.business.util.RoadBizUtil;
import com.talbero.road.business.workflow.TransactionAndVisitHolder;
import com.talbero.argo.business.atoms.LaneTruckStatusEnum;
import com.talbero.road.business.api.RoadManager;
import com.talbero.road.business.atoms.GateClientTypeEnum;
import com.talbero.road.business.model.ScanSet;
import com.talbero.road.business.workflow.GateConfigFactory;
import com.talbero.road.business.workflow.TruckActionsHolder;
import com.talbero.road.portal.PrintRequestList;
import com.talbero.road.portal.configuration.CachedGateConfiguration;
import com.talbero.argo.business.reference.Chassis;
import com.talbero.inventory.business.units.UnitEquipDamageItem;
import com.talbero.road.business.model.TransactionPlacard;
import com.talbero.argo.business.reference.OrderPurpose;
import com.talbero.orders.business.eqorders.EquipmentDeliveryOrder;
import com.talbero.orders.business.eqorders.EquipmentOrder;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import org.apache.commons.lang.time.DateUtils;
import com.talbero.argo.business.atoms.EquipmentOrderSubTypeEnum;
import com.talbero.inventory.business.units.EqBaseOrder;
import com.talbero.orders.OrdersPropertyKeys;
import com.talbero.road.RoadApptsField;
import com.talbero.road.business.appointment.api.AppointmentFinder;
import com.talbero.road.business.appointment.model.GateAppointment;
import com.talbero.road.business.appointment.model.TruckVisitAppointment;
import com.talbero.road.business.atoms.AppointmentStateEnum;
import com.talbero.road.business.atoms.TruckerFriendlyTranSubTypeEnum;
import com.talbero.road.business.model.Truck;
import com.talbero.road.business.model.TruckDriver;
import com.talbero.framework.business.atoms.LifeCycleStateEnum;
import com.talbero.road.business.atoms.GateLaneClassEnum;
import com.talbero.road.business.model.RoadTestDataManager;
import com.talbero.road.business.reference.Console;
import org.jdom.Attribute;
import com.talbero.framework.configuration.ConfigProvider;
import com.talbero.argo.business.atoms.EquipMaterialEnum;
import com.talbero.framework.util.ValueObject;
import com.talbero.inventory.business.units.EquipmentState;
import com.talbero.road.RoadApptsPropertyKeys;
import com.talbero.road.business.appointment.model.AppointmentPriorityGroup;
import com.talbero.road.business.appointment.model.AppointmentQuotaRule;
import com.talbero.road.business.appointment.model.AppointmentQuotaRuleSet;
import com.talbero.road.business.appointment.model.TruckCoGatePriorityGroup;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.inventory.InventoryPropertyKeys;
import com.talbero.inventory.business.atoms.EqUnitRoleEnum;
import junit.framework.TestCase;
import com.talbero.argo.business.atoms.DocTypeUsageEnum;
import com.talbero.argo.business.atoms.LaneStatusEnum;
import com.talbero.argo.business.model.DocumentType;
import com.talbero.argo.business.model.ExchangeArea;
import com.talbero.argo.business.model.Facility;
import com.talbero.argo.business.reference.CarrierItinerary;
import com.talbero.argo.portal.context.ArgoUserContext;
import com.talbero.framework.portal.context.PortalApplicationContext;
import com.talbero.framework.util.message.MessageCollectorFactory;
import com.talbero.inventory.business.moves.WorkQueue;
import com.talbero.road.business.model.GateConsole;
import com.talbero.road.portal.IRoadBizFacade;
import com.talbero.vessel.business.atoms.StowageSchemeEnum;
import com.talbero.vessel.business.atoms.VesselTypeEnum;
import com.talbero.vessel.business.operation.Vessel;
import com.talbero.vessel.business.operation.VesselClass;
import com.talbero.vessel.business.schedule.VesselVisitDetails;
import java.io.File;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.UserContext;

/**
 * Tests the AGW-M gate configuration (AGW-M.xml).
 */
@SuppressWarnings({"Duplicates", "ConstantConditions"})
public class AGWGateSaTestSuite extends BaseGateWebservice2TestCase {

    private static final String AGW_GATE_CONFIG = "AGW-M.xml";
    private static final String AGW_GATE_ID = "AGW-M";
    private static final String API_MESSAGES = "AGW-messages.xml";

    private static final String APPOINTMENT = "Appointment";
    private static final String PREGATE = "pregate";
    private static final String CUSTOMS = "customs";
    private static final String DPWACD = "DPWACD";
    private static final String INSPECTION = "inspection";
    private static final String LANE_SELECT = "lane-select";
    private static final String YARD = "yard";
    private static final String OUTGATE = "outgate";
    private static final String CONFIRMATION = "confirmation";
    private static final String PREFIX = "AGW";

    private static final String RULE_SET_ID = "AGW_RULE_SET";
    private static final String GAPPT_RULE_ID = "AGW_GAPPT_RULE";
    private static final String TVAPPT_RULE_ID = "AGW_TVAPPT_RULE";
    private static final String TVAPPT_REF_PREFIX = "AGWTAN";



    private static final Logger LOGGER = Logger.getLogger(AGWGateSaTestSuite.class);

    private RoadFacade _roadFacade;

    private GateLane _inspectionLane1;
    private GateLane _inspectionLane2;

    private GateLane _pregateLane1;
    private GateLane _pregateLane2;

    private GateLane _outLane1;

    private ExchangeLane _l24Lane1;
    private ExchangeLane _l25Lane1;
    private ExchangeLane _l21Lane1;
    private ExchangeLane _park2Lane1;

    private String _console1 = "CON01";


    public AGWGateSaTestSuite(String inS) {
        super(inS);
    }

    public static Test suite() {
        return new TestSuite(AGWGateSaTestSuite.class);
    }

    public static void main(String[] inArgs) {
        TestRunner.run(AGWGateSaTestSuite.suite());
    }

    @Override
    protected void tearDown() throws Exception {
        super.tearDown();

        // switch the EC handler back to the XPS handler
        IEcHandler ecHandler = (IEcHandler) Roastery.getBean("ecHandler");
        // The ecHandler bean is shared across tests, so a target set by one test would otherwise
        // carry over into the next.
        ecHandler.setTarget((IEcHandler) Roastery.getBean("xpsEcHandler"));

    }


    /**
     * Cancel all active TruckVisit details associated with a license number or GOS tran key.
     */
    private static void cancelTruckVisits(Long inTestKey) {
        // A test key may have been used as the truck license number (as text) or as the GOS truck
        // visit key (as a number), so both are queried. Visits already in CANCEL are left out.
        DomainQuery dqLicenseNbr = QueryUtils.createDomainQuery("TruckVisitDetails")
                .addDqPredicate(PredicateFactory.eq(RoadField.TVDTLS_TRUCK_LICENSE_NBR, String.valueOf(inTestKey)))
                .addDqPredicate(PredicateFactory.ne(RoadField.TVDTLS_STATUS, TruckVisitStatusEnum.CANCEL));

        DomainQuery dqGosTvKey = QueryUtils.createDomainQuery("TruckVisitDetails")
                .addDqPredicate(PredicateFactory.eq(RoadField.TVDTLS_GOS_TV_KEY, inTestKey))
                .addDqPredicate(PredicateFactory.ne(RoadField.TVDTLS_STATUS, TruckVisitStatusEnum.CANCEL));

        for (TruckVisitDetails tvdtls : (List<TruckVisitDetails>) HibernateApi.getInstance().findEntitiesByDomainQuery(dqLicenseNbr)) {
            tvdtls.setTvdtlsStatus(TruckVisitStatusEnum.CANCEL);
        }
        for (TruckVisitDetails tvdtls : (List<TruckVisitDetails>) HibernateApi.getInstance().findEntitiesByDomainQuery(dqGosTvKey)) {
            tvdtls.setTvdtlsStatus(TruckVisitStatusEnum.CANCEL);
        }
    }


    /**
     * Finds or creates a BillOfLading for the given test (by test id).
     */
    private static BillOfLading findOrCreateBL(String inTestId, ScopedBizUnit inLine, CarrierVisit inCv,
                                               UnitCategoryEnum inUnitCategoryEnum) {
        // The test id serves as the bill of lading number, and the entity is marked as testing
        // data.
        BillOfLading bl = (BillOfLading) BillOfLading.findOrCreateBillOfLading(inTestId, inLine, inUnitCategoryEnum, inCv,
                DataSourceEnum.TESTING);
        assertNotNull(bl); // sanity check
        return bl;
    }

    /**
     * The Gate flow tasks manipulates the Gate object. Make sure we have an attached Gate object before trying to
     * manipulate the Set<GateFlow> object on the Gate.
     */
    private static void includeTask(String inGateId, TranSubTypeEnum inTranType, String inStageId,
                                    String inTaskId) {
        // The gate is looked up again here so the flow changes are made on a gate object that is
        // attached to the session.
        Gate gate = Gate.findGateById(inGateId, true);

        // Excluding first means a task that is already in the flow is not added twice; the net
        // result is exactly one copy of the task.
        RoadTestUtils.excludeTask(gate, false, inStageId, inTranType, inTaskId);
        RoadTestUtils.includeTask(gate, false, inStageId, inTranType, inTaskId, (String[][]) null);

    }

    /**
     * The Gate flow tasks manipulates the Gate object. Make sure we have an attached Gate object before trying to
     * manipulate the Set<GateFlow> object on the Gate.
     */
    private static void excludeTask(String inGateId, TranSubTypeEnum inTranType, String inStageId,
                                    String inTaskId) {
        Gate gate = Gate.findGateById(inGateId, true);

        RoadTestUtils.excludeTask(gate, false, inStageId, inTranType, inTaskId);
    }

    @Override
    protected void setUp() throws Exception {
        super.setUp();
        _roadFacade = (RoadFacade) Roastery.getBean("roadFacade");

        startHibernateWithUser(getUserContext());
        try {
            // These settings are written at operator scope for the first operator, so they apply
            // to the gate calls made in every test.
            _cp.persistConfigSetting(ContextHelper.getThreadUserContext(), RoadConfig.ACTIVE_TRUCK_VISIT,
                    (1 * 1440), ArgoScope.OPERATOR, getOpr1().getOprGkey());
            _cp.persistConfigSetting(ContextHelper.getThreadUserContext(), RoadConfig.AUTO_CANCEL_TRUCK_VISIT,
                    false, ArgoScope.OPERATOR, getOpr1().getOprGkey());
            _cp.persistConfigSetting(ContextHelper.getThreadUserContext(), RoadConfig.TRUCK_TRANSACTION_RESPONSE_ATTACHMENT,
                    "RESPONSE", ArgoScope.OPERATOR, getOpr1().getOprGkey());
            _cp.persistConfigSetting(ContextHelper.getThreadUserContext(), RoadConfig.TRANSACTION_TYPE_INTERPRETATION,
                    "GENERAL", ArgoScope.OPERATOR, getOpr1().getOprGkey());

            // The chassis profiles are looked up or created, so repeated setUp calls reuse them;
            // both are marked as having center pins.
            ChassisProfile chpro40 = ChassisProfile.findOrCreate("40", 2, null, null, null, null);
            chpro40.setChproHasCenterPins(true);
            ChassisProfile chpro60 = ChassisProfile.findOrCreate("60", 3, null, null, null, null);
            chpro60.setChproHasCenterPins(true);

        } catch (Exception e) {
            fail(ExceptionUtils.getStackTrace(e));
        }

        endHibernate();
    }


   /**
    * Method to validate the general configuration.
    */
    public void testConfiguration() {
        try {
            // The named booleans make the positional flags passed to validateStage readable at the
            // call site.
            boolean autoStageTrue = true;
            boolean autoStageFalse = false;
            boolean openBarrierOnTroubleTrue = true;
            boolean openBarrierOnTroubleFalse = false;
            boolean allowAnyStageTrue = true;
            boolean allowAnyStageFalse = false;
            boolean checkIfAllDoneTrue = true;
            boolean checkIfAllDoneFalse = false;
            boolean appointmentStageFalse = false;
            boolean appointmentStageTrue = true;
            boolean detectMoveCompletionFalse = false;
            boolean detectMoveCompletionTrue = true;

            String legIn = "in";
            String legOut = "out";

            basicConfigurationValidation();
            // for each stage check stats of the prerequisites, tasks, arrivals
            List<CachedGateStage> stages = _config.getAllStages();
            // Index 1 is taken as the pregate stage because the expected stage order starts with
            // Appointment and has pregate second; reordering stages in AGW-M.xml breaks this
            // lookup.
            CachedGateStage pregate = stages.get(1);
            validateStage(pregate, PREGATE, autoStageFalse, legIn, 5L, PickupAssignmentEnum.NONE, openBarrierOnTroubleTrue,
                    true, INSPECTION, allowAnyStageFalse, checkIfAllDoneFalse, detectMoveCompletionFalse);

            // yard stage: check counts of the prerequisites, arrival tasks and stage-done tasks
            CachedGateStageVisitConfiguration tvConfigYard = _config.getStageTruckVisitConfig(YARD);
            List<CachedGateTask> prerequisites = tvConfigYard.getAllTasks(GateTaskTimingEnum.PRE_STAGE);
            List<CachedGateTask> arrivalTasks = tvConfigYard.getAllTasks(GateTaskTimingEnum.ON_ARRIVAL);
            List<CachedGateTask> stageDoneTasks = tvConfigYard.getAllTasks(GateTaskTimingEnum.ON_SUBMIT);

            // These counts must match the yard stage tasks in AGW-M.xml; adding or removing a yard
            // task there changes them.
            assertEquals("# of prerequisites", 3, prerequisites.size());
            assertEquals("# of stage-done tasks", 1, stageDoneTasks.size());
            assertEquals("# of arrival tasks", 3, arrivalTasks.size());

        } catch (Exception e) {
            fail(ExceptionUtils.getStackTrace(e));
        }
    }
    @Override
    protected List<String> getExpectedStageIds() {

        List<String> expectedStageIds = new ArrayList<String>();

        // The order here follows the stage order of AGW-M.xml, with pregate second;
        // testConfiguration reads pregate by that position from the loaded stages.
        expectedStageIds.add(APPOINTMENT);
        expectedStageIds.add(PREGATE);
        expectedStageIds.add(DPWACD);
        expectedStageIds.add(CUSTOMS);
        expectedStageIds.add(INSPECTION);
        expectedStageIds.add(LANE_SELECT);
        expectedStageIds.add(YARD);
        expectedStageIds.add(OUTGATE);
        expectedStageIds.add(CONFIRMATION);

        return expectedStageIds;
    }


    /**
     * Submits a transaction for a hazardous unit while the driver is not hazard licensed, expecting
     * the driver-not-approved message, then submits it again after licensing the driver.
     *
     * @throws com.talbero.framework.util.BizViolation
     */
    public void testDriverHazardCertification() throws BizViolation {


        //Driver not hazard licensed
        final Long testKey = getTestKey(1);
        final String testId = String.valueOf(testKey);
        final String ctrId = getCtrId(testKey,  1);
        // Gate transaction data from earlier runs with the same key and container is cleared first
        // so the run starts clean.
        clearExistingGateTranDetails(getUserContext(), testKey, ctrId);

        //Create test data
        startHibernateWithUser(getUserContext());

        //Create trucking company
        final String trkcId = "TRKC-" + testId;
        final TruckingCompany trkc = TruckingCompany.findOrCreateTruckingCompany(trkcId);
        trkc.setBzuName("TRKC-" + testId + " long name");

        //Create container and ufv

        final Container ctr = findOrCreateTestContainer(ctrId, "2200");

        //Create unit with hazards
        UnitManager umgr = (UnitManager)Roastery.getBean("unitManager");
        final UnitFacilityVisit ufv = umgr.createYardBornUnit(ContextHelper.getThreadFacility(), ctr,
                testId, "AGWGateSaTestSuite.testDriverHazardCertification");
        final Unit unit = ufv.getUfvUnit();
        unit.updateCategory(UnitCategoryEnum.IMPORT);
        unit.updateFreightKind(FreightKindEnum.FCL);

        final Hazards hazards = Hazards.createHazardsEntity();
        // The hazard item makes the unit hazardous, so the gate's driver hazard check applies to
        // this transaction.
        hazards.addHazardItem(ImdgClass.IMDG_41, "1432");
        unit.attachHazards(hazards);

        endHibernate();

        //Create truck visit
        final List<Element> msgs = getMessages(testId);
        // The first message creates the truck visit and the second submits the transaction against
        // it.
        final String createTruckVisit = msgs.get(0).getText();
        Element eResponse = invokeBasicWSOk(getUserContext(), _scopeIds, createTruckVisit);
        assertEquals("gate-response", eResponse.getName());

        Element eCreateTruckVisitResponse = eResponse.getChild("create-truck-visit-response");
        assertNotNull("<create-truck-visit-response>", eCreateTruckVisitResponse);

        final Element eTruckVisit = getTruckVisitElement(eCreateTruckVisitResponse);
        // Long.valueOf throws when the tv-key attribute is absent, so a missing key fails the test
        // here, before the assertion below.
        Long tvGkey = Long.valueOf(eTruckVisit.getAttributeValue("tv-key"));
        assertNotNull("tv-key is missing", tvGkey);

        //Verify that driver is NOT hazard certified
        startHibernateWithUser(getUserContext());

        TruckVisitDetails tvdtls = (TruckVisitDetails)Roastery.getHibernateApi().get(TruckVisitDetails.class, tvGkey);
        assertNotNull("No truck visit found with key " + tvGkey, tvdtls);

        final boolean tvdtlsDriverIsHazardLicensed = tvdtls.getTvdtlsDriverIsHazardLicensed();
        assertFalse("tvdtlsDriverIsHazardLicensed", tvdtlsDriverIsHazardLicensed);

        endHibernate();

        //Submit transaction 1
        //Expect the message that the driver is not approved for hazards
        final String submitTransaction = msgs.get(1).getText();
        eResponse = invokeBasicWSOk(getUserContext(), _scopeIds, submitTransaction);
        assertEquals("gate-response", eResponse.getName());

        Element eSubmitTransactionResponse = eResponse.getChild("submit-transaction-response");
        assertNotNull("<submit-transaction-response>", eSubmitTransactionResponse);

        Element eTransactions = eSubmitTransactionResponse.getChild("truck-transactions");
        List<Element> transactions = eTransactions.getChildren("truck-transaction");
        assertEquals("Transaction count", 1, transactions.size());

        Element eTransaction = transactions.get(0);
        Element eMsgs = eTransaction.getChild("messages");
        assertNotNull("<messages>", eMsgs);

        List<Element> errmsgs = eMsgs.getChildren("message");
        boolean driverNotApproved = false;
        // All messages are scanned, so the check does not depend on where the hazard message sits
        // or on which other messages come with it.
        for (Element errmsg: errmsgs) {
            if (RoadPropertyKeys.GATE__DRIVER_NOT_APPROVED_FOR_HAZARDS.getKey().equals(errmsg.getAttributeValue("message-id"))) {
                driverNotApproved = true;
            }
        }
        assertTrue("Expected message " + RoadPropertyKeys.GATE__DRIVER_NOT_APPROVED_FOR_HAZARDS.getKey(), driverNotApproved);

        //Mark the driver as hazard certified
        startHibernateWithUser(getUserContext());

        // The truck visit is fetched again because the instance read earlier belonged to a session
        // that has since ended.
        tvdtls = (TruckVisitDetails)Roastery.getHibernateApi().get(TruckVisitDetails.class, tvGkey);
        assertNotNull("No truck visit found with key " + tvGkey, tvdtls);

        // The session is ended before the resubmission so that the second submit runs with the
        // driver marked as hazard licensed.
        tvdtls.setTvdtlsDriverIsHazardLicensed(Boolean.TRUE);
        endHibernate();

        //Submit transaction 2
        //Expect success
        eResponse = invokeBasicWSOk(getUserContext(), _scopeIds, submitTransaction);
        assertEquals("gate-response", eResponse.getName());

        eSubmitTransactionResponse = eResponse.getChild("submit-transaction-response");
        assertNotNull("<submit-transaction-response>", eSubmitTransactionResponse);

        eTransactions = eSubmitTransactionResponse.getChild("truck-transactions");
        transactions = eTransactions.getChildren("truck-transaction");
        assertEquals("Transaction count", 1, transactions.size());

        eTransaction = transactions.get(0);
        assertAttributeEquals(eTransaction, "status", "OK");

        //Clean up
        clearExistingGateTranDetails(getUserContext(), testKey, ctrId);
    }


    ////
    //
    //    Tests for locale and multilingual messages
    //
    ////


    /**
     * Submits a transaction that fails with a hazard message and checks that the messages are returned
     * both in the user's locale and translated in the French locale.
     *
     * @throws com.talbero.framework.util.BizViolation
     */
    public void testLocale() throws BizViolation {

        final Long testKey = getTestKey(3);
        final String testId = String.valueOf(testKey);
        final String ctrId = getCtrId(testKey,  1);

        startHibernateWithUser(getUserContext());


        // The user locale is read inside the session, where the thread user context has been set
        // by startHibernateWithUser.
        String localeId1 = ContextHelper.getThreadUserContext().getUserLocale().toString();
        String localeId2 = "fr_FR";

        //Clean up
        clearExistingTruckVisit(testKey);
        // Truck visits and transactions left by earlier runs with this key are cleared before new
        // data is made.
        clearExistingTransactions(testKey);

        //Create unit and orders
        final LineOperator mol = LineOperator.findOrCreateLineOperator("MOL");

        final Container ctr = findOrCreateTestContainer(ctrId, "2200");
        UnitFinder uf = (UnitFinder)Roastery.getBean("unitFinder");
        // Advised units left on this container by earlier runs are purged so the new unit is the
        // only one for it.
        Collection<Unit> units = uf.findAdvisedUnitsUsingEq(ContextHelper.getThreadComplex(), ctr);
        for (Unit unit : units) {
            unit.purge();
        }

        UnitManager umgr = (UnitManager)Roastery.getBean("unitManager");
        final UnitFacilityVisit ufv = umgr.createContainerizedUnit("AGWGateSaTestSuite.testLocale",
                ContextHelper.getThreadFacility(),
                CarrierVisit.getGenericTruckVisit(ContextHelper.getThreadComplex()),
                CarrierVisit.getGenericVesselVisit(ContextHelper.getThreadComplex()),
                ctr, "", "",
                mol);

        final Unit unit = ufv.getUfvUnit();
        unit.updateCategory(UnitCategoryEnum.EXPORT);
        unit.updateFreightKind(FreightKindEnum.FCL);

        final Hazards hazards = Hazards.createHazardsEntity();
        hazards.addHazardItem(ImdgClass.IMDG_41, "1432");
        unit.attachHazards(hazards);

        //Order and OrderItem
        final EquipType type2200 = EquipType.findOrCreateEquipType("2200");

        final Booking bkg = createBooking(testKey, LineOperator.findOrCreateLineOperator("MOL"));
        // The order item carries its own hazards, set apart from the hazards on the unit.
        final EquipmentOrderItem eqoi = EquipmentOrderItem.findOrCreateOrderItem(bkg, 1000l, type2200);

        final Hazards eqoihaz = Hazards.createHazardsEntity();
        eqoihaz.addHazardItem(ImdgClass.IMDG_11, "1100");
        eqoi.setFieldValue(OrdersField.EQOI_HAZARDS, eqoihaz);

        //Locale
        final Map map = new HashMap();
        // The French bundle maps only this message key, to the text "(FR)", which is then expected
        // verbatim in the fr_FR messages.
        map.put(RoadPropertyKeys.GATE__DRIVER_NOT_APPROVED_FOR_HAZARDS.getKey(), "(FR)");

        // The bundle name ends in the current time in milliseconds, so each run saves a bundle
        // under a new name.
        addBundleWithMap("fr", map, "French " + System.currentTimeMillis());

        endHibernate();


        final List<Element> msgs = getMessages(testId);

        //Create truck visit (Order and OrderItem)
        final String createTruckVisit = msgs.get(0).getText();

        Element eResponse = invokeBasicWSOk(getUserContext(), _scopeIds, createTruckVisit);
        assertEquals("gate-response", eResponse.getName());

        Element eCreateTruckVisitResponse = eResponse.getChild("create-truck-visit-response");
        assertNotNull("<create-truck-visit-response>", eCreateTruckVisitResponse);

        final Element eTruckVisit = getTruckVisitElement(eCreateTruckVisitResponse);
        Long tvGkey = Long.valueOf(eTruckVisit.getAttributeValue("tv-key"));
        assertNotNull("tv-key is missing", tvGkey);

        startHibernateWithUser(getUserContext());

        TruckVisitDetails tvdtls = (TruckVisitDetails)Roastery.getHibernateApi().get(TruckVisitDetails.class, tvGkey);
        assertNotNull("No truck visit found with key " + tvGkey, tvdtls);

        endHibernate();

        //Submit transaction
        final String submitTransaction = msgs.get(1).getText();
        eResponse = invokeBasicWSOk(getUserContext(), _scopeIds, submitTransaction);
        assertEquals("gate-response", eResponse.getName());

        Element eSubmitTransactionResponse = eResponse.getChild("submit-transaction-response");
        assertNotNull("<submit-transaction-response>", eSubmitTransactionResponse);

        Element eTransactions = eSubmitTransactionResponse.getChild("truck-transactions");
        List<Element> transactions = eTransactions.getChildren("truck-transaction");
        assertEquals("Transaction count", 1, transactions.size());

        Element eTransaction = transactions.get(0);
        // The driver is never marked as hazard licensed in this test, so the hazardous unit leaves
        // the transaction in TROUBLE.
        assertAttributeEquals(eTransaction, "status", "TROUBLE");


        List<Element> messages = eTransaction.getChildren("messages");
        // One messages element is expected per locale: the user's own and the fr_FR bundle added
        // above.
        assertEquals("Nbr of <messages> elements", 2, messages.size());

        Element eMsgs1 = messages.get(0);
        Element eMsgs2 = messages.get(1);
        String msgs1Locale = XmlUtil.getAttributeStringValue(eMsgs1, "locale", eMsgs1.getNamespace());
        String msgs2Locale = XmlUtil.getAttributeStringValue(eMsgs2, "locale", eMsgs2.getNamespace());

        // The two messages elements may come back in either order, so they are swapped when needed
        // to make eMsgs1 the user's locale and eMsgs2 the French one.
        if ("fr_FR".equals(msgs1Locale)) {
            Element eSwitchMsgs = eMsgs2;
            eMsgs2 = eMsgs1;
            eMsgs1 = eSwitchMsgs;

            msgs1Locale = XmlUtil.getAttributeStringValue(eMsgs1, "locale", eMsgs1.getNamespace());
            msgs2Locale = XmlUtil.getAttributeStringValue(eMsgs2, "locale", eMsgs2.getNamespace());
        }

        assertEquals("Locale#1", localeId1, msgs1Locale);
        assertEquals("Locale#2", "fr_FR", msgs2Locale);

        boolean msgFound = false;
        List<Element> msgs2 = eMsgs2.getChildren("message");
        for (Element eMsg : msgs2) {

            String msgId = XmlUtil.getAttributeStringValue(eMsg, "message-id", eMsg.getNamespace());
            if (RoadPropertyKeys.GATE__DRIVER_NOT_APPROVED_FOR_HAZARDS.getKey().equals(msgId)) {

                msgFound = true;
                String msgText = XmlUtil.getAttributeStringValue(eMsg, "message-text", eMsg.getNamespace());

                // The text must match the bundle value exactly, which shows the French bundle was
                // used and not the default text.
                assertEquals("Translated Message", "(FR)", msgText);
            }
        }

        assertTrue("message " + RoadPropertyKeys.GATE__DRIVER_NOT_APPROVED_FOR_HAZARDS.getKey(), msgFound);
    }

    // Saves a resource bundle for the given language, then adds the messages from the map to it.
    // Returns the saved bundle's key.
    private Serializable addBundleWithMap(String inLanguage, Map inResourceMap, String inMsgbundName) {
        startHibernateWithUser(getTestUserContext());
        PersistentResourceBundle bundle = new PersistentResourceBundle();
        bundle.setFieldValue(LocalizationField.CFGBUND_LOCALE_LANGUAGE, inLanguage);
        bundle.setFieldValue(LocalizationField.CFGBUND_NAME, inMsgbundName);
        // The bundle is saved and its session closed first. The messages are then added to an
        // instance loaded by that key in a new session and transaction.
        Serializable bundleGkey = (Serializable) _hibernateApi.save(bundle);
        endHibernate();


        startHibernate();
        startTransaction();
        bundle = (PersistentResourceBundle) _hibernateApi.load(PersistentResourceBundle.class, bundleGkey);
        addMessages(inResourceMap, bundle);
        endHibernate();


        return bundleGkey;
    }

		/**
		 * Saves each map entry as a PersistentResource of inBundle. Each one is also appended to
		 * the bundle's resource list, so the in-memory bundle holds it too. Keys and values must
		 * be Strings, or the casts throw ClassCastException. An empty map adds nothing.
		 */
		private void addMessages(Map inMap, PersistentResourceBundle inBundle) {
			List messages = inBundle.getCfgbundResources();
			for (Iterator iterator = inMap.keySet().iterator();
			     iterator.hasNext(); ) {
				String propertykey = (String) iterator.next();
				String value = (String) inMap.get(propertykey);
				PersistentResource msg = new PersistentResource();
				msg.setCfgbundle(inBundle);
				msg.setCfgrsrcPropertyKey(propertykey);
				msg.setFieldValue(LocalizationField.CFGRSRC_VALUE, value);
				_hibernateApi.save(msg);
				messages.add(msg);
			}
		}


		////////// PIN NBR Test //////////

		public void testPinNbr() throws BizViolation {
			// The test key ties together this test's container id, the cleanup calls and the
			// message set returned by getMessages.
			Long testKey = getTestKey(5);
			String testId = String.valueOf(testKey);

			String ctrId = getCtrId(testKey, 1);

			startHibernateWithUser(getUserContext());

			// Transactions and the truck visit left by an earlier run with the same test key are
			// cleared so the create message starts fresh.
			clearExistingTransactions(testKey);
			clearExistingTruckVisit(testKey);

			LineOperator mol = LineOperator.findOrCreateLineOperator("MOL");
			// PIN checking is switched on for this line operator. The TROUBLE results for the
			// mismatched submissions below depend on it.
			mol.setFieldValue(ArgoRefField.LINEOP_USE_PIN_NBR, Boolean.TRUE);

			// Any active unit for this container is purged so that a new yard-born unit is created
			// on every run.
			Unit unit = findActiveUnit(ctrId);
			if (unit != null) {
				unit.purge();
			}

			Container ctr = findOrCreateTestContainer(ctrId, "2200");
			UnitManager umgr = (UnitManager) Roastery.getBean("unitManager");
			UnitFacilityVisit ufv = umgr.createYardBornUnit(ContextHelper.getThreadFacility(), ctr, testId, "AGWGateSaTestSuite.testDriverHazardCertification");
			unit = ufv.getUfvUnit();
			unit.updateCategory(UnitCategoryEnum.IMPORT);
			unit.updateFreightKind(FreightKindEnum.FCL);
			unit.setFieldValue(InventoryField.UNIT_LINE_OPERATOR, mol);
			// Only the fourth message is expected to carry this PIN. The second and third carry a
			// different one and must be rejected.
			unit.getUnitRouting().setRtgPinNbr(String.valueOf(5199));
			// Setup ends here, before the web-service calls are made.
			endHibernate();

			//SEND MESSAGES
			//1. create
			//2. submit with wrong pin number
			//3. submit with wrong pin number
			//4. submit with correct pin number 5199

			List<Element> msgs = getMessages(testId);
			// The messages are used by index and in order: 0 creates the visit, 1 and 2 carry a
			// wrong PIN, and 3 carries the correct one.
			String createTruckVisit = msgs.get(0).getText();
			Element eResponse = invokeBasicWSOk(getUserContext(), _scopeIds, createTruckVisit);
			assertEquals("gate-response", eResponse.getName());
			Element eCreateTruckVisitResponse = eResponse.getChild("create-truck-visit-response");
			assertNotNull("<create-truck-visit-response>", eCreateTruckVisitResponse);
			Element eTruckVisit = getTruckVisitElement(eCreateTruckVisitResponse);
			Long tvGkey = Long.valueOf(eTruckVisit.getAttributeValue("tv-key"));
			assertNotNull("tv-key is missing", tvGkey);
			// A new session is opened only to confirm that the returned tv-key loads a stored
			// truck visit.
			startHibernateWithUser(getUserContext());
			TruckVisitDetails tvdtls = (TruckVisitDetails) Roastery.getHibernateApi().get(TruckVisitDetails.class, tvGkey);
			assertNotNull("No truck visit found with key " + tvGkey, tvdtls);
			endHibernate();

			String submitTransaction = msgs.get(1).getText();
			eResponse = invokeBasicWSOk(getUserContext(), _scopeIds, submitTransaction);
			assertEquals("gate-response", eResponse.getName());
			Element eSubmitTransactionResponse = eResponse.getChild("submit-transaction-response");
			assertNotNull("<submit-transaction-response>", eSubmitTransactionResponse);
			eSubmitTransactionResponse.getNamespace();
			Element eTransactions = eSubmitTransactionResponse.getChild("truck-transactions");
			List<Element> transactions = eTransactions.getChildren("truck-transaction");
			assertEquals("Transaction element count", 1, transactions.size());
			Element eTransaction = transactions.get(0);
			assertAttributeEquals(eTransaction, "status", "TROUBLE");
			Element eMessages = eTransaction.getChild("messages");
			assertNotNull("<messages>", eMessages);
			Element eMessage = eMessages.getChild("message");
			assertNotNull("<message>", eMessage);
			String msgId = XmlUtil.getAttributeStringValue(eMessage, "message-id", eMessage.getNamespace());
			assertEquals("message-id", "gate.pin_nbr_mismatch", msgId);

			// A second wrong PIN is still rejected with the same message id, so a retry alone does
			// not get past the check.
			String submitTransaction1 = msgs.get(2).getText();
			eResponse = invokeBasicWSOk(getUserContext(), _scopeIds, submitTransaction1);
			assertEquals("gate-response", eResponse.getName());
			Element eSubmitTransactionResponse1 = eResponse.getChild("submit-transaction-response");
			assertNotNull("<submit-transaction-response>", eSubmitTransactionResponse1);
			eSubmitTransactionResponse1.getNamespace();
			Element eTransactions2 = eSubmitTransactionResponse1.getChild("truck-transactions");
			List<Element> transactions2 = eTransactions2.getChildren("truck-transaction");
			assertEquals("Transaction element count", 1, transactions2.size());
			Element eTransaction2 = transactions2.get(0);
			assertAttributeEquals(eTransaction2, "status", "TROUBLE");
			Element eMessages2 = eTransaction2.getChild("messages");
			assertNotNull("<messages>", eMessages2);
			Element eMessage2 = eMessages2.getChild("message");
			assertNotNull("<message>", eMessage2);
			String msgId2 = XmlUtil.getAttributeStringValue(eMessage2, "message-id", eMessage2.getNamespace());
			assertEquals("message-id", "gate.pin_nbr_mismatch", msgId2);

			String submitTransaction2 = msgs.get(3).getText();
			eResponse = invokeBasicWSOk(getUserContext(), _scopeIds, submitTransaction2);
			assertEquals("gate-response", eResponse.getName());
			Element eSubmitTransactionResponse2 = eResponse.getChild("submit-transaction-response");
			assertNotNull("<submit-transaction-response>", eSubmitTransactionResponse2);
			eSubmitTransactionResponse2.getNamespace();
			Element eTransactions3 = eSubmitTransactionResponse2.getChild("truck-transactions");
			List<Element> transactions3 = eTransactions3.getChildren("truck-transaction");
			assertEquals("Transaction element count", 1, transactions3.size());
			Element eTransaction3 = transactions3.get(0);
			// Only the submission with the matching PIN reaches OK.
			assertAttributeEquals(eTransaction3, "status", "OK");
		}

		////////// Damage Details Test //////////

		public void testDamageDetails()
				throws BizViolation {
			Long testKey = getTestKey(6);
			String testId = String.valueOf(testKey);
			String ctrId = getCtrId(testKey, 1);

			startHibernateWithUser(getUserContext());

			// Leftover truck visits and transactions for this key are cleared before the unit is
			// rebuilt.
			clearExistingTruckVisit(testKey);
			clearExistingTransactions(testKey);

			Unit unit = findActiveUnit(ctrId);
			if (unit != null) {
				unit.purge();
			}

			Container ctr = findOrCreateTestContainer(ctrId, "2200");
			UnitManager umgr = (UnitManager) Roastery.getBean("unitManager");

			LineOperator mol = LineOperator.findOrCreateLineOperator("MOL");
			// The unit arrives on the generic truck visit and leaves on the generic vessel visit,
			// and the export category is set afterwards.
			UnitFacilityVisit ufv = umgr.createContainerizedUnit(
					"AGWGateSaTestSuite.testDamageDetails",
					ContextHelper.getThreadFacility(),
					CarrierVisit.getGenericTruckVisit(ContextHelper.getThreadComplex()),
					CarrierVisit.getGenericVesselVisit(ContextHelper.getThreadComplex()),
					ctr, "", "", mol);
			unit = ufv.getUfvUnit();
			unit.updateCategory(UnitCategoryEnum.EXPORT);
			unit.updateFreightKind(FreightKindEnum.FCL);

			RoutingPoint hkg = RoutingPoint.findOrCreateRoutingPoint("HKG", "CNHKG");
			LineOperator line = LineOperator.findOrCreateLineOperator("MOL");
			EquipType type2200 = EquipType.findOrCreateEquipType("2200");

			CarrierVisit vslVisit = CarrierVisit.findOrCreateGenericCv(ContextHelper.getThreadComplex(),
					LocTypeEnum.VESSEL);

			// The booking number is the test id. A booking is only created when none is found for
			// this number, line and vessel visit, so reruns reuse the existing booking and its
			// order item.
			String bkgNbr = testId;
			Booking bkg = Booking.findBookingByUniquenessCriteria(
					bkgNbr, line, vslVisit);
			if (bkg == null) {
				bkg = Booking.create(bkgNbr, line, vslVisit, FreightKindEnum.FCL,
						ContextHelper.getThreadFacility().getFcyRoutingPoint(), hkg, null);
				// A single order item of 1000 units of type 2200 is created with the booking.
				EquipmentOrderItem.findOrCreateOrderItem(bkg, 1000L, type2200);
			}
			endHibernate();

			//SEND MESSAGES
			//1. create
			//2. submit
			//3. request visit details

			List<Element> msgs = getMessages(testId);
			String createTruckVisit = msgs.get(0).getText();
			Element eResponse = invokeBasicWSOk(getUserContext(), _scopeIds, createTruckVisit);
			assertEquals("gate-response", eResponse.getName());
			Element eCreateTruckVisitResponse = eResponse.getChild("create-truck-visit-response");
			assertNotNull("<create-truck-visit-response>", eCreateTruckVisitResponse);
			Element eTruckVisit = getTruckVisitElement(eCreateTruckVisitResponse);
			Long tvGkey = Long.valueOf(eTruckVisit.getAttributeValue("tv-key"));
			assertNotNull("tv-key is missing", tvGkey);
			startHibernateWithUser(getUserContext());
			TruckVisitDetails tvdtls = (TruckVisitDetails) Roastery.getHibernateApi().get(TruckVisitDetails.class, tvGkey);
			assertNotNull("No truck visit found with key " + tvGkey, tvdtls);
			endHibernate();

			String submitTransaction = msgs.get(1).getText();
			eResponse = invokeBasicWSOk(getUserContext(), _scopeIds, submitTransaction);
			assertEquals("gate-response", eResponse.getName());
			Element eSubmitTransactionResponse = eResponse.getChild("submit-transaction-response");
			assertNotNull("<submit-transaction-response>", eSubmitTransactionResponse);
			Element eTransactions = eSubmitTransactionResponse.getChild("truck-transactions");
			List<Element> transactions = eTransactions.getChildren("truck-transaction");
			assertEquals("Transaction count", 1, transactions.size());
			Element eTransaction = transactions.get(0);
			assertAttributeEquals(eTransaction, "status", "OK");

			//Capture tran gkey
			Long tranGkey = XmlUtil.getAttributeLongValue(eTransaction, "tran-key", eTransaction.getNamespace());

			//check truck visit details - No damages added yet
			String requestVisitDetails = msgs.get(2).getText();
			eResponse = invokeBasicWSOk(getUserContext(), _scopeIds, requestVisitDetails);
			assertEquals("gate-response", eResponse.getName());
			Element eRequestVisitDetailsResponse = eResponse.getChild("request-visit-details-response");
			assertNotNull("<request-visit-details-response>", eRequestVisitDetailsResponse);
			Element eTruckTransactions = eRequestVisitDetailsResponse.getChild("truck-transactions");
			assertNotNull("<truck-transactions>", eTruckTransactions);
			Element eTruckTransaction = eTruckTransactions.getChild("truck-transaction");
			assertNotNull("<truck-transaction>", eTruckTransaction);
			Element eContainer = eTruckTransaction.getChild("container");
			assertNotNull("<container>", eContainer);
			Element eDamages = eTruckTransaction.getChild("damages");
			// No damage has been added yet, so the response has no damages element.
			assertNull("<damages>", eDamages);

			//Now add damages
			startHibernateWithUser(getUserContext());
			TruckTransaction tran = (TruckTransaction) Roastery.getHibernateApi().get(TruckTransaction.class, tranGkey);
			assertNotNull(tran);
			EquipDamageType hole = EquipDamageType.findOrCreateEquipDamageType("hole", "hole", EquipClassEnum.CONTAINER);
			EqComponent door = EqComponent.findOrCreateEqComponent("door", "door", EquipClassEnum.CONTAINER);
			// Damage is recorded on the unit's primary equipment first. It is then cloned onto the
			// transaction, so both the unit and the transaction hold a damage record.
			tran.getTranUnit().addDamageItem(tran.getTranUnit().getPrimaryEq(), hole, door, EqDamageSeverityEnum.MAJOR, null, null);
			tran.setTranCtrDmg(getDamagesClone(tran.getTranUnit().getUnitPrimaryUe(), tran));
			endHibernate();

			//check truck visit details - still no damages element expected
			eResponse = invokeBasicWSOk(getUserContext(), _scopeIds, requestVisitDetails);
			assertEquals("gate-response", eResponse.getName());
			Element eRequestVisitDetailsResponse1 = eResponse.getChild("request-visit-details-response");
			assertNotNull("<request-visit-details-response>", eRequestVisitDetailsResponse1);
			Element eTruckTransactions1 = eRequestVisitDetailsResponse1.getChild("truck-transactions");
			assertNotNull("<truck-transactions>", eTruckTransactions1);
			Element eTruckTransaction1 = eTruckTransactions1.getChild("truck-transaction");
			assertNotNull("<truck-transaction>", eTruckTransaction1);

			Element eContainer1 = eTruckTransaction1.getChild("container");
			assertNotNull("<container>", eContainer1);
			Element eDamages1 = eTruckTransaction1.getChild("damages");
			assertNull("<damages>", eDamages1);

		}

		/**
		 * Returns null when inUe is null or has no damages. Otherwise it returns a copy of the
		 * unit's damages tied to inTran and saves it.
		 */
		private UnitEquipDamages getDamagesClone(final UnitEquipment inUe,
		                                         final TruckTransaction inTran)
		{
			UnitEquipDamages damages = null;
			if (inUe != null) {
				if (inUe != null) {
					if (inUe.getUeDamages() != null) {
						damages = inUe.getUeDamages().cloneDamages(inTran);
						Roastery.getHibernateApi().save(damages);
					}
				}
			}
			return damages;
		}

		////////// Bento Request Test //////////

		public void testBentoRequest() throws BizViolation {
			Long testKey = getTestKey(8);
			String testId = String.valueOf(testKey);
			String ctrId = getCtrId(testKey, 1);

			startHibernateWithUser(getUserContext());
			// Any gate data left by an earlier run with this key is removed before setup.
			clearExistingGateTranDetails(testKey, ctrId);

			// The Bento log is cleared so that getBentoRequest only sees requests sent by this
			// run.
			MockEcHandler.clearBentoRequestLog();
			endHibernate();

			try {

				startHibernateWithUser(getUserContext());

				LineOperator msk = LineOperator.findOrCreateLineOperator("MSK");
				// The receive order number is built from the test id, so reruns find the same
				// order instead of creating another one.
				EquipmentReceiveOrder ero = EquipmentReceiveOrder.findOrCreateEquipmentReceiveOrder("AGW-" + testId, msk, FreightKindEnum.MTY);
				EquipType type2200 = EquipType.findOrCreateEquipType("2200");
				EquipmentOrderItem.findOrCreateOrderItem(ero, 1000L, type2200);

				// This inspection's truck position and door direction are what the Assign Position
				// request is checked against. Changing either value means changing the asserts at
				// the end of the test.
				RoadInspection inspection = RoadInspection.findOrCreateRecentInspection(ctrId, null, 0L);
				inspection.setFieldValue(RoadField.INSP_POS_ON_TRUCK, 2);
				inspection.setFieldValue(RoadField.INSP_DOOR_DIRECTION, DoorDirectionEnum.FWD);

				endHibernate();

				//SEND MESSAGES
				//1. create
				//2. submit
				//3. stagedone
				//4. submit at inspection

				List<Element> msgs = getMessages(testId);
				String createTruckVisit = msgs.get(0).getText();
				Element eResponse = invokeBasicWSOk(getUserContext(), _scopeIds, createTruckVisit);
				assertEquals("gate-response", eResponse.getName());
				Element eCreateTruckVisitResponse = eResponse.getChild("create-truck-visit-response");
				assertNotNull("<create-truck-visit-response>", eCreateTruckVisitResponse);
				Element eTruckVisit = getTruckVisitElement(eCreateTruckVisitResponse);
				Long tvGkey = Long.valueOf(eTruckVisit.getAttributeValue("tv-key"));
				assertNotNull("tv-key is missing", tvGkey);
				startHibernateWithUser(getUserContext());
				TruckVisitDetails tvdtls = (TruckVisitDetails) Roastery.getHibernateApi().get(TruckVisitDetails.class, tvGkey);
				assertNotNull("No truck visit found with key " + tvGkey, tvdtls);
				endHibernate();

				// truck places order to receive an empty
				String submitTransaction = msgs.get(1).getText();
				Element eResponse1 = invokeBasicWSOk(getUserContext(), _scopeIds, submitTransaction);
				assertEquals("gate-response", eResponse1.getName());
				Element eSubmitTransactionResponse = eResponse1.getChild("submit-transaction-response");
				assertNotNull("<submit-transaction-response>", eSubmitTransactionResponse);
				Namespace ns = eSubmitTransactionResponse.getNamespace();
				Element eTransactions = eSubmitTransactionResponse.getChild("truck-transactions");
				List<Element> transactions = eTransactions.getChildren("truck-transaction");
				assertEquals("Transaction element count", 1, transactions.size());
				Element eTransaction = transactions.get(0);
				assertAttributeEquals(eTransaction, "status", "OK");
				Long tranGkey = XmlUtil.getAttributeLongValue(eTransaction, "tran-key", ns);

				String stageDone = msgs.get(2).getText();
				Element eResponse2 = invokeBasicWSOk(getUserContext(), _scopeIds, stageDone);
				assertEquals("gate-response", eResponse2.getName());
				Element eStageDoneResponse = eResponse2.getChild("stage-done-response");
				assertNotNull("<stage-done-response>", eStageDoneResponse);
				Element eTruckVisit1 = eStageDoneResponse.getChild("truck-visit");
				assertNotNull("<truck-visit>", eTruckVisit1);
				assertAttributeEquals(eTruckVisit1, "status", "OK");

				// truck arrives at inspection
				String submitTransactionAtInspection = getMessages(testId).get(3).getText();
				// The fourth message carries a %tranGkey% placeholder. It is replaced with the key
				// from the earlier submit response so the inspection submit acts on that same
				// transaction.
				submitTransactionAtInspection = submitTransactionAtInspection.replace("%tranGkey%", String.valueOf(tranGkey));
				Element eResponse3 = invokeBasicWSOk(getUserContext(), _scopeIds, submitTransactionAtInspection);
				assertEquals("gate-response", eResponse3.getName());
				Element eSubmitTransactionResponse1 = eResponse3.getChild("submit-transaction-response");
				assertNotNull("<submit-transaction-response>", eSubmitTransactionResponse1);
				Element eTransactions1 = eSubmitTransactionResponse1.getChild("truck-transactions");
				List<Element> transactions1 = eTransactions1.getChildren("truck-transaction");
				assertEquals("Transaction element count", 1, transactions1.size());
				Element eTransaction1 = transactions1.get(0);
				assertAttributeEquals(eTransaction1, "status", "OK");

				// The expected values "2" and "F" come from the inspection set up above: position
				// 2 and door direction FWD.
				BentoNode bento = getBentoRequest("Assign Position Request");
				assertBentoAttributeEquals(bento, "ctrTruckPosition", "2");
				assertBentoAttributeEquals(bento, "ctrDoorDirection", "F");

			}
			finally {
				// Cleanup is in finally so gate data and the Bento log are cleared even when an
				// assertion fails.
				startHibernateWithUser(getUserContext());
				clearExistingGateTranDetails(testKey, ctrId);
				MockEcHandler.clearBentoRequestLog();
				endHibernate();

			}
		}

		/**
		 * Returns the first logged Bento request whose name equals inName, in log order. If there
		 * is no match the test fails here, so callers never receive null. A null inName throws
		 * NullPointerException once the log has at least one entry.
		 */
		private BentoNode getBentoRequest(String inName) {
			Iterator<BentoNode> itr = MockEcHandler.getBentoRequestLog().iterator();
			BentoNode foundMsg = null;
			while (itr.hasNext() && foundMsg == null) {
				BentoNode msg = itr.next();
				if (inName.equals(msg.getName())) {
					foundMsg = msg;
				}
			}
			assertNotNull("No bento message \"" + inName + "\" found", foundMsg);
			return foundMsg;
		}

	public void testTruckingCompanyUpdate() throws BizViolation {
		Long testKey = getTestKey(9);
		String testId = String.valueOf(testKey);

		String ctrId = getCtrId(testKey, 1);

		// Clear anything that may have been left behind from other test cases!
		clearExistingGateTranDetails(getUserContext(), testKey, ctrId);

		try {
			// -------------------------------
			// Create empty equipment receive order for the container
			// -------------------------------
			startHibernateWithUser(getUserContext());
			LineOperator msk = LineOperator.findOrCreateLineOperator("MSK");
			String trkcId = "TRKC-" + testId;
			// The company must exist before the inspection submit, since the later assertion
			// compares its id against "TRKC-" plus the test id.
			TruckingCompany.findOrCreateTruckingCompany(trkcId);

			EquipmentReceiveOrder ero = EquipmentReceiveOrder.findOrCreateEquipmentReceiveOrder("AGW-" + testId, msk, FreightKindEnum.MTY);
			EquipType type2200 = EquipType.findOrCreateEquipType("2200");
			EquipmentOrderItem.findOrCreateOrderItem(ero, Long.valueOf(1000L), type2200);

			// Add inspector notes
			RoadInspection inspection = RoadInspection.findOrCreateRecentInspection(ctrId, null, 0L);
			inspection.setFieldValue(RoadField.INSP_NOTES, "QAPOS#609.1");
			endHibernate();

			// -------------------------------
			// Divide messages
			// -------------------------------
			List<Element> msgs = getMessages(testId);
			// The messages for this test are used by position: 0 is create-truck-visit, 1 is
			// submit at pregate, 2 is stage-done, and 3 (read below) is submit at inspection.
			String createTruckVisit = msgs.get(0).getText();
			String submitTransaction = msgs.get(1).getText();
			String stageDone = msgs.get(2).getText();

			// Call the webservice for creation of the truck visit (and associated transactions)
			Element eResponse = invokeBasicWSOk(getUserContext(), _scopeIds, createTruckVisit);
			assertEquals("gate-response", eResponse.getName());

			Element eCreateTruckVisitResponse = eResponse.getChild("create-truck-visit-response");
			assertNotNull("<create-truck-visit-response>", eCreateTruckVisitResponse);

			Element eTruckVisit = getTruckVisitElement(eCreateTruckVisitResponse);
			Long tvGkey = Long.valueOf(eTruckVisit.getAttributeValue("tv-key"));
			assertNotNull("tv-key is missing", tvGkey);

			// Test that Trucking company is not set 
			{
				startHibernateWithUser(getUserContext());
				TruckVisitDetails tvdtls = (TruckVisitDetails) Roastery.getHibernateApi().get(TruckVisitDetails.class, tvGkey);
				if (tvdtls == null) {
					fail("No truck visit found with key " + tvGkey);
				}
				// The trucking company is expected to be absent after create-truck-visit and
				// present only after the inspection submit, which makes this check
				// order-sensitive.
				assertNull("Trucking Company", tvdtls.getTvdtlsTrkCompany());
				endHibernate();
			}

			// -------------------------------
			// Call submit-transaction
			// -------------------------------
			Element eResponse1 = invokeBasicWSOk(getUserContext(), _scopeIds, submitTransaction);
			assertEquals("gate-response", eResponse1.getName());

			Element eSubmitTransactionResponse = eResponse1.getChild("submit-transaction-response");
			assertNotNull("<submit-transaction-response>", eSubmitTransactionResponse);

			Namespace ns = eSubmitTransactionResponse.getNamespace();

			Element eTransactions = eSubmitTransactionResponse.getChild("truck-transactions");
			List<Element> transactions = eTransactions.getChildren("truck-transaction");
			// Pregate is expected to create exactly one transaction, and its key is read from the
			// response below.
			assertEquals("Transaction element count", 1, transactions.size());

			Element eTransaction = transactions.get(0);
			assertAttributeEquals(eTransaction, "status", "OK");

			// The key is read with the response's namespace, because the attribute may be
			// namespaced.
			Long tranGkey = XmlUtil.getAttributeLongValue(eTransaction, "tran-key", ns);

			// Call stage-done at pregate
			Element eResponse2 = invokeBasicWSOk(getUserContext(), _scopeIds, stageDone);
			assertEquals("gate-response", eResponse2.getName());

			Element eStageDoneResponse = eResponse2.getChild("stage-done-response");
			assertNotNull("<stage-done-response>", eStageDoneResponse);

			Element eTruckVisit1 = eStageDoneResponse.getChild("truck-visit");
			assertNotNull("<truck-visit>", eTruckVisit1);
			assertAttributeEquals(eTruckVisit1, "status", "OK");

			// -------------------------------
			// Now submit-transaction at Inspection station (using the transaction gkey from pregate)
			// -------------------------------
			submitTransaction = getMessages(testId).get(3).getText();
			// The template carries a %tranGkey% placeholder, and putting in the pregate key makes
			// the inspection submit act on the existing transaction.
			submitTransaction = submitTransaction.replace("%tranGkey%", String.valueOf(tranGkey));
			Element eResponse3 = invokeBasicWSOk(getUserContext(), _scopeIds, submitTransaction);
			assertEquals("gate-response", eResponse3.getName());

			Element eSubmitTransactionResponse1 = eResponse3.getChild("submit-transaction-response");
			assertNotNull("<submit-transaction-response>", eSubmitTransactionResponse1);

			Element eTransactions1 = eSubmitTransactionResponse1.getChild("truck-transactions");
			List<Element> transactions1 = eTransactions1.getChildren("truck-transaction");
			assertEquals("Transaction element count", 1, transactions1.size());

			Element eTransaction1 = transactions1.get(0);
			assertAttributeEquals(eTransaction1, "status", "OK");

			// Test that Trucking company is set 
			{
				startHibernateWithUser(getUserContext());
				TruckVisitDetails tvdtls = (TruckVisitDetails) Roastery.getHibernateApi().load(TruckVisitDetails.class, tvGkey);
				assertNotNull("Trucking Company", tvdtls.getTvdtlsTrkCompany());
				// The expected id is the one created during setup, "TRKC-" plus the test id.
				assertEquals("Trucking Company ID", trkcId, tvdtls.getTvdtlsTrkCompany().getBzuId());
				endHibernate();
			}
		} finally {
			// Runs even when an assertion fails, so the next test starts without this container's
			// gate data.
			clearExistingGateTranDetails(getUserContext(), testKey, ctrId);
		}
	}

	public void testPopulationFromInspection() throws BizViolation {
		Long testKey = getTestKey(10);
		String testId = String.valueOf(testKey);
		
		String ctrId = getCtrId(testKey, 1);

		// Clear anything that may have been left behind from other test cases!
		clearExistingGateTranDetails(getUserContext(), testKey, ctrId);

		// -------------------------------
		// Create empty equipment receive order for the container
		// -------------------------------
		startHibernateWithUser(getUserContext());
		LineOperator msk = LineOperator.findOrCreateLineOperator("MSK");

		EquipmentReceiveOrder ero = EquipmentReceiveOrder.findOrCreateEquipmentReceiveOrder("AGW-" + testId, msk, FreightKindEnum.MTY);
		EquipType type2200 = EquipType.findOrCreateEquipType("2200");
		EquipmentOrderItem.findOrCreateOrderItem(ero, Long.valueOf(1000L), type2200);

		// Inspection values
		EquipGrade grade = EquipGrade.findOrCreateEquipGrade("G-" + testId);
		// The CSC date is kept as plain text, and it is compared as text on both the transaction
		// and the equipment.
		String cscExpiry = "May08";
		String notes = "QAPOS#610.1;inspection";
		Integer posOnTruck = Integer.valueOf(2);
		DoorDirectionEnum doorDirection = DoorDirectionEnum.AFT;

		// Prepare the Inspection record
		RoadInspection inspection = RoadInspection.findOrCreateRecentInspection(ctrId, null, 0L);
		inspection.setFieldValue(RoadField.INSP_TARE_WT, 23115D);
		inspection.setFieldValue(RoadField.INSP_SAFE_WT, 25120D);
		inspection.setFieldValue(RoadField.INSP_EQ_GRADE, grade);
		inspection.setFieldValue(RoadField.INSP_CSC_DATE, cscExpiry);
		inspection.setFieldValue(RoadField.INSP_NOTES, notes);
		inspection.setFieldValue(RoadField.INSP_POS_ON_TRUCK, posOnTruck);
		inspection.setFieldValue(RoadField.INSP_DOOR_DIRECTION, doorDirection);

		// Done with the prep
		endHibernate();
		
		// -------------------------------
		// Divide messages
		// -------------------------------
		getMessages(testId);

		// Call the webservice for creation of the truck visit (and associated transactions)
		// No need to assert what was returned...
		createTruckVisit(testKey);

		// -------------------------------
		// Call submit-transaction at PreGate
		// -------------------------------
		String eSubmitTransactionPreGate = getMessageXml(testKey, "submit-transaction@pregate");
		Element eSubmitTransactionResponse = submitTransaction(eSubmitTransactionPreGate, null);
		Long tranGkey = getTranGkey(eSubmitTransactionResponse);

		// Verify Position On Truck, Door Direction, and Notes
		{
			startHibernateWithUser(getUserContext());
			TruckTransaction tran = (TruckTransaction) Roastery.getHibernateApi().load(TruckTransaction.class, tranGkey);
			// The inspection record says position 2 and door AFT, so expecting 3, FWD and no notes
			// here shows that the pregate submit does not copy inspection data onto the
			// transaction.
			assertEquals("Truck LocPosition", Integer.valueOf(3), tran.getTranCtrTruckPosition());
			assertEquals("Door Direction", DoorDirectionEnum.FWD, tran.getTranCtrDoorDirection());
			assertNull("Notes", tran.getTranNotes());
			endHibernate();
		}

		// Call stage-done at pregate
		String eStageDone = getMessageXml(testKey, "stage-done@pregate");
		stageDoneOK(eStageDone);

		// -------------------------------
		// Now submit-transaction at Inspection station (using the transaction gkey from pregate)
		// -------------------------------
		String eSubmitTransactionAtInspection = getMessageXml(testKey, "submit-transaction@inspection");
		submitTransaction(eSubmitTransactionAtInspection, tranGkey);

		// Check that data in 'inspection' element have been saved
		startHibernateWithUser(getUserContext());
		TruckTransaction tran = (TruckTransaction) Roastery.getHibernateApi().load(TruckTransaction.class, tranGkey);
		assertEquals("Tare Weight", Double.valueOf(23115D), tran.getTranCtrTareWeight());
		assertEquals("Safe Weight", Double.valueOf(25120D), tran.getTranCtrSafeWeight());
		assertEquals("Equipment Grade", "G-" + testId, tran.getTranEqGrade().getEqgrdId());
		assertEquals("CSC Expiry", cscExpiry, tran.getTranCscDate());

		ITranslationContext translator = TranslationUtils.getTranslationContext(ContextHelper.getThreadUserContext());
		String inspNotesTag = translator.getMessageTranslator().getMessage(RoadPropertyKeys.GATE__INSP_NOTES_TAG);
		// Notes are stored with a translated tag as a prefix, e.g. "<tag>:QAPOS#610.1;inspection",
		// and the tag comes from the thread user's locale, so the expected text is built the same
		// way.
		String finalNotes = inspNotesTag + ":" + notes;
		assertEquals("Notes", finalNotes, tran.getTranNotes());

		// Only after the inspection submit do position 2 and AFT replace the pregate values
		// checked above.
		assertEquals("Truck LocPosition", posOnTruck, tran.getTranCtrTruckPosition());
		assertEquals("Door Direction", doorDirection, tran.getTranCtrDoorDirection());

		UnitEquipment ue = tran.getTranUnit().getUnitPrimaryUe();
		Equipment eq = ue.getUeEquipment();
		// The weights, grade and CSC date must reach both the transaction and the unit's equipment
		// record, so each is checked twice.
		assertEquals("Tare Weight", Double.valueOf(23115D), eq.getEqTareWeightKg());
		assertEquals("Safe Weight", Double.valueOf(25120D), eq.getEqSafeWeightKg());
		assertEquals("Equipment Grade", "G-" + testId, ue.getUeEquipmentState().getEqsGradeID().getEqgrdId());
		assertEquals("CSC Expiry", cscExpiry, eq.getEqCscExpiration());
		endHibernate();
		clearExistingGateTranDetails(getUserContext(), testKey, ctrId);
	}
	
	/**
	 * Adds one order item of quantity 1000 for each type id, all on order "AGW-" plus the test
	 * key, the same id pattern the tests use inline.
	 */
	private void createERO(Long inTestKey, String inLineId, String[] inEqTypeIds) throws BizViolation {
		startHibernateWithUser(getUserContext());
		LineOperator line = LineOperator.findOrCreateLineOperator(inLineId);
		EquipmentReceiveOrder ero = EquipmentReceiveOrder.findOrCreateEquipmentReceiveOrder("AGW-" + inTestKey, line,
				FreightKindEnum.MTY);
		for (String eqTypeId : inEqTypeIds) {
			EquipType type = EquipType.findOrCreateEquipType(eqTypeId);
			EquipmentOrderItem.findOrCreateOrderItem(ero, Long.valueOf(1000L), type);
		}
		endHibernate();
	}		

	public void testDuplicateDropoffPositions() throws BizViolation {
		Long testKey = getTestKey(12);
		String testId = String.valueOf(testKey);
		
		String[] ctrIds = getCtrIds(testKey, 2);
		
		// Both containers are cleared up front and again in finally, because they share one truck
		// visit.
		clearTransactionsAndUnits(testKey, ctrIds);

		try {
			// -------------------------------
			// Create empty equipment receive order for the container
			// -------------------------------
			startHibernateWithUser(getUserContext());
			
			clearChassisProfiles();
			
			LineOperator msk = LineOperator.findOrCreateLineOperator("MSK");
			EquipmentReceiveOrder ero = EquipmentReceiveOrder.findOrCreateEquipmentReceiveOrder("AGW-" + testId, msk,
				FreightKindEnum.MTY);
			EquipType type2200 = EquipType.findOrCreateEquipType("2200");
			EquipmentOrderItem.findOrCreateOrderItem(ero, Long.valueOf(1000L), type2200);
			
			RoadInspection inspection1 = RoadInspection.findOrCreateRecentInspection(ctrIds[0], null, 0L);
			// Both inspections use position 1 and FWD on purpose, so that stage-done at inspection
			// finds two containers in the same slot.
			inspection1.setFieldValue(RoadField.INSP_POS_ON_TRUCK, Integer.valueOf(1));
			inspection1.setFieldValue(RoadField.INSP_DOOR_DIRECTION, DoorDirectionEnum.FWD);
			inspection1.setFieldValue(RoadField.INSP_NOTES, "QAPOS#" + ctrIds[0]);

			RoadInspection inspection2 = RoadInspection.findOrCreateRecentInspection(ctrIds[1], null, 0L);
			inspection2.setFieldValue(RoadField.INSP_POS_ON_TRUCK, Integer.valueOf(1));
			inspection2.setFieldValue(RoadField.INSP_DOOR_DIRECTION, DoorDirectionEnum.FWD);
			inspection2.setFieldValue(RoadField.INSP_NOTES, "QAPOS#" + ctrIds[1]);
			endHibernate();
			
			// -------------------------------
			// Divide messages
			// -------------------------------
			getMessages(testId);
			
			// Call the webservice for creation of the truck visit (and associated transactions)
			// No need to assert what was returned...
			createTruckVisit(testKey);

			// Create tran1, skip verification
			submitTransaction(getMessageXml(testKey, "submit-transaction#1@pregate"));

			// Create tran2, skip verification
			submitTransaction(getMessageXml(testKey, "submit-transaction#2@pregate"));
			
			// Normal stage-done at pregate
			stageDoneOK(getMessageXml(testKey, "stage-done@pregate"), false);

			// Call stage-done at inspection; both containers have the same position on truck,
			// so the returned response should be in trouble
			Element eStageDoneAtInspection = stageDoneTrouble(getMessageXml(testKey, "stage-done@inspection"));

			Element eTruckVisit = eStageDoneAtInspection.getChild("truck-visit");
			// The position clash is reported on the truck visit as well as on each transaction, at
			// SEVERE level.
			assertHasMessage(eTruckVisit, RoadPropertyKeys.GATE__POSITION_ON_TRUCK_NOT_AVAILABLE_INBOUND, MessageLevel.SEVERE);

			Element eTransactions = eStageDoneAtInspection.getChild("truck-transactions");

			Element eTransaction1 = (Element) eTransactions.getChildren("truck-transaction").get(0);
			// Check that the 'status' attribute is "TROUBLE"
			assertTransactionStatusTrouble(eTransaction1);
			// Check that the transaction contains the error
			assertHasMessage(eTransaction1, RoadPropertyKeys.GATE__POSITION_ON_TRUCK_NOT_AVAILABLE_INBOUND, MessageLevel.SEVERE);
			// Check that both documents (DROPOFF and TROUBLE) are provided
			Element eDocuments = eTransaction1.getChild("documents");
			List<Element> tranDocuments = eDocuments.getChildren();
			// Each transaction must carry exactly two documents, and their order is not asserted,
			// so either may come first.
			assertTrue(tranDocuments.size() == 2);
			Element tranDocument1 = tranDocuments.get(0);
			String docType1 = tranDocument1.getAttribute("type").getValue();
			assertTrue(("DROPOFF".equalsIgnoreCase(docType1)) || ("TROUBLE".equalsIgnoreCase(docType1)));
			Element tranDocument2 = tranDocuments.get(1);
			String docType2 = tranDocument2.getAttribute("type").getValue(); 
			assertTrue(("DROPOFF".equalsIgnoreCase(docType2)) || ("TROUBLE".equalsIgnoreCase(docType2)));
			
			Element eTransaction2 = (Element) eTransactions.getChildren("truck-transaction").get(1);
			// Check that the 'status' attribute is "TROUBLE"
			assertTransactionStatusTrouble(eTransaction2);
			// Check that the transaction contains the error
			assertHasMessage(eTransaction2, RoadPropertyKeys.GATE__POSITION_ON_TRUCK_NOT_AVAILABLE_INBOUND, MessageLevel.SEVERE);
			// Check that both documents (DROPOFF and TROUBLE) are provided
			Element eDocuments1 = eTransaction2.getChild("documents");
			List<Element> tranDocuments1 = eDocuments1.getChildren();
			assertTrue(tranDocuments1.size() == 2);
			Element tranDocument11 = tranDocuments1.get(0);
			String docType11 = tranDocument11.getAttribute("type").getValue();
			assertTrue(("DROPOFF".equalsIgnoreCase(docType11)) || ("TROUBLE".equalsIgnoreCase(docType11)));
			Element tranDocument21 = tranDocuments1.get(1);
			String docType21 = tranDocument21.getAttribute("type").getValue(); 
			assertTrue(("DROPOFF".equalsIgnoreCase(docType21)) || ("TROUBLE".equalsIgnoreCase(docType21)));

			// Fix incorrect 'position on truck' in the 2nd inspection record
			startHibernateWithUser(getUserContext());
			RoadInspection inspection22 = RoadInspection.findOrCreateRecentInspection(ctrIds[1], null, 0L);
			// Moving the second container to position 3 removes the clash with the first one at
			// position 1.
			inspection22.setFieldValue(RoadField.INSP_POS_ON_TRUCK, Integer.valueOf(3));
			inspection22.setFieldValue(RoadField.INSP_DOOR_DIRECTION, DoorDirectionEnum.FWD);
			inspection22.setFieldValue(RoadField.INSP_NOTES, "QAPOS#" + ctrIds[1]);
			endHibernate();
			
			// Now that position of the second container has been changed to 3,
			// the above collision is removed
			Element eStageDoneAtInspection2 = stageDoneOK(getMessageXml(testKey, "stage-done@inspection"));
			
			Element eTransactions1 = eStageDoneAtInspection2.getChild("truck-transactions");
			
			Element eTransaction11 = (Element) eTransactions1.getChildren("truck-transaction").get(0);
			// Check that the 'status' attribute is not "TROUBLE"
			assertTransactionStatusOK(eTransaction11, false);
			// The document should be "DROPOFF"
			Element eDocuments2 = eTransaction11.getChild("documents");
			Element eDocument = eDocuments2.getChild("document");
			assertAttributeEquals(eDocument, "type", "DROPOFF");

			Element eTransaction21 = (Element) eTransactions1.getChildren("truck-transaction").get(1);
			// Check that the 'status' attribute is not "TROUBLE"
			assertTransactionStatusOK(eTransaction21, false);
			// The document should be "DROPOFF"
			Element eDocuments3 = eTransaction21.getChild("documents");
			Element eDocument1 = eDocuments3.getChild("document");
			assertAttributeEquals(eDocument1, "type", "DROPOFF");
		} finally {
			clearTransactionsAndUnits(testKey, ctrIds);
		}
	}

	private void assertChildCount(Element inElement, int inExpectedCount) {
		assertEquals(inElement.getName() + " child count", inExpectedCount, inElement.getChildren().size());
	}

	/**
	 * Fails the test when the child is missing, so callers never get null back.
	 */
	private Element getRequiredChild(Element inOfElement, String inChildName) {
		Element eChild = inOfElement.getChild(inChildName);
		assertNotNull("<" + inChildName + ">", eChild);
		return eChild;
	}
	
	public void testTruckNotAtStage() throws BizViolation{
		Long testKey = getTestKey(13);
		
		startHibernateWithUser(getUserContext());
		clearExistingTruckVisit(testKey);
		clearExistingTransactions(testKey);
		
		final String eqTypeId = "2200";
 		createERO(testKey, "MSL", new String[] { "2200" });
 		endHibernate();
 		
 		Long tvGkey = pregateEmpties(testKey, 2, 1, eqTypeId);
 		
 		List<Long>  tranGkeys = new ArrayList<Long>();
 		Long receival3Gkey = null;
 		
 		// Move the truck visit and one transaction to another next stage
 		startHibernateWithUser(getUserContext());
 		TruckVisitDetails tvdtls = (TruckVisitDetails) Roastery.getHibernateApi().get(TruckVisitDetails.class, tvGkey);
 		for (TruckTransaction tran : tvdtls.getActiveTransactions()) {
			tranGkeys.add(tran.getTranGkey());
			// Change Tran next stage to some other stage
			if ("AGWU613.2".equals(tran.getEqNbr())) {
				tran.setTranNextStageId("DPWACD");
			} else if ("AGWU613.3".equals(tran.getEqNbr())) {
				receival3Gkey = tran.getTranGkey();
			}
		}
 		// The visit is moved as well, so the following stage-done at inspection runs while the
 		// truck is not at the expected stage.
 		tvdtls.setTvdtlsNextStageId("DPWACD");
 		endHibernate();
 		
 		// Call stage done at Inspection station when truck is not at expected stage
		String stageDone = getMessageXml(testKey, "inspection:stage-done");
 		// No OK status is required here; the test checks only that a stage-done response comes
 		// back, and it does this twice in a row.
 		Element eResponse = invokeBasicWS(getUserContext(), _scopeIds, stageDone, false, null);
 		assertEquals("gate-response", eResponse.getName());

 		Element eStageDoneResponse = eResponse.getChild("stage-done-response");
 		assertNotNull("<stage-done-response>", eStageDoneResponse);
 		
 		// Call stage done at Inspection station again
 		stageDone = getMessageXml(testKey, "inspection:stage-done");
 		Element eResponse1 = invokeBasicWS(getUserContext(), _scopeIds, stageDone, false, null);
 		assertEquals("gate-response", eResponse1.getName());

 		Element eStageDoneResponse1 = eResponse1.getChild("stage-done-response");
 		assertNotNull("<stage-done-response>", eStageDoneResponse1);
 		
 		// Cancel the transaction of AGWU613.2
 		startHibernateWithUser(getUserContext());
 		TruckVisitDetails tvdtls1 = (TruckVisitDetails) Roastery.getHibernateApi().get(TruckVisitDetails.class, tvGkey);
 		for (TruckTransaction tran : tvdtls1.getActiveTransactions()) {
			tranGkeys.add(tran.getTranGkey());
			if ("AGWU613.2".equals(tran.getEqNbr())) {
				// Cancelling AGWU613.2 leaves AGWU613.3 as the transaction that is submitted next,
				// after which stage-done is expected to be OK.
				tran.cancelTransaction();
			} 
		}
 		endHibernate();
 		
 		// Replace %tranGkey% keyword in the template XML with the real tran key
		String submitAtInspection = getMessageXml(testKey,"inspection:submit-transaction");
		// If no active transaction had equipment AGWU613.3, receival3Gkey stays null and the text
		// "null" is put into the template.
		String submitTran = submitAtInspection.replace("%tranGkey%", String.valueOf(receival3Gkey));
		Element eResponse2  = invokeBasicWSOk(getUserContext(),_scopeIds,submitTran);
		assertEquals("gate-response",eResponse2.getName());
		
 		Element eSubmitTransactionResponse = eResponse2.getChild("submit-transaction-response");
 	    assertNotNull("<submit-transaction-response>", eSubmitTransactionResponse);
 	    
 	    String stageDone2 = getMessageXml(testKey, "inspection:stage-done");
 		Element eResponse3 = invokeBasicWSOk(getUserContext(), _scopeIds, stageDone2);
 		assertEquals("gate-response", eResponse3.getName());

 		Element eStageDoneResponse2 = eResponse3.getChild("stage-done-response");
 		assertNotNull("<stage-done-response>", eStageDoneResponse2);
	}

    public void testCancellationOfBundledEquipment() throws BizViolation {
        final Long testKey = getTestKey(14);
        final String testId = String.valueOf(testKey);
        final String[] ctrIds = {getCtrId(testKey, 1), getCtrId(testKey, 2), getCtrId(testKey, 3)};

        clearTransactionsAndUnits(testKey, ctrIds);
        try {
            startHibernateWithUser(getUserContext());
            // Clear chassis profiles
            clearChassisProfiles();

            // Data prep: order items and inspection
            LineOperator msk = LineOperator.findOrCreateLineOperator("MSK");
            EquipmentReceiveOrder ero = EquipmentReceiveOrder.findOrCreateEquipmentReceiveOrder("AGWERO-" + testId, msk,
                    FreightKindEnum.MTY);
            EquipType type22P1 = EquipType.findOrCreateEquipType("22P1");
            EquipmentOrderItem.findOrCreateOrderItem(ero, 1000L, type22P1);

            RoadInspection inspection1 = RoadInspection.findOrCreateRecentInspection(ctrIds[0], null, 0L);
            inspection1.setFieldValue(RoadField.INSP_EQTYP_ID, "22P1");

            RoadInspection inspection2 = RoadInspection.findOrCreateRecentInspection(ctrIds[1], null, 0L);
            inspection2.setFieldValue(RoadField.INSP_EQTYP_ID, "22P1");
            inspection2.setFieldValue(RoadField.INSP_POS_ON_TRUCK, 2);

            RoadInspection inspection3 = RoadInspection.findOrCreateRecentInspection(ctrIds[2], null, 0L);
            inspection3.setFieldValue(RoadField.INSP_EQTYP_ID, "22P1");

            Map<String, ValueHolder[]> bundles = new HashMap<String, ValueHolder[]>();
            bundles.put(ctrIds[0], null);
            bundles.put(ctrIds[2], null);
            inspection2.setFieldValue(RoadField.INSP_BUNDLES, bundles);
            endHibernate();

            List<Element> msgs = getMessages(testId);

            String createTruckVisit = msgs.get(0).getText();
            Element eResponse = invokeBasicWSOk(getUserContext(), _scopeIds, createTruckVisit);
            assertEquals("gate-response", eResponse.getName());
            Element eCreateTruckVisitResponse = eResponse.getChild("create-truck-visit-response");
            assertNotNull("<create-truck-visit-response>", eCreateTruckVisitResponse);
            Element eTruckVisit = getTruckVisitElement(eCreateTruckVisitResponse);
            Long tvGkey = Long.valueOf(eTruckVisit.getAttributeValue("tv-key"));
            assertNotNull("tv-key is missing", tvGkey);

            submitTransaction(getMessageXml(testKey, "submit-transaction.1@pregate"));
            submitTransaction(getMessageXml(testKey, "submit-transaction.2@pregate"));
            submitTransaction(getMessageXml(testKey, "submit-transaction.3@pregate"));

            // Stage Done
            String stageDone = getMessageXml(testKey, "stage-done@pregate");
            Element eResponse1 = invokeBasicWSOk(getUserContext(), _scopeIds, stageDone);
            assertEquals("gate-response", eResponse1.getName());
            Element eStageDoneResponse = eResponse1.getChild("stage-done-response");
            assertNotNull("<stage-done-response>", eStageDoneResponse);
            Element eTruckVisit1 = eStageDoneResponse.getChild("truck-visit");
            assertNotNull("<truck-visit>", eTruckVisit1);
            assertAttributeEquals(eTruckVisit1, "status", "OK");

            // Need to skip the Documentation stages to get to Inspection stage:
            skipDocumentationStages(tvGkey);
            
            // Stage Done at inspection
            stageDone = getMessageXml(testKey, "stage-done@inspection");
            Element eResponse2 = invokeBasicWSOk(getUserContext(), _scopeIds, stageDone);
            assertEquals("gate-response", eResponse2.getName());
            Element eStageDoneResponse1 = eResponse2.getChild("stage-done-response");
            assertNotNull("<stage-done-response>", eStageDoneResponse1);
            Element eTruckVisit2 = eStageDoneResponse1.getChild("truck-visit");
            assertNotNull("<truck-visit>", eTruckVisit2);
            assertAttributeEquals(eTruckVisit2, "status", "OK");

            startHibernateWithUser(getUserContext());
            TruckVisitDetails tvdtls = (TruckVisitDetails) Roastery.getHibernateApi().get(TruckVisitDetails.class, tvGkey);
            assertNotNull("No truck visit found with key " + tvGkey, tvdtls);

            Set<TruckTransaction> transactions = tvdtls.getActiveTransactions();
            assertEquals("# of active transactions", 1, transactions.size());
            final Long tranGkey = (transactions.iterator().next()).getTranGkey();
            endHibernate();

            // Check location to be a truck and position to be 2
            startHibernateWithUser(getUserContext());
            TruckTransaction tran = TruckTransaction.loadByGkey(tranGkey);
            Unit unit = tran.getTranUnit();
            UnitFacilityVisit ufv = unit.getUnitActiveUfvNowActive();
            LocPosition currentPos = ufv.getUfvLastKnownPosition();
            assertEquals("Loc Type", LocTypeEnum.TRUCK, currentPos.getPosLocType());
            assertEquals("Loc Id", "614", currentPos.getPosLocId());
            assertEquals("Slot", "2", currentPos.getPosSlot());
            endHibernate();

            String nextStageId = submitYardStage(tranGkey, "CQ4L148");
            assertEquals("Truck Visit Next Stage", "outgate", nextStageId);
            startHibernateWithUser(getUserContext());
            TruckVisitDetails tvdtls1 = TruckVisitDetails.findTruckVisitByGkey(tvGkey);
            assertEquals("Truck Visit Next Stage", "outgate", tvdtls1.getTvdtlsNextStageId());
            endHibernate();

            // Check location to be a YARD and position to be CQ4L148
            startHibernateWithUser(getUserContext());
            TruckTransaction tran1 = TruckTransaction.loadByGkey(tranGkey);
            Unit unit1 = tran1.getTranUnit();
            UnitFacilityVisit ufv1 = unit1.getUnitActiveUfvNowActive();
            LocPosition currentPos1 = ufv1.getUfvLastKnownPosition();
            assertEquals("Loc Type", LocTypeEnum.YARD, currentPos1.getPosLocType());
            assertEquals("Loc Id", "YRD1111", currentPos1.getPosLocId());
            assertEquals("Slot", "CQ4L148", currentPos1.getPosSlot());
            endHibernate();

            // Process Truck
            Element eResponse3 = invokeBasicWSOk(getUserContext(), _scopeIds, getMessageXml(testKey, "process-truck"));
            assertEquals("gate-response", eResponse3.getName());
            Element eProcessTruckResponse = eResponse3.getChild("process-truck-response");
            assertNotNull("<process-truck-response>", eProcessTruckResponse);
            Element eTruckVisit3 = eProcessTruckResponse.getChild("truck-visit");
            assertNotNull("<truck-visit>", eTruckVisit3);
            assertAttributeEquals(eTruckVisit3, "status", "OK");
            assertAttributeEquals(eTruckVisit3, "next-stage-id", "confirmation");
        } finally {
            clearTransactionsAndUnits(testKey, ctrIds);
        }
    }

    public void testYardCompletionTime() throws BizViolation {
        final Long testKey = getTestKey(15);
        final String testId = String.valueOf(testKey);
        final String[] ctrIds = {getCtrId(testKey, 1)};
        startHibernateWithUser(getUserContext());
        clearExistingTruckVisit(testKey);
        clearExistingTransactions(testKey);
        clearActiveUnits(ctrIds);
        endHibernate();
        try {
            // Data prep: order items and inspection
            startHibernateWithUser(getUserContext());
            TimeZone tz = ContextHelper.getThreadFacility().getTimeZone();

            LineOperator msk = LineOperator.findOrCreateLineOperator("MSK");
            EquipmentReceiveOrder ero = EquipmentReceiveOrder.findOrCreateEquipmentReceiveOrder("AGW-" + testId, msk,
                    FreightKindEnum.MTY);

            EquipType type22P1 = EquipType.findOrCreateEquipType("22P1");
            EquipmentOrderItem.findOrCreateOrderItem(ero, 1000L, type22P1);

            RoadInspection inspection1 = RoadInspection.findOrCreateRecentInspection(ctrIds[0], null, 0L);
            inspection1.setFieldValue(RoadField.INSP_EQTYP_ID, "22P1");
            inspection1.setFieldValue(RoadField.INSP_NOTES, "QAPOS#615.1;QAXAREA#L24;");
            inspection1.setFieldValue(RoadField.INSP_POS_ON_TRUCK, 2);
            endHibernate();

            // With pre-gate stage's message
            List<Element> msgs = getMessages(testId);
            String createTruckVisit = msgs.get(0).getText();
            Element eResponse = invokeBasicWSOk(getUserContext(), _scopeIds, createTruckVisit);
            assertEquals("gate-response", eResponse.getName());
            Element eCreateTruckVisitResponse = eResponse.getChild("create-truck-visit-response");
            assertNotNull("<create-truck-visit-response>", eCreateTruckVisitResponse);
            Element eTruckVisit = getTruckVisitElement(eCreateTruckVisitResponse);
            Long tvGkey = Long.valueOf(eTruckVisit.getAttributeValue("tv-key"));
            assertNotNull("tv-key is missing", tvGkey);

            startHibernateWithUser(getUserContext());
            TruckVisitDetails tvdtls = (TruckVisitDetails) Roastery.getHibernateApi().get(TruckVisitDetails.class, tvGkey);
            assertNotNull("No truck visit found with key " + tvGkey, tvdtls);
            endHibernate();

            // Stage Done
            Long tranGkey = submitTransaction(getMessageXml(testKey, "submit-transaction@pregate"));

            String stageDone = getMessageXml(testKey, "stage-done@pregate");
            Element eResponse1 = invokeBasicWSOk(getUserContext(), _scopeIds, stageDone);
            assertEquals("gate-response", eResponse1.getName());
            Element eStageDoneResponse = eResponse1.getChild("stage-done-response");
            assertNotNull("<stage-done-response>", eStageDoneResponse);
            Element eTruckVisit1 = eStageDoneResponse.getChild("truck-visit");
            assertNotNull("<truck-visit>", eTruckVisit1);
            assertAttributeEquals(eTruckVisit1, "status", "OK");

            // Stage Done at inspection
            String submitTransactionAtInspection = getMessageXml(testKey, "submit-transaction@inspection");
            submitTransaction(submitTransactionAtInspection, tranGkey);
            String stageDone1 = getMessageXml(testKey, "stage-done@inspection");
            Element eResponse2 = invokeBasicWSOk(getUserContext(), _scopeIds, stageDone1);
            assertEquals("gate-response", eResponse2.getName());
            Element eStageDoneResponse1 = eResponse2.getChild("stage-done-response");
            assertNotNull("<stage-done-response>", eStageDoneResponse1);
            Element eTruckVisit2 = eStageDoneResponse1.getChild("truck-visit");
            assertNotNull("<truck-visit>", eTruckVisit2);
            assertAttributeEquals(eTruckVisit2, "status", "OK");

            submitYardStage(tranGkey, "1");
            String processTruck = getMessageXml(testKey, "process-truck@outgate");
            Element eResponse3 = invokeBasicWSOk(getUserContext(), _scopeIds, processTruck);
            assertEquals("gate-response", eResponse3.getName());
            Element eProcessTruckResponse = eResponse3.getChild("process-truck-response");
            assertNotNull("<process-truck-response>", eProcessTruckResponse);
            Element eTruckVisit3 = eProcessTruckResponse.getChild("truck-visit");
            assertNotNull("<truck-visit>", eTruckVisit3);
            assertAttributeEquals(eTruckVisit3, "status", "OK");

            String submitTransactionAtConfirmation = getMessageXml(testKey, "submit-transaction@confirmation");
            Element eTransaction = submitTransaction(submitTransactionAtConfirmation, tranGkey, true);

            Element eDocuments = eTransaction.getChild("documents");
            assertNotNull("<documents>", eDocuments);
            Element eDocument = eDocuments.getChild("document");
            assertNotNull("<document>", eDocument);
            String content = eDocument.getChildText("content");
            Document dEir = XmlUtil.parse(content);
            assertNotNull("No EIR", dEir);
            Element eEirDoc = dEir.getRootElement();
            Namespace docNs = eEirDoc.getNamespace();
            Element eEirBody = eEirDoc.getChild("docBody", docNs);
            Element eEirTruckVisit = eEirBody.getChild("truckVisit", docNs);
            Element eYardCompletionTime = eEirTruckVisit.getChild("tvdtlsYardCompletionTime");
            Date yardCompletionTime = XmlUtil.toDate(eYardCompletionTime.getText(), tz);
            assertNotNull("yardCompletionTime", yardCompletionTime);

            stageDoneOK(getMessageXml(testKey, "stage-done@confirmation"), true);

            startHibernateWithUser(getUserContext());
            TruckTransaction tran = (TruckTransaction) Roastery.getHibernateApi().load(TruckTransaction.class, tranGkey);
            TruckVisitDetails tvdtls1 = tran.getTranTruckVisit();
            assertEquals("Truck Visit Status", TruckVisitStatusEnum.COMPLETE, tvdtls1.getTvdtlsStatus());
            assertEquals("has-documents", Boolean.FALSE, tran.getTranHasDocuments());
            endHibernate();
        } finally {
            startHibernateWithUser(getUserContext());
            clearExistingTruckVisit(testKey);
            clearExistingTransactions(testKey);
            clearActiveUnits(ctrIds);
            endHibernate();
        }
    }

    public void testTruckPositions20FA() throws BizViolation {
        Long testKey = getTestKey(16);
        String testId = String.valueOf(testKey);
        String[] ctrIds = {getCtrId(testKey, 1), getCtrId(testKey, 2), getCtrId(testKey, 3), getCtrId(testKey, 4)};

        startHibernateWithUser(getUserContext());
        clearExistingTruckVisit(testKey);
        clearExistingTransactions(testKey);
        clearChassisProfiles();
        for (String ctrId : ctrIds) {
            Unit unit = findActiveUnit(ctrId);
            if (unit != null) {
                unit.purge();
            }
            Container ctr = findOrCreateTestContainer(ctrId, "2200");
            UnitManager umgr = (UnitManager) Roastery.getBean("unitManager");
            UnitFacilityVisit ufv = umgr.createYardBornUnit(ContextHelper.getThreadFacility(), ctr, testId, "AGWGateSaTestSuite.testTruckPositions20");
            unit = ufv.getUfvUnit();
            unit.updateCategory(UnitCategoryEnum.STORAGE);
            unit.updateFreightKind(FreightKindEnum.MTY);
        }
        endHibernate();

        // With pre-gate stage's message
        String createTruckVisit = getMessageXml(testKey, "create-truck-visit");
        Element eResponse = invokeBasicWSOk(getUserContext(), _scopeIds, createTruckVisit);
        assertEquals("gate-response", eResponse.getName());
        Element eCreateTruckVisitResponse = eResponse.getChild("create-truck-visit-response");
        assertNotNull("<create-truck-visit-response>", eCreateTruckVisitResponse);
        Element eTruckVisit = getTruckVisitElement(eCreateTruckVisitResponse);
        Long tvGkey = Long.valueOf(eTruckVisit.getAttributeValue("tv-key"));
        assertNotNull("tv-key is missing", tvGkey);

        submitTransaction(getMessageXml(testKey, "submit-transaction:20F"), null);
        Long tranGkey2 = getTranGkey(submitTransactionWithTrouble(getMessageXml(testKey, "submit-transaction:20F-2"), null));
        startHibernateWithUser(getUserContext());
        TruckTransaction tran2 = TruckTransaction.loadByGkey(tranGkey2);
        tran2.cancelTransaction();
        endHibernate();

        Long tranGkey3 = getTranGkey(submitTransactionWithTrouble(getMessageXml(testKey, "submit-transaction:20M"), null));
        startHibernateWithUser(getUserContext());
        TruckTransaction tran3 = TruckTransaction.loadByGkey(tranGkey3);
        tran3.cancelTransaction();
        endHibernate();

        submitTransaction(getMessageXml(testKey, "submit-transaction:20A"), null);
    }

    public void testTruckPositions20M() throws BizViolation {
        Long testKey = getTestKey(17);
        String testId = String.valueOf(testKey);
        String[] ctrIds = {getCtrId(testKey, 1), getCtrId(testKey, 2), getCtrId(testKey, 3)};

        startHibernateWithUser(getUserContext());
        clearExistingTruckVisit(testKey);
        clearExistingTransactions(testKey);
        clearChassisProfiles();
        for (String ctrId : ctrIds) {
            Unit unit = findActiveUnit(ctrId);
            if (unit != null) {
                unit.purge();
            }
            Container ctr = findOrCreateTestContainer(ctrId, "2200");
            UnitManager umgr = (UnitManager) Roastery.getBean("unitManager");
            UnitFacilityVisit ufv = umgr.createYardBornUnit(ContextHelper.getThreadFacility(), ctr, testId, "AGWGateSaTestSuite.testTruckPositions20M");
            unit = ufv.getUfvUnit();
            unit.updateCategory(UnitCategoryEnum.STORAGE);
            unit.updateFreightKind(FreightKindEnum.MTY);
        }
        endHibernate();

        // With pre-gate stage's message
        String createTruckVisit = getMessageXml(testKey, "create-truck-visit");
        Element eResponse = invokeBasicWSOk(getUserContext(), _scopeIds, createTruckVisit);
        assertEquals("gate-response", eResponse.getName());
        Element eCreateTruckVisitResponse = eResponse.getChild("create-truck-visit-response");
        assertNotNull("<create-truck-visit-response>", eCreateTruckVisitResponse);
        Element eTruckVisit = getTruckVisitElement(eCreateTruckVisitResponse);
        Long tvGkey = Long.valueOf(eTruckVisit.getAttributeValue("tv-key"));
        assertNotNull("tv-key is missing", tvGkey);

        submitTransaction(getMessageXml(testKey, "submit-transaction:20M"), null);
        Long tranGkey2 = getTranGkey(submitTransactionWithTrouble(getMessageXml(testKey, "submit-transaction:20F"), null));
        startHibernateWithUser(getUserContext());
        TruckTransaction tran2 = TruckTransaction.loadByGkey(tranGkey2);
        tran2.cancelTransaction();
        endHibernate();

        Long tranGkey3 = getTranGkey(submitTransactionWithTrouble(getMessageXml(testKey, "submit-transaction:20A"), null));
        startHibernateWithUser(getUserContext());
        TruckTransaction tran3 = TruckTransaction.loadByGkey(tranGkey3);
        tran3.cancelTransaction();
        endHibernate();
    }

    /*
     * Submit 40' and 20' transactions on one truck visit and cancel those that
     * go to trouble.
     */
    public void testTruckPositions40() throws BizViolation {
        Long testKey = getTestKey(18);
        String testId = String.valueOf(testKey);
        // The same id appears at indexes 2 and 3, so the loop below handles that container twice:
        // on the second pass the unit made on the first pass is found active and purged, then
        // created again.
        String ctrIds[] = new String[] {getCtrId(testKey, 1), getCtrId(testKey, 2), getCtrId(testKey, 3), getCtrId(testKey, 3), getCtrId(testKey, 4)};

        startHibernateWithUser(getUserContext());
        clearExistingTruckVisit(testKey);
        clearExistingTransactions(testKey);
        clearChassisProfiles();

        int i = 0;
        for (String ctrId : ctrIds) {
            Unit unit = findActiveUnit(ctrId);
            if (unit != null) {
                // Purges any active unit left from an earlier run so a new yard-born unit can be
                // created for the same container.
                unit.purge();
            }
            Container ctr;
            // Post-increment makes only the first two entries (i = 0 and 1) use equipment type
            // "4200". Every later entry uses "2200".
            if (i++ < 2) {
                ctr = findOrCreateTestContainer(ctrId, "4200");
            } else {
                ctr = findOrCreateTestContainer(ctrId, "2200");
            }
            UnitManager umgr = (UnitManager)Roastery.getBean("unitManager");
            UnitFacilityVisit ufv = umgr.createYardBornUnit(ContextHelper.getThreadFacility(), ctr,
                testId
                , "AGWGateSaTestSuite.testTruckPositions40");
            unit = ufv.getUfvUnit();
            unit.updateCategory(UnitCategoryEnum.STORAGE); 
            unit.updateFreightKind(FreightKindEnum.MTY);
        }
        // Ends the session so the units created above are persisted before the web service is
        // invoked.
        endHibernate();

        // Step 1: create-truck-visit
        String createTruckVisit = getMessageXml(testKey, "create-truck-visit");
        final Element eResponse = invokeBasicWSOk(getUserContext(), _scopeIds, createTruckVisit);
        assertEquals("gate-response", eResponse.getName());
        final Element eCreateTruckVisitResponse = eResponse.getChild("create-truck-visit-response");
        assertNotNull("<create-truck-visit-response>", eCreateTruckVisitResponse);
        final Element eTruckVisit = getTruckVisitElement(eCreateTruckVisitResponse);
        final Long tvGkey = Long.valueOf(eTruckVisit.getAttributeValue("tv-key"));
        assertNotNull("tv-key is missing", tvGkey);
        // Each transaction expected to go to trouble is cancelled in its own session before the
        // next one is submitted. Only the 40F transaction is left uncancelled on the visit.
        Long tranGkey1 = getTranGkey(submitTransactionWithTrouble(getMessageXml(testKey, "submit-transaction:40A"),
                null));
            startHibernateWithUser(getUserContext());
            TruckTransaction tran1 = TruckTransaction.loadByGkey(tranGkey1);
            tran1.cancelTransaction();
        endHibernate();
        // Submitted through the non-trouble path. Its key is not kept because this transaction is
        // never cancelled.
        submitTransaction(getMessageXml(testKey, "submit-transaction:40F"),null);
        final Long tranGkey = getTranGkey(submitTransactionWithTrouble(getMessageXml(testKey, "submit-transaction:20A"),
            null));
        startHibernateWithUser(getUserContext());
        TruckTransaction tran = TruckTransaction.loadByGkey(tranGkey);
        tran.cancelTransaction();
        endHibernate();
        final Long tranGkey2 = getTranGkey(submitTransactionWithTrouble(getMessageXml(testKey, "submit-transaction:20M"),
            null));
        startHibernateWithUser(getUserContext());
        TruckTransaction tran2 = TruckTransaction.loadByGkey(tranGkey2);
        tran2.cancelTransaction();
        endHibernate();
        final Long tranGkey3 = getTranGkey(submitTransactionWithTrouble(getMessageXml(testKey, "submit-transaction:20F"),
            null));
        startHibernateWithUser(getUserContext());
        TruckTransaction tran3 = TruckTransaction.loadByGkey(tranGkey3);
        tran3.cancelTransaction();

        endHibernate();
    }

    /*
     * Submit two transactions on one truck visit, skip the documentation stages and make
     * sure both transactions go to trouble at the inspection stage.
     */
    public void test2TransactionTrouble() throws BizViolation {
        Long testKey = getTestKey(21);
        String testId = String.valueOf(testKey);
        String ctrIds[] = new String[] {getCtrId(testKey, 1), getCtrId(testKey, 2)};

        // Step 0: clear the test key
        clearTransactionsAndUnits(testKey, ctrIds);

        // Cleanup sits in finally, so a failed assertion still removes the transactions and units
        // for this key.
        try {

            // Step 0.5: create the operator and the 2 units and the order
            startHibernateWithUser(getUserContext());

            LineOperator line = LineOperator.findOrCreateLineOperator("L" + testId);
            for (String ctrId : ctrIds) {
                try {
                    Container ctr = findOrCreateTestContainer(ctrId, "2200");
                    UnitManager umgr = (UnitManager)Roastery.getBean("unitManager");
                    UnitFacilityVisit ufv = umgr.createContainerizedUnit(
                        "AGWGateSaTestSuite.test2TransactionTrouble", ContextHelper.getThreadFacility(),
                        CarrierVisit.getGenericTruckVisit(ContextHelper.getThreadComplex()),
                        CarrierVisit.getGenericVesselVisit(ContextHelper.getThreadComplex()),
                        ctr,
                        "", "", line);
                    Unit unit = ufv.getUfvUnit();
                    unit.updateCategory(UnitCategoryEnum.EXPORT); 
                    unit.updateFreightKind(FreightKindEnum.FCL);
                } catch (BizViolation bve) {
                    throw BizFailure.wrap(bve);
                }
            }
            EquipType type2200 = EquipType.findOrCreateEquipType("2200");
            Booking bkg = createBooking(testKey, LineOperator.findOrCreateLineOperator("MOL"));
            EquipmentOrderItem.findOrCreateOrderItem(bkg, 1000L, type2200);
            endHibernate();
    
            // Step 1: create-truck-visit
            String createTruckVisit = getMessageXml(testKey, "create-truck-visit");
            final Element eResponse = invokeBasicWSOk(getUserContext(), _scopeIds, createTruckVisit);
            assertEquals("gate-response", eResponse.getName());
            final Element eCreateTruckVisitResponse = eResponse.getChild("create-truck-visit-response");
            assertNotNull("<create-truck-visit-response>", eCreateTruckVisitResponse);
            final Element eTruckVisit = getTruckVisitElement(eCreateTruckVisitResponse);
            final Long tvGkey = Long.valueOf(eTruckVisit.getAttributeValue("tv-key"));
            assertNotNull("tv-key is missing", tvGkey);

            startHibernateWithUser(getUserContext());
            TruckVisitDetails tvdtls = (TruckVisitDetails)Roastery.getHibernateApi().get(TruckVisitDetails.class, tvGkey);
            assertNotNull("No truck visit found with key " + tvGkey, tvdtls);
            endHibernate();
    
            // Step 2: add two data transactions
            final Long tranGkey1 = submitTransaction(getMessageXml(testKey, "submit-transaction#1"));
            final Long tranGkey2 = submitTransaction(getMessageXml(testKey, "submit-transaction#2"));
            
            // Step 3: make the stage complete
            stageDoneOK(getMessageXml(testKey, "stage-done@pregate"));
            // Skips the documentation stages so the next stage-done message goes to inspection.
            skipDocumentationStages(tvGkey);
            
            startHibernateWithUser(getUserContext());
            
            RoadInspection inspection1 = RoadInspection.findOrCreateRecentInspection(ctrIds[0], null, 0L);
            inspection1.setFieldValue(RoadField.INSP_EQTYP_ID, "2200");
            inspection1.setFieldValue(RoadField.INSP_OOG_BACK, 150d);
            inspection1.setFieldValue(RoadField.INSP_SEAL_NBR1, "seal nbr 1");
    
            RoadInspection inspection2 = RoadInspection.findOrCreateRecentInspection(ctrIds[1], null, 0L);
            inspection2.setFieldValue(RoadField.INSP_EQTYP_ID, "2200");
            inspection2.setFieldValue(RoadField.INSP_OOG_BACK, 150d);
            inspection2.setFieldValue(RoadField.INSP_SEAL_NBR1, "seal nbr 1");
            
            endHibernate();       
            // Inspection is expected to end in trouble. Each transaction's status is then checked
            // separately below.
            stageDoneTrouble(getMessageXml(testKey, "stage-done@inspection"));
            
            startHibernateWithUser(getUserContext());
            TruckTransaction tran1 = TruckTransaction.findTruckTransactionByGkey(tranGkey1);
            assertEquals(ctrIds[0] + " status", TranStatusEnum.TROUBLE, tran1.getTranStatus());
            
            TruckTransaction tran2 = TruckTransaction.findTruckTransactionByGkey(tranGkey2);
            assertEquals(ctrIds[1] + " status", TranStatusEnum.TROUBLE, tran2.getTranStatus());
            endHibernate();
            
        } finally {
            clearTransactionsAndUnits(testKey, ctrIds);
        }
    }

    /**
     * Moves the truck visit and its active transactions past the documentation stages straight to
     * "inspection". Transactions are changed only when the visit itself is at a documentation
     * stage; otherwise nothing is touched. Runs in its own session, committed by endHibernate
     * before the caller sends the next stage-done.
     */
    private void skipDocumentationStages(Long inTvGkey) {
        startHibernateWithUser(getUserContext());
        TruckVisitDetails tvdtls = (TruckVisitDetails)Roastery.getHibernateApi().get(TruckVisitDetails.class, inTvGkey);
        if (isDocumentationStage(tvdtls.getTvdtlsNextStageId())) {
            tvdtls.setTvdtlsNextStageId("inspection");
            for (TruckTransaction tran : tvdtls.getActiveTransactions()) {
                if (isDocumentationStage(tran.getTranNextStageId())) {
                    tran.setTranNextStageId("inspection");
                }
            }
        }
        endHibernate();
    }

    /**
     * Only these two stage ids count as documentation stages. A null id returns false because
     * equals is called on the literal.
     */
    private boolean isDocumentationStage(String inStageId) {
        return "customs".equals(inStageId) || "DPWACD".equals(inStageId); 
    }
    
    /*
     * Make sure the submitted transactions update the truck, driver and trucking company
     * details of the truck visit.
     */
    public void testTruckDetailsUpdate() throws BizViolation {
        Long testKey = getTestKey(22);
        String testId = String.valueOf(testKey);
        final String ctrIds[] = new String[] {getCtrId(testKey, 1), getCtrId(testKey, 2)}; 
        // A final copy, so the anonymous callback below can capture the key.
        final Long testKey2 = testKey;
        
        // Step 0: clear the test key
        CarinaPersistenceCallback cb = new CarinaPersistenceCallback() {
            @Override
            protected void doInTransaction() {
                clearExistingTruckVisit(testKey2);
                clearExistingTransactions(testKey2);
                // Creates the trucking company whose id "BOB-<key>" the final assertion expects on
                // the truck visit.
                TruckingCompany.findOrCreateTruckingCompany("BOB-" + testKey2);
                for (String ctrId : ctrIds) {
                    Unit unit = findActiveUnit(ctrId);
                    if (unit != null) {
                        unit.purge();
                    }
                    
                    try {
                        Container ctr = findOrCreateTestContainer(ctrId, "2200");
                        UnitManager umgr = (UnitManager)Roastery.getBean("unitManager");
                        LineOperator mol = LineOperator.findOrCreateLineOperator("MOL");
                        UnitFacilityVisit ufv = umgr.createContainerizedUnit(
                            "AGWGateSaTestSuite.test2TransactionTrouble", ContextHelper.getThreadFacility(),
                            CarrierVisit.getGenericTruckVisit(ContextHelper.getThreadComplex()),
                            CarrierVisit.getGenericVesselVisit(ContextHelper.getThreadComplex()),
                            ctr,
                            "", "", mol);
                        unit = ufv.getUfvUnit();
                        unit.updateCategory(UnitCategoryEnum.EXPORT);
                        unit.updateFreightKind(FreightKindEnum.FCL);
                    } catch (BizViolation bve) {
                        // doInTransaction cannot throw the checked BizViolation, so it is wrapped
                        // in the unchecked BizFailure.
                        throw BizFailure.wrap(bve);
                    }
                }
                EquipType type2200 = EquipType.findOrCreateEquipType("2200");
                Booking bkg = createBooking(testKey2, LineOperator.findOrCreateLineOperator("MOL"));
                EquipmentOrderItem.findOrCreateOrderItem(bkg, 1000L, type2200);                
            }
        };
        
        PersistenceTemplate pt = new PersistenceTemplate(getUserContext());
        pt.invoke(cb);
        
        // Step 1: create truck visit
        final String createTruckVisit = getMessageXml(testKey, "create-truck-visit");
        final Element eResponse = invokeBasicWSOk(getUserContext(), _scopeIds, createTruckVisit);
        assertEquals("gate-response", eResponse.getName());
        final Element eCreateTruckVisitResponse = eResponse.getChild("create-truck-visit-response");
        assertNotNull("<create-truck-visit-response>", eCreateTruckVisitResponse);
        final Element eTruckVisit = getTruckVisitElement(eCreateTruckVisitResponse);
        final Long tvGkey = Long.valueOf(eTruckVisit.getAttributeValue("tv-key"));
        assertNotNull("tv-key is missing", tvGkey);

        startHibernateWithUser(getUserContext());
        TruckVisitDetails tvdtls = (TruckVisitDetails)Roastery.getHibernateApi().get(TruckVisitDetails.class, tvGkey);
        assertNotNull("No truck visit found with key " + tvGkey, tvdtls);
        endHibernate();
        
        // Step 2: add two data transactions
        submitTransaction(getMessageXml(testKey, "submit-transaction#1"));
        submitTransaction(getMessageXml(testKey, "submit-transaction#2"));
        
        // Step 3: check fields
        startHibernateWithUser(getUserContext());
        // Hibernate load, unlike get, returns a proxy and fails only when a field is read if the
        // row is missing.
        TruckVisitDetails tvdtls1 = 
                (TruckVisitDetails)Roastery.getHibernateApi().load(TruckVisitDetails.class, tvGkey);
        // These values must come from the submitted transactions. The visit was created before
        // them, so a match shows the submissions updated it.
        assertEquals("truck license", "T622", tvdtls1.getTvdtlsTruckLicenseNbr());
        assertEquals("driver license", "D622", tvdtls1.getTvdtlsDriverLicenseNbr());
        assertEquals("trucking company", "BOB-" + testKey, tvdtls1.getTvdtlsTrkCompany().getBzuId());
        endHibernate();
    }

    /*
     * When no order can be found, make sure the failure information for the transactions says that
     * what is wrong with it. 
     */
    public void testDOFNoOrder() throws BizViolation {
        Long testKey = getTestKey(23);
        String testId = String.valueOf(testKey);
        final String ctrIds[] = new String[] {getCtrId(testKey, 1), getCtrId(testKey, 2)}; 
        final Long testKey2 = testKey;
        
        // Step 0: clear the test key
        CarinaPersistenceCallback cb = new CarinaPersistenceCallback() {
            @Override
            protected void doInTransaction() {
                clearExistingTruckVisit(testKey2);
                clearExistingTransactions(testKey2);
                // No booking or order is created here, so the transaction submitted below cannot
                // find an order.
                for (String ctrId : ctrIds) {
                    Unit unit = findActiveUnit(ctrId);
                    if (unit != null) {
                        unit.purge();
                    }
                }
            }
        };
        
        PersistenceTemplate pt = new PersistenceTemplate(getUserContext());
        pt.invoke(cb);
        
        // Step 1: create-truck-visit
        final String createTruckVisit = getMessageXml(testKey, "create-truck-visit");
        final Element eResponse = invokeBasicWSOk(getUserContext(), _scopeIds, createTruckVisit);
        assertEquals("gate-response", eResponse.getName());
        final Element eCreateTruckVisitResponse = eResponse.getChild("create-truck-visit-response");
        assertNotNull("<create-truck-visit-response>", eCreateTruckVisitResponse);
        final Element eTruckVisit = getTruckVisitElement(eCreateTruckVisitResponse);
        final Long tvGkey = Long.valueOf(eTruckVisit.getAttributeValue("tv-key"));
        assertNotNull("tv-key is missing", tvGkey);
        
        startHibernateWithUser(getUserContext());
        TruckVisitDetails tvdtls = (TruckVisitDetails)Roastery.getHibernateApi().get(TruckVisitDetails.class, tvGkey);
        assertNotNull("No truck visit found with key " + tvGkey, tvdtls);
        endHibernate();
        
        // Step 2: add a data transaction
        Element eTransaction = submitTransactionWithTrouble(getMessageXml(testKey, "submit-transaction#1"), null);
        // The only message expected is the severe order-not-found one, and it routes the
        // transaction to the trouble desk.
        assertAttributeEquals(eTransaction, "action", "TROUBLE_DESK");
        assertHasMessage(eTransaction, RoadPropertyKeys.GATE__ORDER_NOT_FOUND, MessageLevel.SEVERE);
        assertMessageCount(eTransaction, 1);
    }
    
    
    /*
     * One booking contains both oog and non-oog order items. A transaction should be
     * interpreted as oog for an oog equipment and not for a non-oog equipment.
     */
    public void testPartOog() throws BizViolation {
        Long testKey = getTestKey(24);
        String testId = String.valueOf(testKey);
        String[] ctrIds = new String[] {getCtrId(testKey, 1), getCtrId(testKey, 2)};
        
        // Clears leftovers from a previous run before the booking is created.
        clearTransactionsAndUnits(testKey, ctrIds);

        // Step 0.5: create the booking and its order items
        startHibernateWithUser(getUserContext());
        Booking bkg = createBooking(testKey, LineOperator.findOrCreateLineOperator("MOL"));
        // One booking carries two items of 100 each: 22P1 is flagged oog and 22R1 is not. Each
        // submitted transaction must pick up the flag of the item matching its own type.
        EquipmentOrderItem eqoiOog = EquipmentOrderItem.findOrCreateOrderItem(bkg, 100L, EquipType.findOrCreateEquipType("22P1"));
        EquipmentOrderItem eqoiNonOog = EquipmentOrderItem.findOrCreateOrderItem(bkg, 100L, EquipType.findOrCreateEquipType("22R1"));
        eqoiOog.setEqoiIsOog(true);
        eqoiNonOog.setEqoiIsOog(false);
        endHibernate();

        try {
            // Step 1: create-truck-visit
            String createTruckVisit = getMessageXml(testKey, "create-truck-visit");
            final Element eResponse = invokeBasicWSOk(getUserContext(), _scopeIds, createTruckVisit);
            assertEquals("gate-response", eResponse.getName());
            final Element eCreateTruckVisitResponse = eResponse.getChild("create-truck-visit-response");
            assertNotNull("<create-truck-visit-response>", eCreateTruckVisitResponse);
            final Element eTruckVisit = getTruckVisitElement(eCreateTruckVisitResponse);
            final Long tvGkey = Long.valueOf(eTruckVisit.getAttributeValue("tv-key"));
            assertNotNull("tv-key is missing", tvGkey);
    
            // Step 2: submit the oog and non-oog transactions
            Element eTransactionOog = submitTransaction(getMessageXml(testKey, "submit-transaction#oog"), null);
            Element eTransactionNonOog = submitTransaction(getMessageXml(testKey, "submit-transaction#non-oog"), null);
            
            // Step 3: check whether the transactions are oog or not
            Namespace ns = eTransactionOog.getNamespace();
            // JDOM getChild returns null when the child is absent, so a response without documents
            // fails here with a NullPointerException, not an assertion message.
            Element eDocumentOog = eTransactionOog.getChild("documents", ns).getChild("document", ns);
            Element eTicketOog = getDocumentContent(eDocumentOog);
            // Boolean.valueOf(String) yields true only for "true" in any case. Missing text, an
            // empty string or any other word all read as false.
            Boolean oogIsOog = Boolean.valueOf(getTicketTransaction(eTicketOog).getChild("tranIsOog", ns).getText());
            assertTrue("OOG is false for 22P1 OOG", oogIsOog);
    
            Element eDocumentNonOog = eTransactionNonOog.getChild("documents", ns).getChild("document", ns);
            Element eTicketNonOog = getDocumentContent(eDocumentNonOog);
            Boolean nonoogIsOog = Boolean.valueOf(getTicketTransaction(eTicketNonOog).getChild("tranIsOog", ns).getText());
            assertFalse("OOG is true for 22R1 non-OOG", nonoogIsOog);
            
        } finally {
            clearTransactionsAndUnits(testKey, ctrIds);
        }
    }
    
    /**
     * Three transactions share one truck visit. At inspection the second container is bundled with
     * the first and the third, and the inspection stage is expected to complete without trouble.
     */
    public void testBundledAtInspection() throws BizViolation {
        Long testKey = getTestKey(25);
        String testId = String.valueOf(testKey);
        String[] ctrIds = getCtrIds(testKey, 3);

        clearTransactionsAndUnits(testKey, ctrIds);

        try {
            // Step 0.5: create the booking
            startHibernateWithUser(getUserContext());
            createBookingForEquipmentType(testKey, "22P1");
            endHibernate();
            
            // Step 1: create a truck visit
            Long tvGkey = createTruckVisit(testKey);
    
            // Step 2: submit the 3 transactions
            submitTransaction(getMessageXml(testKey, "submit-transaction#1"));
            submitTransaction(getMessageXml(testKey, "submit-transaction#2"));
            submitTransaction(getMessageXml(testKey, "submit-transaction#3")); 
                    
            // Step 3: make the stage complete
            stageDoneOK(getMessageXml(testKey, "stage-done#pregate"));
            // Skips the documentation stages so the inspection data set below is what the next
            // stage-done processes.
            skipDocumentationStages(tvGkey);
            
            startHibernateWithUser(getUserContext());
            
            RoadInspection inspection1 = RoadInspection.findOrCreateRecentInspection(ctrIds[0], null, 0L);
            inspection1.setFieldValue(RoadField.INSP_SEAL_NBR1, testId + "1");
            inspection1.setFieldValue(RoadField.INSP_POS_ON_TRUCK, 3);
    
            RoadInspection inspection2 = RoadInspection.findOrCreateRecentInspection(ctrIds[1], null, 0L);
            inspection2.setFieldValue(RoadField.INSP_SEAL_NBR1, testId + "2");
            inspection2.setFieldValue(RoadField.INSP_POS_ON_TRUCK, 3);
            // Keys are the ids of the containers bundled with the second one, here the first and
            // the third. The values are left null.
            Map<String, ValueHolder[]> bundles = new HashMap<String, ValueHolder[]>();
            bundles.put(ctrIds[0], null);
            bundles.put(ctrIds[2], null);
            // The bundle is recorded only on the second container's inspection. The first and
            // third inspections carry no bundle entry.
            inspection2.setFieldValue(RoadField.INSP_BUNDLES, bundles);

            RoadInspection inspection3 = RoadInspection.findOrCreateRecentInspection(ctrIds[2], null, 0L);
            inspection3.setFieldValue(RoadField.INSP_SEAL_NBR1, testId + "3");
            
            endHibernate();       
            stageDoneOK(getMessageXml(testKey, "stage-done#inspection"));
            
        } finally {
            clearTransactionsAndUnits(testKey, ctrIds);
        }
    }

    public void testOogMismatch() throws BizViolation {
        Long testKey = getTestKey(27);
        String[] ctrIds = {getCtrId(testKey, 1), getCtrId(testKey, 2)};
        // This maps each container id to the SEVERE message key expected on its transaction.
        Map<String, PropertyKey> msg = new HashMap<String, PropertyKey>();
        msg.put(ctrIds[0],  RoadPropertyKeys.GATE__OOG_PREADVICE);
        msg.put(ctrIds[1],  RoadPropertyKeys.GATE__NON_OOG_PREADVICE);

        // Earlier runs with the same test key leave visits, transactions and units under the same
        // ids, so they are cleared before setup and again in finally.
        startHibernateWithUser(getUserContext());
        clearExistingTruckVisit(testKey);
        clearExistingTransactions(testKey);
        clearActiveUnits(ctrIds);
        endHibernate();

        startHibernateWithUser(getUserContext());
        Booking bkg = createBooking(testKey, LineOperator.findOrCreateLineOperator("MOL"));

        // Both items are on the same booking, with quantity 100 each but different equipment
        // types. Only the first is marked OOG.
        EquipmentOrderItem eqoiOog    = EquipmentOrderItem.findOrCreateOrderItem(bkg, Long.valueOf(100), EquipType.findOrCreateEquipType("22P1"));
        EquipmentOrderItem eqoiNonOog = EquipmentOrderItem.findOrCreateOrderItem(bkg, Long.valueOf(100), EquipType.findOrCreateEquipType("2260"));

        eqoiOog.setEqoiIsOog(Boolean.TRUE);
        eqoiOog.setFieldValue(OrdersField.EQOI_OOG_FRONT_CM, 124L);

        eqoiNonOog.setEqoiIsOog(Boolean.FALSE);
        endHibernate();


        try {
            String createTruckVisit = getMessageXml(testKey, "create-truck-visit");
            Element eResponse = invokeBasicWSOk(getUserContext(), _scopeIds, createTruckVisit);

            assertEquals("gate-response", eResponse.getName());

            Element eCreateTruckVisitResponse = eResponse.getChild("create-truck-visit-response");
            assertNotNull("<create-truck-visit-response>", eCreateTruckVisitResponse);

            Element eTruckVisit = getTruckVisitElement(eCreateTruckVisitResponse);

            Long tvGkey = Long.valueOf(eTruckVisit.getAttributeValue("tv-key"));
            assertNotNull("tv-key is missing", tvGkey);

            startHibernateWithUser(getUserContext());
            TruckVisitDetails tvdtls = (TruckVisitDetails) Roastery.getHibernateApi().get(TruckVisitDetails.class, tvGkey);
            assertNotNull("No truck visit found with key " + tvGkey, tvdtls);
            endHibernate();

            // The two transactions are submitted against the same visit before pregate is closed.
            submitTransaction(getMessageXml(testKey, "submit-transaction#oog"), null);
            submitTransaction(getMessageXml(testKey, "submit-transaction#non-oog"), null);

            stageDoneOK(getMessageXml(testKey, "stage-done@pregate"));

            startHibernateWithUser(getUserContext());

            // The first container's order item is OOG with a front of 124 cm. Its inspection
            // reports it as not OOG with every OOG dimension cleared, which should raise
            // GATE__OOG_PREADVICE.
            RoadInspection inspection = RoadInspection.findOrCreateRecentInspection(ctrIds[0], null, 0L);
            inspection.setFieldValue(RoadField.INSP_POS_ON_TRUCK, 3);
            inspection.setFieldValue(RoadField.INSP_EQTYP_ID, "22P1");
            inspection.setFieldValue(RoadField.INSP_SEAL_NBR1, "seal11");
            inspection.setFieldValue(RoadField.INSP_IS_OOG, false);
            inspection.setFieldValue(RoadField.INSP_OOG_FRONT, null);
            inspection.setFieldValue(RoadField.INSP_OOG_BACK, null);
            inspection.setFieldValue(RoadField.INSP_OOG_LEFT, null);
            inspection.setFieldValue(RoadField.INSP_OOG_RIGHT, null);
            inspection.setFieldValue(RoadField.INSP_OOG_TOP, null);

            // The second container's order item is non-OOG, yet its inspection reports an OOG top.
            // This should raise GATE__NON_OOG_PREADVICE.
            RoadInspection inspection1 = RoadInspection.findOrCreateRecentInspection(ctrIds[1], null, 0L);
            inspection1.setFieldValue(RoadField.INSP_POS_ON_TRUCK, 1);
            inspection1.setFieldValue(RoadField.INSP_EQTYP_ID, "22P2");
            inspection1.setFieldValue(RoadField.INSP_OOG_TOP, 1200.00);  //turning this on will make both unit have OOG mismatch.
            inspection1.setFieldValue(RoadField.INSP_SEAL_NBR1, "seal21");
            endHibernate();

            startHibernateWithUser(getUserContext());
            TruckVisitDetails tvdtls1 = (TruckVisitDetails) Roastery.getHibernateApi().get(TruckVisitDetails.class, tvGkey);
            assertNotNull("No truck visit found with key " + tvGkey, tvdtls1);
            Set<TruckTransaction> tranSet = tvdtls1.getTvdtlsTruckTrans();

            // Both transactions and the visit are moved to the "inspection" stage so that the
            // stage-done@inspection message below applies to them.
            for (TruckTransaction tran : tranSet) {
                tran.setTranNextStageId("inspection");
                tvdtls1.setTvdtlsNextStageId("inspection");
            }
            endHibernate();

            // stageDoneTrouble expects the inspection stage to end in trouble. Each transaction is
            // then checked for trouble status and its own message.
            Element eStageDoneInspection = stageDoneTrouble(getMessageXml(testKey, "stage-done@inspection"));
            Element eTransactions = eStageDoneInspection.getChild("truck-transactions");
            List<Element> transactions = eTransactions.getChildren("truck-transaction");
            assertTransactionStatusTrouble(transactions.get(0));
            assertTransactionStatusTrouble(transactions.get(1));

            // Transactions are matched to their expected message by the container eqid, not by
            // position, so the order of transactions in the response does not matter.
            Element ctrElement = transactions.get(0).getChild("container");
            String ctr = ctrElement.getAttributeValue("eqid");
            assertHasMessage(transactions.get(0), msg.get(ctr), MessageLevel.SEVERE);
            ctrElement = transactions.get(1).getChild("container");
            ctr = ctrElement.getAttributeValue("eqid");
            assertHasMessage(transactions.get(1), msg.get(ctr), MessageLevel.SEVERE);
        } finally {
            startHibernateWithUser(getUserContext());
            clearExistingTruckVisit(testKey);
            clearExistingTransactions(testKey);
            clearActiveUnits(ctrIds);
            endHibernate();
        }
    }

    /**
     * One rule is checked per step. While the two items lack sequence numbers, SEQUENCE_REQUIRED
     * is expected. Once they have them and differ, ORDER_ITEM_DIFFERENCES is expected. When they
     * are equal but the line's flag is off, ORDER_ITEM_NOT_UNIQUE is expected. Finally, with the
     * flag on, the transaction succeeds.
     */
    public void testNonUniqueOrderItems() throws BizViolation {
        Long testKey = getTestKey(28);
        String[] ctrIds = {getCtrId(testKey, 1)};

        clearTransactionsAndUnits(testKey, ctrIds);

        try {
            startHibernateWithUser(getUserContext());
            LineOperator line = LineOperator.findOrCreateLineOperator("NONU");
            Long lineGkey = line.getBzuGkey();
            line.setFieldValue(ArgoRefField.LINEOP_ORDER_ITEM_NOT_UNIQUE, true);
            Booking bkg = createBooking(testKey, line);
            Long eqoGkey = bkg.getEqboGkey();
            // This removes any order items the booking was created with, so only the two items
            // added below exist. The collection may be null.
            if (bkg.getEqboOrderItems() != null) {
                for (EquipmentOrderItem eqoi : bkg.getEqboOrderItems()) {
                    Roastery.getHibernateApi().delete(eqoi);
                }
                bkg.getEqboOrderItems().clear();
            }
            endHibernate();

            //add two EQOI with the same type but different OOG front values.
            startHibernateWithUser(getUserContext());

            // The booking is reloaded by key because the earlier instance belongs to the ended
            // session.
            Booking bkg1 = (Booking) Roastery.getHibernateApi().load(Booking.class, eqoGkey);

            // The two items differ only in the OOG front value, 124 and 125.
            EquipmentOrderItem eqoi1 = EquipmentOrderItem.createOrderItem(bkg1, Long.valueOf(1), EquipType.findOrCreateEquipType("22P1"));
            eqoi1.setEqoiIsOog(Boolean.TRUE);
            eqoi1.setFieldValue(OrdersField.EQOI_OOG_FRONT_CM, 124L);

            EquipmentOrderItem eqoi2 = EquipmentOrderItem.createOrderItem(bkg1, Long.valueOf(1), EquipType.findOrCreateEquipType("22P1"));
            eqoi2.setEqoiIsOog(Boolean.TRUE);
            eqoi2.setFieldValue(OrdersField.EQOI_OOG_FRONT_CM, 125L);


            endHibernate();

            //create truck visit
            String createTruckVisit = getMessageXml(testKey, "create-truck-visit");
            Element eResponse = invokeBasicWSOk(getUserContext(), _scopeIds, createTruckVisit);

            assertEquals("gate-response", eResponse.getName());

            Element eCreateTruckVisitResponse = eResponse.getChild("create-truck-visit-response");
            assertNotNull("<create-truck-visit-response>", eCreateTruckVisitResponse);

            Element eTruckVisit = getTruckVisitElement(eCreateTruckVisitResponse);

            Long tvGkey = Long.valueOf(eTruckVisit.getAttributeValue("tv-key"));
            assertNotNull("tv-key is missing", tvGkey);

            //submit-transaction
            Element eTransaction = submitTransactionWithTrouble(getMessageXml(testKey, "submit-transaction"), null);
            assertHasMessage(eTransaction, RoadPropertyKeys.GATE__ORDER_ITEM_SEQUENCE_REQUIRED, MessageLevel.SEVERE);

            //set order item sequence
            startHibernateWithUser(getUserContext());
            Booking bkg2 = (Booking) Roastery.getHibernateApi().load(Booking.class, eqoGkey);
            // Numbering starts at 1 and follows the collection's iteration order, so two items get
            // 1 and 2.
            long seqNbr = 1;
            for (EquipmentOrderItem eqoi : bkg2.getEqboOrderItems()) {
                eqoi.setFieldValue(OrdersField.EQOI_SEQ_NBR, Long.valueOf(seqNbr++));
            }
            endHibernate();
            sleep(60);

            eTransaction = submitTransactionWithTrouble(getMessageXml(testKey, "submit-transaction"), null);
            // With sequence numbers present, the remaining mismatch is the OOG front, 124 against
            // 125, which is reported as order item differences.
            assertHasMessage(eTransaction, RoadPropertyKeys.GATE__ORDER_ITEM_DIFFERENCES, MessageLevel.SEVERE);


            //set OOG value on order item - now they are almost all same
            startHibernateWithUser(getUserContext());

            Booking bkg3 = (Booking) Roastery.getHibernateApi().load(Booking.class, eqoGkey);

            // Setting both fronts to 125 removes the only difference between the two items.
            // Turning the line's not-unique flag off then makes the duplicates fail as not unique.
            for (EquipmentOrderItem eqoi : bkg3.getEqboOrderItems()) {
                eqoi.setFieldValue(OrdersField.EQOI_OOG_FRONT_CM, 125L);
            }

            LineOperator line1 = (LineOperator) Roastery.getHibernateApi().load(LineOperator.class, lineGkey);
            line1.setFieldValue(ArgoRefField.LINEOP_ORDER_ITEM_NOT_UNIQUE, false);

            endHibernate();
            sleep(60);


            eTransaction = submitTransactionWithTrouble(getMessageXml(testKey, "submit-transaction"), null);

            assertHasMessage(eTransaction, RoadPropertyKeys.GATE__ORDER_ITEM_NOT_UNIQUE, MessageLevel.SEVERE);

            startHibernateWithUser(getUserContext());

            LineOperator line2 = (LineOperator) Roastery.getHibernateApi().load(LineOperator.class, lineGkey);
            // With the flag back on and the items identical, the transaction is expected to pass
            // without trouble.
            line2.setFieldValue(ArgoRefField.LINEOP_ORDER_ITEM_NOT_UNIQUE, true);

            endHibernate();
            eTransaction = submitTransaction(getMessageXml(testKey, "submit-transaction"), null);

        } finally {
            clearTransactionsAndUnits(testKey, ctrIds);
        }
    }


    /**
     * Hazards variant of the non-unique case. Both items share the type and identical hazard
     * items, so after sequencing the submit is expected to pass, with no differences message.
     */
    public void testNonUniqueOrderItemsHazardsOK() throws BizViolation {
        Long testKey = getTestKey(29);
        String[] ctrIds = {getCtrId(testKey, 1)};

        clearTransactionsAndUnits(testKey, ctrIds);

        try {
            // These are declared outside the sessions so the keys carry across them. Entities from
            // an ended session are never reused; they are always reloaded by key.
            Long eqoGkey = null;
            Long eqoi1Gkey = null;
            Long eqoi2Gkey = null;
            Long eqoi1HazGkey = null;
            Long eqoi2HazGkey = null;

            startHibernateWithUser(getUserContext());

            LineOperator line = LineOperator.findOrCreateLineOperator("NONU");
            line.getBzuGkey();
            line.setFieldValue(ArgoRefField.LINEOP_ORDER_ITEM_NOT_UNIQUE, true);
            Booking bkg = createBooking(testKey, line);
            eqoGkey = bkg.getEqboGkey();
            if (bkg.getEqboOrderItems() != null) {
                for (EquipmentOrderItem eqoi : bkg.getEqboOrderItems()) {
                    Roastery.getHibernateApi().delete(eqoi);
                }
                bkg.getEqboOrderItems().clear();
            }
            endHibernate();

            //--------------------------------------------------------
            // add the first EQOI with two hazard items
            //--------------------------------------------------------
            startHibernateWithUser(getUserContext());

            Booking bkg1 = (Booking) Roastery.getHibernateApi().load(Booking.class, eqoGkey);

            // The hazards entity is attached and its keys captured in one session. The hazard
            // items are added in the next session to the reloaded item.
            EquipmentOrderItem eqoi1 = EquipmentOrderItem.createOrderItem(bkg1, Long.valueOf(1L), EquipType.findOrCreateEquipType("2200"));
            eqoi1.attachHazards(Hazards.createHazardsEntity());
            eqoi1Gkey = eqoi1.getEqboiGkey();
            eqoi1HazGkey = eqoi1.getEqoiHazards().getHzrdGkey();
            endHibernate();

            startHibernateWithUser(getUserContext());

            EquipmentOrderItem eqoi11 = (EquipmentOrderItem) Roastery.getHibernateApi().load(EquipmentOrderItem.class, eqoi1Gkey);
            HazardItem hazitm1 = HazardItem.createHazardItemEntity(eqoi11.getEqoiHazards(), ImdgClass.IMDG_11, "1100");
            HazardItem hazitm2 = HazardItem.createHazardItemEntity(eqoi11.getEqoiHazards(), ImdgClass.IMDG_22, "2201");
            eqoi11.getEqoiHazards().addHazardItem(hazitm1);
            eqoi11.getEqoiHazards().addHazardItem(hazitm2);


            endHibernate();

            startHibernateWithUser(getUserContext());

            // The hazard counts are re-read in a fresh session here, after the visit is created
            // and after sequencing. This confirms that none of those steps adds or drops hazard
            // items.
            Hazards hazEqoi1 = (Hazards) Roastery.getHibernateApi().load(Hazards.class, eqoi1HazGkey);
            assertEquals("# hazard items - eqoi#1", 2, hazEqoi1.getHzrdItems().size());

            endHibernate();

            //--------------------------------------------------------
            // add the second EQOI with the same type and hazard items
            //--------------------------------------------------------
            startHibernateWithUser(getUserContext());

            Booking bkg2 = (Booking) Roastery.getHibernateApi().load(Booking.class, eqoGkey);

            EquipmentOrderItem eqoi2 = EquipmentOrderItem.createOrderItem(bkg2, Long.valueOf(1L), EquipType.findOrCreateEquipType("2200"));
            eqoi2.attachHazards(Hazards.createHazardsEntity());
            eqoi2Gkey = eqoi2.getEqboiGkey();
            eqoi2HazGkey = eqoi2.getEqoiHazards().getHzrdGkey();
            endHibernate();

            startHibernateWithUser(getUserContext());

            EquipmentOrderItem eqoi21 = (EquipmentOrderItem) Roastery.getHibernateApi().load(EquipmentOrderItem.class, eqoi2Gkey);
            HazardItem hazitm11 = HazardItem.createHazardItemEntity(eqoi21.getEqoiHazards(), ImdgClass.IMDG_11, "1100");
            HazardItem hazitm21 = HazardItem.createHazardItemEntity(eqoi21.getEqoiHazards(), ImdgClass.IMDG_22, "2201");
            eqoi21.getEqoiHazards().addHazardItem(hazitm11);
            eqoi21.getEqoiHazards().addHazardItem(hazitm21);

            endHibernate();

            startHibernateWithUser(getUserContext());
            Hazards hazEqoi2 = (Hazards) Roastery.getHibernateApi().load(Hazards.class, eqoi2HazGkey);
            assertEquals("# hazard items - eqoi#2", 2, hazEqoi2.getHzrdItems().size());
            endHibernate();

            //----------------------------------------------------
            // create truck visit
            //----------------------------------------------------
            String createTruckVisit = getMessageXml(testKey, "create-truck-visit");
            Element eResponse = invokeBasicWSOk(getUserContext(), _scopeIds, createTruckVisit);

            assertEquals("gate-response", eResponse.getName());

            Element eCreateTruckVisitResponse = eResponse.getChild("create-truck-visit-response");
            assertNotNull("<create-truck-visit-response>", eCreateTruckVisitResponse);

            Element eTruckVisit = getTruckVisitElement(eCreateTruckVisitResponse);

            Long tvGkey = Long.valueOf(eTruckVisit.getAttributeValue("tv-key"));
            assertNotNull("tv-key is missing", tvGkey);

            startHibernateWithUser(getUserContext());

            Hazards hazEqoi11 = (Hazards) Roastery.getHibernateApi().load(Hazards.class, eqoi1HazGkey);
            Hazards hazEqoi21 = (Hazards) Roastery.getHibernateApi().load(Hazards.class, eqoi2HazGkey);
            assertEquals("# hazard items - eqoi#1", 2, hazEqoi11.getHzrdItems().size());
            assertEquals("# hazard items - eqoi#2", 2, hazEqoi21.getHzrdItems().size());
            endHibernate();
            //----------------------------------------------------
            // submit-transaction
            //----------------------------------------------------
            Element eTransaction = submitTransactionWithTrouble(getMessageXml(testKey, "submit-transaction"), null);
            assertHasMessage(eTransaction, RoadPropertyKeys.GATE__ORDER_ITEM_SEQUENCE_REQUIRED, MessageLevel.SEVERE);

            //----------------------------------------------------
            // set order item sequence
            //----------------------------------------------------
            startHibernateWithUser(getUserContext());
            Booking bkg3 = (Booking) Roastery.getHibernateApi().load(Booking.class, eqoGkey);
            long seqNbr = 1;
            for (EquipmentOrderItem eqoi : bkg3.getEqboOrderItems()) {
                eqoi.setFieldValue(OrdersField.EQOI_SEQ_NBR, Long.valueOf(seqNbr++));
            }
            endHibernate();

            //----------------------------------------------------
            // double-check hazards
            //----------------------------------------------------
            startHibernateWithUser(getUserContext());

            Hazards hazEqoi12 = (Hazards) Roastery.getHibernateApi().load(Hazards.class, eqoi1HazGkey);
            Hazards hazEqoi22 = (Hazards) Roastery.getHibernateApi().load(Hazards.class, eqoi2HazGkey);
            assertEquals("# hazard items - eqoi#1", 2, hazEqoi12.getHzrdItems().size());
            assertEquals("# hazard items - eqoi#2", 2, hazEqoi22.getHzrdItems().size());
            endHibernate();


            //----------------------------------------------------
            // submit-transaction
            //----------------------------------------------------
            eTransaction = submitTransaction(getMessageXml(testKey, "submit-transaction"), null);

        } finally {
            clearTransactionsAndUnits(testKey, ctrIds);
        }
    }

    public void testNonUniqueOrderItemsHazardsMismatch() throws BizViolation {
        // arrange
        Long testKey = getTestKey(30);
        String[] ctrIds = {getCtrId(testKey, 1)};
        clearTransactionsAndUnits(testKey, ctrIds);
        try {

            startHibernateWithUser(getUserContext());
            LineOperator line = LineOperator.findOrCreateLineOperator("NONU");
            line.getBzuGkey();
            // With this flag set on the line operator, the test expects the gate to reject a
            // transaction that gives no order item sequence (see the first submission below).
            line.setFieldValue(ArgoRefField.LINEOP_ORDER_ITEM_NOT_UNIQUE, true);
            Booking bkg = createBooking(testKey, line);
            Long eqoGkey = bkg.getEqboGkey();

            // Removes the order items createBooking made, so the booking ends up with exactly the
            // two items built below. The entities are deleted and the collection is cleared, so
            // the set in this session no longer holds the deleted items.
            if (bkg.getEqboOrderItems() != null) {
                for (EquipmentOrderItem eqoi : bkg.getEqboOrderItems()) {
                    Roastery.getHibernateApi().delete(eqoi);
                }
                bkg.getEqboOrderItems().clear();
            }
            // Each step runs in its own session. Only gkeys are carried across, and every later
            // step reloads by gkey instead of reusing entities from a session that has ended.
            endHibernate();

            Long eqoi1Gkey = null;
            Long eqoi2Gkey = null;
            Long eqoi1HazGkey = null;
            Long eqoi2HazGkey = null;
            startHibernateWithUser(getUserContext());
            bkg = (Booking) Roastery.getHibernateApi().load(Booking.class, eqoGkey);
            // Both items use quantity 1 and type 2200, so they differ only in their hazards. That
            // keeps them non-unique while their attributes still differ.
            EquipmentOrderItem eqoi1 =
                    EquipmentOrderItem.createOrderItem(bkg, 1L, EquipType.findOrCreateEquipType("2200"));
            eqoi1.attachHazards(Hazards.createHazardsEntity());
            eqoi1Gkey = eqoi1.getEqboiGkey();
            eqoi1HazGkey = eqoi1.getEqoiHazards().getHzrdGkey();
            endHibernate();

            // add hazard items to hazards of order item 1
            startHibernateWithUser(getUserContext());
            eqoi1 = (EquipmentOrderItem) Roastery.getHibernateApi()
                                                     .load(EquipmentOrderItem.class, eqoi1Gkey);
            // Item 1 gets two hazard items. Item 2 gets only the first of them, so the two hazard
            // sets differ.
            HazardItem hazitm1 = HazardItem.createHazardItemEntity(eqoi1.getEqoiHazards(), ImdgClass.IMDG_11, "1100");
            HazardItem hazitm2 = HazardItem.createHazardItemEntity(eqoi1.getEqoiHazards(), ImdgClass.IMDG_22, "2201");
            eqoi1.getEqoiHazards().addHazardItem(hazitm1);
            eqoi1.getEqoiHazards().addHazardItem(hazitm2);
            endHibernate();

            startHibernateWithUser(getUserContext());
            Hazards hazEqoi1 = (Hazards) Roastery.getHibernateApi().load(Hazards.class, eqoi1HazGkey);
            // Reloading in a new session shows the hazard items were stored, not just added in
            // memory.
            assertEquals("# hazard items - eqoi#1", 2, hazEqoi1.getHzrdItems().size());
            endHibernate();

            startHibernateWithUser(getUserContext());
            bkg = (Booking) Roastery.getHibernateApi().load(Booking.class, eqoGkey);
            EquipmentOrderItem eqoi2 =
                    EquipmentOrderItem.createOrderItem(bkg, 1L, EquipType.findOrCreateEquipType("2200"));
            eqoi2.attachHazards(Hazards.createHazardsEntity());
            eqoi2Gkey = eqoi2.getEqboiGkey();
            eqoi2HazGkey = eqoi2.getEqoiHazards().getHzrdGkey();
            endHibernate();

            // add hazard items to hazards of order item 2
            startHibernateWithUser(getUserContext());
            eqoi2 = (EquipmentOrderItem) Roastery.getHibernateApi()
                                                     .load(EquipmentOrderItem.class, eqoi2Gkey);
            // Same class and number as hazitm1, so item 2's hazards are a strict subset of item
            // 1's.
            HazardItem hazitm11 = HazardItem.createHazardItemEntity(eqoi2.getEqoiHazards(), ImdgClass.IMDG_11, "1100");
            eqoi2.getEqoiHazards().addHazardItem(hazitm11);
            endHibernate();

            startHibernateWithUser(getUserContext());
            Hazards hazEqoi2 = (Hazards) Roastery.getHibernateApi().load(Hazards.class, eqoi2HazGkey);
            assertEquals("# hazard items - eqoi#2", 1, hazEqoi2.getHzrdItems().size());
            endHibernate();

            // act & assert
            //#1 create truck visit
            String createTruckVisit = getMessageXml(testKey, "create-truck-visit");
            Element eResponse = invokeBasicWSOk(getUserContext(), _scopeIds,
                                                  createTruckVisit);
            assertEquals("gate-response", eResponse.getName());
            Element eCreateTruckVisitResponse = eResponse.getChild("create-truck-visit-response");
            assertNotNull("<create-truck-visit-response>", eCreateTruckVisitResponse);
            Element eTruckVisit = getTruckVisitElement(eCreateTruckVisitResponse);
            // If the tv-key attribute is missing, Long.valueOf throws before the assert is
            // reached.
            Long tvGkey = Long.valueOf(eTruckVisit.getAttributeValue("tv-key"));
            assertNotNull("tv-key is missing", tvGkey);

            // #2 create transactions
            // no sequence provided
            Element eTransaction = submitTransactionWithTrouble(getMessageXml(testKey, "submit-transaction"),
                                                                null);
            // No sequence is set yet, so the gate must stop on the missing sequence before it
            // compares items.
            assertHasMessage(eTransaction, RoadPropertyKeys.GATE__ORDER_ITEM_SEQUENCE_REQUIRED, MessageLevel.SEVERE);

            // set sequence
            startHibernateWithUser(getUserContext());
            bkg = (Booking) Roastery.getHibernateApi().load(Booking.class, eqoGkey);
            // Numbers the items 1 and 2 in the booking's iteration order. A Set does not fix that
            // order, so the checks below must hold whichever item gets which number.
            long seqNbr = 1;
            for (EquipmentOrderItem eqoi : (Set<EquipmentOrderItem>) bkg.getEqboOrderItems()) {
                eqoi.setFieldValue(OrdersField.EQOI_SEQ_NBR, seqNbr++);
            }
            endHibernate();

            // resubmit the transaction, order item attributes differ
            eTransaction = submitTransactionWithTrouble(getMessageXml(testKey, "submit-transaction"),
                                                                null);
            // With sequences in place, the failure changes from sequence required to order item
            // differences.
            assertHasMessage(eTransaction, RoadPropertyKeys.GATE__ORDER_ITEM_DIFFERENCES, MessageLevel.SEVERE);

            // The same message is sent again to show the difference is reported on every
            // submission, not only the first.
            eTransaction = submitTransactionWithTrouble(getMessageXml(testKey, "submit-transaction"),
                                                                null);
            assertHasMessage(eTransaction, RoadPropertyKeys.GATE__ORDER_ITEM_DIFFERENCES, MessageLevel.SEVERE);

            // extend hazard items of eqoi2
            startHibernateWithUser(getUserContext());
            // Item 2 gets a second hazard item, but with IMDG_12 and "1102" instead of IMDG_22 and
            // "2201". Both items now hold 2 hazard items, yet their contents still differ.
            Hazards hazEqoi21 = (Hazards) Roastery.getHibernateApi().load(Hazards.class, eqoi2HazGkey);
            hazEqoi21.addHazardItem(ImdgClass.IMDG_12, "1102");
            endHibernate();

            eTransaction = submitTransactionWithTrouble(getMessageXml(testKey, "submit-transaction"),
                                                                null);
            assertHasMessage(eTransaction, RoadPropertyKeys.GATE__ORDER_ITEM_DIFFERENCES, MessageLevel.SEVERE);

            // detach hazards from eqoi2
            startHibernateWithUser(getUserContext());
            EquipmentOrderItem eqoi21 =
                    (EquipmentOrderItem) Roastery.getHibernateApi()
                                                     .load(EquipmentOrderItem.class, eqoi2Gkey);
            // Unlinking the hazards leaves item 2 with none against item 1's two, which is still a
            // difference.
            eqoi21.setFieldValue(OrdersField.EQOI_HAZARDS, null);
            endHibernate();

            eTransaction = submitTransactionWithTrouble(getMessageXml(testKey, "submit-transaction"),
                                                                null);
            assertHasMessage(eTransaction, RoadPropertyKeys.GATE__ORDER_ITEM_DIFFERENCES, MessageLevel.SEVERE);

        } finally {
            clearTransactionsAndUnits(testKey, ctrIds);
        }
    }

    public void testEqTypeFromPreadvice() throws BizViolation {
        Long testKey = getTestKey(31);
        String[] ctrIds = {getCtrId(testKey, 1)};
        EquipType type2200;
        clearTransactionsAndUnits(testKey, ctrIds);
        try {
            // Create an equipment receive order and pre-advise an empty container
            startHibernateWithUser(getUserContext());
            // Sets up an equipment receive order with one 2200 item and a preadvised empty storage
            // container for the same line.
            EquipmentReceiveOrder ero =
                    EquipmentReceiveOrder.findOrCreateEquipmentReceiveOrder("AGW-" + testKey, LineOperator.findOrCreateLineOperator("MOL"), FreightKindEnum.MTY);
            type2200 = EquipType.findOrCreateEquipType("2200");
            EquipmentOrderItem.findOrCreateOrderItem(ero, 1000l, type2200);
            adviseContainer(ctrIds[0], type2200, "MOL", UnitCategoryEnum.STORAGE, FreightKindEnum.MTY);
            endHibernate();

            // act & assert
            //#1 create truck visit
            String createTruckVisit = getMessageXml(testKey, "create-truck-visit");
            Element eResponse = invokeBasicWSOk(getUserContext(), _scopeIds,
                                                  createTruckVisit);
            assertEquals("gate-response", eResponse.getName());
            Element eCreateTruckVisitResponse = eResponse.getChild("create-truck-visit-response");
            assertNotNull("<create-truck-visit-response>", eCreateTruckVisitResponse);
            Element eTruckVisit = getTruckVisitElement(eCreateTruckVisitResponse);
            Long tvGkey = Long.valueOf(eTruckVisit.getAttributeValue("tv-key"));
            assertNotNull("tv-key is missing", tvGkey);

            // Uses submitTransaction, not the trouble variant, so this test expects the
            // transaction to be accepted.
            submitTransaction(getMessageXml(testKey, "submit-transaction"),
                                                                null);
        } finally {
            clearTransactionsAndUnits(testKey, ctrIds);
        }
    }

    public void testPreadviceOOGInspectedNonOOG() throws BizViolation {
        // arrange
        Long testKey = getTestKey(32);
        String[] ctrIds = {getCtrId(testKey, 1), getCtrId(testKey, 2)};
        final String lineId = "MOL";

        // clean up transactions, pregate, documents and units
        startHibernateWithUser(getUserContext());
        clearExistingTruckVisit(testKey);
        clearExistingTransactions(testKey);
        clearActiveUnits(ctrIds);
        endHibernate();

        // pre-advice container with OOG top
        startHibernateWithUser(getUserContext());
        EquipType type2200 = EquipType.findOrCreateEquipType("2200");
        Unit unit = adviseContainer(ctrIds[0], type2200, "MOL", UnitCategoryEnum.IMPORT, FreightKindEnum.FCL);
        // The preadvice carries a top out-of-gauge value, and the inspection below records none.
        // This mismatch should raise GATE__OOG_PREADVICE.
        unit.setFieldValue(InventoryField.UNIT_OOG_TOP_CM, Long.valueOf(253));
        endHibernate();

        // act
        try {
            // create truck visit
            String createTruckVisit = getMessageXml(testKey, "create-truck-visit");
            Element eResponse = invokeBasicWSOk(getUserContext(), _scopeIds, createTruckVisit);
            assertEquals("gate-response", eResponse.getName());
            Element eCreateTruckVisitResponse = eResponse.getChild("create-truck-visit-response");
            assertNotNull("<create-truck-visit-response>", eCreateTruckVisitResponse);
            Element eTruckVisit = getTruckVisitElement(eCreateTruckVisitResponse);
            Long tvGkey = Long.valueOf(eTruckVisit.getAttributeValue("tv-key"));
            assertNotNull("tv-key is missing", tvGkey);

            // submit transactions using truck visit
            submitTransaction(getMessageXml(testKey, "submit-transaction"),
                                                                null);
            // stage done pregate
            stageDoneOK(getMessageXml(testKey, "stage-done@pregate"));

            // create inspection
            startHibernateWithUser(getUserContext());
            RoadInspection inspection = RoadInspection.findOrCreateRecentInspection(ctrIds[0], null, 0L);
            inspection.setFieldValue(RoadField.INSP_POS_ON_TRUCK, 1);
            inspection.setFieldValue(RoadField.INSP_EQTYP_ID, "22P1");
            inspection.setFieldValue(RoadField.INSP_SEAL_NBR1, "seal11");
            endHibernate();

            // change next stage of transaction to inspection
            startHibernateWithUser(getUserContext());
            // Moves the visit and every transaction to the inspection stage so that
            // stage-done@inspection applies. Setting the visit's stage inside the loop gives the
            // same result as setting it once.
            TruckVisitDetails tvdtls = (TruckVisitDetails) Roastery.getHibernateApi().get(TruckVisitDetails.class, tvGkey);
            assertNotNull("No truck visit found with key " + tvGkey, tvdtls);
            Set<TruckTransaction> tranSet = (Set<TruckTransaction>) tvdtls.getTvdtlsTruckTrans();
            for (TruckTransaction tran : tranSet) {
                tran.setTranNextStageId("inspection");
                tvdtls.setTvdtlsNextStageId("inspection");
            }
            endHibernate();

            // stage done inspection
            Element eStageDoneInspection = stageDoneTrouble(getMessageXml(testKey, "stage-done@inspection"));
            Element eTransactions1 = eStageDoneInspection.getChild("truck-transactions");
            List<Element> transactions = eTransactions1.getChildren("truck-transaction");
            // Only the first transaction is checked. The second container id is cleared but never
            // advised.
            assertTransactionStatusTrouble(transactions.get(0));
            assertHasMessage(transactions.get(0), RoadPropertyKeys.GATE__OOG_PREADVICE, MessageLevel.SEVERE);
        } finally {
            // teardown
            startHibernateWithUser(getUserContext());
            clearExistingTruckVisit(testKey);
            clearExistingTransactions(testKey);
            clearActiveUnits(ctrIds);
            endHibernate();
        }
    }

    public void testPreadviceNonOOGInspectedOOG() throws BizViolation {
        // arrange
        Long testKey = getTestKey(33);
        String[] ctrIds = {getCtrId(testKey, 1), getCtrId(testKey, 2)};
        final String lineId = "MOL";

        // clean up transactions, pregate, documents and units
        startHibernateWithUser(getUserContext());
        clearExistingTruckVisit(testKey);
        clearExistingTransactions(testKey);
        clearActiveUnits(ctrIds);
        endHibernate();

        // pre-advice container without OOG
        startHibernateWithUser(getUserContext());
        EquipType type2200 = EquipType.findOrCreateEquipType("2200");
        // Advised with no out-of-gauge values, the reverse of the previous test.
        adviseContainer(ctrIds[0], type2200, "MOL", UnitCategoryEnum.IMPORT, FreightKindEnum.FCL);
        endHibernate();

        // act
        try {
            // create truck visit
            String createTruckVisit = getMessageXml(testKey, "create-truck-visit");
            Element eResponse = invokeBasicWSOk(getUserContext(), _scopeIds, createTruckVisit);
            assertEquals("gate-response", eResponse.getName());
            Element eCreateTruckVisitResponse = eResponse.getChild("create-truck-visit-response");
            assertNotNull("<create-truck-visit-response>", eCreateTruckVisitResponse);
            Element eTruckVisit = getTruckVisitElement(eCreateTruckVisitResponse);
            Long tvGkey = Long.valueOf(eTruckVisit.getAttributeValue("tv-key"));
            assertNotNull("tv-key is missing", tvGkey);

            // submit transactions using truck visit
            submitTransaction(getMessageXml(testKey, "submit-transaction"),
                                                                null);
            // stage done pregate
            stageDoneOK(getMessageXml(testKey, "stage-done@pregate"));

            // create inspection - with back OOG
            startHibernateWithUser(getUserContext());
            RoadInspection inspection = RoadInspection.findOrCreateRecentInspection(ctrIds[0], null, 0L);
            inspection.setFieldValue(RoadField.INSP_POS_ON_TRUCK, 1);
            inspection.setFieldValue(RoadField.INSP_EQTYP_ID, "22P1");
            inspection.setFieldValue(RoadField.INSP_SEAL_NBR1, "seal11");
            // Out-of-gauge back is first reported at inspection. The gate is expected to flag
            // GATE__NON_OOG_PREADVICE against the plain preadvice.
            inspection.setFieldValue(RoadField.INSP_OOG_BACK, 25.0);
            endHibernate();

            // change next stage of transaction to inspection
            startHibernateWithUser(getUserContext());
            // get returns null for an unknown key rather than throwing, so the assert makes that
            // failure readable.
            TruckVisitDetails tvdtls = (TruckVisitDetails) Roastery.getHibernateApi().get(TruckVisitDetails.class, tvGkey);
            assertNotNull("No truck visit found with key " + tvGkey, tvdtls);
            Set<TruckTransaction> tranSet = (Set<TruckTransaction>) tvdtls.getTvdtlsTruckTrans();
            for (TruckTransaction tran : tranSet) {
                tran.setTranNextStageId("inspection");
                tvdtls.setTvdtlsNextStageId("inspection");
            }
            endHibernate();

            // stage done inspection
            Element eStageDoneInspection = stageDoneTrouble(getMessageXml(testKey, "stage-done@inspection"));
            Element eTransactions1 = eStageDoneInspection.getChild("truck-transactions");
            List<Element> transactions = eTransactions1.getChildren("truck-transaction");
            assertTransactionStatusTrouble(transactions.get(0));
            assertHasMessage(transactions.get(0), RoadPropertyKeys.GATE__NON_OOG_PREADVICE, MessageLevel.SEVERE);
        } finally {
            // teardown
            startHibernateWithUser(getUserContext());
            clearExistingTruckVisit(testKey);
            clearExistingTransactions(testKey);
            clearActiveUnits(ctrIds);
            endHibernate();
        }
    }

    public void testPlacardedFlags() throws BizViolation {
        // arrange
        Long testKey = getTestKey(34);
        String[] ctrIds = {getCtrId(testKey, 1)};

        // clean up transactions, pregate, documents and units
        clearTransactionsAndUnits(testKey, ctrIds);
        try {
            startHibernateWithUser(getUserContext());
            createBookingForEquipmentType(testKey, "2200");
            endHibernate();

            // act & assert
            //#1 create truck visit
            String createTruckVisit = getMessageXml(testKey, "create-truck-visit");
            Element eResponse = invokeBasicWSOk(getUserContext(), _scopeIds,
                                                  createTruckVisit);
            assertEquals("gate-response", eResponse.getName());
            Element eCreateTruckVisitResponse = eResponse.getChild("create-truck-visit-response");
            assertNotNull("<create-truck-visit-response>", eCreateTruckVisitResponse);
            Element eTruckVisit = getTruckVisitElement(eCreateTruckVisitResponse);
            Long tvGkey = Long.valueOf(eTruckVisit.getAttributeValue("tv-key"));
            assertNotNull("tv-key is missing", tvGkey);

            // #2 create transactions
            submitTransaction(getMessageXml(testKey, "submit-transaction"),
                                                                null);

            // stage done pregate
            Element eStageDonePregate = stageDoneOK(getMessageXml(testKey, "stage-done@pregate"));
            Namespace ns = eStageDonePregate.getNamespace();
            Element eTransactions = eStageDonePregate.getChild("truck-transactions");
            List<Element> transactions = (List<Element>) eTransactions.getChildren("truck-transaction");
            Element eDocument = transactions.get(0).getChild("documents", ns).getChild("document", ns);
            Element eTicket = getDocumentContent(eDocument);
            // Boolean.valueOf reads any text other than "true" (case ignored) as false, so
            // assertFalse also passes for empty text.
            Boolean isPlacarded = Boolean.valueOf(getTicketTransaction(eTicket).getChild("tranIsPlacarded", ns).getText());
            Boolean isPlacardedOk = Boolean.valueOf(getTicketTransaction(eTicket).getChild("tranIsPlacardedOk", ns).getText());
            // After pregate, with no inspection yet, both placard flags are expected false.
            assertFalse("isPlacarded", isPlacarded);
            assertFalse("isPlacardedOk", isPlacardedOk);

            // Skips the documentation stages so the next stage done is inspection.
            skipDocumentationStages(tvGkey);

            // create inspection with the booked equipment type
            startHibernateWithUser(getUserContext());
            RoadInspection inspection = RoadInspection.findOrCreateRecentInspection(ctrIds[0], null, 0L);
            inspection.setFieldValue(RoadField.INSP_POS_ON_TRUCK, 1);
            // The inspection reports the booked type 2200. After it, tranIsPlacardedOk should turn
            // true while tranIsPlacarded stays false.
            inspection.setFieldValue(RoadField.INSP_EQTYP_ID, "2200");
            inspection.setFieldValue(RoadField.INSP_SEAL_NBR1, "seal11");
            endHibernate();

            // stage done inspection
            Element eStageDoneInspection = stageDoneOK(getMessageXml(testKey, "stage-done@inspection"));
            Namespace ns1 = eStageDoneInspection.getNamespace();
            Element eTransactions1 = eStageDoneInspection.getChild("truck-transactions");
            List<Element> transactions1 = (List<Element>) eTransactions1.getChildren("truck-transaction");
            Element eDocument1 = transactions1.get(0).getChild("documents", ns1).getChild("document", ns1);
            Element eTicket1 = getDocumentContent(eDocument1);
            Boolean isPlacarded1 = Boolean.valueOf(getTicketTransaction(eTicket1).getChild("tranIsPlacarded", ns1).getText());
            Boolean isPlacardedOk1 = Boolean.valueOf(getTicketTransaction(eTicket1).getChild("tranIsPlacardedOk", ns1).getText());
            assertFalse("isPlacarded", isPlacarded1);
            // Only the ok flag changes between pregate and inspection.
            assertTrue("isPlacardedOk", isPlacardedOk1);
        } finally {
            // teardown
            clearTransactionsAndUnits(testKey, ctrIds);
        }
    }

    public void testUnexpectedEquipmentAtInspection() throws BizViolation {
        // arrange
        Long testKey = getTestKey(36);
        // The test key as a string, used as the license on both inspections below.
        String testId = String.valueOf(testKey);
        String[] ctrIds = getCtrIds(testKey, 1);
        // clean up transactions, pregate, documents and units
        clearTransactionsAndUnits(testKey, ctrIds);
        try {
            startHibernateWithUser(getUserContext());
            createBookingForEquipmentType(testKey, "2200");
            endHibernate();

            // act & assert
            // create truck visit
            Long tvGkey = createTruckVisit(testKey);

            // submit transactions using truck visit
            submitTransaction(getMessageXml(testKey, "submit-transaction"));

            // stage done pregate
            stageDoneOK(getMessageXml(testKey, "stage-done@pregate"));

            skipDocumentationStages(tvGkey);

            // one inspection for the booked container, with equipment 2200
            startHibernateWithUser(getUserContext());
            // This inspection matches the booked container and type, and it carries a position and
            // a seal.
            RoadInspection inspection = RoadInspection.findOrCreateRecentInspection(ctrIds[0], null, 0L);
            inspection.setFieldValue(RoadField.INSP_EQTYP_ID, "2200");
            inspection.setFieldValue(RoadField.INSP_POS_ON_TRUCK, 1);
            inspection.setFieldValue(RoadField.INSP_SEAL_NBR1, "seal-" + testKey);
            inspection.setFieldValue(RoadField.INSP_LICENSE, testId);
            endHibernate();

            // another one, has equipment 2200 but no booking
            startHibernateWithUser(getUserContext());
            // This second inspection uses a container id outside the booking but the same license
            // value as the first, with type 2200 and no position or seal.
            RoadInspection inspection1 = RoadInspection.findOrCreateRecentInspection("NONU" + testId, null, 0L);
            inspection1.setFieldValue(RoadField.INSP_EQTYP_ID, "2200");
            inspection1.setFieldValue(RoadField.INSP_LICENSE, testId);
            endHibernate();

            // stage done inspection
            Element eStageDoneInspection = stageDoneTrouble(getMessageXml(testKey, "stage-done@inspection"));
            Element eTruckVisit = eStageDoneInspection.getChild("truck-visit");
            // Unexpected equipment is reported on the truck-visit element, not on a transaction,
            // because this container has no transaction of its own.
            assertHasMessage(eTruckVisit, RoadPropertyKeys.GATE__UNEXPECTED_EQUIPMENT_INSPECTED, MessageLevel.SEVERE);

        } finally {
            //teardown
            clearTransactionsAndUnits(testKey, ctrIds);
        }
    }

	/**
	 * Test that gross weight from booking is carried on to truck transaction and gross weight on unit is updated.
	 * @throws BizViolation
	 */
	public void testGrossWeightUpdate() throws BizViolation {
		final Long testKey = getTestKey(37);
		final String testId = String.valueOf(testKey);
		final String[] ctrIds = getCtrIds(testKey, 2);
		clearTransactionsAndUnits(testKey, ctrIds);
		try {
			// Setup before driver's pre-gate document.
			startHibernateWithUser(getUserContext());
			String lineId = "MOL";
			EquipType eqt45G1 = EquipType.findOrCreateEquipType("45G1");
			EquipType eqt4500 = EquipType.findOrCreateEquipType("4500");
			eqt4500.getEqtypTareWeightKg();
			final EquipmentOrderItem eqoi = createBookingForEquipmentType(testKey, "4500");
			// 12080 kg on the order item is the value both the transaction and the unit are
			// expected to carry after submission.
			eqoi.setFieldValue(OrdersField.EQOI_GROSS_WEIGHT, 12080D);
			endHibernate();

			createTruckVisit(testKey);

			// Test:
			// Submit the transaction where the order item specifies gross weight.
			Element eTransaction = submitTransaction(getMessageXml(testKey, "submit-transaction#not-preadvised"), null);
			// Assert the resulting transaction has gross weight.
			startHibernateWithUser(getUserContext());
			Long tranGkey = getTranGkey(eTransaction);
			TruckTransaction tran = (TruckTransaction)Roastery.getHibernateApi().load(TruckTransaction.class, tranGkey);
			assertEquals("transaction gross weight", Double.valueOf(12080.0), tran.getTranCtrGrossWeight());
			Unit unit = tran.getTranUnit();
			assertEquals("unit gross weight", Double.valueOf(12080.0), unit.getUnitGoodsAndCtrWtKg());
			endHibernate();

			// Clear current state so test can be repeated from preadvised container.
			startHibernateWithUser(getUserContext());
			// Removes the first transaction so the preadvised submission below is not matched
			// against it.
			clearExistingTransactions(testKey);
			endHibernate();

			// Setup before driver's pre-gate document.
			startHibernateWithUser(getUserContext());
			Unit unitTest = adviseContainer(ctrIds[1], eqt4500, "MOL", UnitCategoryEnum.EXPORT, FreightKindEnum.FCL);
			// The preadvised unit starts at 8113 kg, but the assertions below still expect 12080,
			// so the booking item's gross weight must override the unit's own weight.
			unitTest.setFieldValue(InventoryField.UNIT_GOODS_AND_CTR_WT_KG, 8113D);
			endHibernate();

			// Test:
			// Submit the driver's message where the unit specifies gross weight.
			eTransaction = submitTransaction(getMessageXml(testKey, "submit-transaction#preadvised"), null);
			// Assert the resulting transaction has gross weight.
			startHibernateWithUser(getUserContext());
			tranGkey = getTranGkey(eTransaction);
			tran = (TruckTransaction)Roastery.getHibernateApi().load(TruckTransaction.class, tranGkey);
			assertEquals("transaction gross weight", Double.valueOf(12080.0), tran.getTranCtrGrossWeight());
			unit = tran.getTranUnit();
			assertEquals("unit gross weight", Double.valueOf(12080.0), unit.getUnitGoodsAndCtrWtKg());
			endHibernate();

		} finally {
			clearTransactionsAndUnits(testKey, ctrIds);
		}
	}

	public void testLaneClosed() throws BizViolation {
		final Long testKey = getTestKey(38);
		startHibernateWithUser(getUserContext());
		clearExistingTruckVisit(testKey);
		endHibernate();
		try {
			// Test:
			// create truck visit in a closed lane
			final String createTruckVisit = getMessageXml(testKey, "create-truck-visit");
			// invokeBasicWS is used instead of invokeBasicWSOk because the response is expected to
			// carry a severe error.
			Element eResponse = invokeBasicWS(getUserContext(), _scopeIds, createTruckVisit, false, null);
			// Messages are attached to the enclosing argo response, not to the gate element
			// returned.
			Element eArgoResponse = eResponse.getParentElement();
			assertHasMessage(eArgoResponse, ArgoPropertyKeys.LANE_STATUS_NOT_AVAILABLE, MessageLevel.SEVERE);
		} finally {
			// Cleanup runs in its own session in finally, so a failed assertion still leaves no
			// truck visit behind.
			startHibernateWithUser(getUserContext());
			clearExistingTruckVisit(testKey);
			endHibernate();
		}
	}

	public void test2SimilarOrderItemsPreadviseTally() throws BizViolation {
		final Long testKey = getTestKey(40);
		final String testId = String.valueOf(testKey);
		final String[] ctrIds = new String[] {getCtrId(testKey, 1), getCtrId(testKey, 2), getCtrId(testKey, 3)};
		clearTransactionsAndUnits(testKey, ctrIds);
		try {
			// Setup before create truck visit.
			startHibernateWithUser(getUserContext());
			LineOperator line = LineOperator.findOrCreateLineOperator("L" + testId);
			// The line must allow non-unique order items. Otherwise the two items below, with the
			// same booking and type 2200, could not both exist.
			line.setFieldValue(ArgoRefField.LINEOP_ORDER_ITEM_NOT_UNIQUE, true);
			// Bookings left by an earlier run with this number are removed first. Their items are
			// deleted and the collection cleared before the booking itself is deleted.
			for (Booking bkg: Booking.findBookingsByNbr("AGW-" + testKey)) {
				if (bkg.getEqboOrderItems() != null) {
					for (EqBaseOrderItem eqboi : bkg.getEqboOrderItems()) {
						EquipmentOrderItem eoi = EquipmentOrderItem.resolveEqoiFromEqboi(eqboi);
						Roastery.getHibernateApi().delete(eoi);
					}
				}
				bkg.getEqboOrderItems().clear();
				Roastery.getHibernateApi().delete(bkg);
			}
			endHibernate();
			startHibernateWithUser(getUserContext());
			// Objects loaded in a previous session are refreshed in each new session before use,
			// so this one sees the committed not-unique flag.
			Roastery.getHibernateApi().refresh(line);
			Booking bkg = createBooking(testKey, line);
			endHibernate();
			startHibernateWithUser(getUserContext());
			Roastery.getHibernateApi().refresh(bkg);
			endHibernate();
			startHibernateWithUser(getUserContext());
			try {
				Roastery.getHibernateApi().refresh(line);
				Roastery.getHibernateApi().refresh(bkg);
				EquipType eqt2200 = EquipType.findOrCreateEquipType("2200");
				// Both items use type 2200 and differ only in the last argument. The unit is
				// assigned to the first one, so the preadvise tally must pick between two similar
				// items.
				EquipmentOrderItem eqoi1 = EquipmentOrderItem.createOrderItem(bkg, 2L, eqt2200, 1L);
				EquipmentOrderItem.createOrderItem(bkg, 2L, eqt2200, 2L);
				Container ctr = findOrCreateTestContainer(ctrIds[2], "2200");
				UnitManager umgr = (UnitManager)Roastery.getBean("unitManager");
				UnitFacilityVisit ufv = umgr.createContainerizedUnit("AGWGateSaTestSuite.test2SimilarOrderItemsPreadviseTally", 
						ContextHelper.getThreadFacility(), CarrierVisit.getGenericTruckVisit(ContextHelper.getThreadComplex()),
						CarrierVisit.getGenericVesselVisit(ContextHelper.getThreadComplex()), ctr, "", "", line);
				Unit unit = ufv.getUfvUnit();
				unit.updateCategory(UnitCategoryEnum.EXPORT);
				unit.updateFreightKind(FreightKindEnum.FCL);
				unit.assignToOrder(eqoi1, ctr);	
				CarrierVisit genTV = CarrierVisit.getGenericTruckVisit(ContextHelper.getThreadComplex());
				unit.adviseToFacility(ContextHelper.getThreadFacility(), 
						LocPosition.createTruckPosition(genTV, null, null), bkg.getEqoVesselVisit());
			} catch (BizViolation bve) {
				throw BizFailure.wrap(bve);
			}
			endHibernate();

			// Test: invoke create-truck-visit
			final String createTruckVisit = getMessageXml(testKey, "create-truck-visit");
			Element eResponse = invokeBasicWSOk(getUserContext(), _scopeIds, createTruckVisit);

			// Assert tree structure.
			assertEquals("gate-response", eResponse.getName());
			Element eCreateTruckVisitResponse = eResponse.getChild("create-truck-visit-response");
			assertNotNull("<create-truck-visit-response>", eCreateTruckVisitResponse);
			Element eTruckVisit = getTruckVisitElement(eCreateTruckVisitResponse);
			Long tvGkey = Long.valueOf(eTruckVisit.getAttributeValue("tv-key"));
			assertNotNull("tv-key is missing", tvGkey);

			startHibernateWithUser(getUserContext());
			TruckVisitDetails tvdtls = (TruckVisitDetails)Roastery.getHibernateApi().get(TruckVisitDetails.class, tvGkey);
			assertNotNull("No truck visit found with key " + tvGkey, tvdtls);
			endHibernate();

			// TEST
			Element eTransaction;
			// Neither response is asserted. The test only requires that both submissions against
			// the similar items succeed.
			eTransaction = submitTransaction(getMessageXml(testKey, "submit-transaction#1"), null);
			eTransaction = submitTransaction(getMessageXml(testKey, "submit-transaction#2"), null);

		} finally {
			clearTransactionsAndUnits(testKey, ctrIds);
		}
	}

	public void testXpsFailed() throws BizViolation {
		final Long testKey = getTestKey(41);
		final String testId = String.valueOf(testKey);
		final String[] ctrIds = new String[] {getCtrId(testKey, 1)};
		clearTransactionsAndUnits(testKey, ctrIds);
		// The handler target is replaced before any gate message is sent. The inspection stage
		// below is then expected to end in trouble with action RETRY_XPS.
		IEcHandler ecHandler = (IEcHandler)Roastery.getBean("ecHandler");
		ecHandler.setTarget(new EcHandler(null));
		try {
			// Setup before create truck visit.
			startHibernateWithUser(getUserContext());
			EquipType eqt2200 = EquipType.findOrCreateEquipType("2200");
			LineOperator lo = LineOperator.findOrCreateLineOperator("MOL");
			Booking bkg = createBooking(testKey, lo);
			// Order items created by createBooking are removed, so the single 100-unit 2200 item
			// added in the next session is the only one on the booking.
			if (bkg.getEqboOrderItems() != null) {
				for (EqBaseOrderItem eqboi : bkg.getEqboOrderItems()) {
					Roastery.getHibernateApi().delete(eqboi);
				}
				bkg.getEqboOrderItems().clear();
			}
			endHibernate();
			
			startHibernateWithUser(getUserContext());
			EquipmentOrderItem.findOrCreateOrderItem(bkg, 100L, eqt2200);
			endHibernate();

			// Test: invoke create-truck-visit
			final String createTruckVisit = getMessageXml(testKey, "create-truck-visit");
			Element eResponse = invokeBasicWSOk(getUserContext(), _scopeIds, createTruckVisit);

			// Assert tree structure.
			assertEquals("gate-response", eResponse.getName());
			Element eCreateTruckVisitResponse = eResponse.getChild("create-truck-visit-response");
			assertNotNull("<create-truck-visit-response>", eCreateTruckVisitResponse);
			Element eTruckVisit = getTruckVisitElement(eCreateTruckVisitResponse);
			Long tvGkey = Long.valueOf(eTruckVisit.getAttributeValue("tv-key"));
			assertNotNull("tv-key is missing", tvGkey);

			startHibernateWithUser(getUserContext());
			TruckVisitDetails tvdtls = (TruckVisitDetails)Roastery.getHibernateApi().get(TruckVisitDetails.class, tvGkey);
			assertNotNull("No truck visit found with key " + tvGkey, tvdtls);
			endHibernate();

			// TEST
			Element eTransaction;
			eTransaction = submitTransaction(getMessageXml(testKey, "submit-transaction#1"), null);

			stageDoneOK(getMessageXml(testKey, "stage-done@pregate"));
			skipDocumentationStages(tvGkey);
			
			// Record the road inspection result for the container.
			startHibernateWithUser(getUserContext());
			// The inspection must exist before stage-done@inspection is sent, because that stage
			// reads the recorded type and seal.
			RoadInspection inspection1 = RoadInspection.findOrCreateRecentInspection(ctrIds[0], null, 0L);
			inspection1.setFieldValue(RoadField.INSP_EQTYP_ID, "2200");
			inspection1.setFieldValue(RoadField.INSP_SEAL_NBR1, "seal nbr 1");

			endHibernate();

			Element eStageDoneInspection = stageDoneTrouble(getMessageXml(testKey, "stage-done@inspection"));
			Element eTruckVisit1 = eStageDoneInspection.getChild("truck-visit");
			Element eVisitMsgs = eTruckVisit1.getChild("messages");
			Element eTransaction1 = eStageDoneInspection.getChild("truck-transactions");
			Element eTransaction2 = eTransaction1.getChild("truck-transaction");
			Element eTransactionMsgs = eTransaction2.getChild("messages");



			// There should be no message on TV level
			if(eVisitMsgs != null && eVisitMsgs.getChildren() != null)
				assertEquals("Visit Level Messages Found" , 0, eVisitMsgs.getChildren().size());

			// There should be one message on Transaction level.
			assertEquals("Transaction-level messages found", 1, eTransactionMsgs.getChildren().size());

			assertEquals("Truck Visit failure action", TruckActionEnum.RETRY_XPS.getKey(), eTruckVisit1.getAttributeValue("action"));


		} finally {
			clearTransactionsAndUnits(testKey, ctrIds);
		}
	}

	public void testTruckingCoInDocuments() throws BizViolation {
		final Long testKey = getTestKey(42);
		final String testId = String.valueOf(testKey);
		final String[] ctrIds = new String[] {getCtrId(testKey, 1), getCtrId(testKey, 2)};
		clearTransactionsAndUnits(testKey, ctrIds);
		try {
			// Setup before create truck visit.
			startHibernateWithUser(getUserContext());
			final String trkcId = "TC-" + testKey;
			final String trkcName = "Trucking Company #" + testKey;
			TruckingCompany trkc = TruckingCompany.findOrCreateTruckingCompany(trkcId);
			// The name set here is what both tickets must show as tvdtlsTrkCompanyName.
			trkc.setFieldValue(ArgoRefField.BZU_NAME, trkcName);

			LineOperator msk = LineOperator.findOrCreateLineOperator("MSK");
			EquipmentReceiveOrder ero = EquipmentReceiveOrder.findOrCreateEquipmentReceiveOrder("AGWERO-" + testId,
				msk, FreightKindEnum.MTY);
			EquipType eqt22P1 = EquipType.findOrCreateEquipType("22P1");
			EquipmentOrderItem eoi = EquipmentOrderItem.findOrCreateOrderItem(ero, 1000L, eqt22P1);

			// Two containers inspected at truck positions 1 and 3. Both use type 22P1 against the
			// 1000-unit empty receive order for MSK.
			RoadInspection inspection1 = RoadInspection.findOrCreateRecentInspection(ctrIds[0], null, 0L);
			inspection1.setFieldValue(RoadField.INSP_EQTYP_ID, "22P1");
			inspection1.setFieldValue(RoadField.INSP_POS_ON_TRUCK, 1);

			RoadInspection inspection2 = RoadInspection.findOrCreateRecentInspection(ctrIds[1], null, 0L);
			inspection2.setFieldValue(RoadField.INSP_EQTYP_ID, "22P1");
			inspection2.setFieldValue(RoadField.INSP_POS_ON_TRUCK, 3);
			endHibernate();

			// Test
			final List<Element> msgs = getMessages(testId);
			// The first message for this test id is the create-truck-visit request.
			final String createTruckVisit = msgs.get(0).getText();
			final Element eResponse = invokeBasicWSOk(getUserContext(), _scopeIds, createTruckVisit);

			// Assert tree structure.
			assertEquals("gate-response", eResponse.getName());
			Element eCreateTruckVisitResponse = eResponse.getChild("create-truck-visit-response");
			assertNotNull("<create-truck-visit-response>", eCreateTruckVisitResponse);
			Element eTruckVisit = getTruckVisitElement(eCreateTruckVisitResponse);
			Long tvGkey = Long.valueOf(eTruckVisit.getAttributeValue("tv-key"));
			assertNotNull("tv-key is missing", tvGkey);

			Element eTransaction = submitTransaction(getMessageXml(testKey, "submit-transaction.1@pregate"), null);
			Namespace ns = eTransaction.getNamespace();
			// Child lookups use the transaction's namespace. Looking up without it would find no
			// documents element.
			final Element eDocument = eTransaction.getChild("documents", ns).getChild("document", ns);
			final Element eTicket = getDocumentContent(eDocument);
			String tktDriverCardId = getTicketTruckVisit(eTicket).getChild("tvdtlsDriverCardId", ns).getText();
			String tktDriverLicenseNbr = getTicketTruckVisit(eTicket).getChild("tvdtlsDriverLicenseNbr", ns).getText();
			String tktTrkcId = getTicketTruckVisit(eTicket).getChild("tvdtlsTrkCompany", ns).getText();
			String tktTrkcName = getTicketTruckVisit(eTicket).getChild("tvdtlsTrkCompanyName", ns).getText();
			// Driver license and card id are both expected to equal the test key, as sent in the
			// create-truck-visit message.
			assertEquals("ticket driverLicenseNbr", String.valueOf(testKey), tktDriverLicenseNbr);
			assertEquals("ticket driverCardId", String.valueOf(testKey), tktDriverCardId);
			assertEquals("ticket tktTrkcId", trkcId, tktTrkcId);
			assertEquals("ticket tktTrkcName", trkcName, tktTrkcName);

			// TEST the ticket of the second transaction.
			Element eTransaction2 = submitTransaction(getMessageXml(testKey, "submit-transaction.2@pregate"), null);
			Namespace ns2 = eTransaction2.getNamespace();
			final Element eDocument2 = eTransaction2.getChild("documents", ns2).getChild("document", ns2);
			final Element eTicket2 = getDocumentContent(eDocument2);
			String tkt2DriverCardId = getTicketTruckVisit(eTicket2).getChild("tvdtlsDriverCardId", ns2).getText();
			String tkt2DriverLicenseNbr = getTicketTruckVisit(eTicket2).getChild("tvdtlsDriverLicenseNbr", ns2).getText();
			String tkt2TrkcId = getTicketTruckVisit(eTicket2).getChild("tvdtlsTrkCompany", ns2).getText();
			String tkt2TrkcName = getTicketTruckVisit(eTicket2).getChild("tvdtlsTrkCompanyName", ns2).getText();
			assertEquals("ticket driverLicenseNbr", String.valueOf(testKey), tkt2DriverLicenseNbr);
			assertEquals("ticket driverCardId", String.valueOf(testKey), tkt2DriverCardId);
			assertEquals("ticket tktTrkcId", trkcId, tkt2TrkcId);
			assertEquals("ticket tktTrkcName", trkcName, tkt2TrkcName);

			final String stageDone = getMessageXml(testKey, "stage-done@pregate");
			final Element eResponse2 = invokeBasicWSOk(getUserContext(), _scopeIds, stageDone);

			// Assert tree structure.
			assertEquals("gate-response", eResponse2.getName());
			Element eStageDoneResponse = eResponse2.getChild("stage-done-response");
			assertNotNull("<stage-done-response>", eStageDoneResponse);
			Element eTruckVisit2 = eStageDoneResponse.getChild("truck-visit");
			assertNotNull("<truck-visit>", eTruckVisit2);
			// After both transactions, the pregate stage must complete with status OK.
			assertAttributeEquals(eTruckVisit2, "status", "OK");

		} finally {
			clearTransactionsAndUnits(testKey, ctrIds);
		}
	}

// --------------------------------------------------------------------------
	/**
	 * Tests order item matching when an order has Hazardous and Non-Hazardous equipment
	 *
	 * @throws com.talbero.framework.util.BizViolation if an error occurs
	 */
	public void test2SimilarOrderItemsHazAndNonHaz() throws BizViolation
	{
		final Long testKey = getTestKey(43);
		final String testId = String.valueOf(testKey);
		final String[] ctrIds = {getCtrId(testKey, 1), getCtrId(testKey, 2)};

		clearTransactionsAndUnits(testKey, ctrIds);
		try {
			startHibernateWithUser(getUserContext());

			LineOperator line = LineOperator.findOrCreateLineOperator("L" + testId);

			// The booking below gets two order items of the same type 2200. This line-operator
			// flag is set before the items exist, while the line is still in the first session.
			line.setFieldValue(ArgoRefField.LINEOP_ORDER_ITEM_NOT_UNIQUE, true);

			// Clean up bookings and order items
			for (Booking bkg : Booking.findBookingsByNbr("AGW-" + testKey)) {
				// remove order items
				if (bkg.getEqboOrderItems() != null) {
					// Items are resolved to their concrete EquipmentOrderItem and deleted one by
					// one. Leftovers from an earlier run under the same booking number "AGW-" +
					// testKey would otherwise take part in order item matching.
					for (EqBaseOrderItem eqboi : bkg.getEqboOrderItems()) {
						EquipmentOrderItem eqoi = EquipmentOrderItem.resolveEqoiFromEqboi(eqboi);
						Roastery.getHibernateApi().delete(eqoi);
					}
				}
				bkg.getEqboOrderItems().clear();
				// now delete the order
				Roastery.getHibernateApi().delete(bkg);
			}

			// The session is closed so the deletes are committed before a booking with the same
			// number is created.
			endHibernate();
			startHibernateWithUser(getUserContext());

			// The line was loaded in the closed session and is refreshed into the new one before
			// use.
			Roastery.getHibernateApi().refresh(line);

			Booking bkg = createBooking(testKey, line);

			endHibernate();
			startHibernateWithUser(getUserContext());
			//find or create placard
			Placard reqdPlacard = Placard.findPlacard(ImdgClass.IMDG_14.getKey());
			// The placard is created only when absent, so reruns reuse the one left by an earlier
			// run.
			if(reqdPlacard == null){
				reqdPlacard = Placard.createPlacard(ImdgClass.IMDG_14.getKey(), "Explosives", 0.0);
			}
			endHibernate();
			startHibernateWithUser(getUserContext());
			//create equipment order items, one is hazard
			Roastery.getHibernateApi().refresh(line);
			// Both line and booking come from earlier sessions and must be refreshed before new
			// items are attached.
			Roastery.getHibernateApi().refresh(bkg);
			EquipType type2200 = EquipType.findOrCreateEquipType("2200");
			// Both items share type 2200 on one booking. The only difference built in below is
			// that eqoiHaz carries hazards and eqoiNonHaz does not.
			EquipmentOrderItem eqoiHaz = EquipmentOrderItem.createOrderItem(bkg, 1l, type2200, 1l);
			EquipmentOrderItem eqoiNonHaz = EquipmentOrderItem.createOrderItem(bkg, 1l, type2200, 2l);
			//create and attach a hazard to eqoiHaz
			Hazards haz = Hazards.createHazardsEntity();
			HazardItem hzrdi = haz.addHazardItem(ImdgClass.IMDG_14, "1450");
			// The hazard item is saved before a placard entity is created from it.
			Roastery.getHibernateApi().saveOrUpdate(hzrdi);
			HazardItemPlacard itemPlacard1 = HazardItemPlacard.createHazardItemPlacardEntity(hzrdi);
			itemPlacard1.setFieldValue(InventoryField.HZRDIP_DESCRIPTION, "Explosives");
			itemPlacard1.setFieldValue(InventoryField.HZRDIP_PLACARD, reqdPlacard);
			hzrdi.addPlacard(itemPlacard1);
			// Only eqoiHaz gets the hazards. eqoiNonHaz is left with none.
			eqoiHaz.setFieldValue(OrdersField.EQOI_HAZARDS, haz);
			// This commit must come before the web service calls so the gate sees the new items
			// and hazards.
			endHibernate();

			// Build and execute a pregate truck visit
			String createTruckVisit = getMessageXml(testKey, "create-truck-visit");
			Element eResponse = invokeBasicWSOk(getUserContext(), _scopeIds, createTruckVisit);
			assertEquals("gate-response", eResponse.getName());

			Element eCreateTruckVisitResponse = eResponse.getChild("create-truck-visit-response");
			assertNotNull("<create-truck-visit-response>", eCreateTruckVisitResponse);

			Element eTruckVisit = getTruckVisitElement(eCreateTruckVisitResponse);
			Long tvGkey = Long.valueOf(eTruckVisit.getAttributeValue("tv-key"));
			assertNotNull("tv-key is missing", tvGkey);

			startHibernateWithUser(getUserContext());
			TruckVisitDetails tvdtls = (TruckVisitDetails) Roastery.getHibernateApi().get(TruckVisitDetails.class,
																						  tvGkey);
			assertNotNull("No truck visit found with key " + tvGkey, tvdtls);
			endHibernate();

			// Submit transactions - trouble expected on both eqpt, because no eqoi is assigned
			String submitTransaction1 = getMessageXml(testKey, "submit-transaction#1");
			// A null gkey submits a new transaction. With no order item assigned yet, exactly one
			// severe order-item-differences message is expected.
			Element eTran1 = submitTransactionWithTrouble(submitTransaction1, null);
			Namespace ns = eTran1.getNamespace();
			assertMessageCount(eTran1, 1);
			assertHasMessage(eTran1, RoadPropertyKeys.GATE__ORDER_ITEM_DIFFERENCES, MessageLevel.SEVERE);
			Element eTran1InfoDoc = eTran1.getChild("documents", ns).getChild("document", ns);
			Element eTran1InfoContent = getDocumentContent(eTran1InfoDoc);
			// With no order item linked, the ticket must report the transaction as non-hazardous.
			Boolean tran1IsHazard = Boolean.valueOf(getTicketTransaction(eTran1InfoContent).getChild("tranIsHazard",
																									 ns).getText());
			assertFalse("Tran #1 is hazardous", tran1IsHazard);

			String submitTransaction2 = getMessageXml(testKey, "submit-transaction#2");
			Element eTran2 = submitTransactionWithTrouble(submitTransaction2, null);
			assertMessageCount(eTran2, 1);
			assertHasMessage(eTran2, RoadPropertyKeys.GATE__ORDER_ITEM_DIFFERENCES, MessageLevel.SEVERE);
			Element eTran2InfoDoc = eTran2.getChild("documents", ns).getChild("document", ns);
			Element eTran2InfoContent = getDocumentContent(eTran2InfoDoc);
			Boolean tran2IsHazard = Boolean.valueOf(getTicketTransaction(eTran2InfoContent).getChild("tranIsHazard",
																									 ns).getText());
			assertFalse("Tran #2 is hazardous", tran2IsHazard);

			// The gkeys are kept so the resubmissions and order item assignment act on these same
			// transactions.
			Long tran1Gkey = getTranGkey(eTran1);
			Long tran2Gkey = getTranGkey(eTran2);

			// assign order items
			startHibernateWithUser(getUserContext());

			TruckTransaction tran1 = TruckTransaction.loadByGkey(tran1Gkey);
			// The order items were loaded in an earlier session and are refreshed before being
			// linked.
			Roastery.getHibernateApi().refresh(eqoiHaz);
			// Container 1 gets the hazardous item and container 2 the non-hazardous one. The
			// inspections below must match this pairing.
			tran1.setTranEqoItem(eqoiHaz);

			TruckTransaction tran2 = TruckTransaction.loadByGkey(tran2Gkey);
			Roastery.getHibernateApi().refresh(eqoiNonHaz);
			tran2.setTranEqoItem(eqoiNonHaz);

			endHibernate();

			// Resubmit transactions
			String submitTransaction1r = getMessageXml(testKey, "submit-transaction:resubmit");
			// Resubmitting with the existing gkey updates the transaction. With the item now set,
			// this call is expected to succeed.
			eTran1 = submitTransaction(submitTransaction1r, tran1Gkey);

			String submitTransaction2r = getMessageXml(testKey, "submit-transaction:resubmit");
			eTran2 = submitTransaction(submitTransaction2r, tran2Gkey);

			// Stage done for pregate
			String stageDone1 = getMessageXml(testKey, "stage-done@pregate");
			stageDoneOK(stageDone1);

			// The documentation stages are skipped so that inspection follows pregate directly.
			skipDocumentationStages(tvGkey);

			// Inspection: place the correct units on the correct slots
			startHibernateWithUser(getUserContext());
			// Container 1 carries the explosives placard that the hazard on eqoiHaz requires.
			// Container 2 gets no placard, matching eqoiNonHaz.
			RoadInspection inspection1 = RoadInspection.findOrCreateRecentInspection(ctrIds[0], null, 0L);
			inspection1.setFieldValue(RoadField.INSP_EQTYP_ID, "2200");
			inspection1.setFieldValue(RoadField.INSP_SEAL_NBR1, "seal nbr 1");
			// Positions 1 and 3 are used because the other tests show that 1 with 1, or 1 with 2,
			// makes inspection stage-done report a position-on-truck conflict.
			inspection1.setFieldValue(RoadField.INSP_POS_ON_TRUCK, 1);
			List<Placard> placards1 = new ArrayList<Placard>();
			placards1.add(reqdPlacard);
			inspection1.attachPlacards(placards1);
			RoadInspection inspection2 = RoadInspection.findOrCreateRecentInspection(ctrIds[1], null, 0L);
			inspection2.setFieldValue(RoadField.INSP_EQTYP_ID, "2200");
			inspection2.setFieldValue(RoadField.INSP_SEAL_NBR1, "seal nbr 1");
			inspection2.setFieldValue(RoadField.INSP_POS_ON_TRUCK, 3);
			endHibernate();

			// Stage done Inspection
			String stageDone2 = getMessageXml(testKey, "stage-done@inspection");
			stageDoneOK(stageDone2);

		} finally {
			// Cleanup runs even when an assertion fails, so a rerun starts without this test's
			// transactions and units.
			clearTransactionsAndUnits(testKey, ctrIds);
		}
	}
	/**
	 * Exercise automatic inclusion of Trucking Company for each Transaction
	 * @throws com.talbero.framework.util.BizViolation
	 */
	public void testTruckingCompanyFromTransaction() throws BizViolation
	{
		final Long testKey = getTestKey(44);
		final String testId = String.valueOf(testKey);
		final String ctrId = getCtrId(testKey, 1);

		// Each test uses its own key (43 to 46), so its bookings, orders and containers never
		// collide with the others'.
		clearExistingGateTranDetails(getUserContext(), testKey, ctrId);
		try {
			startHibernateWithUser(getUserContext());

			LineOperator msk = LineOperator.findOrCreateLineOperator("MSK");

			String trkcId = "TRKC-" + testId;
			// The id and name set here are exactly what the ticket must show.
			TruckingCompany trkc = TruckingCompany.findOrCreateTruckingCompany(trkcId);
			trkc.setFieldValue(ArgoRefField.BZU_NAME, "NAME-" +testId );

			EquipmentReceiveOrder ero = EquipmentReceiveOrder.findOrCreateEquipmentReceiveOrder("AGW-" + testId,
																							   msk, FreightKindEnum.MTY);
			EquipType type2200 = EquipType.findOrCreateEquipType("2200");
			EquipmentOrderItem.findOrCreateOrderItem(ero, Long.valueOf(1000), type2200);


			RoadInspection inspection = RoadInspection.findOrCreateRecentInspection(ctrId, null, 0L);
			// The note text is built from the test key with suffix .1, the same index used to
			// build ctrId.
			inspection.setFieldValue(RoadField.INSP_NOTES, "QAPOS#" + testKey + ".1");

			endHibernate();

			// Build and execute a pregate truck visit
			String createTruckVisit = getMessageXml(testKey, "create-truck-visit");
			Element eResponse = invokeBasicWSOk(getUserContext(), _scopeIds, createTruckVisit);
			assertEquals("gate-response", eResponse.getName());

			Element eCreateTruckVisitResponse = eResponse.getChild("create-truck-visit-response");
			assertNotNull("<create-truck-visit-response>", eCreateTruckVisitResponse);

			Element eTruckVisit = getTruckVisitElement(eCreateTruckVisitResponse);
			Long tvGkey = Long.valueOf(eTruckVisit.getAttributeValue("tv-key"));
			assertNotNull("tv-key is missing", tvGkey);

			startHibernateWithUser(getUserContext());
			TruckVisitDetails tvdtls = (TruckVisitDetails) Roastery.getHibernateApi().get(TruckVisitDetails.class, tvGkey);
			assertNotNull("No truck visit found with key " + tvGkey, tvdtls);
			// The visit starts without a trucking company. It must show up in the ticket only
			// after the transaction is submitted.
			assertNull("Trucking Company", tvdtls.getTvdtlsTrkCompany());
			endHibernate();

			// Submit one transaction.
			String submitTransaction = getMessageXml(testKey, "submit-transaction");
			Element eResponse1 = invokeBasicWSOk(getUserContext(), _scopeIds, submitTransaction);
			assertEquals("gate-response", eResponse1.getName());

			Element eSubmitTransactionResponse = eResponse1.getChild("submit-transaction-response");
			assertNotNull("<submit-transaction-response>", eSubmitTransactionResponse);

			Namespace ns = eSubmitTransactionResponse.getNamespace();

			// should have only one transaction
			Element eTransactions = eSubmitTransactionResponse.getChild("truck-transactions");
			List<Element> transactions = eTransactions.getChildren("truck-transaction");
			// Exactly one transaction is expected in the response.
			assertEquals("Transaction element count", 1, transactions.size());
			Element eTransaction = transactions.get(0);
			assertAttributeEquals(eTransaction, "status", "OK");

			// Check content of TicketMessage - it has the Truck Visit info
			Element eDocument = eTransaction.getChild("documents", ns).getChild("document", ns);
			Element eTicket = getDocumentContent(eDocument);
			Element eTicketTruckVisit = getTicketTruckVisit(eTicket);
			// The ticket's truck visit must carry the company id and name even though the visit
			// had none when it was created.
			Element eTruckingCoId = eTicketTruckVisit.getChild("tvdtlsTrkCompany", ns);
			Element eTruckingCoName = eTicketTruckVisit.getChild("tvdtlsTrkCompanyName", ns);
			assertNotNull("<tvdtlsTrkCompany>", eTruckingCoId);
			assertNotNull("<tvdtlsTrkCompanyName>", eTruckingCoName);
			assertEquals("TRKC-" + testId, eTruckingCoId.getText());
			assertEquals("NAME-" + testId, eTruckingCoName.getText());

		}
		finally {
			clearExistingGateTranDetails(getUserContext(), testKey, ctrId);
		}
	}

	/**
	 * A position on truck conflict reported at inspection stage-done is corrected by a new inspection.
	 * @throws com.talbero.framework.util.BizViolation
	 */
	public void testCorrectionOfPOTAtInspection() throws BizViolation
	{
		final Long testKey = getTestKey(45);
		final String testId = String.valueOf(testKey);
		final String[] ctrIds = getCtrIds(testKey, 2);

		// Cleanup runs in its own session before the try. Chassis profiles are cleared here but
		// not in finally.
		startHibernateWithUser(getUserContext());
		clearExistingTruckVisit(testKey);
		clearExistingTransactions(testKey);
		clearActiveUnits(ctrIds);
		clearChassisProfiles();
		endHibernate();

		try {
			startHibernateWithUser(getUserContext());

			LineOperator msk = LineOperator.findOrCreateLineOperator("MSK");

			EquipmentReceiveOrder ero = EquipmentReceiveOrder.findOrCreateEquipmentReceiveOrder("AGW-" + testId,
																							   msk, FreightKindEnum.MTY);
			EquipType type2200 = EquipType.findOrCreateEquipType("2200");
			EquipmentOrderItem.findOrCreateOrderItem(ero, Long.valueOf(1000), type2200);

			// Inspection has been established
			RoadInspection inspection11 = RoadInspection.createInspection(ctrIds[0], null);
			// Both containers are placed at position 1 on purpose. The conflict must only surface
			// at inspection stage-done.
			inspection11.setFieldValue(RoadField.INSP_POS_ON_TRUCK, 1);
			RoadInspection inspection21 = RoadInspection.createInspection(ctrIds[1], null);
			inspection21.setFieldValue(RoadField.INSP_POS_ON_TRUCK, 1);
			endHibernate();

			// pre-gate: Build and execute a pregate truck visit
			createTruckVisit(testKey);

			// #1 place the containers with correct position on the truck
			String submitTransaction1 = getMessageXml(testKey, "pregate:do#1");
			Element eSubmitTransactionResponse = submitTransaction(submitTransaction1, null);
			Long tranGkey1 = getTranGkey(eSubmitTransactionResponse);
			startHibernateWithUser(getUserContext());
			TruckTransaction tran = (TruckTransaction) Roastery.getHibernateApi().load(TruckTransaction.class, tranGkey1);
			// Pregate takes position 1 from the inspection without reporting the conflict.
			assertEquals("Truck LocPosition", Integer.valueOf(1), tran.getTranCtrTruckPosition());
			endHibernate();

			// Place container 2 on truck position 1
			String submitTransaction2 = getMessageXml(testKey, "pregate:do#2");
			Element eSubmitTransactionResponse2 = submitTransaction(submitTransaction2, null);
			Long tranGkey2 = getTranGkey(eSubmitTransactionResponse2);
			startHibernateWithUser(getUserContext());
			TruckTransaction tran2 = (TruckTransaction) Roastery.getHibernateApi().load(TruckTransaction.class, tranGkey2);
			assertEquals("Truck LocPosition", Integer.valueOf(1), tran2.getTranCtrTruckPosition());
			endHibernate();

			String stageDone1 = getMessageXml(testKey, "pregate:stage-done");
			stageDoneOK(stageDone1);

			// Inspection stage
			String submitTransactionInspection1 = getMessageXml(testKey, "inspection:submit-transaction");
			submitTransaction(submitTransactionInspection1, tranGkey1);
			String submitTransactionInspection2 = getMessageXml(testKey, "inspection:submit-transaction");
			submitTransaction(submitTransactionInspection2, tranGkey2);

			// Stage-done caught a problem
			String stageDoneInspection1 = getMessageXml(testKey, "inspection:stage-done");
			// The conflict is reported on the truck visit element, not on a transaction.
			Element eStageDoneInspection1 = stageDoneTrouble(stageDoneInspection1);
			Element eTruckVisitInspection1 = eStageDoneInspection1.getChild("truck-visit");
			assertHasMessage(eTruckVisitInspection1, RoadPropertyKeys.GATE__POSITION_ON_TRUCK_NOT_AVAILABLE_INBOUND,
							 MessageLevel.SEVERE);

			// fix it by indicating correct truck position
			startHibernateWithUser(getUserContext());
			// A new inspection is created instead of editing inspection21. Position 3 no longer
			// clashes with container 1, so the next stage-done is expected to succeed.
			RoadInspection inspection22 = RoadInspection.createInspection(ctrIds[1], null);
			inspection22.setFieldValue(RoadField.INSP_POS_ON_TRUCK, 3);
			endHibernate();

			// try again
			String stageDoneInspection2 = getMessageXml(testKey, "inspection:stage-done");
			stageDoneOK(stageDoneInspection2);

		} finally {
			startHibernateWithUser(getUserContext());
			clearExistingTruckVisit(testKey);
			clearExistingTransactions(testKey);
			clearActiveUnits(ctrIds);
			endHibernate();
		}
	}

	/**
	 * Two containers at truck positions 1 and 2.  Stage-done at inspection reports the position on truck
	 * as not available and both transactions end up in TROUBLE.
	 * @throws com.talbero.framework.util.BizViolation
	 */
	public void testPOTOverlap12() throws BizViolation
	{
		final Long testKey = getTestKey(46);
		final String testId = String.valueOf(testKey);
		final String[] ctrIds = getCtrIds(testKey, 2);

		startHibernateWithUser(getUserContext());
		clearExistingTruckVisit(testKey);
		clearExistingTransactions(testKey);
		clearActiveUnits(ctrIds);
		clearChassisProfiles();
		endHibernate();

		try {
			startHibernateWithUser(getUserContext());

			LineOperator msk = LineOperator.findOrCreateLineOperator("MSK");

			EquipmentReceiveOrder ero = EquipmentReceiveOrder.findOrCreateEquipmentReceiveOrder("AGW-" + testId,
																							   msk, FreightKindEnum.MTY);
			EquipType type2200 = EquipType.findOrCreateEquipType("2200");
			EquipmentOrderItem.findOrCreateOrderItem(ero, Long.valueOf(1000), type2200);

			// Inspection has been established
			RoadInspection inspection11 = RoadInspection.createInspection(ctrIds[0], null);
			inspection11.setFieldValue(RoadField.INSP_POS_ON_TRUCK, 1);
			RoadInspection inspection21 = RoadInspection.createInspection(ctrIds[1], null);
			// Adjacent positions 1 and 2 still conflict, unlike 1 and 3 in the other tests.
			inspection21.setFieldValue(RoadField.INSP_POS_ON_TRUCK, 2);
			endHibernate();

			// pre-gate: Build and execute a pregate truck visit
			createTruckVisit(testKey);

			// #1 place the containers with correct position on the truck
			String submitTransaction1 = getMessageXml(testKey, "pregate:do#1");
			Element eSubmitTransactionResponse = submitTransaction(submitTransaction1, null);
			Long tranGkey1 = getTranGkey(eSubmitTransactionResponse);
			startHibernateWithUser(getUserContext());
			TruckTransaction tran = (TruckTransaction) Roastery.getHibernateApi().load(TruckTransaction.class, tranGkey1);
			assertEquals("Truck LocPosition", Integer.valueOf(1), tran.getTranCtrTruckPosition());
			endHibernate();

			// #2 place the second container on the truck
			String submitTransaction2 = getMessageXml(testKey, "pregate:do#2");
			Element eSubmitTransactionResponse2 = submitTransaction(submitTransaction2, null);
			Long tranGkey2 = getTranGkey(eSubmitTransactionResponse2);
			startHibernateWithUser(getUserContext());
			TruckTransaction tran2 = (TruckTransaction) Roastery.getHibernateApi().load(TruckTransaction.class, tranGkey2);
			assertEquals("Truck LocPosition", Integer.valueOf(2), tran2.getTranCtrTruckPosition());
			endHibernate();

			String stageDone1 = getMessageXml(testKey, "pregate:stage-done");
			stageDoneOK(stageDone1);

			// Inspection stage
			String submitTransactionInspection1 = getMessageXml(testKey, "inspection:submit-transaction");
			submitTransaction(submitTransactionInspection1, tranGkey1);
			String submitTransactionInspection2 = getMessageXml(testKey, "inspection:submit-transaction");
			submitTransaction(submitTransactionInspection2, tranGkey2);

			// Stage-done caught a problem
			String stageDoneInspection1 = getMessageXml(testKey, "inspection:stage-done");
			Element eStageDoneInspection1 = stageDoneTrouble(stageDoneInspection1);
			Element eTruckVisitInspection1 = eStageDoneInspection1.getChild("truck-visit");
			assertHasMessage(eTruckVisitInspection1, RoadPropertyKeys.GATE__POSITION_ON_TRUCK_NOT_AVAILABLE_INBOUND,
							 MessageLevel.SEVERE);

			// stage done again, still in trouble
			String stageDoneInspection2 = getMessageXml(testKey, "inspection:stage-done");
			// Repeating stage-done without any change must stay in trouble.
			Element eStageDoneInspection2 = stageDoneTrouble(stageDoneInspection2);
			assertHasMessage(eTruckVisitInspection1, RoadPropertyKeys.GATE__POSITION_ON_TRUCK_NOT_AVAILABLE_INBOUND,
							 MessageLevel.SEVERE);

			startHibernateWithUser(getUserContext());
			TruckTransaction tran11 = TruckTransaction.loadByGkey(tranGkey1);
			// Both transactions end up in TROUBLE, not only the second container's.
			assertEquals("Transaction 1 status", "TROUBLE", tran11.getTranStatus().getKey());
			TruckTransaction tran22 = TruckTransaction.loadByGkey(tranGkey2);
			assertEquals("Transaction 2 status", "TROUBLE", tran22.getTranStatus().getKey());
			endHibernate();

			// the failed transactions also are in the returned ticket
			Element eTransactions = eStageDoneInspection2.getChild("truck-transactions");
			List transactions = eTransactions.getChildren("truck-transaction");

			// Both elements are checked for the same status and message, so the order in which the
			// ticket lists them does not matter.
			Element eTransaction1 = (Element) transactions.get(0);
			Element eTransaction2 = (Element) transactions.get(1);

			assertAttributeEquals(eTransaction1, "status", "TROUBLE");
			assertHasMessage(eTransaction1, RoadPropertyKeys.GATE__POSITION_ON_TRUCK_NOT_AVAILABLE_INBOUND,
							 MessageLevel.SEVERE);

			assertAttributeEquals(eTransaction2, "status", "TROUBLE");
			assertHasMessage(eTransaction2, RoadPropertyKeys.GATE__POSITION_ON_TRUCK_NOT_AVAILABLE_INBOUND,
							 MessageLevel.SEVERE);

		} finally {
			startHibernateWithUser(getUserContext());
			clearExistingTruckVisit(testKey);
			clearExistingTransactions(testKey);
			clearActiveUnits(ctrIds);
			endHibernate();
		}
	}
			/**
			 * The booking item carries an IMDG hazard with one placard. Inspection must report a
			 * severe missing-placard message. Once the placard and the hazard items are removed
			 * from the transaction and its unit, the same inspection stage-done must pass and
			 * leave the unit without hazard items.
			 */
			public void testHazItemHazRemoved() throws BizViolation {
		 final Long testKey = getTestKey(47);
		 final String testId = String.valueOf(testKey);
		 final String[] ctrIds = new String[]{getCtrId(testKey, 1),
		         getCtrId(testKey, 1)};
		 clearTransactionsAndUnits(testKey, ctrIds);
		 try {
		     startHibernateWithUser(getUserContext());
		     LineOperator line = LineOperator.findOrCreateLineOperator(
		             "L" + testId);
		     line.setFieldValue(ArgoRefField.LINEOP_ORDER_ITEM_NOT_UNIQUE,
		             Boolean.valueOf(true));
		     // Bookings left by an earlier run with this number are removed. Each order item is
		     // deleted before the collection is cleared and the booking itself is deleted, so the
		     // test always builds a fresh booking.
		     for (final Booking bkg : Booking.findBookingsByNbr(
		             "AGW-" + testKey)) {
		         if (bkg.getEqboOrderItems() != null) {
		             for (final EqBaseOrderItem eqboi : bkg.getEqboOrderItems()) {
		                 final EquipmentOrderItem
		                         eqoi = EquipmentOrderItem.resolveEqoiFromEqboi(eqboi);
		                 Roastery.getHibernateApi().delete(eqoi);
		             }
		         }
		         bkg.getEqboOrderItems().clear();
		         Roastery.getHibernateApi().delete(bkg);
		     }
		     endHibernate();
		     startHibernateWithUser(getUserContext());
		     // The line was loaded in an earlier session, so it is refreshed before the new
		     // session uses it.
		     Roastery.getHibernateApi().refresh(line);
		     Booking bkg = createBooking(testKey, line);
		     endHibernate();
		     startHibernateWithUser(getUserContext());
		     // The placard is looked up by class key and only created when absent, so reruns reuse
		     // one placard record.
		     Placard reqdPlacard = Placard.findPlacard(ImdgClass.IMDG_14.getKey());
		     if (reqdPlacard == null) {
		         reqdPlacard = Placard.createPlacard(ImdgClass.IMDG_14.getKey(), "Explosives", 0.00);
		     }
		     endHibernate();
		     startHibernateWithUser(getUserContext());
		     Roastery.getHibernateApi().refresh(line);
		     Roastery.getHibernateApi().refresh(bkg);
		     EquipType type2200 = EquipType.findOrCreateEquipType("2200");
		     EquipmentOrderItem eqoiHaz = EquipmentOrderItem.createOrderItem(bkg, Long.valueOf(1L), type2200,
		             Long.valueOf(1L));
		     Hazards haz = Hazards.createHazardsEntity();
		     HazardItem hzrdi = haz.addHazardItem(ImdgClass.IMDG_14, "1450");
		     // The hazard item is saved before a placard entity is built on it and added to it.
		     Roastery.getHibernateApi().saveOrUpdate(hzrdi);
		     HazardItemPlacard itemPlacard1 = HazardItemPlacard.createHazardItemPlacardEntity(hzrdi);
		     itemPlacard1.setFieldValue(InventoryField.HZRDIP_DESCRIPTION, "Explosives");
		     itemPlacard1.setFieldValue(InventoryField.HZRDIP_PLACARD, reqdPlacard);
		     hzrdi.addPlacard(itemPlacard1);
		     eqoiHaz.setFieldValue(OrdersField.EQOI_HAZARDS, haz);
		     endHibernate();
		     // The truck visit is created through the web service only after the order and hazards
		     // have been stored in a closed session.
		     String createTruckVisit = getMessageXml(testKey, "create-truck-visit");
		     Element eResponse = invokeBasicWSOk(getUserContext(), _scopeIds, createTruckVisit);
		     assertEquals("gate-response", eResponse.getName());
		     Element eCreateTruckVisitResponse = eResponse.getChild("create-truck-visit-response");
		     assertNotNull("<create-truck-visit-response>", eCreateTruckVisitResponse);
		     Element eTruckVisit = getTruckVisitElement(eCreateTruckVisitResponse);
		     Long tvGkey = Long.valueOf(eTruckVisit.getAttributeValue("tv-key"));
		     assertNotNull("tv-key is missing", tvGkey);
		     startHibernateWithUser(getUserContext());
		     TruckVisitDetails tvdtls = (TruckVisitDetails) Roastery.getHibernateApi()
		             .get(TruckVisitDetails.class, tvGkey);
		     assertNotNull("No truck visit found with key " + tvGkey, tvdtls);
		     endHibernate();
		     Element eTran1 = submitTransaction(getMessageXml(testKey, "submit-transaction#1"), null);
		     final Long tranGkey = getTranGkey(eTran1);
		     stageDoneOK(getMessageXml(testKey, "stage-done@pregate"));
		     // Documentation stages are skipped so the next stage-done runs at inspection.
		     this.skipDocumentationStages(tvGkey);
		     startHibernateWithUser(getUserContext());
		     // Equipment type 2200 matches the booking item, so the placard check is what produces
		     // the trouble.
		     RoadInspection inspection1 = RoadInspection.findOrCreateRecentInspection(ctrIds[0], null, 0L);
		     inspection1.setFieldValue(RoadField.INSP_EQTYP_ID, "2200");
		     inspection1.setFieldValue(RoadField.INSP_SEAL_NBR1, "seal nbr 1");
		     inspection1.setFieldValue(RoadField.INSP_POS_ON_TRUCK, 1);
		     endHibernate();
		     Element eStageDoneInspection = stageDoneTrouble(getMessageXml(testKey, "stage-done@inspection"));
		     // Asserting there is a TROUBLE message reporting about the missing
		     // hazardous placard.
		     Element eTransaction = eStageDoneInspection.getChild("truck-transactions")
		             .getChild("truck-transaction");
		     assertHasMessage(eTransaction, RoadPropertyKeys.GATE__PLACARD_NOT_PRESENT, MessageLevel.SEVERE);
		     startHibernateWithUser(getUserContext());
		     // The transaction and the unit each hold their own hazard items. Deleting the placard
		     // alone would leave them in place. Each item is deleted and also removed through its
		     // iterator, so the collection does not keep a deleted item. Removing through the
		     // iterator also avoids a ConcurrentModificationException.
		     Roastery.getHibernateApi().delete(itemPlacard1);
		     TruckTransaction tran = (TruckTransaction) Roastery.getHibernateApi().load(TruckTransaction.class,
		             tranGkey);
		     //Handle the hazard item properly.
		     for (java.util.Iterator<HazardItem> itr = tran.getTranHaz().getHazardItemsIterator(); itr.hasNext(); ) {
		         HazardItem tranHzrdi = itr.next();
		         Roastery.getHibernateApi().delete(tranHzrdi);
		         itr.remove();
		     }
		     for (java.util.Iterator<HazardItem> itr1 = tran.getTranUnit().getUnitGoods().getGdsHazards().getHazardItemsIterator(); itr1.hasNext(); ) {
		         HazardItem unitHzrdi = itr1.next();
		         Roastery.getHibernateApi().delete(unitHzrdi);
		         itr1.remove();
		     }
		     endHibernate();
		     // The same stage-done message as before is sent again, and this time it must succeed.
		     stageDoneOK(getMessageXml(testKey, "stage-done@inspection"));
		     startHibernateWithUser(getUserContext());
		     TruckTransaction tran1 = (TruckTransaction) Roastery.getHibernateApi().load(TruckTransaction.class,
		             tranGkey);
		     // The unit counts as having no hazard items when the list is null or empty.
		     Hazards unitHazards = tran1.getTranUnit().getUnitGoods().getGdsHazards();
		     List<HazardItem> unitHzrdis = unitHazards.getHzrdItems();
		     //There should be no hazard item on this unit
		     assertTrue("Unit has hazard items", unitHzrdis == null || unitHzrdis.isEmpty());
		     endHibernate();
		 }
		 finally {
		     clearTransactionsAndUnits(testKey, ctrIds);
		 }

		}

	/**
	 * Two containers get truck positions 1 and 2 from inspections recorded before the visit
	 * exists. At inspection, both transactions must report a severe inbound position-not-available
	 * message. After a further inspection gives container 2 position 3, the same stage-done must
	 * pass.
	 */
	public void testPOTOverlap13tc() throws BizViolation {
	      final Long testKey = getTestKey(48);
	      final String testId = String.valueOf(testKey);
	      final String[] ctrIds = getCtrIds(testKey, 2);

	      startHibernateWithUser(getUserContext());
	      clearExistingTruckVisit(testKey);
	      clearExistingTransactions(testKey);
	      clearActiveUnits(ctrIds);
	      clearChassisProfiles();
	      endHibernate();

	      try {
	          startHibernateWithUser(getUserContext());
	          // create an equipment receive order.
	          LineOperator msk = LineOperator.findOrCreateLineOperator("MSK");
	          EquipmentReceiveOrder ero = EquipmentReceiveOrder.findOrCreateEquipmentReceiveOrder("AGW-" + testId,
	                  msk, FreightKindEnum.MTY);
	          EquipType type2200 = EquipType.findOrCreateEquipType("2200");
	          EquipmentOrderItem.findOrCreateOrderItem(ero, Long.valueOf(1000), type2200);

	          //Assume that all of the containers are put on the truck for EDI processing.
	          RoadInspection inspection11 = RoadInspection.createInspection(ctrIds[0], null);//POS for container 1 from EDI.
	          inspection11.setFieldValue(RoadField.INSP_POS_ON_TRUCK, 1);
	          RoadInspection inspection21 = RoadInspection.createInspection(ctrIds[1], null);//POS for container 2 from EDI.
	          inspection21.setFieldValue(RoadField.INSP_POS_ON_TRUCK, 2);
	          endHibernate();
	          createTruckVisit(testKey);

	          //Now call the transaction cycle for container 1
	          Element eTran1DO = submitTransaction(getMessageXml(testKey, "pregate:do#1"), null);
	          Long tranGkey1DO = getTranGkey(eTran1DO);
	          startHibernateWithUser(getUserContext());
	          TruckTransaction tran = (TruckTransaction)Roastery.getHibernateApi().load(TruckTransaction.class, tranGkey1DO);
	          //Make sure that the inspection relevant informations are retrieved
	          assertEquals("Truck LocPosition", Integer.valueOf(1), tran.getTranCtrTruckPosition());

	          endHibernate();

	          //Do similar operations from container-2
	          Element eTran2DO = submitTransaction(getMessageXml(testKey, "pregate:do#2"), null);
	          Long tranGkey2DO = getTranGkey(eTran2DO);
	          startHibernateWithUser(getUserContext());
	          TruckTransaction tran1 = (TruckTransaction)Roastery.getHibernateApi().load(TruckTransaction.class, tranGkey2DO);
	          //Make sure that the inspection relevant informations are retrieved
	          assertEquals("Truck LocPosition", Integer.valueOf(2), tran1.getTranCtrTruckPosition());
	          endHibernate();

	          stageDoneOK(getMessageXml(testKey, "pregate:stage-done"));

	         //Submit transactions at inspection
	          submitTransaction(getMessageXml(testKey, "inspection:submit-transaction"),
			                  tranGkey1DO);
	          submitTransaction(getMessageXml(testKey, "inspection:submit-transaction"),
			                  tranGkey2DO);



	         //Inspection stage-done
	          Element eStageDoneInspection1 = stageDoneTrouble(getMessageXml(testKey, "inspection:stage-done"));
	          Element eTruckVisitInspection1 = eStageDoneInspection1.getChild("truck-visit");
	          assertHasMessage(eTruckVisitInspection1, RoadPropertyKeys.GATE__POSITION_ON_TRUCK_NOT_AVAILABLE_INBOUND,
	                  MessageLevel.SEVERE);

	         //Inspection stage-done again
	          Element eStageDoneInspection2 = stageDoneTrouble(getMessageXml(testKey, "inspection:stage-done"));
	          assertHasMessage(eTruckVisitInspection1, RoadPropertyKeys.GATE__POSITION_ON_TRUCK_NOT_AVAILABLE_INBOUND,
	                  MessageLevel.SEVERE);

	          //both transactions should report the unavailable truck position.
	           Element eTransactions = eStageDoneInspection2.getChild("truck-transactions");
	           // The first two truck-transaction children are taken as container 1 and container
	           // 2. The response must hold at least two, or get(1) throws.
	           List transactions = eTransactions.getChildren("truck-transaction");
	           Element eTransaction1 = (Element)transactions.get(0);
	           Element eTransaction2 = (Element)transactions.get(1);

	           assertAttributeEquals(eTransaction1, "status", "TROUBLE");
	           assertHasMessage(eTransaction1, RoadPropertyKeys.GATE__POSITION_ON_TRUCK_NOT_AVAILABLE_INBOUND,
	                  MessageLevel.SEVERE);
	           assertAttributeEquals(eTransaction2, "status", "TROUBLE");
	           assertHasMessage(eTransaction2, RoadPropertyKeys.GATE__POSITION_ON_TRUCK_NOT_AVAILABLE_INBOUND,
	                  MessageLevel.SEVERE);

	          startHibernateWithUser(getUserContext());
	          // create a new inspection giving container 2 another position on the truck
	          RoadInspection inspection22 = RoadInspection.createInspection(ctrIds[1], null);//POS for container 2
	          inspection22.setFieldValue(RoadField.INSP_POS_ON_TRUCK, 3);
	          endHibernate();

	          stageDoneOK(getMessageXml(testKey, "inspection:stage-done"));

	      }
	      finally {
	          // This cleanup runs even when an assert fails, so a later run with the same key
	          // starts clean.
	          startHibernateWithUser(getUserContext());
	          clearExistingTruckVisit(testKey);
	          clearExistingTransactions(testKey);
	          clearActiveUnits(ctrIds);
	          endHibernate();
	      }

	  }




	 /**
	  * Confirms arrival at the yard stage on an exchange lane and checks that
	  * the lane scan truck license stays unset.
	  *
	  * @throws com.talbero.framework.util.BizViolation
	  *                                 business problem
	  */
	 public void testConfirmArrivalGateLaneUpdate() throws BizViolation {

	     final Long testKey = getTestKey(49);
	     final String testId = String.valueOf(testKey);
	     final String[] ctrIds = new String[] { getCtrId(testKey, 1) };

	     startHibernateWithUser(getUserContext());
	     clearExistingTruckVisit(testKey);
	     clearExistingTransactions(testKey);
	     clearActiveUnits(ctrIds);
	     endHibernate();


	     try {
	         startHibernateWithUser(getUserContext());

	         ContextHelper.getThreadFacility()
	                 .getTimeZone();

	         // create an equipment receive order.
	         LineOperator msk = LineOperator.findOrCreateLineOperator("MSK");
	         EquipmentReceiveOrder ero = EquipmentReceiveOrder
	                 .findOrCreateEquipmentReceiveOrder("AGW-" + testId,
	                         msk, FreightKindEnum.MTY);
	         // Type 22P1 must match the INSP_EQTYP_ID set on the inspection below.
	         EquipType type22P1 = EquipType.findOrCreateEquipType("22P1");
	         EquipmentOrderItem.findOrCreateOrderItem(ero, Long.valueOf(1000),
	                 type22P1);

	         // inspection record for the container
	         RoadInspection inspection1 = RoadInspection.findOrCreateRecentInspection(ctrIds[0], null,	0L);
	         inspection1.setFieldValue(RoadField.INSP_EQTYP_ID, "22P1");
	         inspection1.setFieldValue(RoadField.INSP_NOTES, "QAPOS#615.1;QAXAREA#L24;");
	         inspection1.setFieldValue(RoadField.INSP_POS_ON_TRUCK, 3);
	         endHibernate();


	         // The first message returned for this test id must be the create-truck-visit request.
	         List<Element> msgs = getMessages(testId);

	         // create-truck-visit
	         String createTruckVisit = msgs.get(0).getText();
	         Element eResponse = invokeBasicWSOk(getUserContext(), _scopeIds,
	                 createTruckVisit);

	         assertEquals("gate-response", eResponse.getName());
	         Element eCreateTruckVisitResponse = eResponse
	                 .getChild("create-truck-visit-response");
	         assertNotNull("<create-truck-visit-response>",
	                 eCreateTruckVisitResponse);

	         Element eTruckVisit = getTruckVisitElement(
	                 eCreateTruckVisitResponse);
	         Long tvGkey = Long.valueOf(eTruckVisit.getAttributeValue(
	                 "tv-key"));
	         assertNotNull("tv-key is missing", tvGkey);

	         startHibernateWithUser(getUserContext());
	         TruckVisitDetails tvdtls = (TruckVisitDetails) Roastery.getHibernateApi().get(TruckVisitDetails.class, tvGkey);
	         assertNotNull("No truck visit found with key " + tvGkey, tvdtls);
	         endHibernate();

	         // pregate

	         // submit-transaction @ first gate
	         Long tranGkey = submitTransaction(getMessageXml(testKey,
	                 "submit-transaction@pregate"));

	         // stage-done @ pregate
	         String stageDone = getMessageXml(testKey, "stage-done@pregate");
	         Element eResponse1 = invokeBasicWSOk(getUserContext(), _scopeIds, stageDone);

	         assertEquals("gate-response", eResponse1.getName());
	         Element eStageDoneResponse = eResponse1.getChild("stage-done-response");
	         assertNotNull("<stage-done-response>", eStageDoneResponse);
	         Element eTruckVisit1 = eStageDoneResponse.getChild("truck-visit");
	         assertNotNull("<truck-visit>", eTruckVisit1);
	         assertAttributeEquals(eTruckVisit1, "status", "OK");

	         // submit-transaction @ inspection
	         String submitTransactionAtInspection;
	         submitTransactionAtInspection = getMessageXml(testKey, "submit-transaction@inspection");
	         submitTransaction(submitTransactionAtInspection, tranGkey);

	         // stage-done @ inspection
	         String stageDone1 = getMessageXml(testKey, "stage-done@inspection");
	         Element eResponse2 = invokeBasicWSOk(getUserContext(), _scopeIds,
	                 stageDone1);

	         assertEquals("gate-response", eResponse2.getName());
	         Element eStageDoneResponse1 = eResponse2
	                 .getChild("stage-done-response");
	         assertNotNull("<stage-done-response>", eStageDoneResponse1);
	         Element eTruckVisit2 = eStageDoneResponse1
	                 .getChild("truck-visit");
	         assertNotNull("<truck-visit>", eTruckVisit2);
	         assertAttributeEquals(eTruckVisit2, "status", "OK");

			

	         // Arrival at the yard stage is confirmed through a CRUD biz request on the truck
	         // visit, not through the gate web service. The exchange lane comes from _l24Lane1,
	         // which must be set before this test runs, or getLaneGkey throws
	         // NullPointerException.
	         FieldChanges fields = new FieldChanges();
	         fields.setFieldChange(ArgoField.CVD_GKEY, tvGkey);
	         fields.setFieldChange(RoadBizMetafield.T_TRAN_EXCHANGE_AREA_ID, "AREA1");
	         fields.setFieldChange(RoadField.TVDTLS_EXCHANGE_LANE, _l24Lane1.getLaneGkey());
	         final BizRequest req = new BizRequest(getUserContext());
	         CrudOperation crud = new CrudOperation(null, 1, "TruckVisitDetails", fields, null);
	            req.addCrudOperation(crud);
	         req.setParameter(RoadField.TRAN_STAGE_ID.getFieldId(), "yard");
	         req.setParameter(RoadField.GATE_ID.getFieldId(), _gate.getGateId());
	         RoadDelegate.executeBizRequest(req, "rodConfirmArrival");

	         startHibernateWithUser(getUserContext());
	         TruckVisitDetails tvdtls1 = (TruckVisitDetails) Roastery.getHibernateApi().get(TruckVisitDetails.class, tvGkey);
	         
	         // The lane is found again by id inside the current session, not taken from the field
	         // object held across sessions.
	         Lane lane = Lane.findById(_l24Lane1.getLaneId());
	         assertNull("lane truck license should be null as lane scan set is not updated", LaneScanUtil.getLaneScanTruckLicenseNbr(lane));
	         
	         // The finally block clears visits, transactions and units but not lanes, so the truck
	         // is taken out of the lane here.
	         this.getLaneManager().clearTruckInLane(lane, tvdtls1);
	         endHibernate();

	     } finally {
	         startHibernateWithUser(getUserContext());
	         clearExistingTruckVisit(testKey);
	         clearExistingTransactions(testKey);
	         clearActiveUnits(ctrIds);
	         endHibernate();
	     }
	}

	 /**
	  * Reefer temperature and humidity set on the booking item must reach the pregate transaction
	  * and the reefer requirements of the unit's goods.
	  */
	 public void testReeferDetails() throws BizViolation {
	     final Long testKey = getTestKey(50);
	     String.valueOf(testKey);
	     final String[] ctrIds = getCtrIds(testKey, 1);
	     clearTransactionsAndUnits(testKey, ctrIds);
	     try {
	         startHibernateWithUser(getUserContext());
	         LineOperator msk = LineOperator.findOrCreateLineOperator(
	                 "MSK");

	         // create booking
	         EquipmentOrderItem eqoi = createBookingForEquipmentType(testKey, "22R0", msk.getBzuId());

	         // set reefer requirements on the booking item
	         eqoi.setFieldValue(OrdersField.EQOI_TEMP_REQUIRED, -5.4);
	         eqoi.setFieldValue(OrdersField.EQOI_HUMIDITY_REQUIRED, 12.3);

	         endHibernate();

	         createTruckVisit(testKey);

	         // pregate

	         // truck arrives with container for interchange
	         // submit transaction
	         Long tranGkey1 = getTranGkey(submitTransaction(getMessageXml(testKey, "pregate"), null));

	         startHibernateWithUser(getUserContext());

	         // check the properties have been copied to the tran, unit and gds rec
	         TruckTransaction tran = (TruckTransaction) Roastery.getHibernateApi().load(TruckTransaction.class, tranGkey1);
	         // These asserts compare Double objects with equals, so each value must arrive
	         // exactly. For example, -5.4 must be read back as -5.4 with no rounding. The unit's
	         // temperature getter ends in C, so the booking value is expected unchanged on that
	         // scale.
	         assertEquals(Double.valueOf(-5.4), tran.getTranTempRequired());
	         assertEquals(Double.valueOf(12.3), tran.getTranHumidityRequired());
	         assertEquals(Double.valueOf(-5.4D), tran.getTranUnit().getUnitGoods().getGdsReeferRqmnts().getRfreqTempRequiredC());
	         assertEquals(Double.valueOf(12.3D), tran.getTranUnit().getUnitGoods().getGdsReeferRqmnts().getRfreqHumidityPct());
	         endHibernate();

	     } finally {
	         clearTransactionsAndUnits(testKey, ctrIds);
	     }
	 }

    public void testPrecedenceOfPreadvices() throws BizViolation {
        // Container, line and order ids are all derived from this key. Each test uses a different
        // number so its data stays separate from the other tests.
        Long testKey = getTestKey(51);
        String[] ctrIds = {getCtrId(testKey, 1)};

        // Units and transactions for these ids are cleared both before the test and in finally.
        // Data left from an earlier failed run then cannot change the outcome.
        clearTransactionsAndUnits(testKey, ctrIds);

        try {
            startHibernateWithUser(getUserContext());
            EquipType type2200 = EquipType.findOrCreateEquipType("2200");
            createBookingForEquipmentType(testKey, "2200");
            // Two advices are made for one container id, an inbound import and an export
            // preadvice. Both stay live, so the gate must choose between them.
            Unit importUnit = adviseContainer(ctrIds[0], type2200, "MOL", UnitCategoryEnum.IMPORT, FreightKindEnum.MTY, CarrierVisit.getGenericVesselVisit(ContextHelper.getThreadComplex()), CarrierVisit.getGenericCarrierVisit(ContextHelper.getThreadComplex()), DataSourceEnum.EDI_DCLT);
            Unit exportUnit = adviseContainer(ctrIds[0], type2200, "MOL", UnitCategoryEnum.EXPORT, FreightKindEnum.MTY, CarrierVisit.getGenericTruckVisit(ContextHelper.getThreadComplex()), CarrierVisit.getGenericVesselVisit(ContextHelper.getThreadComplex()), DataSourceEnum.EDI_PREADVISE);
            assertNotNull("Import unit", importUnit);
            assertNotNull("Export unit", exportUnit);

            UnitFacilityVisit importUfv = importUnit.getUfvForFacilityLiveOnly(ContextHelper.getThreadFacility());
            UnitFacilityVisit exportUfv = exportUnit.getUfvForFacilityLiveOnly(ContextHelper.getThreadFacility());
            Long importUnitGkey = importUnit.getUnitGkey();
            Long exportUnitGkey = exportUnit.getUnitGkey();
            assertEquals("Import transit state", UfvTransitStateEnum.S20_INBOUND, importUfv.getUfvTransitState());
            assertEquals("Export transit state", UfvTransitStateEnum.S10_ADVISED, exportUfv.getUfvTransitState());
            // Setup runs in its own session, which is ended before the gate web service calls are
            // made. Checks are then done in a new session.
            endHibernate();

            startHibernateWithUser(getUserContext());
            UnitFinder unitFinder = (UnitFinder)Roastery.getBean("unitFinder");
            Container ctr = Container.findContainer(ctrIds[0]);
            Collection<Unit> units = unitFinder.findAllUnitsUsingEq(ContextHelper.getThreadComplex(), ctr);
            // Both advised units share the same Container, so the lookup by equipment must return
            // exactly two.
            assertEquals("Number of advised units", 2, units.size());
            endHibernate();

            createTruckVisit(testKey);
            Long tranGkey = getTranGkey(submitTransaction(getMessageXml(testKey, "submit-transaction"), null));
            startHibernateWithUser(getUserContext());
            TruckTransaction tran = (TruckTransaction)Roastery.getHibernateApi().load(TruckTransaction.class, tranGkey);
            assertNotNull("getTranUnit", tran.getTranUnit());
            // The export advice (EDI_PREADVISE, S10_ADVISED) must win over the import advice
            // (EDI_DCLT, S20_INBOUND) for the same container. The transaction has to bind to the
            // export unit.
            assertTrue("Pre-advised export not matched", tran.getTranUnit().getUnitGkey().equals(exportUnitGkey));
            endHibernate();
        } finally {
            clearTransactionsAndUnits(testKey, ctrIds);
        }
    }

    public void testTransshipDrayOff() throws BizViolation {
        Long testKey = getTestKey(52);
        String testId = String.valueOf(testKey);
        String[] ctrIds = getCtrIds(testKey, 1);

        clearTransactionsAndUnits(testKey, ctrIds);
        try {

            startHibernateWithUser(getUserContext());
            LineOperator line = LineOperator.findOrCreateLineOperator("LINE-" + testId);
            TruckingCompany trkc = TruckingCompany.findOrCreateTruckingCompany("TRKC-" + testId);
            ImportDeliveryOrder ido = ImportDeliveryOrder.findOrCreate(line, "IDO-" + testId);

            int i=0;
            for (String ctrId : ctrIds) {
                Unit unit = findActiveUnit(ctrId);
                // Any active unit for this id is purged first, so the yard-born unit created below
                // is the only active unit for the container.
                if (unit != null) unit.purge();

                Container ctr = findOrCreateTestContainer(ctrId, "4200");
                UnitManager umgr = (UnitManager)Roastery.getBean("unitManager");
                UnitFacilityVisit ufv = umgr.createYardBornUnit(ContextHelper.getThreadFacility(), ctr, testId, "AGWGateSaTestSuite.testTransshipDrayOff");
                unit = ufv.getUfvUnit();
                // Category, freight kind and dray status are set after creation. This makes the
                // unit a full transship that is off-site, which the pickup flow relies on.
                unit.updateCategory(UnitCategoryEnum.TRANSSHIP);
                unit.updateFreightKind(FreightKindEnum.FCL);
                unit.updateDrayStatus(DrayStatusEnum.OFFSITE);
                ido.removeAllOtherUnits(unit);                                                                                   
                // 10 * 24 * 60 * 60 * 1000 is 864,000,000 ms, which is ten days. It fits in an
                // int, so the multiplication is exact before it is added to the current time.
                Date expiryDate = new Date(System.currentTimeMillis() + (10 * 24 * 60 * 60 * 1000));
                InventoryCargoManager icm = (InventoryCargoManager)Roastery.getBean("inventoryCargoManager");
                // The unit is assigned to the delivery order for this trucking company and
                // equipment type, with the ten-day expiry.
                icm.importDeliveryOrderAssign(unit.getUnitId(), ido.getIdoGkey(), trkc.getBzuGkey(),
                        unit.getUnitPrimaryUe().getUeEquipment().getEqEquipType().getEqtypGkey(), expiryDate);
            }            
            endHibernate();
            
            Long tvGkey = createTruckVisit(testKey);
            Element eTran = submitTransaction(getMessageXml(testKey, "submit-pickup"), null);
            Long tranGkey = getTranGkey(eTran);

            stageDoneOK(getMessageXml(testKey, "stage-done@pregate"));

            stageDoneOK(getMessageXml(testKey, "stage-done@inspection"));

            submitYardStage(tranGkey, "1");

            // Outgate is followed by a confirmation submit and stage-done. Only after that full
            // sequence must the first visit read COMPLETE.
            processTruck(getMessageXml(testKey, "process-truck@outgate"), TruckVisitStatusEnum.OK);

            String submitTransactionAtConfirmation = getMessageXml(testKey, "submit-transaction@confirmation");
            submitTransaction(submitTransactionAtConfirmation, tranGkey, true);

            stageDoneOK(getMessageXml(testKey, "stage-done@confirmation"), true);

            startHibernateWithUser(getUserContext());
            TruckVisitDetails tvdtls = TruckVisitDetails.findTruckVisitByGkey(tvGkey);
            assertEquals("Truck Visit Status", TruckVisitStatusEnum.COMPLETE, tvdtls.getTvdtlsStatus());
            endHibernate();

            // The drop-off must run on a fresh truck visit, not the completed one.
            Long tvDropoffGkey = createTruckVisit(testKey);
            assertFalse("Old Truck Visit", tvDropoffGkey != null && tvDropoffGkey.equals(tvGkey));
            
            Element eTranDropoff = submitTransaction(getMessageXml(testKey, "submit-dropoff"), null);
            Long tranDropoffGkey = getTranGkey(eTranDropoff);
            
            // The drop-off must create its own transaction, not reuse the pickup transaction.
            assertFalse("Old Truck Visit", tranDropoffGkey != null && tranDropoffGkey.equals(tranGkey));

            stageDoneOK(getMessageXml(testKey, "stage-done@pregate"));
            
            startHibernateWithUser(getUserContext());
            TruckTransaction tran = TruckTransaction.loadByGkey(tranDropoffGkey);
            // After pregate, the returning unit must keep the TRANSSHIP category.
            assertEquals("Unit category", UnitCategoryEnum.TRANSSHIP, tran.getTranUnit().getUnitCategory());
            endHibernate();
            
        } finally {
            clearTransactionsAndUnits(testKey, ctrIds);
        }
    }

    public void testUnexpectedEquipmentInspected() throws BizViolation {
        Long testKey = getTestKey(53);
        String testId = String.valueOf(testKey);
        String[] ctrIds = getCtrIds(testKey, 1);

        clearTransactionsAndUnits(testKey, ctrIds);
        try {
            startHibernateWithUser(getUserContext());
            LineOperator msk = LineOperator.findOrCreateLineOperator("MSK");
            EquipmentReceiveOrder ero = EquipmentReceiveOrder.findOrCreateEquipmentReceiveOrder("AGW-" + testId, msk, FreightKindEnum.MTY);
            EquipType type2200 = EquipType.findOrCreateEquipType("2200");
            EquipmentOrderItem eroItem = EquipmentOrderItem.findOrCreateOrderItem(ero, Long.valueOf(1000L), type2200);
            EquipGrade grade = EquipGrade.findOrCreateEquipGrade("G-" + testId);

            String cscExpiry = "May08";
            String notes = "QAPOS#653.1;inspection";
            Integer posOnTruck = 2;
            DoorDirectionEnum doorDirection = DoorDirectionEnum.AFT;

            RoadInspection inspection = RoadInspection.findOrCreateRecentInspection(ctrIds[0], null, 0L);
            inspection.setFieldValue(RoadField.INSP_TARE_WT, 23115d);
            inspection.setFieldValue(RoadField.INSP_SAFE_WT, 25120d);
            inspection.setFieldValue(RoadField.INSP_EQ_GRADE, grade);
            inspection.setFieldValue(RoadField.INSP_CSC_DATE, cscExpiry);
            inspection.setFieldValue(RoadField.INSP_NOTES, notes);
            inspection.setFieldValue(RoadField.INSP_POS_ON_TRUCK, posOnTruck);
            inspection.setFieldValue(RoadField.INSP_DOOR_DIRECTION, doorDirection);

            String unexpectedEqId = "UNXP1230022";
            // This inspection is for an equipment id that no transaction carries. It is linked
            // only through the license set to testId, which is what makes it unexpected.
            RoadInspection inspection2 = RoadInspection.findOrCreateRecentInspection(unexpectedEqId, null, 0L);
            inspection2.setFieldValue(RoadField.INSP_LICENSE, testId);
            endHibernate();
            getMessages(testId);

            Long tvGkey = createTruckVisit(testKey);
            Long tranGkey = getTranGkey(submitTransaction(getMessageXml(testKey, "submit-transaction@pregate"), null));

            startHibernateWithUser(getUserContext());
            TruckTransaction tran = (TruckTransaction)Roastery.getHibernateApi().load(TruckTransaction.class, tranGkey);

            // The inspection values recorded above (position 2, AFT, notes) are not expected on
            // the transaction after pregate. It carries position 3, FWD and no notes from the
            // submitted message instead.
            assertEquals("Truck LocPosition", Integer.valueOf(3), tran.getTranCtrTruckPosition());
            assertEquals("Door Direction", DoorDirectionEnum.FWD, tran.getTranCtrDoorDirection());
            assertNull("Notes", tran.getTranNotes());
            endHibernate();

            stageDoneOK(getMessageXml(testKey, "stage-done@pregate"));
            submitTransaction(getMessageXml(testKey, "submit-transaction@inspection"), tranGkey);
            // The inspection stage must end in trouble rather than OK. The truck visit must carry
            // a SEVERE message whose text names the unexpected equipment id.
            Element eStageDone = stageDoneTrouble(getMessageXml(testKey, "stage-done@inspection"));
            Element eTruckVisit = eStageDone.getChild("truck-visit");
            assertHasMessage(eTruckVisit, RoadPropertyKeys.GATE__UNEXPECTED_EQUIPMENT_INSPECTED, MessageLevel.SEVERE);
            Element eMessage = getMessageElement(eTruckVisit, RoadPropertyKeys.GATE__UNEXPECTED_EQUIPMENT_INSPECTED, MessageLevel.SEVERE);
            String text = getMessageText(eMessage);
            assertTrue("Expected message to contain UNXP1230022", text.indexOf("UNXP1230022") > 0);
        } finally {
            clearTransactionsAndUnits(testKey, ctrIds);
        }
    }

    public void testCorrectionOfEquipTypeAtInspection() {
        Long testKey = getTestKey(54);
        String testId = String.valueOf(testKey);
        String[] ctrIds = getCtrIds(testKey, 2);
        String eq2200 = "2200";

        clearTransactionsAndUnits(testKey, ctrIds);
        try {
            startHibernateWithUser(getUserContext());
            EquipType eqType2200 = EquipType.findOrCreateEquipType("2200");
            endHibernate();
           
            // create an IMPORT unit of type 2200
            try {
                startHibernateWithUser(getUserContext());
                Container ctr = findOrCreateTestContainer(ctrIds[0], "2200");
                UnitManager umgr = (UnitManager)Roastery.getBean("unitManager");
                UnitFacilityVisit ufv = umgr.createYardBornUnit(ContextHelper.getThreadFacility(), ctr, testId, "creating unit");
                Unit unit = ufv.getUfvUnit();
                unit.updateCategory(UnitCategoryEnum.IMPORT);
                unit.updateFreightKind(FreightKindEnum.FCL);
                endHibernate();
            } catch (BizViolation bve) {
                failOnException(bve);
            }
           
            String createTruckVisit = getMessageXml(testKey, "create-truck-visit");
            Element eResponse = invokeBasicWSOk(getUserContext(), _scopeIds, createTruckVisit);
            assertEquals("gate-response", eResponse.getName());
            Element eCreateTruckVisitResponse = eResponse.getChild("create-truck-visit-response");
            assertNotNull("<create-truck-visit-response>", eCreateTruckVisitResponse);
            //Double checking Truck Visit
            Element eTruckVisit = getTruckVisitElement(eCreateTruckVisitResponse);
            Long tvGkey = Long.valueOf(eTruckVisit.getAttributeValue("tv-key"));
            assertNotNull("tv-key is missing", tvGkey);
            //Transaction with Position on Truck = PUI
            Long tranGkey2 = getTranGkey(submitTransaction(getMessageXml(testKey, "submit-transaction@pregate:PUI"), null));
            //Transaction with Position on Truck = TC
            Long tranGkey1 = getTranGkey(submitTransaction(getMessageXml(testKey, "submit-transaction@pregate:TC"), null));
            stageDoneOK(getMessageXml(testKey, "stage-done@pregate:PUI#TC"));

            //Checking positions on truck
            startHibernateWithUser(getUserContext());
            TruckTransaction tran1 = (TruckTransaction)_hibernateApi.load(TruckTransaction.class, tranGkey1);
            TruckTransaction tran2 = (TruckTransaction)_hibernateApi.load(TruckTransaction.class, tranGkey2);
            // After pregate, the TC transaction is at position 1 and the PUI transaction at
            // position 3.
            assertEquals("Truck LocPosition", Integer.valueOf(1), tran1.getTranCtrTruckPosition());
            assertEquals("Truck LocPosition", Integer.valueOf(3), tran2.getTranCtrTruckPosition());
            endHibernate();
            
            // create inspection with equip type and position on truck for the second container
            startHibernateWithUser(getUserContext());
            Integer posOnTruck = 1;
            
            // The inspection is recorded for the second container only, with type 2200 and truck
            // position 1. It must exist before the inspection-stage submits below.
            RoadInspection inspection = RoadInspection.findOrCreateRecentInspection(ctrIds[1], null, 0L);
            inspection.setFieldValue(RoadField.INSP_EQTYP_ID, "2200");
            inspection.setFieldValue(RoadField.INSP_POS_ON_TRUCK, posOnTruck);
            endHibernate();

            //Submitting transactions at inspection
            submitTransaction(getMessageXml(testKey, "submit-transaction@inspection:TC"), tranGkey1);
            submitTransaction(getMessageXml(testKey, "submit-transaction@inspection:PUI"), tranGkey2); 
            stageDoneOK(getMessageXml(testKey, "stage-done@inspection:PUI#TC"));


            startHibernateWithUser(getUserContext());

            TruckTransaction tran = (TruckTransaction)_hibernateApi.load(TruckTransaction.class, tranGkey1);
            // The TC transaction is expected to take the inspected type and position.
            assertEquals("Equipment Type changed", "2200", tran.getTranCtrTypeId());
            assertEquals("Truck LocPosition", posOnTruck, tran.getTranCtrTruckPosition());
            UnitEquipment ue = tran.getTranUnit().getUnitPrimaryUe();
            Equipment eq = ue.getUeEquipment();
            // The type correction must reach the unit's equipment itself, not only the transaction
            // field.
            assertEquals("Equipment Type from unit", eqType2200, eq.getEqEquipType());
            endHibernate();
        } finally {
            clearTransactionsAndUnits(testKey, ctrIds);
        }
    }

    public void testExchangeAreaValidationTasks() throws BizViolation {
        Long testKey = getTestKey(55);
        String testId = String.valueOf(testKey);
        String[] ctrIds = getCtrIds(testKey, 1);
        String eq2200 = "2200";

        clearTransactionsAndUnits(testKey, ctrIds);
        try {
            startHibernateWithUser(getUserContext());
            EquipType.findOrCreateEquipType("2200");
            endHibernate();
            startHibernateWithUser(getUserContext());
            Container ctr = findOrCreateTestContainer(ctrIds[0], "2200");
            UnitManager umgr = (UnitManager)Roastery.getBean("unitManager");
            UnitFacilityVisit ufv = umgr.createYardBornUnit(ContextHelper.getThreadFacility(), ctr, testId, "creating unit");
            Unit unit = ufv.getUfvUnit();
            unit.updateCategory(UnitCategoryEnum.IMPORT);
            unit.updateFreightKind(FreightKindEnum.FCL);
            endHibernate();
            Long tvGkey = createTruckVisit(testKey);
            Long tranGkey = getTranGkey(submitTransaction(getMessageXml(testKey, "submit-transaction@pregate"), null));
            stageDoneOK(getMessageXml(testKey, "stage-done@pregate"));
            submitTransaction(getMessageXml(testKey, "submit-transaction@inspection"), tranGkey);

            startHibernateWithUser(getUserContext());
            TruckTransaction tran = (TruckTransaction)Roastery.getHibernateApi().load(TruckTransaction.class, tranGkey);
            // After the inspection submit, the transaction carries the default exchange area
            // PARK2.
            assertEquals("Default Exchange Area", "PARK2", tran.getTranExchangeAreaId());
            endHibernate();
            //Check Transaction Exchange Area rejection if no EA is given
            startHibernateWithUser(getUserContext());
            TruckTransaction tran1 = (TruckTransaction)Roastery.getHibernateApi().load(TruckTransaction.class, tranGkey);
            // The exchange area is cleared by hand so the rejection task has no area to find.
            tran1.setTranExchangeAreaId(null);
            TruckVisitDetails tvdtls = (TruckVisitDetails)Roastery.getHibernateApi().load(TruckVisitDetails.class, tvGkey);
            // The task is run directly against the "inspection" stage holder, outside the web
            // service flow. Its message is read from the thread's message collector.
            TransactionAndVisitHolder tvTran = new TransactionAndVisitHolder(_gate, "inspection", tvdtls, tran1);
            new RejectNoExchangeArea().execute(tvTran);
            assertHasMessage(RoadBizUtil.getMessageCollector(), RoadPropertyKeys.GATE__NO_EXCHANGE_AREA, MessageLevel.SEVERE);
            endHibernate();
        } finally {
            clearTransactionsAndUnits(testKey, ctrIds);
        }
    }

    /**
     * Sends nine record-scan messages to one ScanSet. Each step checks that the values set by
     * earlier messages are kept while one more field gets filled in, ending with the chassis
     * profile id.
     */
    public void testChassisProfileRecordScan() throws BizViolation {
        final Long testKey = getTestKey(57);
        final String testId = String.valueOf(testKey);
        final String[] ctrIds = getCtrIds(testKey, 1);

        final String chassisProfileId = "2200";

        // Removes transactions, units and chassis profiles left by an earlier run, so the profile
        // lookup at the end can only match the profile created below.
        clearTransactionsAndUnits(testKey, ctrIds);
        startHibernateWithUser(getUserContext());
        clearChassisProfiles();
        endHibernate();

        try {
            startHibernateWithUser(getUserContext());
            // Define a new chassis profile.
            ChassisProfile.findOrCreate("40", 2, null, null, null, null);
            endHibernate();

            // RecordChassisProfileScan#1
            recordScan(getMessageXml(testKey, "record-scan-chpro#1"));

            startHibernateWithUser(getUserContext());

            // The ScanSet is keyed by the test key, so every recordScan call below must update
            // this same row.
            ScanSet scans = ScanSet.findById(testKey);
            assertNotNull("Missing scanSet " + testKey, scans);
            assertEquals("scanned length", 12.2, scans.getScanChassisLengthOverall());
            endHibernate();

            // RecordChassisProfileScan#2
            recordScan(getMessageXml(testKey, "record-scan-chpro#2"));

            startHibernateWithUser(getUserContext());
            // The entity was loaded in an earlier session. Without a refresh the assertions would
            // check the values loaded before the latest recordScan call.
            Roastery.getHibernateApi().refresh(scans);

            assertEquals("scanned length", 12.2, scans.getScanChassisLengthOverall());
            assertEquals("chassis count", Integer.valueOf(5), scans.getScanChassisCount());
            endHibernate();

            // RecordChassisProfileScan#3
            recordScan(getMessageXml(testKey, "record-scan-chpro#3"));

            startHibernateWithUser(getUserContext());
            Roastery.getHibernateApi().refresh(scans);

            assertEquals("scanned length", 12.2, scans.getScanChassisLengthOverall());
            assertEquals("chassis count", Integer.valueOf(5), scans.getScanChassisCount());
            // The total must equal the sum of the per-chassis TEU checked in later steps: 2 + 1 +
            // 2 + 3 + 2 = 10 over the 5 chassis counted.
            assertEquals("total TEU", Integer.valueOf(10), scans.getScanChassisTotalTeu());
            endHibernate();

            // RecordChassisProfileScan#4
            recordScan(getMessageXml(testKey, "record-scan-chpro#4"));

            startHibernateWithUser(getUserContext());
            Roastery.getHibernateApi().refresh(scans);

            assertEquals("scanned length", 12.2, scans.getScanChassisLengthOverall());
            assertEquals("chassis count", Integer.valueOf(5), scans.getScanChassisCount());
            assertEquals("total TEU", Integer.valueOf(10), scans.getScanChassisTotalTeu());
            assertEquals("chassis 1 TEU", Integer.valueOf(2), scans.getScanChassis1Teu());
            endHibernate();

            // RecordChassisProfileScan#5
            recordScan(getMessageXml(testKey, "record-scan-chpro#5"));

            startHibernateWithUser(getUserContext());
            Roastery.getHibernateApi().refresh(scans);

            assertEquals("scanned length", 12.2, scans.getScanChassisLengthOverall());
            assertEquals("chassis count", Integer.valueOf(5), scans.getScanChassisCount());
            assertEquals("total TEU", Integer.valueOf(10), scans.getScanChassisTotalTeu());
            assertEquals("chassis 1 TEU", Integer.valueOf(2), scans.getScanChassis1Teu());
            assertEquals("chassis 2 TEU", Integer.valueOf(1), scans.getScanChassis2Teu());
            endHibernate();

            // RecordChassisProfileScan#6
            recordScan(getMessageXml(testKey, "record-scan-chpro#6"));

            startHibernateWithUser(getUserContext());
            Roastery.getHibernateApi().refresh(scans);

            assertEquals("scanned length", 12.2, scans.getScanChassisLengthOverall());
            assertEquals("chassis count", Integer.valueOf(5), scans.getScanChassisCount());
            assertEquals("total TEU", Integer.valueOf(10), scans.getScanChassisTotalTeu());
            assertEquals("chassis 1 TEU", Integer.valueOf(2), scans.getScanChassis1Teu());
            assertEquals("chassis 2 TEU", Integer.valueOf(1), scans.getScanChassis2Teu());
            assertEquals("chassis 3 TEU", Integer.valueOf(2), scans.getScanChassis3Teu());
            endHibernate();

            // RecordChassisProfileScan#7
            recordScan(getMessageXml(testKey, "record-scan-chpro#7"));

            startHibernateWithUser(getUserContext());
            Roastery.getHibernateApi().refresh(scans);

            assertEquals("scanned length", 12.2, scans.getScanChassisLengthOverall());
            assertEquals("chassis count", Integer.valueOf(5), scans.getScanChassisCount());
            assertEquals("total TEU", Integer.valueOf(10), scans.getScanChassisTotalTeu());
            assertEquals("chassis 1 TEU", Integer.valueOf(2), scans.getScanChassis1Teu());
            assertEquals("chassis 2 TEU", Integer.valueOf(1), scans.getScanChassis2Teu());
            assertEquals("chassis 3 TEU", Integer.valueOf(2), scans.getScanChassis3Teu());
            assertEquals("chassis 4 TEU", Integer.valueOf(3), scans.getScanChassis4Teu());
            endHibernate();

            // RecordChassisProfileScan#8
            recordScan(getMessageXml(testKey, "record-scan-chpro#8"));

            startHibernateWithUser(getUserContext());
            Roastery.getHibernateApi().refresh(scans);

            assertEquals("scanned length", 12.2, scans.getScanChassisLengthOverall());
            assertEquals("chassis count", Integer.valueOf(5), scans.getScanChassisCount());
            assertEquals("total TEU", Integer.valueOf(10), scans.getScanChassisTotalTeu());
            assertEquals("chassis 1 TEU", Integer.valueOf(2), scans.getScanChassis1Teu());
            assertEquals("chassis 2 TEU", Integer.valueOf(1), scans.getScanChassis2Teu());
            assertEquals("chassis 3 TEU", Integer.valueOf(2), scans.getScanChassis3Teu());
            assertEquals("chassis 4 TEU", Integer.valueOf(3), scans.getScanChassis4Teu());
            // All five per-chassis values are now set, and they add up to the total TEU of 10
            // asserted above.
            assertEquals("chassis 5 TEU", Integer.valueOf(2), scans.getScanChassis5Teu());
            endHibernate();

            // RecordChassisProfileScan#9
            recordScan(getMessageXml(testKey, "record-scan-chpro#9"));

            startHibernateWithUser(getUserContext());
            Roastery.getHibernateApi().refresh(scans);

            assertEquals("scanned length", 12.2, scans.getScanChassisLengthOverall());
            assertEquals("chassis count", Integer.valueOf(5), scans.getScanChassisCount());
            assertEquals("total TEU", Integer.valueOf(10), scans.getScanChassisTotalTeu());
            assertEquals("chassis 1 TEU", Integer.valueOf(2), scans.getScanChassis1Teu());
            assertEquals("chassis 2 TEU", Integer.valueOf(1), scans.getScanChassis2Teu());
            assertEquals("chassis 3 TEU", Integer.valueOf(2), scans.getScanChassis3Teu());
            assertEquals("chassis 4 TEU", Integer.valueOf(3), scans.getScanChassis4Teu());
            assertEquals("chassis 5 TEU", Integer.valueOf(2), scans.getScanChassis5Teu());
            assertEquals("chassis profile id", "40", scans.getScanChassisProfileId());
            endHibernate();

        } finally {
            // Runs even when an assertion fails, so the chassis profile created above never leaks
            // into other tests.
            clearTransactionsAndUnits(testKey, ctrIds);
            startHibernateWithUser(getUserContext());
            clearChassisProfiles();
            endHibernate();
        }
    }

    /**
     * No chassis profile is created here, so creating the truck visit must be rejected with
     * GATE__CHASSIS_PROFILE_UNKNOWN.
     */
    public void testNonExistentChassisProfile() throws BizViolation {

        final Long testKey = getTestKey(58);
        final String testId = String.valueOf(testKey);

        startHibernateWithUser(getUserContext());
        clearExistingTruckVisit(testKey);
        endHibernate();

        // The first message for this key must be the create-truck-visit request. An empty list
        // makes get(0) throw.
        List<Element> msgs = getMessages(testId);

        // CreateTruckVisit
        String createTruckVisit = msgs.get(0).getText();

        invokeBasicWS(getUserContext(), _scopeIds, createTruckVisit, false, RoadPropertyKeys.GATE__CHASSIS_PROFILE_UNKNOWN);
    }

    /**
     * Queries visit details with each status filter while the visit is in progress, then complete,
     * then canceled. The expectations amount to this rule: a query succeeds only when its status
     * is at or after the visit's status in the order IN PROGRESS, COMPLETE, CANCELED. Otherwise it
     * fails with GATE__NO_ACTIVE_TRUCK_VISIT_FOR_KEY.
     */
    public void testRequestVisitDetails() throws BizViolation {
        final Long testKey = getTestKey(60);

        startHibernateWithUser(getUserContext());
        // Cancels visits left under this key, so the queries below find only the visit created in
        // this run.
        cancelTruckVisits(testKey);
        endHibernate();

        try {
            // Create Truck Visit
            Long tvGkey = createTruckVisit(testKey);

            // Status IN PROGRESS
            requestVisitDetails(getMessageXml(testKey, "request-visit-details:inprogress"), null, null);
            // Status COMPLETE
            requestVisitDetails(getMessageXml(testKey, "request-visit-details:complete"), null, null);
            // Status CANCELED
            requestVisitDetails(getMessageXml(testKey, "request-visit-details:canceled"), null, null);

            // Set truck visit status to COMPLETE

            startHibernateWithUser(getUserContext());

            // The status is set directly on the entity rather than through a gate message. It
            // takes effect when the session ends, before the next queries run.
            TruckVisitDetails tvdtls = TruckVisitDetails.findTruckVisitByGkey(tvGkey);
            tvdtls.setTvdtlsStatus(TruckVisitStatusEnum.COMPLETE);
            endHibernate();

            // Status IN PROGRESS with truck visit COMPLETE
            requestVisitDetails(getMessageXml(testKey, "request-visit-details:inprogress"), MessageLevel.SEVERE, new PropertyKey[] {RoadPropertyKeys.GATE__NO_ACTIVE_TRUCK_VISIT_FOR_KEY});

            // Status COMPLETE with truck visit COMPLETE
            requestVisitDetails(getMessageXml(testKey, "request-visit-details:complete"), null, null);

            // Status CANCELED with truck visit COMPLETE
            requestVisitDetails(getMessageXml(testKey, "request-visit-details:canceled"), null, null);

            startHibernateWithUser(getUserContext());

            TruckVisitDetails tvdtls_cancel = TruckVisitDetails.findTruckVisitByGkey(tvGkey);
            tvdtls_cancel.setTvdtlsStatus(TruckVisitStatusEnum.CANCEL);
            endHibernate();

            // Status IN PROGRESS with truck visit CANCEL
            requestVisitDetails(getMessageXml(testKey, "request-visit-details:inprogress"), MessageLevel.SEVERE, new PropertyKey[] {RoadPropertyKeys.GATE__NO_ACTIVE_TRUCK_VISIT_FOR_KEY});

            // Status COMPLETE with truck visit CANCEL
            requestVisitDetails(getMessageXml(testKey, "request-visit-details:complete"), MessageLevel.SEVERE, new PropertyKey[] {RoadPropertyKeys.GATE__NO_ACTIVE_TRUCK_VISIT_FOR_KEY});

            // Status CANCELED with truck visit CANCEL
            requestVisitDetails(getMessageXml(testKey, "request-visit-details:canceled"), null, null);

        } finally {
            startHibernateWithUser(getUserContext());
            cancelTruckVisits(testKey);
            endHibernate();
        }
    }

    /**
     * When the out lane has a loop detector, a truck rejected at confirmation stays in the lane with
     * {@link LaneTruckStatusEnum#CHECKS_FAILED}; without a loop detector the lane is cleared to
     * {@link LaneTruckStatusEnum#EMPTY}.
     */
    public void testTruckStaysInLaneWhileTroubleAndOnlyWhenLaneHasALoopDetector() throws BizViolation {
        final Long testKey = getTestKey(61);
        final String testId = String.valueOf(testKey);
        final String[] ctrIds = { getCtrId(testKey, 1) };

        startHibernateWithUser(getUserContext());
        clearExistingTruckVisit(testKey);
        clearExistingTransactions(testKey);
        clearActiveUnits(ctrIds);
        endHibernate();

        try {

            startHibernateWithUser(getUserContext());

            // Seeds an empty receive order with one 22P1 item and a recent inspection for the
            // single container. This happens before any gate message is sent, because the messages
            // below refer to that container.
            LineOperator msk = LineOperator.findOrCreateLineOperator("MSK");
            EquipmentReceiveOrder ero = EquipmentReceiveOrder.findOrCreateEquipmentReceiveOrder(
                    "AGW-" + testId, msk, FreightKindEnum.MTY);

            EquipType type22P1 = EquipType.findOrCreateEquipType("22P1");
            EquipmentOrderItem.findOrCreateOrderItem(ero, 1000L, type22P1);

            RoadInspection inspection1 = RoadInspection.findOrCreateRecentInspection(ctrIds[0], null, 0L);
            inspection1.setFieldValue(RoadField.INSP_EQTYP_ID, "22P1");
            inspection1.setFieldValue(RoadField.INSP_NOTES, "QAPOS#615.1;QAXAREA#L24;");
            inspection1.setFieldValue(RoadField.INSP_POS_ON_TRUCK, 2);

            endHibernate();

            List<Element> msgs = getMessages(testId);

            // CreateTruckVisit

            String createTruckVisit = msgs.get(0).getText();

            Element eResponse = invokeBasicWSOk(getUserContext(), _scopeIds, createTruckVisit);
            assertEquals("gate-response", eResponse.getName());
            Element eCreateTruckVisitResponse = eResponse.getChild("create-truck-visit-response");
            assertNotNull("<create-truck-visit-response>", eCreateTruckVisitResponse);
            Element eTruckVisit = getTruckVisitElement(eCreateTruckVisitResponse);
            Long tvGkey = Long.valueOf(eTruckVisit.getAttributeValue("tv-key"));
            assertNotNull("tv-key is missing", tvGkey);
            startHibernateWithUser(getUserContext());
            TruckVisitDetails tvdtls = (TruckVisitDetails) Roastery.getHibernateApi().get(TruckVisitDetails.class, tvGkey);
            assertNotNull("No truck visit found with key " + tvGkey, tvdtls);

            endHibernate();

            // Submit@Pregate

            // writes the transaction first then invoked later on...
            Long tranGkey = submitTransaction(getMessageXml(testKey, "submit-transaction@pregate"));

            // StageDone@Pregate

            String stageDone = getMessageXml(testKey, "stage-done@pregate");

            Element eResponse1 = invokeBasicWSOk(getUserContext(), _scopeIds, stageDone);
            assertEquals("gate-response", eResponse1.getName());
            Element eStageDoneResponse = eResponse1.getChild("stage-done-response");
            assertNotNull("<stage-done-response>", eStageDoneResponse);
            Element eTruckVisit1 = eStageDoneResponse.getChild("truck-visit");
            assertNotNull("<truck-visit>", eTruckVisit1);
            assertAttributeEquals(eTruckVisit1, "status", "OK");

            // Submit@Inspection

            String submitTransactionAtInspection = getMessageXml(testKey, "submit-transaction@inspection");

            // Passing the gkey from pregate makes the inspection stage update the same transaction
            // instead of adding another one.
            submitTransaction(submitTransactionAtInspection, tranGkey);

            // StageDone@Inspection

            String stageDone1 = getMessageXml(testKey, "stage-done@inspection");

            Element eResponse2 = invokeBasicWSOk(getUserContext(), _scopeIds, stageDone1);
            assertEquals("gate-response", eResponse2.getName());
            Element eStageDoneResponse1 = eResponse2.getChild("stage-done-response");
            assertNotNull("<stage-done-response>", eStageDoneResponse1);
            Element eTruckVisit2 = eStageDoneResponse1.getChild("truck-visit");
            assertNotNull("<truck-visit>", eTruckVisit2);
            assertAttributeEquals(eTruckVisit2, "status", "OK");

            // Verify, after the Stage Done that the transaction has yard.
            startHibernateWithUser(getUserContext());
            // These checks fix the stage order pregate, inspection, yard, outgate. The
            // confirmation message below is rejected because the transaction is expected at
            // outgate.
            TruckTransaction tran = TruckTransaction.loadByGkey(tranGkey);
            assertEquals("transaction next stage", "yard", tran.getTranNextStageId());
            endHibernate();

            // Submit@Yard
            submitYardStage(tranGkey, "1");

            // Verify, after the yard stage that the transaction has outgate.
            startHibernateWithUser(getUserContext());
            TruckTransaction tran1 = TruckTransaction.loadByGkey(tranGkey);
            assertEquals("transaction next stage", "outgate", tran1.getTranNextStageId());
            endHibernate();

            // Force the outlane to have a loop detector
            startHibernateWithUser(getUserContext());
            // _outLane1 is held across sessions, so it is refreshed first. Otherwise the flag
            // would be set on stale state.
            HibernateApi.getInstance().refresh(_outLane1);
            _outLane1.setLaneHasLoopDetector(true);
            endHibernate();

            // Process the truck at confirmation, where it is not expected.
            String processTruck = getMessageXml(testKey, "process-truck@confirmation");
            // The rejection itself is expected. The test is about what happens to the lane
            // afterwards.
            Element eResponse3 = invokeBasicWS(getUserContext(), _scopeIds, processTruck, MessageLevel.SEVERE, new PropertyKey[]{RoadPropertyKeys.GATE__TRUCK_NOT_EXPECTED_AT_STAGE});
            assertEquals("gate-response", eResponse3.getName());
            Element eProcessTruckResponse = eResponse3.getChild("process-truck-response");
            assertNotNull("<process-truck-response>", eProcessTruckResponse);

            // The loop detector is on, so the lane does not get cleared.
            startHibernateWithUser(getUserContext());
            HibernateApi.getInstance().refresh(_outLane1);
            assertNotNull("Truck visit should be in the lane", _outLane1.getLaneCarrierVisit());
            // Maps the lane's carrier visit back to a truck visit to confirm it is the visit
            // created in this test, not some other truck.
            assertEquals("Truck visit should be in the lane", tvGkey, TruckVisitDetails.resolveFromCv(_outLane1.getLaneCarrierVisit()).getCvdGkey());
            assertEquals("Lane status should be ", LaneTruckStatusEnum.CHECKS_FAILED, _outLane1.getLaneTruckStatus());
            endHibernate();

            startHibernateWithUser(getUserContext());
            HibernateApi.getInstance().refresh(_outLane1);
            _outLane1.setLaneHasLoopDetector(false);
            endHibernate();

            // Sends the same confirmation message again with the detector off. The same rejection
            // is expected, but now the lane must be cleared. This step relies on the truck still
            // being in the lane from the step before.
            eResponse3 = invokeBasicWS(getUserContext(), _scopeIds, processTruck, MessageLevel.SEVERE, new PropertyKey[]{RoadPropertyKeys.GATE__TRUCK_NOT_EXPECTED_AT_STAGE});
            assertEquals("gate-response", eResponse3.getName());
            eProcessTruckResponse = eResponse3.getChild("process-truck-response");
            assertNotNull("<process-truck-response>", eProcessTruckResponse);

            // The loop detector is off, so the lane get cleared.
            startHibernateWithUser(getUserContext());
            HibernateApi.getInstance().refresh(_outLane1);
            assertNull("Truck visit should not be in the lane", _outLane1.getLaneCarrierVisit());

            assertEquals("Lane status should be ", LaneTruckStatusEnum.EMPTY, _outLane1.getLaneTruckStatus());
            endHibernate();


        } finally {
            startHibernateWithUser(getUserContext());
            clearExistingTruckVisit(testKey);
            clearExistingTransactions(testKey);
            clearActiveUnits(ctrIds);
            // Runs even if an assertion failed, so the lane is always left with a loop detector.
            HibernateApi.getInstance().refresh(_outLane1);
            _outLane1.setLaneHasLoopDetector(true);
            endHibernate();
        }
    }


    /**
     * Once the truck visit is closed, both submitting a transaction and submitting a stage done
     * are rejected with {@link RoadPropertyKeys#GATE__TV_STATUS_ALREADY}.
     */
    public void testContinueWithInactiveTruckVisit() throws BizViolation {
        final Long testKey = getTestKey(63);
        final String testId = String.valueOf(testKey);
        final String[] ctrIds = {getCtrId(testKey, 1)};

        startHibernateWithUser(getUserContext());
        clearExistingTruckVisit(testKey);
        clearExistingTransactions(testKey);
        clearActiveUnits(ctrIds);
        endHibernate();

        try {

            startHibernateWithUser(getUserContext());

            LineOperator msk = LineOperator.findOrCreateLineOperator("MSK");
            EquipmentReceiveOrder ero = EquipmentReceiveOrder.findOrCreateEquipmentReceiveOrder(
                    "AGW-" + testId, msk, FreightKindEnum.MTY);

            EquipType type22P1 = EquipType.findOrCreateEquipType("22P1");
            EquipmentOrderItem.findOrCreateOrderItem(ero, 1000L, type22P1);

            RoadInspection inspection1 = RoadInspection.findOrCreateRecentInspection(ctrIds[0], null, 0L);
            inspection1.setFieldValue(RoadField.INSP_EQTYP_ID, "22P1");
            inspection1.setFieldValue(RoadField.INSP_NOTES, "QAPOS#615.1;QAXAREA#L24;");
            inspection1.setFieldValue(RoadField.INSP_POS_ON_TRUCK, 2);

            endHibernate();

            List<Element> msgs = getMessages(testId);

            // CreateTruckVisit

            String createTruckVisit = msgs.get(0).getText();

            Element eResponse = invokeBasicWSOk(getUserContext(), _scopeIds, createTruckVisit);
            assertEquals("gate-response", eResponse.getName());
            Element eCreateTruckVisitResponse = eResponse.getChild("create-truck-visit-response");
            assertNotNull("<create-truck-visit-response>", eCreateTruckVisitResponse);
            Element eTruckVisit = getTruckVisitElement(eCreateTruckVisitResponse);
            Long tvGkey = Long.valueOf(eTruckVisit.getAttributeValue("tv-key"));
            assertNotNull("tv-key is missing", tvGkey);
            startHibernateWithUser(getUserContext());
            // Closing the visit here is what makes both submissions below fail with
            // GATE__TV_STATUS_ALREADY.
            TruckVisitDetails tvdtls = (TruckVisitDetails) Roastery.getHibernateApi().get(TruckVisitDetails.class, tvGkey);
            assertNotNull("No truck visit found with key " + tvGkey, tvdtls);
            // Forces the tv to be inactive;
            tvdtls.close();

            endHibernate();

            // Submitting a transaction to the closed truck visit must fail.
            PropertyKey msgKey = null;
            // The assertion sits in finally so it runs even when no violation is thrown. A null
            // key there means the submission was accepted.
            try {
                startHibernateWithUser(getUserContext());

                CachedGateConfiguration config = GateConfigFactory.getGateConfiguration(_gate, false, true);
                CachedGateStage stage = config.getStage("pregate", true);

                RoadManager roadMgr = (RoadManager) Roastery.getBean("roadManager");

                FieldChanges tranChanges = new FieldChanges();
                FieldChanges nonTranChanges = new FieldChanges();

                tranChanges.setFieldChange(RoadField.TRAN_CTR_NBR, "AGWU663.1");

                // Uses the visit loaded in the earlier session, which was closed before that
                // session ended.
                roadMgr.submitTransaction(_gate, stage, tvdtls, Boolean.FALSE, tranChanges, nonTranChanges, new PrintRequestList(), (TruckActionsHolder) null, GateClientTypeEnum.CLERK, null);
            } catch (BizViolation bve) {
                msgKey = bve.getMessageKey();
            } finally {
                assertEquals("Expected Message", RoadPropertyKeys.GATE__TV_STATUS_ALREADY, msgKey);
                endHibernate();
            }

            PropertyKey msgKey1 = null;
            try {
                startHibernateWithUser(getUserContext());

                // Reloads the visit in this session, so the stage-done call sees the closed status
                // already written.
                TruckVisitDetails tvdtls1 = (TruckVisitDetails) Roastery.getHibernateApi().get(TruckVisitDetails.class, tvGkey);

                CachedGateConfiguration config = GateConfigFactory.getGateConfiguration(_gate, false, true);
                RoadManager roadMgr = (RoadManager) Roastery.getBean("roadManager");

                // Same rule as the submission above, applied to stage done at pregate for the
                // closed visit.
                roadMgr.submitStageDone(tvdtls1, _gate, "pregate", null, false, GateClientTypeEnum.CLERK, new PrintRequestList(), null);

            } catch (BizViolation bve) {
                msgKey1 = bve.getMessageKey();
            } finally {
                assertEquals("Expected Message", RoadPropertyKeys.GATE__TV_STATUS_ALREADY, msgKey1);
                endHibernate();
            }

        } finally {
            // Removes the closed visit, its transactions and units whatever the outcome, so the
            // same test key can be reused.
            startHibernateWithUser(getUserContext());
            clearExistingTruckVisit(testKey);
            clearExistingTransactions(testKey);
            clearActiveUnits(ctrIds);
            endHibernate();

        }

    }


	/**
	 * This test case tests whether the second gross weight that is to be set if the OOG information is
	 * specified under the container element
	 *
	 * @throws Exception
	 */
	public void testProcessTruckWithOOGInformationInContainerElementForRETran() throws Exception {
		// The test key sets the container id, the booking and the request read by getMessageXml.
		// Every expected value below depends on that message's content.
		Long tgkey = getTestKey(64);
		String testId = String.valueOf(tgkey);
		String testCtrId = getCtrId(tgkey, 1);
		startHibernateWithUser(getUserContext());
		// Removes gate data left for this key and container by an earlier run, so the unit and
		// transaction created below are the only ones found.
		clearExistingGateTranDetails(tgkey, testCtrId);
		Booking bkg = null;
		LineOperator mol = null;
		Container ctr = null;
		mol = LineOperator.findOrCreateLineOperator("MOL");
		ctr = findOrCreateTestContainer(testCtrId, "2200");
		UnitFinder uf = (UnitFinder) Roastery.getBean("unitFinder");
		EquipType.findOrCreateEquipType("2200");
		bkg = createBooking(tgkey, LineOperator.findOrCreateLineOperator("MOL"));
		// Commits the operator, container and booking before the unit is built in a fresh session.
		endHibernate();
		startHibernateWithUser(getUserContext());
		try {
			// Entities loaded in the previous session are refreshed here, because that session has
			// ended.
			Roastery.getHibernateApi().refresh(mol);
			Roastery.getHibernateApi().refresh(bkg);
			// Create the equipment order item
			EquipType type22001 = EquipType.findOrCreateEquipType("2200");
			EquipmentOrderItem eqoi = EquipmentOrderItem.findOrCreateOrderItem(bkg, 1000L, type22001);
			// Looked up again so the container instance belongs to the current session rather than
			// the ended one.
			ctr = findOrCreateTestContainer(testCtrId, "2200");
			UnitManager umgr = (UnitManager) Roastery.getBean("unitManager");
			UnitFacilityVisit ufv = umgr.createContainerizedUnit("AGWGateSaTestSuite.testProcessTruckWithOOGInformationInContainerElementForRETran",
					                                                    ContextHelper.getThreadFacility(), CarrierVisit.getGenericTruckVisit(ContextHelper.getThreadComplex()),
					                                                    CarrierVisit.getGenericVesselVisit(ContextHelper.getThreadComplex()),
					                                                    ctr,
					                                                    "", "", mol);
			Unit unit = ufv.getUfvUnit();
			// Export, full and assigned to the booking's order item, with the booking's vessel
			// visit as outbound carrier. These are the settings the gate message is processed
			// against.
			unit.updateCategory(UnitCategoryEnum.EXPORT);
			unit.updateFreightKind(FreightKindEnum.FCL);
			unit.assignToOrder(eqoi, ctr);
			CarrierVisit genTv = CarrierVisit.getGenericTruckVisit(ContextHelper.getThreadComplex());
			// Advising to a truck position on the generic truck visit puts the unit where an
			// arriving truck can deliver it.
			unit.adviseToFacility(ContextHelper.getThreadFacility(),
					                     LocPosition.createTruckPosition(genTv, null, null), bkg.getEqoVesselVisit());
		} catch (BizViolation bve) {
			throw BizFailure.wrap(bve);
		}
		// The unit must be committed before processTruck, which reads it outside this session.
		endHibernate();
		String inputXml = getMessageXml(tgkey, "process-truck");
		// processTruck is given OK as the truck visit status it should end with.
		Element eProcessTruckIngate = processTruck(inputXml, TruckVisitStatusEnum.OK);
		// Expecting a transaction and no error.
		Element eTransaction = eProcessTruckIngate.getChild("truck-transactions").getChild("truck-transaction");
		Long tranGkey = getTranGkey(eTransaction);
		// A new session reads the transaction as stored by the gate processing.
		startHibernateWithUser(getUserContext());
		TruckTransaction tran = (TruckTransaction) Roastery.getHibernateApi().get(TruckTransaction.class, tranGkey);
		assertNotNull(tran);
		// The unit here has no OOG values of its own, so 1, 3, 5, 7 and 9 can only come from the
		// container element of the message.
		assertEquals("OOG Front should be ", new Long(1l), tran.getTranOogFront());
		assertEquals("OOG Back should be ", new Long(3l), tran.getTranOogBack());
		assertEquals("OOG Left should be ", new Long(5l), tran.getTranOogLeft());
		assertEquals("OOG Right should be ", new Long(7l), tran.getTranOogRight());
		assertEquals("OOG Top should be ", new Long(9l), tran.getTranOogTop());
		assertNotNull("Gross Weight is null", tran.getTranCtrGrossWeight());
		// 12000 is the gross weight the transaction must carry when the OOG data sits under the
		// container element.
		assertEquals("Gross Weight", 12000, tran.getTranCtrGrossWeight().intValue());
		endHibernate();
	}

	/**
	 * This test case tests whether the oog information under the request element takes the precedence
	 *
	 * @throws Exception
	 */

	public void testOOGInformationFromRequestShouldTakePrecedence() throws Exception {
		Long tgkey = getTestKey(65);
		String testId = String.valueOf(tgkey);
		String testCtrId = getCtrId(tgkey, 1);
		startHibernateWithUser(getUserContext());
		clearExistingGateTranDetails(tgkey, testCtrId);
		Booking bkg = null;
		LineOperator mol = null;
		Container ctr = null;
		mol = LineOperator.findOrCreateLineOperator("MOL");
		ctr = findOrCreateTestContainer(testCtrId, "2200");
		UnitFinder uf = (UnitFinder) Roastery.getBean("unitFinder");
		EquipType.findOrCreateEquipType("2200");
		bkg = createBooking(tgkey, LineOperator.findOrCreateLineOperator("MOL"));
		endHibernate();
		startHibernateWithUser(getUserContext());
		try {
			Roastery.getHibernateApi().refresh(mol);
			Roastery.getHibernateApi().refresh(bkg);
			// Create the equipment order item
			EquipType type22001 = EquipType.findOrCreateEquipType("2200");
			EquipmentOrderItem eqoi = EquipmentOrderItem.findOrCreateOrderItem(bkg, 1000L, type22001);
			ctr = findOrCreateTestContainer(testCtrId, "2200");
			UnitManager umgr = (UnitManager) Roastery.getBean("unitManager");
			UnitFacilityVisit ufv = umgr.createContainerizedUnit("AGWGateSaTestSuite.testOOGInformationFromRequestShouldTakePrecedence",
					                                                    ContextHelper.getThreadFacility(), CarrierVisit.getGenericTruckVisit(ContextHelper.getThreadComplex()),
					                                                    CarrierVisit.getGenericVesselVisit(ContextHelper.getThreadComplex()),
					                                                    ctr,
					                                                    "", "", mol);
			Unit unit = ufv.getUfvUnit();
			unit.updateCategory(UnitCategoryEnum.EXPORT);
			unit.updateFreightKind(FreightKindEnum.FCL);
			unit.assignToOrder(eqoi, ctr);
			CarrierVisit genTv = CarrierVisit.getGenericTruckVisit(ContextHelper.getThreadComplex());
			unit.adviseToFacility(ContextHelper.getThreadFacility(),
					                     LocPosition.createTruckPosition(genTv, null, null), bkg.getEqoVesselVisit());
			// Gives the unit its own OOG values before the message is processed, so the test can
			// tell which source the transaction takes.
			unit.updateOog(new Long(2l), new Long(4l), new Long(6l), new Long(8l), new Long(10l));
		} catch (BizViolation bve) {
			throw BizFailure.wrap(bve);
		}
		endHibernate();
		String inputXml = getMessageXml(tgkey, "process-truck");
		Element eProcessTruckIngate = processTruck(inputXml, TruckVisitStatusEnum.OK);
		// Expecting a transaction and no error.
		Element eTransaction = eProcessTruckIngate.getChild("truck-transactions").getChild("truck-transaction");
		Long tranGkey = getTranGkey(eTransaction);
		startHibernateWithUser(getUserContext());
		TruckTransaction tran = (TruckTransaction) Roastery.getHibernateApi().get(TruckTransaction.class, tranGkey);
		assertNotNull(tran);
		// Back is expected to equal 2, the first value passed to updateOog. Front, left, right and
		// top are expected to be 3, 5, 7 and 9, none of which is among the values stored on the
		// unit, so those come from the message.
		assertEquals("OOG Back should be ", new Long(2l), tran.getTranOogBack());
		assertEquals("OOG Front should be ", new Long(3l), tran.getTranOogFront());
		assertEquals("OOG Left should be ", new Long(5l), tran.getTranOogLeft());
		assertEquals("OOG Right should be ", new Long(7l), tran.getTranOogRight());
		assertEquals("OOG Top should be ", new Long(9l), tran.getTranOogTop());
		endHibernate();
	}

	/**
	 * This test case tests if the container damages are stored at the transaction after the create truck visit
	 * webservice message gets processed.
	 *
	 * @throws Exception
	 */
	public void testProcessTruckWithContainerDamages() throws Exception {
		Long tgkey = getTestKey(66);
		String testId = String.valueOf(tgkey);
		String testCtrId = getCtrId(tgkey, 1);
		startHibernateWithUser(getUserContext());
		clearExistingGateTranDetails(tgkey, testCtrId);
		Booking bkg = null;
		LineOperator mol = null;
		Container ctr = null;
		mol = LineOperator.findOrCreateLineOperator("MOL");
		ctr = findOrCreateTestContainer(testCtrId, "2200");
		UnitFinder uf = (UnitFinder) Roastery.getBean("unitFinder");
		EquipType.findOrCreateEquipType("2200");
		bkg = createBooking(tgkey, LineOperator.findOrCreateLineOperator("MOL"));
		// The damage type and component are created with the test id as their id, so damage
		// entries in the message carrying that id resolve to them. The assertions below check for
		// the same id.
		EquipDamageType.findOrCreateEquipDamageType(testId, testId, EquipClassEnum.CONTAINER);
		EqComponent.findOrCreateEqComponent(testId, testId, EquipClassEnum.CONTAINER);
		endHibernate();
		startHibernateWithUser(getUserContext());
		try {
			Roastery.getHibernateApi().refresh(mol);
			Roastery.getHibernateApi().refresh(bkg);
			// Create the equipment order item
			EquipType type22001 = EquipType.findOrCreateEquipType("2200");
			EquipmentOrderItem eqoi = EquipmentOrderItem.findOrCreateOrderItem(bkg, 1000L, type22001);
			ctr = findOrCreateTestContainer(testCtrId, "2200");
			UnitManager umgr = (UnitManager) Roastery.getBean("unitManager");
			UnitFacilityVisit ufv = umgr.createContainerizedUnit("AGWGateSaTestSuite.testProcessTruckWithContainerDamages",
					                                                    ContextHelper.getThreadFacility(), CarrierVisit.getGenericTruckVisit(ContextHelper.getThreadComplex()),
					                                                    CarrierVisit.getGenericVesselVisit(ContextHelper.getThreadComplex()),
					                                                    ctr,
					                                                    "", "", mol);
			Unit unit = ufv.getUfvUnit();
			unit.updateCategory(UnitCategoryEnum.EXPORT);
			unit.updateFreightKind(FreightKindEnum.FCL);
			unit.assignToOrder(eqoi, ctr);
			CarrierVisit genTv = CarrierVisit.getGenericTruckVisit(ContextHelper.getThreadComplex());
			unit.adviseToFacility(ContextHelper.getThreadFacility(),
					                     LocPosition.createTruckPosition(genTv, null, null), bkg.getEqoVesselVisit());
		} catch (BizViolation bve) {
			throw BizFailure.wrap(bve);
		}
		endHibernate();
		String inputXml = getMessageXml(tgkey, "process-truck");
		Element eProcessTruckIngate = processTruck(inputXml, TruckVisitStatusEnum.OK);
		// Expecting a transaction and no error.
		Element eTransaction = eProcessTruckIngate.getChild("truck-transactions").getChild("truck-transaction");
		Long tranGkey = getTranGkey(eTransaction);
		startHibernateWithUser(getUserContext());
		TruckTransaction tran = (TruckTransaction) Roastery.getHibernateApi().get(TruckTransaction.class, tranGkey);
		assertNotNull(tran);
		UnitEquipDamages tranCtrDmg = tran.getTranCtrDmg();
		assertNotNull("TruckTransaction Should contain the container damages ", tranCtrDmg);
		// The damages recorded at the gate are owned by the transaction itself, identified by its
		// gkey and the entity name "TruckTransaction", not by the unit.
		assertEquals("Damage should point to this truck transaction entity ", tranGkey, tranCtrDmg.getDmgsOwnerEntityGkey());
		assertEquals("Damage should point to this truck transaction ", "TruckTransaction", tranCtrDmg.getDmgsOwnerEntityName());
		// Check for the damage inserted.
		assertEquals("Damage should contain one damage item ", 1, tranCtrDmg.getDmgsItems().size());
		// get(0) is only reached after the size check above has confirmed exactly one item.
		UnitEquipDamageItem item = (UnitEquipDamageItem) tranCtrDmg.getDmgsItems().get(0);
		assertEquals("Damage Component should be ", testId, item.getDmgitemComponent().getEqcmpId());
		assertEquals("Damage Type should be ", testId, item.getDmgitemType().getEqdmgtypId());
		assertEquals("Damage Quantity should be set ", new Long(1), item.getDmgitemQuantity());
		assertEquals("Damage Severity should be ", EqDamageSeverityEnum.MAJOR, item.getDmgitemSeverity());
		endHibernate();
	}

	/**
	 * Test case to check if the chassis damages are correctly
	 * stored at the transaction.
	 *
	 * @throws Exception
	 */
	public void testProcessTruckCtrChsDamages() throws Exception {
		Long tgkey = getTestKey(67);
		String testId = String.valueOf(tgkey);
		String testCtrId = getCtrId(tgkey, 1);
		// The chassis gets its own id from the same test key. Any active unit for it is cleared so
		// attaching it below cannot clash with a leftover.
		String testChsId = getChsId(tgkey, 1);
		startHibernateWithUser(getUserContext());
		clearExistingGateTranDetails(tgkey, testCtrId);
		clearActiveUnit(testChsId);
		Booking bkg = null;
		LineOperator mol = null;
		Container ctr = null;
		Chassis chs = null;
		mol = LineOperator.findOrCreateLineOperator("MOL");
		ctr = findOrCreateTestContainer(testCtrId, "2200");
		chs = findOrCreateTestChs(testChsId);
		UnitFinder uf = (UnitFinder) Roastery.getBean("unitFinder");
		EquipType.findOrCreateEquipType("2200");
		bkg = createBooking(tgkey, LineOperator.findOrCreateLineOperator("MOL"));
		EquipDamageType.findOrCreateEquipDamageType(testId, testId, EquipClassEnum.CONTAINER);
		EqComponent.findOrCreateEqComponent(testId, testId, EquipClassEnum.CONTAINER);
		// The "CHS" prefix keeps the chassis damage type and component ids apart from the
		// container ones. That lets the assertions tell which damages went to which record.
		EquipDamageType.findOrCreateEquipDamageType("CHS" + testId, "CHS" + testId, EquipClassEnum.CHASSIS);
		EqComponent.findOrCreateEqComponent("CHS" + testId, "CHS" + testId, EquipClassEnum.CHASSIS);
		endHibernate();
		startHibernateWithUser(getUserContext());
		try {
			Roastery.getHibernateApi().refresh(mol);
			Roastery.getHibernateApi().refresh(bkg);
			// Create the equipment order item
			EquipType type22001 = EquipType.findOrCreateEquipType("2200");
			EquipmentOrderItem eqoi = EquipmentOrderItem.findOrCreateOrderItem(bkg, 1000L, type22001);
			ctr = findOrCreateTestContainer(testCtrId, "2200");
			// Fetched again so the chassis belongs to this session, as with the container.
			chs = findOrCreateTestChs(testChsId);
			UnitManager umgr = (UnitManager) Roastery.getBean("unitManager");
			UnitFacilityVisit ufv = umgr.createContainerizedUnit("AGWGateSaTestSuite.testProcessTruckCtrChsDamages",
					                                                    ContextHelper.getThreadFacility(), CarrierVisit.getGenericTruckVisit(ContextHelper.getThreadComplex()),
					                                                    CarrierVisit.getGenericVesselVisit(ContextHelper.getThreadComplex()),
					                                                    ctr,
					                                                    "", "", mol);
			Unit unit = ufv.getUfvUnit();
			unit.updateCategory(UnitCategoryEnum.EXPORT);
			unit.updateFreightKind(FreightKindEnum.FCL);
			unit.assignToOrder(eqoi, ctr);
			// Mounts the container on the chassis so the transaction carries both pieces of
			// equipment and both damage sets.
			unit.attachCarriage(chs);
			CarrierVisit genTv = CarrierVisit.getGenericTruckVisit(ContextHelper.getThreadComplex());
			unit.adviseToFacility(ContextHelper.getThreadFacility(),
					                     LocPosition.createTruckPosition(genTv, null, null), bkg.getEqoVesselVisit());
		} catch (BizViolation bve) {
			throw BizFailure.wrap(bve);
		}
		endHibernate();
		String inputXml = getMessageXml(tgkey, "process-truck");
		Element eProcessTruckIngate = processTruck(inputXml, TruckVisitStatusEnum.OK);
		// Expecting a transaction and no error.
		Element eTransaction = eProcessTruckIngate.getChild("truck-transactions").getChild("truck-transaction");
		Long tranGkey = getTranGkey(eTransaction);
		startHibernateWithUser(getUserContext());
		TruckTransaction tran = (TruckTransaction) Roastery.getHibernateApi().get(TruckTransaction.class, tranGkey);
		assertNotNull(tran);
		UnitEquipDamages tranCtrDmg = tran.getTranCtrDmg();
		assertNotNull("TruckTransaction Should contain the container damages ", tranCtrDmg);
		assertEquals("Damage should point to this truck transaction entity ", tranGkey, tranCtrDmg.getDmgsOwnerEntityGkey());
		assertEquals("Damage should point to this truck transaction ", "TruckTransaction", tranCtrDmg.getDmgsOwnerEntityName());
		// Check for the damage inserted.
		assertEquals("Damage should contain one damage item ", 1, tranCtrDmg.getDmgsItems().size());
		UnitEquipDamageItem item = (UnitEquipDamageItem) tranCtrDmg.getDmgsItems().get(0);
		assertEquals("Damage Component should be ", testId, item.getDmgitemComponent().getEqcmpId());
		assertEquals("Damage Type should be ", testId, item.getDmgitemType().getEqdmgtypId());
		assertEquals("Damage Quantity should be set ", new Long(1), item.getDmgitemQuantity());
		assertEquals("Damage Severity should be ", EqDamageSeverityEnum.MAJOR, item.getDmgitemSeverity());
		// Check the damages for the chassis at the transaction
		UnitEquipDamages tranChsDmg = tran.getTranChsDmg();
		assertNotNull("TruckTransaction Should contain the chassis damages ", tranChsDmg);
		assertEquals("Damage should point to this truck transaction entity ", tranGkey, tranChsDmg.getDmgsOwnerEntityGkey());
		assertEquals("Damage should point to this truck transaction ", "TruckTransaction", tranChsDmg.getDmgsOwnerEntityName());
		// Check for the damage inserted.
		assertEquals("Damage should contain one damage item ", 1, tranChsDmg.getDmgsItems().size());
		item = (UnitEquipDamageItem) tranChsDmg.getDmgsItems().get(0);
		assertEquals("Damage Component should be ", "CHS" + testId, item.getDmgitemComponent().getEqcmpId());
		assertEquals("Damage Type should be ", "CHS" + testId, item.getDmgitemType().getEqdmgtypId());
		assertEquals("Damage Quantity should be set ", new Long(1), item.getDmgitemQuantity());
		assertEquals("Damage Severity should be ", EqDamageSeverityEnum.MAJOR, item.getDmgitemSeverity());
		endHibernate();
	}

	/**
	 * Test case to test for the placards set to the unit at the time of the transaction creation
	 *
	 * @throws Exception
	 */
	public void testProcessTruckCtrPlacards() throws Exception {
		Long tgkey = getTestKey(68);
		String testId = String.valueOf(tgkey);
		String testCtrId = getCtrId(tgkey, 1);
		startHibernateWithUser(getUserContext());
		// This test clears the truck visit, the transactions and the active unit one by one,
		// rather than calling clearExistingGateTranDetails.
		clearExistingTruckVisit(tgkey);
		clearExistingTransactions(tgkey);
		clearActiveUnit(testCtrId);
		Booking bkg = null;
		LineOperator mol = null;
		Container ctr = null;
		mol = LineOperator.findOrCreateLineOperator("MOL");
		ctr = findOrCreateTestContainer(testCtrId, "2200");
		UnitFinder uf = (UnitFinder) Roastery.getBean("unitFinder");
		EquipType.findOrCreateEquipType("2200");
		bkg = createBooking(tgkey, LineOperator.findOrCreateLineOperator("MOL"));
		// The placard is created only when none exists for this key, so repeated runs reuse the
		// same row.
		Placard placard = Placard.findPlacard(ImdgClass.IMDG_41.getKey());
		if (placard == null) {
			placard = Placard.createPlacard(ImdgClass.IMDG_41.getKey(), ImdgClass.IMDG_41.getKey(), 0.0);
		}
		endHibernate();
		startHibernateWithUser(getUserContext());
		try {
			Roastery.getHibernateApi().refresh(mol);
			Roastery.getHibernateApi().refresh(bkg);
			// Create the equipment order item
			EquipType type22001 = EquipType.findOrCreateEquipType("2200");
			EquipmentOrderItem eqoi = EquipmentOrderItem.findOrCreateOrderItem(bkg, 1000L, type22001);
			ctr = findOrCreateTestContainer(testCtrId, "2200");
			UnitManager umgr = (UnitManager) Roastery.getBean("unitManager");
			UnitFacilityVisit ufv = umgr.createContainerizedUnit("AGWGateSaTestSuite.testProcessTruckCtrPlacards",
					                                                    ContextHelper.getThreadFacility(), CarrierVisit.getGenericTruckVisit(ContextHelper.getThreadComplex()),
					                                                    CarrierVisit.getGenericVesselVisit(ContextHelper.getThreadComplex()),
					                                                    ctr,
					                                                    "", "", mol);
			Unit unit = ufv.getUfvUnit();
			unit.updateCategory(UnitCategoryEnum.EXPORT);
			unit.updateFreightKind(FreightKindEnum.FCL);
			unit.assignToOrder(eqoi, ctr);
			CarrierVisit genTv = CarrierVisit.getGenericTruckVisit(ContextHelper.getThreadComplex());
			unit.adviseToFacility(ContextHelper.getThreadFacility(),
					                     LocPosition.createTruckPosition(genTv, null, null), bkg.getEqoVesselVisit());
		} catch (BizViolation bve) {
			throw BizFailure.wrap(bve);
		}
		endHibernate();
		String inputXml = getMessageXml(tgkey, "process-truck");
		Element eProcessTruckIngate = processTruck(inputXml, TruckVisitStatusEnum.OK);
		// Expecting a transaction and no error.
		Element eTransaction = eProcessTruckIngate.getChild("truck-transactions").getChild("truck-transaction");
		Long tranGkey = getTranGkey(eTransaction);
		startHibernateWithUser(getUserContext());
		TruckTransaction tran = (TruckTransaction) Roastery.getHibernateApi().get(TruckTransaction.class, tranGkey);
		// Expects exactly one placard, linked to this transaction and to the stored placard.
		Set<TransactionPlacard> tranPlacards = tran.getTranPlacards();
		assertEquals("One placard should be set to the transaction ", 1, tranPlacards.size());
		// Looked up in this session so the comparison is against an instance from the same session
		// as the transaction, not the one loaded before the earlier session ended.
		Placard placard1 = Placard.findPlacard(ImdgClass.IMDG_41.getKey());
		TransactionPlacard tranPlacard = tranPlacards.iterator().next();
		assertEquals("TransactionPlacard should refer to this transaction", tran, tranPlacard.getTranplacardTran());
		assertEquals("TransactionPlacard should refer to the placard", placard1, tranPlacard.getTranplacardPlacard());
		endHibernate();
	}

    /**
     * Runs a pregate transaction and then process-truck at the ingate, and checks that placard,
     * container damage and OOG values from the messages are stored on the truck transaction.
     */
    public void testProcessTruckWithOOGDamageAndPlacardsForDITranTypeAtInstageTypes() throws Exception {
        // The test key drives the container id, the message lookup and the damage type and
        // component ids, so every record this test creates is tied to it.
        Long testKey = getTestKey(69);

        //
        // Remove any left-over data
        //
        String testId = String.valueOf(testKey);
        String ctrId = getCtrId(testKey, 1);

        // Removes gate data left by an earlier run with the same key before any setup, so the
        // assertions see only this run.
        clearExistingGateTranDetails(getUserContext(), testKey, ctrId);

        //
        // Setup
        //
        startHibernateWithUser(getUserContext());

        LineOperator mol = null;
        Container ctr = null;

        // carrier "MOL"
        mol = LineOperator.findOrCreateLineOperator("MOL");

        // 20ft container
         ctr = findOrCreateTestContainer(ctrId, "2200");

        UnitManager umgr = (UnitManager) Roastery.getBean("unitManager");
        // A yard-born unit puts the container in the yard before the gate flow starts.
        UnitFacilityVisit ufv = umgr.createYardBornUnit(ContextHelper.getThreadFacility(),
                ctr, testId, "AGWGateSaTestSuite.testProcessTruckWithOOGDamageAndPlacardsForDITranType");

        Unit unit = ufv.getUfvUnit();
        unit.updateCategory(UnitCategoryEnum.IMPORT);
        unit.updateFreightKind(FreightKindEnum.FCL);

        // Find-or-create keeps reruns from making a second IMDG_41 placard; the lookup at the
        // assertions must return this same record.
        Placard placard = Placard.findPlacard(ImdgClass.IMDG_41.getKey());
        if (placard == null) {
            placard = Placard.createPlacard(ImdgClass.IMDG_41.getKey(), ImdgClass.IMDG_41.getKey(), 0.0);
        }

        // Damage type and equipment component
        EquipDamageType.findOrCreateEquipDamageType(testId, testId, EquipClassEnum.CONTAINER);
        // Damage type and component ids equal testId, and the assertions on the damage item
        // compare against that value.
        EqComponent.findOrCreateEqComponent(testId, testId, EquipClassEnum.CONTAINER);

        // Let's commit this data, so we know all the kinks are ironed out, before webservice testing
        endHibernate();

        //
        // Process Truck
        //

        // CREATE truck-visit
        String createTruckVisit = getMessageXml(testKey, "create-truck-visit");
        Element eResponse = invokeBasicWSOk(getUserContext(), _scopeIds, createTruckVisit);
        assertEquals("gate-response", eResponse.getName());

        Element eCreateTruckVisitResponse = eResponse.getChild("create-truck-visit-response");
        assertNotNull("<create-truck-visit-response>", eCreateTruckVisitResponse);

        Element eTruckVisit = getTruckVisitElement(eCreateTruckVisitResponse);
        Long tvGkey = Long.valueOf(eTruckVisit.getAttributeValue("tv-key"));
        assertNotNull("tv-key is missing",tvGkey);


        //DI at the pregate
        Long tranGkey = getTranGkey(submitTransaction(getMessageXml(testKey, "submit-transaction@pregate:PUI"), null));

        //Done At the Pregate.
        stageDoneOK(getMessageXml(testKey, "stage-done@pregate"));

        //Process Truck at the Inbound Stage
        Element eProcessTruckIngate = processTruck(getMessageXml(testKey, "process-truck"), TruckVisitStatusEnum.OK);
        // A response without truck-transactions fails here with a NullPointerException.
        eProcessTruckIngate.getChild("truck-transactions").getChild("truck-transaction");

        // A new session reads the state the web service committed.
        startHibernateWithUser(getUserContext());

        TruckTransaction tran = (TruckTransaction)Roastery.getHibernateApi().get(TruckTransaction.class, tranGkey);
        assertEquals("Transaction status is not ok", TranStatusEnum.OK, tran.getTranStatus());

        Set<TransactionPlacard> tranPlacards = tran.getTranPlacards();
        // Exactly one placard is required; the iterator below takes that single element.
        assertEquals("One placard should be set to the transaction ", 1, tranPlacards.size());
        Placard placard1 = Placard.findPlacard(ImdgClass.IMDG_41.getKey());
        TransactionPlacard tranPlacard = tranPlacards.iterator().next();
        assertEquals("TransactionPlacard should refer to this transaction", tran, tranPlacard.getTranplacardTran());
        assertEquals("TransactionPlacard should refer to the placard", placard1, tranPlacard.getTranplacardPlacard());


        UnitEquipDamages tranCtrDmg = tran.getTranCtrDmg();
        assertNotNull("TruckTransaction Should contain the container damages ", tranCtrDmg);
        // Damages are owned by the truck transaction, matched by its gkey and by the entity name
        // "TruckTransaction".
        assertEquals("Damage should point to this truck transaction entity ", tranGkey, tranCtrDmg.getDmgsOwnerEntityGkey());
        assertEquals("Damage should point to this truck transaction ", "TruckTransaction", tranCtrDmg.getDmgsOwnerEntityName());
        assertEquals("Damage should contain one damage item ", 1, tranCtrDmg.getDmgsItems().size());
        // Index 0 is the only item, given the size check above.
        UnitEquipDamageItem item = (UnitEquipDamageItem) tranCtrDmg.getDmgsItems().get(0);
        assertEquals("Damage Component should be ", testId, item.getDmgitemComponent().getEqcmpId());
        assertEquals("Damage Type should be ", testId, item.getDmgitemType().getEqdmgtypId());
        assertEquals("Damage Quantity should be set ", new Long(1), item.getDmgitemQuantity());
        assertEquals("Damage Severity should be ", EqDamageSeverityEnum.MAJOR, item.getDmgitemSeverity());

        //OOG dimensions
        assertEquals("OOG Back should be ", new Long(2), tran.getTranOogBack());
        // These OOG values must match the ones in the process-truck message.
        assertEquals("OOG Front should be ", new Long(1), tran.getTranOogFront());
        assertEquals("OOG Left should be ", new Long(2), tran.getTranOogLeft());
        assertEquals("OOG Right should be ", new Long(7), tran.getTranOogRight());

        endHibernate();
    }

    /**
     * Same as the ingate test, but the transaction passes pregate, inspection and the yard stage
     * before process-truck at the outgate, and chassis damage and seal numbers are checked as
     * well.
     */
    public void testProcessTruckWithOOGDamageAndPlacardsForDITranTypeAtOutstageTypes() throws Exception {
                Long testKey = getTestKey(70);

        //
        // Remove any left-over data
        //
        String testId = String.valueOf(testKey);
        String ctrId = getCtrId(testKey, 1);


        clearExistingGateTranDetails(getUserContext(), testKey, ctrId);

        //
        // Setup
        //
        startHibernateWithUser(getUserContext());

        LineOperator mol = null;
        Container ctr = null;

        // carrier "MOL"
        mol = LineOperator.findOrCreateLineOperator("MOL");

        // 20ft container
         ctr = findOrCreateTestContainer(ctrId, "2200");

        UnitManager umgr = (UnitManager) Roastery.getBean("unitManager");
        UnitFacilityVisit ufv = umgr.createYardBornUnit(ContextHelper.getThreadFacility(),
                ctr, testId, "testProcessTruckWithOOGDamageAndPlacardsForDITranTypeAtOutstageTypes");

        Unit unit = ufv.getUfvUnit();
        unit.updateCategory(UnitCategoryEnum.IMPORT);
        unit.updateFreightKind(FreightKindEnum.FCL);

        Placard placard = Placard.findPlacard(ImdgClass.IMDG_41.getKey());
        if (placard == null) {
            placard = Placard.createPlacard(ImdgClass.IMDG_41.getKey(), ImdgClass.IMDG_41.getKey(), 0.0);
        }

        // Damage type and equipment component
        EquipDamageType.findOrCreateEquipDamageType(testId, testId, EquipClassEnum.CONTAINER);
        EqComponent.findOrCreateEqComponent(testId, testId, EquipClassEnum.CONTAINER);

        // Chassis Damages
        EquipDamageType.findOrCreateEquipDamageType("CHS"+testId, "CHS" + testId, EquipClassEnum.CHASSIS);
        // Chassis ids carry a "CHS" prefix, so they differ from the container damage ids made from
        // the same testId.
        EqComponent.findOrCreateEqComponent("CHS" + testId, "CHS" + testId, EquipClassEnum.CHASSIS);

        // Let's commit this data, so we know all the kinks are ironed out, before webservice testing
        endHibernate();

        //
        // Process Truck
        //

        // CREATE truck-visit
        String createTruckVisit = getMessageXml(testKey, "create-truck-visit");
        Element eResponse = invokeBasicWSOk(getUserContext(), _scopeIds, createTruckVisit);
        assertEquals("gate-response", eResponse.getName());

        Element eCreateTruckVisitResponse = eResponse.getChild("create-truck-visit-response");
        assertNotNull("<create-truck-visit-response>", eCreateTruckVisitResponse);

        Element eTruckVisit = getTruckVisitElement(eCreateTruckVisitResponse);
        Long tvGkey = Long.valueOf(eTruckVisit.getAttributeValue("tv-key"));
        assertNotNull("tv-key is missing",tvGkey);


        //DI at the pregate
        Long tranGkey = getTranGkey(submitTransaction(getMessageXml(testKey, "submit-transaction@pregate:PUI"), null));

        //Done At the Pregate.
        stageDoneOK(getMessageXml(testKey, "stage-done@pregate"));


        //PUI at the inspection
        submitTransaction(getMessageXml(testKey, "submit-transaction@inspection:PUI"), tranGkey);

        //Done At the Inspection.
         stageDoneOK(getMessageXml(testKey, "stage-done@inspection"));


        //Yard Instruction
        submitYardStage(tranGkey, "1");


        //Process Truck at the Outgate
        Element eProcessTruckOutgate = processTruck(getMessageXml(testKey, "process-truck@outgate"), TruckVisitStatusEnum.OK);
        // Stage order matters: the outgate call comes after pregate, inspection and the yard
        // instruction for this same transaction key.
        eProcessTruckOutgate.getChild("truck-transactions").getChild("truck-transaction");

        startHibernateWithUser(getUserContext());

        TruckTransaction tran = (TruckTransaction)Roastery.getHibernateApi().get(TruckTransaction.class, tranGkey);
        assertEquals("Transaction status is not ok", TranStatusEnum.OK, tran.getTranStatus());

        Set<TransactionPlacard> tranPlacards = tran.getTranPlacards();
        assertEquals("One placard should be set to the transaction ", 1, tranPlacards.size());
        Placard placard1 = Placard.findPlacard(ImdgClass.IMDG_41.getKey());
        TransactionPlacard tranPlacard = tranPlacards.iterator().next();
        assertEquals("TransactionPlacard should refer to this transaction", tran, tranPlacard.getTranplacardTran());
        assertEquals("TransactionPlacard should refer to the placard", placard1, tranPlacard.getTranplacardPlacard());


        UnitEquipDamages tranCtrDmg = tran.getTranCtrDmg();
        assertNotNull("TruckTransaction Should contain the container damages ", tranCtrDmg);
        assertEquals("Damage should point to this truck transaction entity ", tranGkey, tranCtrDmg.getDmgsOwnerEntityGkey());
        assertEquals("Damage should point to this truck transaction ", "TruckTransaction", tranCtrDmg.getDmgsOwnerEntityName());
        assertEquals("Damage should contain one damage item ", 1, tranCtrDmg.getDmgsItems().size());
        UnitEquipDamageItem item = (UnitEquipDamageItem) tranCtrDmg.getDmgsItems().get(0);
        assertEquals("Damage Component should be ", testId, item.getDmgitemComponent().getEqcmpId());
        assertEquals("Damage Type should be ", testId, item.getDmgitemType().getEqdmgtypId());
        assertEquals("Damage Quantity should be set ", new Long(1), item.getDmgitemQuantity());
        assertEquals("Damage Severity should be ", EqDamageSeverityEnum.MAJOR, item.getDmgitemSeverity());


        // Chassis damage is held apart from container damage, and it is owned by the same truck
        // transaction.
        UnitEquipDamages tranChsDmg = tran.getTranChsDmg();
        assertNotNull("TruckTransaction Should contain the chassis damages ", tranChsDmg);
        assertEquals("Damage should point to this truck transaction entity ", tranGkey, tranChsDmg.getDmgsOwnerEntityGkey());
        assertEquals("Damage should point to this truck transaction ", "TruckTransaction", tranChsDmg.getDmgsOwnerEntityName());
        assertEquals("Damage should contain one damage item ", 1, tranChsDmg.getDmgsItems().size());
        item = (UnitEquipDamageItem) tranChsDmg.getDmgsItems().get(0);
        assertEquals("Damage Component should be ", "CHS" + testId, item.getDmgitemComponent().getEqcmpId());
        assertEquals("Damage Type should be ", "CHS"+testId, item.getDmgitemType().getEqdmgtypId());
        assertEquals("Damage Quantity should be set ", new Long(1), item.getDmgitemQuantity());
        assertEquals("Damage Severity should be ", EqDamageSeverityEnum.MAJOR, item.getDmgitemSeverity());

        //OOG dimensions
        assertEquals("OOG Back should be ", new Long(2), tran.getTranOogBack());
        assertEquals("OOG Front should be ", new Long(1), tran.getTranOogFront());
        assertEquals("OOG Left should be ", new Long(2), tran.getTranOogLeft());
        assertEquals("OOG Right should be ", new Long(7), tran.getTranOogRight());

        //Seal Numbers
        assertEquals("Seal Nbr 1 should be ", "SEAL1",tran.getTranSealNbr1());
        // The four seal numbers must match the values sent in the messages.
        assertEquals("Seal Nbr 2 should be ", "SEAL2",tran.getTranSealNbr2());
        assertEquals("Seal Nbr 3 should be ", "SEAL3",tran.getTranSealNbr3());
        assertEquals("Seal Nbr 4 should be ", "SEAL4",tran.getTranSealNbr4());

        endHibernate();
    }

    /**
     * Removing the hazard information from an unit test.
     * 
     * @throws BizViolation
     */
    public void testRemoveHazardFromUnit() throws BizViolation {
        Long testKey = getTestKey(71);

        // Implementation Note: testKey is used to create the following identifiers:
        String testId = String.valueOf(testKey); // booking number and message lookup
        // One container id is derived from the key, and the finally block cleans up only that
        // first id.
        String[] ctrIds = getCtrIds(testKey, 1); // container id

        //
        // Remove any old data from a previous test run
        //
        clearTransactionsAndUnits(testKey, ctrIds);

        // Cleanup runs in finally, so a failing assertion still removes the units and
        // transactions.
        try {

            //
            // Setup
            //
            startHibernateWithUser(getUserContext());

            // Routing point, line and equipment type are find-or-create, so reruns reuse the
            // existing records.
            RoutingPoint hkg = RoutingPoint.findOrCreateRoutingPoint("HKG", "CNHKG");
            LineOperator msc = LineOperator.findOrCreateLineOperator("MSC");
            EquipType type2200 = EquipType.findOrCreateEquipType("2200");
            CarrierVisit vslVisit = CarrierVisit.findOrCreateGenericCv(ContextHelper.getThreadComplex(),
                    LocTypeEnum.VESSEL);
            
            // Booking for export container
            String bkgNbr = "HAZ-" + testId;
            Booking bkg = Booking.findOrCreateBooking(
                bkgNbr, msc, vslVisit, FreightKindEnum.FCL,
                ContextHelper.getThreadFacility().getFcyRoutingPoint(),
                hkg, null);

            bkg.getEqboGkey();
            
            // Booking Order Item
            EquipmentOrderItem eqoi = EquipmentOrderItem.findOrCreateOrderItem(bkg, 1000L, type2200);
            
            // Hazards associated with the Booking Order Item 
            Hazards haz = Hazards.createHazardsEntity(); 
            // The hazard record is attached to the order item before its item is added, which
            // links the hazards to the booking item.
            eqoi.attachHazards(haz);
            HazardItem imdg1 = haz.addHazardItem(ImdgClass.IMDG_1, "10");
            // The hazard item is saved before endHibernate commits, so the booking hazard already
            // exists when the gate web service reads it.
            Roastery.getHibernateApi().saveOrUpdate(imdg1);
            endHibernate();

            //
            // Messages are put in the message file in the order of processing
            //
            List<Element> msgs = getMessages(testId);
            // The messages are read in file order, and each i++ consumes the next one.
            int i = 0;

            //
            // "create-truck-visit"
            //
            String createTruckVisit = msgs.get(i++).getText();
            Element eResponse = invokeBasicWSOk(getUserContext(), _scopeIds, createTruckVisit);
            assertEquals("gate-response", eResponse.getName());

            Element eCreateTruckVisitResponse = eResponse.getChild("create-truck-visit-response");
            assertNotNull("<create-truck-visit-response>", eCreateTruckVisitResponse);

            // Retrieve the visit using the tv-key
            Element eTruckVisit = getTruckVisitElement(eCreateTruckVisitResponse);
            Long tvGkey = Long.valueOf(eTruckVisit.getAttributeValue("tv-key"));
            assertNotNull("tv-key is missing", tvGkey);

            startHibernateWithUser(getUserContext());
            TruckVisitDetails tvdtls = (TruckVisitDetails) Roastery.getHibernateApi().get(TruckVisitDetails.class,
                    tvGkey);
            assertNotNull("No truck visit found with key " + tvGkey, tvdtls);

            endHibernate();

            //
            // "submit-multiple-transactions" (one transaction)
            //
            String submitMultipleTransaction = msgs.get(i++).getText();
            Element eResponse1 = invokeBasicWSOk(getUserContext(), _scopeIds, submitMultipleTransaction);
            assertEquals("gate-response", eResponse1.getName());

            Element eSubmitMultipleTransactionResponse = eResponse1
                    .getChild("submit-multiple-transactions-response");
            assertNotNull("<submit-multiple-transactions-response>", eSubmitMultipleTransactionResponse);
            Namespace ns = eSubmitMultipleTransactionResponse.getNamespace();
            Element eTransactions = eSubmitMultipleTransactionResponse.getChild("truck-transactions");
            List<Element> transactions = eTransactions.getChildren("truck-transaction");
            // One transaction is expected, because the message holds a single transaction.
            assertEquals("Transaction element count", 1, transactions.size());
            Element eTransaction = transactions.get(0);
            assertAttributeEquals(eTransaction, "status", "OK");

            // The tran-key is read in the response element's namespace.
            Long tranGkey = XmlUtil.getAttributeLongValue(eTransaction, "tran-key", ns);

            // Move the transaction and the visit to the "inspection" stage
            startHibernateWithUser(getUserContext());
            TruckVisitDetails tvdtls1 = (TruckVisitDetails) Roastery.getHibernateApi().get(TruckVisitDetails.class,
                    tvGkey);
            assertNotNull("No truck visit found with key " + tvGkey, tvdtls1);
            TruckTransaction tran = (TruckTransaction) Roastery.getHibernateApi().get(TruckTransaction.class,
                    tranGkey);
            assertNotNull("No truck transaction found with key " + tranGkey, tran);
            // Both the transaction and the visit are moved to "inspection" directly, with no
            // stage-done message, so the next submission is accepted at that stage.
            tran.setTranNextStageId("inspection");
            tvdtls1.setTvdtlsNextStageId("inspection");
            endHibernate();
            
            //
            // Submit the transaction at the inspection stage
            //
            msgs = getMessages(testId);
            // Messages are reloaded and read from index 2, the third message in the file; the
            // first two were consumed above.
            i = 2;
            String submitTransactionAtInspection = msgs.get(i++).getText();
            // The transaction key exists only after the submission above, so the message carries a
            // %tranGkey% placeholder that is filled in here.
            submitTransactionAtInspection = submitTransactionAtInspection.replace("%tranGkey%", String.valueOf(tranGkey));
            Element eResponse2 = invokeBasicWSOk(getUserContext(), _scopeIds, submitTransactionAtInspection);
            assertEquals("gate-response", eResponse2.getName());

            Element eSubmitTransactionResponse = eResponse2
                    .getChild("submit-multiple-transactions-response");
            assertNotNull("<submit-transaction-response>", eSubmitTransactionResponse);

            Element eTransactions1 = eSubmitTransactionResponse.getChild("truck-transactions");

            List<Element> transactions1 = eTransactions1.getChildren("truck-transaction");
            assertEquals("Transaction element count", 1, transactions1.size());
            Element eTransaction1 = transactions1.get(0);
            Element eContainer = eTransaction1.getChild("container");
            Element eHazards = eContainer.getChild("hazards");
            assertNotNull("Hazards is Null" + eHazards);
            // The booking item carries an IMDG_1 hazard, and the inspection submission is expected
            // to end in TROUBLE with exactly one message.
            assertAttributeEquals(eTransaction1, "status", "TROUBLE");
            assertMessageCount(eTransaction1, 1);

        } finally {
            //
            // Clean up the transactions and units that were entered.
            //

            clearTransactionsAndUnits(testKey, new String[] { ctrIds[0] });
        }
    }

    /**
     * The process-truck message names a lane the gate does not know, and the call is expected to
     * report GATE__LANE_UNKNOWN.
     */
    public void testUnknownLaneId() throws BizViolation {
        Long testKey = getTestKey(76);

        //
        // Remove any old data from a previous test run
        //
        startHibernateWithUser(getUserContext());
        // Visits and transactions for this key are removed both before and after the call, so
        // reruns with the same key do not collide.
        clearExistingTruckVisit(testKey);
        clearExistingTransactions(testKey);
        endHibernate();

        try {
            PropertyKey[] inExpectedMsgs = {RoadPropertyKeys.GATE__LANE_UNKNOWN};

            invokeBasicWS(getUserContext(),
                    _scopeIds,
                    getMessageXml(testKey, "process-truck"),
                    false,
                    inExpectedMsgs);


        } finally {
            //
            // Clean up the truck visit and transactions that were entered.
            //

            startHibernateWithUser(getUserContext());
            clearExistingTruckVisit(testKey);
            clearExistingTransactions(testKey);
            endHibernate();
        }
    }

    /**
     * An equipment delivery order given the BARGE purpose must not be selected by an appointment
     * that asks for a different purpose; the request is expected to fail at SEVERE with
     * GATE__ORDER_NOT_FOUND.
     */
    public void testEDOSelectionNonMatchingOrderPurpose() {
        Long testKey = getTestKey(72);

        String[] ctrIds = {getCtrId(testKey, 1)};

        // Three days from today in yyyy-MM-dd form, put in place of %date%, so the requested
        // appointment date stays ahead of the day the test runs.
        Date daysAhead3 = DateUtils.addDays(new Date(), 3);
        final DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
        String daysAhead3ddmmyyyy = df.format(daysAhead3);

        //
        // Remove any old data from a previous test run
        //
        startHibernateAtYard1111();
        // A failed earlier run can leave BARGE set on an order with the same number, so the
        // purpose is cleared before setup as well as in the finally block.
        clearEqoOrderPurpose(testKey);
        endHibernate();

        try {
            //
            // Setup
            //
            startHibernateWithUser(getUserContext());
            // SPECIAL is created as well, so a purpose other than BARGE exists in the reference
            // data.
            OrderPurpose.findOrCreateOrderPurpose("SPECIAL", "Special Purpose");
            OrderPurpose barge = OrderPurpose.findOrCreateOrderPurpose("BARGE", "Barge");

            LineOperator line = LineOperator.findOrCreateLineOperator(getLineId(testKey));
            EquipmentDeliveryOrder edo = createEquipmentDeliveryOrder(testKey, line);
            edo.setFieldValue(OrdersField.EQO_ORDER_PURPOSE, barge);
            
            endHibernate();


            //
            // "create-appointment#w-order-purpose" with order purpose
            //
            String createAppointmentWithOrderPurpose = getMessageXml(testKey, "create-appointment#w-order-purpose").replace("%date%",
                    daysAhead3ddmmyyyy);
            invokeBasicWS(getUserContext(), _scopeIds, createAppointmentWithOrderPurpose, MessageLevel.SEVERE, new PropertyKey[] {RoadPropertyKeys.GATE__ORDER_NOT_FOUND});
        } finally {
            //
            // Clear the order purpose of the equipment orders.
            //

            startHibernateAtYard1111();
            clearEqoOrderPurpose(testKey);
            endHibernate();
        }
    }

    /**
     * Sets the order purpose of every equipment order numbered getPrefix() + "-" + test key back
     * to null; for key 72 that is "<prefix>-72". The orders themselves are kept, and if none
     * match, nothing changes.
     */
    private void clearEqoOrderPurpose(Long inTestKey) {
        String eqoNbr = getPrefix() + "-" + String.valueOf(inTestKey);
        DomainQuery dq = QueryUtils.createDomainQuery("EquipmentOrder")
                .addDqPredicate(PredicateFactory.eq(InventoryField.EQBO_NBR, eqoNbr));
        for (EquipmentOrder eqo : (List<EquipmentOrder>) Roastery.getHibernateApi().findEntitiesByDomainQuery(dq)) {
            eqo.setFieldValue(OrdersField.EQO_ORDER_PURPOSE, null);
        }
    }

    /**
     * Two EDOs for the same test key are set up under different line operators, and they differ
     * only in order purpose. A create-appointment request that names no order purpose cannot
     * choose between them, so it must be rejected at SEVERE with TOO_MANY_EQOS_NBR.
     */
    public void testEDOSelectionTooManyOrders() {

        Long testKey = getTestKey(73);
        String.valueOf(testKey);
        String[] ctrIds = new String[] {getCtrId(testKey, 1)};

        Date daysAhead3 = DateUtils.addDays(new Date(), 3);
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
        String daysAhead3ddmmyyyy = df.format(daysAhead3);

        // The orders must be in place, and this session ended, before the web service call is
        // made.
        startHibernateWithUser(getUserContext());
        OrderPurpose special = OrderPurpose.findOrCreateOrderPurpose("SPECIAL", "Special Purpose");
        OrderPurpose barge = OrderPurpose.findOrCreateOrderPurpose("BARGE", "Barge");
        LineOperator line = LineOperator.findOrCreateLineOperator(getLineId(testKey) + "#1");
        LineOperator line2 = LineOperator.findOrCreateLineOperator(getLineId(testKey)+"#2");
        EquipmentDeliveryOrder edo1 = createEquipmentDeliveryOrder(testKey, line);
        edo1.setFieldValue(OrdersField.EQO_ORDER_PURPOSE, barge.getOrderpurposeGkey());
        EquipmentDeliveryOrder edo2 = createEquipmentDeliveryOrder(testKey, line2);
        edo2.setFieldValue(OrdersField.EQO_ORDER_PURPOSE, special.getOrderpurposeGkey());
        endHibernate();

        // The template's %date% placeholder becomes the date three days ahead, in yyyy-MM-dd form.
        String createAppointmentWithoutOrderPurpose = getMessageXml(testKey, "create-appointment#wo-order-purpose")
                .replace("%date%", daysAhead3ddmmyyyy);
        invokeBasicWS(getUserContext(), _scopeIds, createAppointmentWithoutOrderPurpose, MessageLevel.SEVERE, new PropertyKey[]{OrdersPropertyKeys.ERRKEY__TOO_MANY_EQOS_NBR});
    }

    public void testEDOSelectionOrderPurposeMatch() {

        Long testKey = getTestKey(74);
        String.valueOf(testKey);
        String[] ctrIds = new String[]{getCtrId(testKey, 1)};

        Date daysAhead3 = DateUtils.addDays(new Date(), 3);
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
        String daysAhead3ddmmyyyy = df.format(daysAhead3);

        AppointmentFinder af = (AppointmentFinder) Roastery.getBean("appointmentFinder");

        startHibernateWithUser(getUserContext());
        // The order number is the prefix, a dash and the test key. For key K this gives
        // "<prefix>-K", and it matches every EDO this test creates.
        String edoNbr = getPrefix() + "-" + String.valueOf(testKey);
        DomainQuery dq = QueryUtils.createDomainQuery("EquipmentDeliveryOrder")
                .addDqPredicate(PredicateFactory.eq(InventoryField.EQBO_NBR, edoNbr));
        Roastery.getHibernateApi();
        for (EquipmentDeliveryOrder edo : (List< EquipmentDeliveryOrder >) HibernateApi.getInstance().findEntitiesByDomainQuery(dq)) {
            Map< MetafieldId, Object > gapptFields = new HashMap< MetafieldId, Object >();
            gapptFields.put(RoadApptsField.GAPPT_ORDER, edo.getEqboGkey());
            // Only PUM appointments in CREATED state on this EDO are looked up. Any of them not in
            // USED state is deleted, so a rerun does not start with appointments left from an
            // earlier run.
            List<GateAppointment> gappts = af.findGateAppointmentsByFields(
                    gapptFields, new TruckerFriendlyTranSubTypeEnum[] {TruckerFriendlyTranSubTypeEnum.PUM}, AppointmentStateEnum.CREATED);
            for (GateAppointment gappt : gappts) {
                if (!AppointmentStateEnum.USED.equals(gappt.getApptState()))
                    Roastery.getHibernateApi().delete(gappt);
            }
        }
        endHibernate();
        try {
            startHibernateWithUser(getUserContext());
            LineOperator line = LineOperator.findOrCreateLineOperator(getLineId(testKey)+"#1");
            LineOperator line2 = LineOperator.findOrCreateLineOperator(getLineId(testKey)+"#2");
            TruckingCompany trkc = TruckingCompany.findOrCreateTruckingCompany(getTrkcId(testKey));
            OrderPurpose special = OrderPurpose.findOrCreateOrderPurpose("SPECIAL", "Special Purpose");
            OrderPurpose barge = OrderPurpose.findOrCreateOrderPurpose("BARGE", "Barge");

            EquipmentDeliveryOrder edo1 = createEquipmentDeliveryOrder(testKey, line);
            edo1.setFieldValue(OrdersField.EQO_ORDER_PURPOSE, barge.getOrderpurposeGkey());
            EquipmentDeliveryOrder edo2 = createEquipmentDeliveryOrder(testKey, line2);
            edo2.setFieldValue(OrdersField.EQO_ORDER_PURPOSE, special.getOrderpurposeGkey());
            // Only edo2, the SPECIAL-purpose order, gets an order item of equipment type 2200.
            EquipmentOrderItem eoi3 = EquipmentOrderItem.findOrCreateOrderItem(edo2, 10000L, EquipType.findOrCreateEquipType("2200"));
            endHibernate();

            String createAppointmentWithOrderPurpose = getMessageXml(testKey, "create-appointment#w-order-purpose")
                    .replace("%date%", daysAhead3ddmmyyyy);
            invokeBasicWSOk(getUserContext(), _scopeIds, createAppointmentWithOrderPurpose);

        } finally {
            startHibernateWithUser(getUserContext());
            String edoNbr1 = getPrefix() + "-" + String.valueOf(testKey);
            DomainQuery dq1 = QueryUtils.createDomainQuery("EquipmentDeliveryOrder")
                    .addDqPredicate(PredicateFactory.eq(InventoryField.EQBO_NBR, edoNbr1));
            Roastery.getHibernateApi();
            for (EquipmentDeliveryOrder edo : (List< EquipmentDeliveryOrder >) HibernateApi.getInstance().findEntitiesByDomainQuery(dq1)) {
                Map< MetafieldId, Object > gapptFields = new HashMap< MetafieldId, Object >();
                gapptFields.put(RoadApptsField.GAPPT_ORDER, edo.getEqboGkey());
                    List<GateAppointment> gappts = af.findGateAppointmentsByFields(
                            gapptFields, new TruckerFriendlyTranSubTypeEnum[] {TruckerFriendlyTranSubTypeEnum.PUM}, AppointmentStateEnum.CREATED);
                    for (GateAppointment gappt : gappts) {
                        if (!AppointmentStateEnum.USED.equals(gappt.getApptState()))
                            Roastery.getHibernateApi().delete(gappt);
                    }
            }
            endHibernate();
        }
    }

    /**
     * A pickup for a container id with no unit must end in trouble with
     * GATE__UNSUPPORTED_TRANSACTION_TYPE. Any active unit with that id is purged first, so a
     * leftover unit cannot turn this into a valid pickup.
     */
    public void testPUFUnknownCtr() throws BizViolation {

        Long testKey = getTestKey(75);
        String.valueOf(testKey);
        String[] ctrIds = new String[] {"NON-EXISTENT"};

        // Transactions and units are cleared before the test and again in finally, so a failed run
        // does not affect the next one.
        clearTransactionsAndUnits(testKey, ctrIds);
        try {

            startHibernateWithUser(getUserContext());
            for (String ctrId : ctrIds) {
                Unit unit = findActiveUnit(ctrId);
                if (unit != null)
                    unit.purge();
            }
            endHibernate();

            // The truck visit has to exist before a transaction is submitted against it.
            createTruckVisit(testKey);
            Element eTran = submitTransactionWithTrouble(getMessageXml(testKey, "submit-pickup"), null);
            assertHasMessage(eTran, RoadPropertyKeys.GATE__UNSUPPORTED_TRANSACTION_TYPE, MessageLevel.SEVERE);
            Long tranGkey = getTranGkey(eTran);
        } finally {
            clearTransactionsAndUnits(testKey, ctrIds);
        }
    }

    /**
     * Test appointment differentiation by equipment order type (EDO vs BKG).
     */
    public void testOrderDifferentiationByTypeWithAppointment() {

        Long testKey = getTestKey(77);
        String.valueOf(testKey);
        String[] ctrIds = new String[] {getCtrId(testKey, 1)};

        Date daysAhead3 = DateUtils.addDays(new Date(), 3);
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
        String daysAhead3ddmmyyyy = df.format(daysAhead3);
        Date now = new Date();

        String driverId = getDriverId(testKey);
        // The TV appointment number is the test key itself, and the TAN is "AGWTAN" followed by
        // the key. Both are cleared before and after the test, and the TAN is later checked on the
        // truck visit.
        Long tvapptNbr = testKey;
        String tan = "AGWTAN" + testKey;

        clearTransactionsAndUnits(testKey, ctrIds);
        clearTVAppointment(tvapptNbr, tan);

        // This stays null until the create call returns a number, so the cleanup in finally can
        // receive a null entry.
        Long appointmentNbr = null;
        try {
            Long edoGkey = null;

            startHibernateWithUser(getUserContext());

            TruckingCompany trkc = TruckingCompany.findOrCreateTruckingCompany(getTrkcId(testKey));

            String lineIdEdo = getLineId(testKey) + "#1";
            String lineIdBkg = getLineId(testKey) + "#2";

            EquipmentOrderItem edoi = createEDOForEquipmentType(testKey, "2200", lineIdEdo);
            EquipmentOrderItem bkgi = createBookingForEquipmentType(testKey, "2200", lineIdBkg);

            // Setting the booking to MTY makes it match the empty 2200 yard unit just like the
            // EDO. Without this, the first create-appointment call would not hit the
            // too-many-orders error.
            EquipmentOrder bkgEqo = EquipmentOrder.resolveEqoFromEqbo(bkgi.getEqboiOrder());
            // Give the booking an empty freight kind, so that it competes with the EDO
            bkgEqo.setFieldValue(OrdersField.EQO_EQ_STATUS, FreightKindEnum.MTY);

            edoGkey = edoi.getEqboiOrder().getEqboGkey();

            // The yard unit is a storage empty of type 2200, which both the EDO and the booking
            // can serve.
            createYardUnit("testOrderDifferentiationByTypeWithAppointment", testKey, ctrIds[0],
                    "2200", UnitCategoryEnum.STORAGE, FreightKindEnum.MTY);

            createVesselVisit(testKey);
            TruckDriver driver = TruckDriver.findOrCreate(getDriverName(testKey), null, driverId, null, null, null);
            Truck truck = Truck.findOrCreate(getTruckLicenseNbr(testKey), getTruckId(testKey), trkc,
                    getTruckTagId(testKey), false);
            // The TV appointment uses the AGW_TVAPPT_RULE rule and the current time, with the same
            // trucking company and driver id as the truck visit below.
            TruckVisitAppointment tvappt = createTVAppointment(testKey, "AGW_TVAPPT_RULE", tan, _gate, now, driverId, null, trkc);
            Long tvapptGkey = tvappt.getTvapptGkey();

            endHibernate();

            // Create appointment - this should fail, as there are too many orders
            Element eResponse = invokeBasicWS(getUserContext(), _scopeIds,
                    (getMessageXml(testKey, "create-appointment#wo-order-type").replace("%date%", daysAhead3ddmmyyyy)),
                    MessageLevel.SEVERE, new PropertyKey[]{OrdersPropertyKeys.ERRKEY__TOO_MANY_EQOS_NBR});
            // Create appointment - this should succeed, as the order type is given
            eResponse = invokeBasicWSOk(getUserContext(), _scopeIds,
                    (getMessageXml(testKey, "create-appointment#w-order-type").replace("%date%", daysAhead3ddmmyyyy)));

            // Extract the new appointment number
            Element eAppointmentResponse = eResponse.getChild("create-appointment-response");
            // The appointment number is taken from the create-appointment-response child, and the
            // finally block uses it for cleanup.
            appointmentNbr = assertAppointmentNbr(eAppointmentResponse);

            startHibernateWithUser(getUserContext());

            // Check the appointment's order
            GateAppointment gappt = GateAppointment.findGateAppointment(appointmentNbr);
            EqBaseOrder eqbo = gappt.getGapptOrder();
            assertEquals("Equipment Order Type", EquipmentOrderSubTypeEnum.EDO, eqbo.getEqboSubType());
            EquipmentOrder eqo = EquipmentOrder.resolveEqoFromEqbo(eqbo);
            EquipmentDeliveryOrder edo = EquipmentDeliveryOrder.resolveEdoFromEqo(eqo);
            // Order must be the EDO created above
            assertEquals("EDO gkey", edoGkey, edo.getEqboGkey());

            // Associate TV Appointment with Gate Appointment
            TruckVisitAppointment tvappt1 = TruckVisitAppointment.hydrate(tvapptGkey);
            // The association is made in one session and read back in a fresh one. This checks
            // that it was stored, not just held in memory.
            associateAppointments(tvappt1, new GateAppointment[]{gappt});

            endHibernate();

            startHibernateWithUser(getUserContext());

            TruckVisitAppointment tvappt2 = TruckVisitAppointment.hydrate(tvapptGkey);
            assertEquals("Associated Appointments", 1, tvappt2.getActiveAppointments().size());

            endHibernate();

            // Arrive at the gate
            Long tvGkey = createTruckVisit(testKey);

            startHibernateWithUser(getUserContext());

            TruckVisitDetails tvdtls = TruckVisitDetails.findTruckVisitByGkey(tvGkey);
            TruckVisitAppointment tvappt3 = tvdtls.getTvdtlsTruckVisitAppointment();
            assertNotNull("TV Appointment", tvappt3);
            assertEquals("TV Appointment External Nbr", tan, tvappt3.getApptRefNbr());

            endHibernate();

            // Submit PUF transaction
            Long tranGkey = submitTransaction(getMessageXml(testKey, "submit-pickup"));
        } catch (BizViolation bve) {
            // A BizViolation from setup or submission is reported as a test failure rather than
            // propagated.
            failOnException("", bve);
        } finally {
            clearTransactionsAndUnits(testKey, ctrIds);
            clearAppointments(new Long[] { appointmentNbr });
            clearTVAppointment(tvapptNbr, tan);
        }
    }

    /**
     * An EDO that belongs to another facility must be rejected on appointment creation.
     */
    public void testEdoForWrongFacility() {

        Long testKey = getTestKey(78);
        String.valueOf(testKey);
        String[] ctrIds = new String[] {getCtrId(testKey, 1)};

        Date daysAhead3 = DateUtils.addDays(new Date(), 3);
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
        String daysAhead3ddmmyyyy = df.format(daysAhead3);

        // The EDO's facility is set to facility 112 while the request goes through the gate. The
        // create-appointment call must then fail with GATE__EDO_FOR_ANOTHER_FACILITY.
        startHibernateAtCpx11();
        TruckingCompany trkc = TruckingCompany.findOrCreateTruckingCompany(getTrkcId(testKey));
        String lineId = getLineId(testKey);

        EquipmentOrderItem edoi = createEDOForEquipmentType(testKey, "2200", lineId);
        Long edoGkey = edoi.getEqboiOrder().getEqboGkey();
        EqBaseOrder eqbo = edoi.getEqboiOrder();
        EquipmentOrder eqo = EquipmentOrder.resolveEqoFromEqbo(eqbo);

        // EQO belongs to facility 112
        eqo.setFieldValue(OrdersField.EQO_FACILITY, getFcy112().getFcyGkey());

        // The expected rejection depends on this task being included for DM on submit. It is set
        // up in the same session as the order, before the call.
        RoadTestUtils.includeTask(_gate, false, "Appointment", TranSubTypeEnum.DM, "RejectEdoNotForFacility", (String[][]) null, GateTaskTimingEnum.ON_SUBMIT);
        endHibernate();

        invokeBasicWS(getUserContext(), _scopeIds,
                (getMessageXml(testKey, "create-appointment").replace("%date%", daysAhead3ddmmyyyy)),
                MessageLevel.SEVERE, new PropertyKey[]{RoadPropertyKeys.GATE__EDO_FOR_ANOTHER_FACILITY});
    }

    /**
     * The booking is switched to MTY so that both orders match the empty 2200 unit. A pickup
     * without an order type must go to the trouble desk with TOO_MANY_EQOS_NBR. The same pickup
     * with the order type must succeed and bind the transaction to the EDO.
     */
    public void testOrderDifferentiationByTypeWithoutAppointment() {

        Long testKey = getTestKey(79);
        String.valueOf(testKey);
        String[] ctrIds = new String[] {getCtrId(testKey, 1)};

        clearTransactionsAndUnits(testKey, ctrIds);
        try {
            Long edoGkey = null;

            startHibernateWithUser(getUserContext());

            TruckingCompany trkc = TruckingCompany.findOrCreateTruckingCompany(getTrkcId(testKey));

            String lineIdEdo = getLineId(testKey) + "#1";
            String lineIdBkg = getLineId(testKey) + "#2";

            EquipmentOrderItem edoi = createEDOForEquipmentType(testKey, "2200", lineIdEdo);
            EquipmentOrderItem bkgi = createBookingForEquipmentType(testKey, "2200", lineIdBkg);
            EquipmentOrder bkgEqo = EquipmentOrder.resolveEqoFromEqbo(bkgi.getEqboiOrder());
            // Give the booking an empty freight kind, so that it competes with the EDO
            bkgEqo.setFieldValue(OrdersField.EQO_EQ_STATUS, FreightKindEnum.MTY);

            edoGkey = edoi.getEqboiOrder().getEqboGkey();

            createYardUnit("testOrderDifferentiationByTypeWithoutAppointment", testKey, ctrIds[0],
                    "2200", UnitCategoryEnum.STORAGE, FreightKindEnum.MTY);

            endHibernate();

            createTruckVisit(testKey);

            // Submit PUF transaction based on EDO's equipment type only
            Element eTransaction = submitTransactionWithTrouble(
                    getMessageXml(testKey, "submit-pickup#wo-order-type"), null);
            // This should fail, as there are too many orders
            assertHasMessage(eTransaction, OrdersPropertyKeys.ERRKEY__TOO_MANY_EQOS_NBR, MessageLevel.SEVERE);
            // The pickup is expected to be routed to the trouble desk, not rejected outright.
            assertAttributeEquals(eTransaction, "action", "TROUBLE_DESK");

            // This should succeed, as the order type is given
            Long tranGkey = submitTransaction(getMessageXml(testKey, "submit-pickup#w-order-type"));

            startHibernateWithUser(getUserContext());
            // Read the transaction & make sure that it was associated with specific order
            TruckTransaction tran = TruckTransaction.hydrate(tranGkey);
            EquipmentOrder eqo = tran.getTranEqo();
            assertNotNull("Transaction EQO is null", eqo);
            assertEquals("Equipment Order Type", EquipmentOrderSubTypeEnum.EDO, eqo.getEqboSubType());
            // Order must be the EDO created above
            assertEquals("EDO gkey", edoGkey, eqo.getEqboGkey());
            endHibernate();

        } finally {
            clearTransactionsAndUnits(testKey, ctrIds);
        }
    }

    /**
     * Test transaction order differentiation by transaction class and order freight kind.
     */
    public void testOrderDifferentiationByTransactionClassAndOrderFreightKind() {

        // The booking keeps its FCL freight kind here, unlike the other order-type tests. Both
        // empty pickups, one storage and one import, are submitted without an order type and must
        // still resolve to the EDO.
        Long testKey = getTestKey(80);
        String.valueOf(testKey);
        // Two containers are used: index 0 becomes the storage empty and index 1 the import empty.
        String[] ctrIds = getCtrIds(testKey, 2);

        clearTransactionsAndUnits(testKey, ctrIds);
        try {
            Long edoGkey = null;

            startHibernateWithUser(getUserContext());

            TruckingCompany trkc = TruckingCompany.findOrCreateTruckingCompany(getTrkcId(testKey));

            String lineIdEdo = getLineId(testKey) + "#1";
            String lineIdBkg = getLineId(testKey) + "#2";

            EquipmentOrderItem edoi = createEDOForEquipmentType(testKey, "2200", lineIdEdo);
            EquipmentOrderItem bkgi = createBookingForEquipmentType(testKey, "2200", lineIdBkg);

            EquipmentOrder bkgEqo = EquipmentOrder.resolveEqoFromEqbo(bkgi.getEqboiOrder());
            // The booking keeps its full freight kind
            assertEquals("Booking Freight Kind", FreightKindEnum.FCL, bkgEqo.getEqoEqStatus());

            edoGkey = edoi.getEqboiOrder().getEqboGkey();

            createYardUnit("testOrderDifferentiationByTransactionClassAndOrderFreightKind", testKey, ctrIds[0], "2200", UnitCategoryEnum.STORAGE, FreightKindEnum.MTY);
            createYardUnit("testOrderDifferentiationByTransactionClassAndOrderFreightKind", testKey, ctrIds[1], "2200", UnitCategoryEnum.IMPORT, FreightKindEnum.MTY);

            endHibernate();

            createTruckVisit(testKey);

            // Both pickups - one storage empty, one import empty - should succeed and select the EDO
            Long tranGkey1 = submitTransaction(getMessageXml(testKey, "submit-pickup-storageempty#wo-order-type"));
            Long tranGkey2 = submitTransaction(getMessageXml(testKey, "submit-pickup-importempty#wo-order-type"));

            startHibernateWithUser(getUserContext());

            // Read the transaction of the storage empty
            {
                TruckTransaction tran1 = TruckTransaction.hydrate(tranGkey1);
                // The storage empty pickup resolves to subtype DM, with the unit and the
                // transaction both in the STORAGE category.
                assertEquals(ctrIds[0] + " transaction type", TranSubTypeEnum.DM, tran1.getTranSubType());
                assertEquals(ctrIds[0] + " unit freight kind", FreightKindEnum.MTY, tran1.getTranUnit().getUnitFreightKind());
                assertEquals(ctrIds[0] + " unit category", UnitCategoryEnum.STORAGE, tran1.getTranUnit().getUnitCategory());
                assertEquals(ctrIds[0] + " transaction unit category", UnitCategoryEnum.STORAGE, tran1.getTranUnitCategory());

                assertNotNull("Storage Empty Transaction EQO is null", tran1.getTranEqo());
                assertEquals("Storage Empty Equipment Order Type", EquipmentOrderSubTypeEnum.EDO, tran1.getTranEqo().getEqboSubType());
                assertEquals("Storage Empty EDO gkey", edoGkey, tran1.getTranEqo().getEqboGkey());
            }

            // Read the transaction of the import empty
            {
                TruckTransaction tran2 = TruckTransaction.hydrate(tranGkey2);
                // The import empty pickup resolves to subtype DI, with the unit and the
                // transaction both in the IMPORT category.
                assertEquals(ctrIds[1] + " transaction type", TranSubTypeEnum.DI, tran2.getTranSubType());
                assertEquals(ctrIds[1] + " unit freight kind", FreightKindEnum.MTY, tran2.getTranUnit().getUnitFreightKind());
                assertEquals(ctrIds[1] + " unit category", UnitCategoryEnum.IMPORT, tran2.getTranUnit().getUnitCategory());
                assertEquals(ctrIds[1] + " transaction unit category", UnitCategoryEnum.IMPORT, tran2.getTranUnitCategory());

                assertNotNull("Import Empty Transaction EQO is null", tran2.getTranEqo());
                assertEquals("Import Empty Equipment Order Type", EquipmentOrderSubTypeEnum.EDO, tran2.getTranEqo().getEqboSubType());
                assertEquals("Import Empty EDO gkey", edoGkey, tran2.getTranEqo().getEqboGkey());
            }

            endHibernate();
        } finally {
            clearTransactionsAndUnits(testKey, ctrIds);
        }
    }

    public void testVerifyLaneScanData() throws BizViolation{
        // Processes a receive-export transaction at the pregate, records a scan and completes the visit,
        // then processes a second truck visit on lane P3 and verifies that the lane's scan set carries
        // the same GOS key as that truck visit.

        //Setup the scope, gos key, container and chassis id's
        Long testKey = getTestKey(81);
        String testId = String.valueOf(testKey);
        String[] ctrIds = {getCtrId(testKey, 1)};
        String[] chsIds = {getChsId(testKey, 1)};

        String processTruck;
        String recordScan;
        Element eResponse;
        Element eProcessTruckResponse;
        Element eTruckVisit;
        Long tvGkey;
        Long tranGkey;

        // This removes any truck visit, transactions and active units left from an earlier run
        // with this testKey before new data is created.
        startHibernateWithUser(getUserContext());
        clearExistingTruckVisit(testKey);
        clearExistingTransactions(testKey);
        clearActiveUnits(ctrIds);
        endHibernate();

        startHibernateAtYard1111();
        try {

            //Find and create container and chassis
            Container ctr1 = Container.findOrCreateContainer(ctrIds[0], "4200", DataSourceEnum.TESTING);
            ctr1.setLifeCycleState(LifeCycleStateEnum.ACTIVE);
            assertNotNull("contaainer not exist", ctr1);

            Chassis chs1 = Chassis.findOrCreateChassis(chsIds[0], "C40", DataSourceEnum.TESTING);
            chs1.setLifeCycleState(LifeCycleStateEnum.ACTIVE);
            assertNotNull("chassis not exist", chs1);

        } catch (BizViolation inBizViolation) {
            failOnException(inBizViolation.getMessage(), inBizViolation);
        }
        endHibernate();

        // The finally block clears the visit, transactions and units for this testKey even when an
        // assertion fails, so a rerun with the same key starts empty.
        try {
            startHibernateWithUser(getUserContext());
            RoadTestDataManager rtm = RoadTestDataManager.getInstance();
            // Lane P3 is created or found here, and it is the lane checked for the scan set at the
            // end of the test.
            rtm.findOrCreateGateLane(_gate, "P3", GateLaneClassEnum.INOUT);
            ContextHelper.getThreadFacility().getTimeZone();
            EquipType type2200 = EquipType.findOrCreateEquipType("2200");
            Booking bkg = createBooking(testKey, LineOperator.findOrCreateLineOperator("MSK"));
            EquipmentOrderItem eqoi = EquipmentOrderItem.findOrCreateOrderItem(bkg, 1000L, type2200);
            // The session is closed before the web-service calls, so the lane, booking and order
            // item are written before the gate requests run.
            endHibernate();

            //
            // Process Truck
            processTruck = getMessageXml(testKey, "process-truck@pregate1");
            eResponse = invokeBasicWSOk(getUserContext(), _scopeIds, processTruck);
            assertEquals("gate-response", eResponse.getName());
            eProcessTruckResponse = eResponse.getChild("process-truck-response");
            // The namespace of process-truck-response is used to read truck-visit and tran-key
            // here, and again for the second process-truck response.
            Namespace ns = eProcessTruckResponse.getNamespace();
            assertNotNull("<process-truck-response>", eProcessTruckResponse);
            eTruckVisit = eProcessTruckResponse.getChild("truck-visit", ns);
            assertNotNull("<truck-visit> is missing", eTruckVisit);
            Attribute eTruckVisitKey = eTruckVisit.getAttribute("tv-key");
            assertNotNull("<process-truck-response> is missing", eTruckVisitKey);
            tvGkey = new Long(eTruckVisitKey.getValue());
            Element eTransactions = eProcessTruckResponse.getChild("truck-transactions");
            List<Element> transactionElements = eTransactions.getChildren("truck-transaction");
            // Only the first truck-transaction is used, and get(0) throws if the response contains
            // none.
            Element eTransaction0 = transactionElements.get(0);
            tranGkey = XmlUtil.getAttributeLongValue(eTransaction0, "tran-key", ns);

            // Update Tran Sub Type, Container, Chassis, Position, Weight, Order
            startHibernateAtYard1111();
            // The transaction is reloaded by the key from the response and given the subtype,
            // container, chassis and booking item, in a session closed before the scan is
            // recorded.
            TruckTransaction tran = (TruckTransaction) HibernateApi.getInstance().load(TruckTransaction.class, tranGkey);
            tran.setTranSubType(TranSubTypeEnum.RE);
            tran.setTranCtrNbr(ctrIds[0]);
            tran.setTranChsNbr(chsIds[0]);
            tran.setTranCtrTruckPosition(2);
            tran.setTranCtrGrossWeight(22000D);
            tran.setTranEqo(bkg);
            tran.setTranEqoItem(eqoi);
            tran.setTranNotes("QAPOS#123");
            HibernateApi.getInstance().saveOrUpdate(tran);
            endHibernate();

            //
            // Record Scan
            recordScan = getMessages(testId).get(2).getText()
                    .replace("%tvGkey%", String.valueOf(tvGkey));
            eResponse = invokeBasicWSOk(getUserContext(), _scopeIds, recordScan);
            assertEquals("gate-response", eResponse.getName());

            // Nullify Transaction next gate
            // Complete Tran and Visit
            startHibernateAtYard1111();
            tran = (TruckTransaction) HibernateApi.getInstance().load(TruckTransaction.class, tranGkey);
            tran.setTranNextGate(null);
            tran.setTranStatus(TranStatusEnum.COMPLETE);
            HibernateApi.getInstance().saveOrUpdate(tran);
            TruckVisitDetails tv = (TruckVisitDetails) HibernateApi.getInstance().load(TruckVisitDetails.class, tvGkey);
            tv.setTvdtlsNextStageId(null);
            tv.setTvdtlsStatus(TruckVisitStatusEnum.COMPLETE);
            endHibernate();

            //
            // Process Truck 2
            processTruck = getMessageXml(testKey, "process-truck@pregate2");
            eResponse = invokeBasicWSOk(getUserContext(), _scopeIds, processTruck);
            assertEquals("gate-response", eResponse.getName());
            eProcessTruckResponse = eResponse.getChild("process-truck-response");
            assertNotNull("<process-truck-response>", eProcessTruckResponse);
            // This reuses the namespace taken from the first response, so both responses must use
            // the same namespace.
            eTruckVisit = eProcessTruckResponse.getChild("truck-visit", ns);
            assertNotNull("<truck-visit> is missing", eTruckVisit);
            eTruckVisitKey = eTruckVisit.getAttribute("tv-key");
            assertNotNull("<process-truck-response> is missing", eTruckVisitKey);
            // tvGkey now holds the key of the second visit, which is the one compared against the
            // lane's scan set.
            tvGkey = new Long(eTruckVisitKey.getValue());
            startHibernateAtYard1111();
            tv = (TruckVisitDetails) HibernateApi.getInstance().load(TruckVisitDetails.class, tvGkey);

            // Lane P3 is the lane set up before the first process-truck.
            Lane lane1 = Lane.findById("P3");
            assertNotNull(lane1);
            // The GOS key is compared only when lane P3 has a scan set and that scan set holds a
            // GOS key. If either is null, the test passes without comparing anything.
            if(lane1.getLaneScanSet() != null){
                ScanSet scanSet = (ScanSet)HibernateApi.getInstance().downcast(lane1.getLaneScanSet(), ScanSet.class);
                assertNotNull(scanSet);
                if(scanSet.getScanGosTvKey() != null) {
                    assertTrue("mismatching for N4 GOS key", tv.getTvdtlsGosTvKey().equals(scanSet.getScanGosTvKey()));
                }
            }
            endHibernate();

        } finally {
            startHibernateWithUser(getUserContext());
            clearExistingTruckVisit(testKey);
            clearExistingTransactions(testKey);
            clearActiveUnits(ctrIds);
            endHibernate();
        }
    }

    //testDetachConsoleFromLane
    //testCase for detaching Console from Lane
    //1. Include the DetachConsoleFromLane task on submit
    //2. Verify that console1 has a lane selected after the record scan
    //3. After submit verify that console1 has no lane selected, and the lane has neither scan set nor truck visit.
    public void testDetachConsoleFromLane() throws BizViolation {

        //Setup the scope, gos key and container id's
        Long testKey = getTestKey(85);
        // Only one container id is needed here, at index 0.
        String[] ctrIds = getCtrIds(testKey, 1);

        String createTruckVisit;
        String processTruck;
        String recordScan;

        String submitTransaction;

        // Delete existing data
        startHibernateWithUser(getUserContext());
        clearExistingTruckVisit(testKey);
        clearExistingTransactions(testKey);
        clearActiveUnits(ctrIds);
        endHibernate();

        //Find and create container order
        //
        startHibernateWithUser(getUserContext());

        Container ctr1 = Container.findOrCreateContainer(ctrIds[0], "4200", DataSourceEnum.TESTING);
        ctr1.setLifeCycleState(LifeCycleStateEnum.ACTIVE);
        assertNotNull("contaainer not exist", ctr1);

        EquipType type2200 = EquipType.findOrCreateEquipType("4200");
        Booking bkg = createBooking(testKey, LineOperator.findOrCreateLineOperator("MSK"));
        EquipmentOrderItem.findOrCreateOrderItem(bkg, 100L, type2200);
        createLanesAndConsoles(_gate);
        // This adds DetachConsoleFromLane to the pregate at submit time. This is the behaviour
        // checked after proceedToNextStage.
        RoadTestUtils.includeTask(_gate, false, "pregate", "DetachConsoleFromLane", (String[][]) null, GateTaskTimingEnum.ON_SUBMIT);
        endHibernate();


        // Create Truck Visit
        createTruckVisit = getMessageXml(testKey, "create-truck-visit");
        Element eResponse = invokeBasicWSOk(getUserContext(), _scopeIds, createTruckVisit);
        assertEquals("gate-response", eResponse.getName());
        Element eCreateTruckVisitResponse = eResponse.getChild("create-truck-visit-response");
        assertNotNull("<create-truck-visit-response>", eCreateTruckVisitResponse);
        Element eTruckVisit = getTruckVisitElement(eCreateTruckVisitResponse);
        // This is the key of the created visit. The submit request later uses it for
        // %truckVisit_key%.
        Long tvGkey = Long.valueOf(eTruckVisit.getAttributeValue("tv-key"));
        assertNotNull("tv-key is missing", tvGkey);

        // Process Truck
        processTruck = getMessageXml(testKey, "process-truck@pregate");
        eResponse = invokeBasicWSOk(getUserContext(), _scopeIds, processTruck);
        assertEquals("gate-response", eResponse.getName());
        Element eProcessTruckResponse = eResponse.getChild("process-truck-response");
        Namespace ns = eProcessTruckResponse.getNamespace();
        assertNotNull("<process-truck-response>", eProcessTruckResponse);
        eTruckVisit = eProcessTruckResponse.getChild("truck-visit", ns);
        assertNotNull("<truck-visit> is missing", eTruckVisit);
        Attribute eTruckVisitKey = eTruckVisit.getAttribute("tv-key");
        assertNotNull("<process-truck-response> is missing", eTruckVisitKey);
        new Long(eTruckVisitKey.getValue());
        Element eTransactions = eProcessTruckResponse.getChild("truck-transactions");
        List<Element> transactionElements = eTransactions.getChildren("truck-transaction");
        Element eTransaction0 = transactionElements.get(0);
        Long tranGkey = XmlUtil.getAttributeLongValue(eTransaction0, "tran-key", ns);

        // Record Scan
        recordScan = getMessageXml(testKey, "record-scan@pregate");
        eResponse = invokeBasicWSOk(getUserContext(), _scopeIds, recordScan);
        assertEquals("gate-response", eResponse.getName());
        Element erecordScanResponse = eResponse.getChild("record-scan-response");
        assertNotNull(erecordScanResponse);

        startHibernateWithUser(getUserContext());
        Console cons = Console.findConsole(_console1);
        // This confirms the scan actually selected a lane for the console. Without it, the later
        // assertNull on the lane would pass even if no lane had ever been attached.
        assertNotNull(cons);
        assertNotNull(cons.getHwLaneSelected());
        endHibernate();

        //Submit the transaction.
        submitTransaction = getMessageXml(testKey, "submit-transaction@pregate")
                .replace("%truckVisit_key%", tvGkey.toString());
        // The booking number of the booking created above goes into the submit request, so the
        // submit refers to that order.
        submitTransaction = submitTransaction.replace("%EQBKG_NBR%", bkg.getEqboNbr());
        eResponse = invokeBasicWSOk(getUserContext(), _scopeIds,submitTransaction);

        // The console and lane are checked only after the visit has moved past the pregate submit.
        proceedToNextStage(tranGkey, tvGkey);

        startHibernateAtYard1111();
        cons = Console.findConsole(_console1);
        assertNotNull(cons);
        assertNull(cons.getHwLaneSelected());
        // The lane is found again by lane id and gate key in a fresh session, so the scan set and
        // truck visit reflect what was stored after the submit.
        GateLane lane = GateLane.findGateLane(_pregateLane1.getLaneId(), _gate.getGateGkey());
        assertNotNull(lane);
        assertNull(lane.getLaneScanSet());
        assertNull(lane.getGatelnTruckVisit());
        endHibernate();

    }

    // testDetachConsoleFromLaneAtTrouble
    // testCase for detaching Console from Lane
    // 1. Include the DetachConsoleFromLane task on trouble
    // 2. Verify that console1 has a lane selected after the record scan
    // 3. After the transaction goes to trouble verify that console1 has no lane selected, and the lane has neither scan set nor truck visit.
    public void testDetachConsoleFromLaneAtTrouble() throws BizViolation {

        //Setup the scope, gos key and container id's
        Long testKey = getTestKey(85);
        // Two ids are requested because the container below uses index 1. clearActiveUnits clears
        // both.
        String[] ctrIds = getCtrIds(testKey, 2);

        String createTruckVisit;
        String processTruck;
        String recordScan;
        String submitTransaction;

        // Delete existing data
        startHibernateWithUser(getUserContext());
        clearExistingTruckVisit(testKey);
        clearExistingTransactions(testKey);
        clearActiveUnits(ctrIds);
        endHibernate();

        //Find and create container order
        //
        startHibernateWithUser(getUserContext());

        Container ctr1 = Container.findOrCreateContainer(ctrIds[1], "4200", DataSourceEnum.TESTING);
        ctr1.setLifeCycleState(LifeCycleStateEnum.ACTIVE);
        assertNotNull("contaainer not exist", ctr1);

        EquipType type2200 = EquipType.findOrCreateEquipType("4200");
        Booking bkg = createBooking(testKey, LineOperator.findOrCreateLineOperator("MSK"));
        EquipmentOrderItem.findOrCreateOrderItem(bkg, 100L, type2200);
        createLanesAndConsoles(_gate);
        // This adds DetachConsoleFromLane to the pregate only for trouble, so the detach is
        // expected after proceedToTrouble and not on a normal submit.
        RoadTestUtils.includeTask(_gate, false, "pregate", "DetachConsoleFromLane", (String[][]) null, GateTaskTimingEnum.ON_TROUBLE);
        endHibernate();


        // Create Truck Visit
        createTruckVisit = getMessageXml(testKey, "create-truck-visit");
        Element eResponse = invokeBasicWSOk(getUserContext(), _scopeIds, createTruckVisit);
        assertEquals("gate-response", eResponse.getName());
        Element eCreateTruckVisitResponse = eResponse.getChild("create-truck-visit-response");
        assertNotNull("<create-truck-visit-response>", eCreateTruckVisitResponse);
        Element eTruckVisit = getTruckVisitElement(eCreateTruckVisitResponse);
        Long tvGkey = Long.valueOf(eTruckVisit.getAttributeValue("tv-key"));
        assertNotNull("tv-key is missing", tvGkey);

        // Process Truck
        processTruck = getMessageXml(testKey, "process-truck@pregate");
        eResponse = invokeBasicWSOk(getUserContext(), _scopeIds, processTruck);
        assertEquals("gate-response", eResponse.getName());
        Element eProcessTruckResponse = eResponse.getChild("process-truck-response");
        Namespace ns = eProcessTruckResponse.getNamespace();
        assertNotNull("<process-truck-response>", eProcessTruckResponse);
        eTruckVisit = eProcessTruckResponse.getChild("truck-visit", ns);
        assertNotNull("<truck-visit> is missing", eTruckVisit);
        Attribute eTruckVisitKey = eTruckVisit.getAttribute("tv-key");
        assertNotNull("<process-truck-response> is missing", eTruckVisitKey);
        new Long(eTruckVisitKey.getValue());
        Element eTransactions = eProcessTruckResponse.getChild("truck-transactions");
        List<Element> transactionElements = eTransactions.getChildren("truck-transaction");
        Element eTransaction0 = transactionElements.get(0);
        Long tranGkey = XmlUtil.getAttributeLongValue(eTransaction0, "tran-key", ns);

        // Record Scan
        recordScan = getMessageXml(testKey, "record-scan@pregate");
        eResponse = invokeBasicWSOk(getUserContext(), _scopeIds, recordScan);
        assertEquals("gate-response", eResponse.getName());
        Element erecordScanResponse = eResponse.getChild("record-scan-response");
        assertNotNull(erecordScanResponse);

        // This is the same precondition as in the submit case: a lane must be selected before
        // trouble, or the later null check proves nothing.
        startHibernateWithUser(getUserContext());
        Console cons = Console.findConsole(_console1);
        assertNotNull(cons);
        assertNotNull(cons.getHwLaneSelected());
        endHibernate();

        //Submit the transaction, expecting trouble.
        submitTransaction = getMessageXml(testKey, "submit-transaction@pregate")
                .replace("%truckVisit_key%", tvGkey.toString());
        // "AGW" replaces the booking number instead of the booking created above. The submit is
        // expected to end in trouble.
        submitTransaction = submitTransaction.replace("%EQBKG_NBR%", "AGW");
        eResponse = submitTransactionWithTrouble(submitTransaction, null);

        proceedToTrouble(tranGkey, tvGkey);

        startHibernateWithUser(getUserContext());

        cons = Console.findConsole(_console1);
        assertNotNull(cons);
        assertNull(cons.getHwLaneSelected());
        GateLane lane = GateLane.findGateLane(_pregateLane1.getLaneId(), _gate.getGateGkey());
        assertNotNull(lane);
        assertNull(lane.getLaneScanSet());
        assertNull(lane.getGatelnTruckVisit());
        endHibernate();

    }

    // testProcessTruckAtOutGateWithTruckTagId
    //
    // Scenario: Clear the system.truckvisit.identifier.fieldid setting. Create a yard-born unit assigned to an
    // equipment delivery order. Process the truck at the pregate, move the transaction and truck visit to the
    // outgate, then process the truck at the outgate and verify the same truck visit is returned.
    public void testProcessTruckAtOutGateWithTruckTagId() throws BizViolation {

        // Test Data
        Long testKey = getTestKey(86);
        String testId = String.valueOf(testKey);
        String[] ctrIds = getCtrIds(testKey, 1);
        String[] chsIds = {getChsId(testKey, 1)};
        String eroNbr = null;

        String createTruckVisit;
        String processTruck;

        // Delete existing data
        startHibernateWithUser(getUserContext());
        clearExistingTruckVisit(testKey);
        clearExistingTransactions(testKey);

        clearActiveUnits(ctrIds);
        endHibernate();

        // create equipment delivery order and one yard-born unit assigned to it
        startHibernateWithUser(getUserContext());

        // Clear the truck visit identifier field setting
        setSetting(RoadConfig.TRUCK_VISIT_IDENTIFIER_FIELD_ID, null);

        // Create Container
        Container ctr = Container.findOrCreateContainer(ctrIds[0], "4200", DataSourceEnum.TESTING);
        ctr.setLifeCycleState(LifeCycleStateEnum.ACTIVE);
        assertNotNull("contaainer not exist", ctr);

        // Create Line Operator
        LineOperator mskLine = LineOperator.findOrCreateLineOperator("MSK");

        // Create Equipment Delivery Order
        EquipmentDeliveryOrder edo = createEquipmentDeliveryOrder(testKey, mskLine);
        assertNotNull(edo);
        eroNbr = edo.getEqboNbr();
        EquipType type4200 = EquipType.findOrCreateEquipType("2200");

        // Create Equipment Order Item
        EquipmentOrderItem eqoi = EquipmentOrderItem.findOrCreateOrderItem(edo, 1000L, type4200);


        // Create yard-born unit, link to eq order
        UnitManager umgr = (UnitManager) Roastery.getBean("unitManager");
        UnitFacilityVisit ufv = umgr.createYardBornUnit(ContextHelper.getThreadFacility()
                , ctr
                , testId
                , "AGWGateSaTestSuite.testDriverHazardCertification");

        Unit unit = ufv.getUfvUnit();
        // The yard-born unit is linked to the delivery order item, so the DM transaction set up
        // below has a unit on that order.
        unit.assignToOrder(eqoi, unit.getPrimaryEq());

        // Exclude gate tasks
        RoadTestUtils.excludeTask(_gate, false, "pregate", TranSubTypeEnum.DM, "SelectEmptyContainer");
        RoadTestUtils.excludeTask(_gate, false, "outgate", "RejectScannedContainerNbrMismatch (validation)", GateTaskTimingEnum.VALIDATION);

        endHibernate();

        // 1. Create Truck Visit
        createTruckVisit = getMessageXml(testKey, "create-truck-visit");
        Element eResponse = invokeBasicWSOk(getUserContext(), _scopeIds, createTruckVisit);
        assertEquals("gate-response", eResponse.getName());
        Element eCreateTruckVisitResponse = eResponse.getChild("create-truck-visit-response");
        assertNotNull("<create-truck-visit-response>", eCreateTruckVisitResponse);
        Element eTruckVisit = getTruckVisitElement(eCreateTruckVisitResponse);
        Long tvGkey = Long.valueOf(eTruckVisit.getAttributeValue("tv-key"));
        assertNotNull("tv-key is missing", tvGkey);

        // 2. Process Truck
        processTruck = getMessageXml(testKey, "process-truck@pregate");
        eResponse = invokeBasicWSOk(getUserContext(), _scopeIds, processTruck);
        assertEquals("gate-response", eResponse.getName());
        Element eProcessTruckResponse = eResponse.getChild("process-truck-response");
        Namespace ns = eProcessTruckResponse.getNamespace();
        assertNotNull("<process-truck-response>", eProcessTruckResponse);
        eTruckVisit = eProcessTruckResponse.getChild("truck-visit", ns);
        assertNotNull("<truck-visit> is missing", eTruckVisit);
        Attribute eTruckVisitKey = eTruckVisit.getAttribute("tv-key");
        assertNotNull("<process-truck-response> is missing", eTruckVisitKey);
        new Long(eTruckVisitKey.getValue());
        Element eTransactions = eProcessTruckResponse.getChild("truck-transactions");
        List<Element> transactionElements = eTransactions.getChildren("truck-transaction");
        Element eTransaction0 = transactionElements.get(0);
        Long tranGkey = XmlUtil.getAttributeLongValue(eTransaction0, "tran-key", ns);

        // Update Tran Sub Type, Container, Eq Order Item, Next gate
        startHibernateAtYard1111();
        TruckTransaction tran = (TruckTransaction) HibernateApi.getInstance().load(TruckTransaction.class, tranGkey);
        tran.setTranSubType(TranSubTypeEnum.DM);
        tran.setTranCtrNbr(ctrIds[0]);
        tran.setTranChsNbr(chsIds[0]);
        tran.setTranCtrTruckPosition(2);
        tran.setTranCtrGrossWeight(25000D);
        tran.setTranEqo(edo);
        tran.setTranEqoItem(eqoi);
        tran.setTranNotes("QAPOS#123");
        // The transaction and the visit (below) are both pointed at the outgate with status OK, so
        // that process-truck@outgate picks up this visit.
        tran.setTranNextStageId("outgate");
        tran.setTranStatus(TranStatusEnum.OK);
        HibernateApi.getInstance().saveOrUpdate(tran);

        // Update Truck visit next gate to outgate
        TruckVisitDetails truckVisitDetails = (TruckVisitDetails) HibernateApi.getInstance()
                .load(TruckVisitDetails.class, tvGkey);
        truckVisitDetails.setNextStageId("outgate");
        endHibernate();

        // 3. Process Truck at Outgate
        processTruck = getMessageXml(testKey, "process-truck@outgate");
        eResponse = invokeBasicWSOk(getUserContext(), _scopeIds, processTruck);
        assertEquals("gate-response", eResponse.getName());
        eProcessTruckResponse = eResponse.getChild("process-truck-response");
        assertNotNull("<process-truck-response>", eProcessTruckResponse);
        // This reuses the namespace from the pregate response.
        eTruckVisit = eProcessTruckResponse.getChild("truck-visit", ns);
        assertNotNull("<truck-visit> is missing", eTruckVisit);
        eTruckVisitKey = eTruckVisit.getAttribute("tv-key");
        assertNotNull("<process-truck-response> is missing", eTruckVisitKey);
        // The outgate must return the key from the create-truck-visit response in step 1, not a
        // new visit.
        assertEquals(tvGkey, Long.valueOf(eTruckVisit.getAttributeValue("tv-key")));
    }

    /**
     * Cancelling a transaction with auto cancel of the truck visit enabled reverts the
     * truck visit appointment state from USED to CREATED.
     */
    public void testRevertTvApptStateOnCancel() {

        // The test key feeds every container id, trucking company id and message template below,
        // so ids from other tests using other keys do not collide with these.
        final Long testKey = getTestKey(89);
        Long apptNbr = null;
        Long tvApptNbr = null;
        final int nextday = 1;

        final String ctrNbr = getCtrId(testKey, 1);

        // Cleanup
        startHibernateWithUser(getUserContext());

        // Leftovers from an earlier run with the same key are removed in their own session and
        // committed before any setup starts.
        clearExistingTransactions(testKey);
        clearExistingTruckVisit(testKey);
        Unit unitPrimary = findActiveUnit(ctrNbr);
        if (unitPrimary != null) {
            unitPrimary.purge();
        }
        endHibernate();

        startHibernateWithUser(getUserContext());
        final String trkcId = "TRKC-" + testKey;
        final TruckingCompany trkc = TruckingCompany.findOrCreateTruckingCompany(trkcId);
        trkc.setBzuName("TRKC-" + testKey + " long name");

        try {
            findOrCreateTestContainer(ctrNbr, "2200");
        } catch (BizViolation inBizViolation) {
            failOnException(inBizViolation);
        }
        EquipmentOrderItem bkgi = createBookingForEquipmentType(testKey, "2200", getLineId(testKey));
        EquipmentOrder.resolveEqoFromEqbo(bkgi.getEqboiOrder());
        // The RE pregate task that marks the truck visit appointment USED must be included, both
        // plainly and with ON_SUBMIT timing. Without it the USED check before the cancel fails.
        RoadTestUtils.includeTask(_gate, false, "pregate", TranSubTypeEnum.RE, "UpdateAppointmentStateToUsed", (String[][]) null);
        RoadTestUtils.includeTask(_gate, false, "pregate", "UpdateAppointmentStateToUsed", (String[][]) null, GateTaskTimingEnum.ON_SUBMIT);
        endHibernate();

        try {
            // Create appointment
            final Date apptDateWithTime = getDate(nextday, 9, 30, 0, 0).getTime();
            final String apptDateWithTimeStr = XmlUtil.format(apptDateWithTime);
            // The first ten characters of the formatted value become the date and everything after
            // index 10 becomes the time. The character at index 10 is dropped as the separator.
            final String apptDate = apptDateWithTimeStr.substring(0, 10);
            final String apptTime = apptDateWithTimeStr.substring(11);
            final String createAppointment = getMessageXml(testKey, "create-appointment").replace("%apptDate%", apptDate).replace("%apptTime%", apptTime);
            Element eResponse = invokeBasicWSOk(getUserContext(), _scopeIds, createAppointment);
            Element eAppointmentResponse = eResponse.getChild("create-appointment-response");

            apptNbr = assertAppointmentNbr(eAppointmentResponse);

             /* -  Create truck visit appointment */
            final String createTruckVisitAppointment = getMessageXml(testKey, "create-tv-appointment")
                    .replace("%apptNbr%", apptNbr.toString())
                    .replace("%apptDate%", apptDate)
                    .replace("%apptTime%", apptTime);
            // The truck visit appointment is tied to the appointment just created through
            // %apptNbr%, and it uses the same date and time.
            eResponse = invokeBasicWSOk(getUserContext(), _scopeIds, createTruckVisitAppointment);
            eAppointmentResponse = eResponse.getChild("create-truck-visit-appointment-response");
            tvApptNbr = assertAppointmentNbr(eAppointmentResponse);

            // In-Gate the transaction
            final String processTruckAtIngate = getMessageXml(testKey, "process-truck@pregate").replace("%tvApptNbr%", tvApptNbr.toString());
            Element eGateResponse = invokeBasicWSOk(getUserContext(), _scopeIds, processTruckAtIngate);
            assertEquals("gate-response", eGateResponse.getName());
            Element eProcessTruckResponse = eGateResponse.getChild("process-truck-response");
            assertNotNull("ProcessTruckResponse", eProcessTruckResponse);
            Element eTruckVisit = eProcessTruckResponse.getChild("truck-visit");
            String tvGkey = eTruckVisit.getAttribute("tv-key").getValue();
            Element eTruckTransactions = eProcessTruckResponse.getChild("truck-transactions");
            assertNotNull("truck-transactions", eTruckTransactions);

            Element eTruckTransaction = eTruckTransactions.getChild("truck-transaction");
            assertNotNull("truck-transaction", eTruckTransaction);

            String tranStatus = eTruckTransaction.getAttribute("status").getValue();
            assertEquals("OK", tranStatus);

            String tranGkey = eTruckTransaction.getAttribute("tran-key").getValue();

            // Enable auto cancel of the truck visit
            startHibernateWithUser(getUserContext());

            ConfigProvider cp = (ConfigProvider) Roastery.getBean("configProvider");
            // Auto cancel is persisted at operator scope before the cancel. With it on, cancelling
            // the only transaction is expected to revert the appointment.
            cp.persistConfigSetting(ContextHelper.getThreadUserContext(), RoadConfig.AUTO_CANCEL_TRUCK_VISIT, true, ArgoScope.OPERATOR, getOpr1().getOprGkey());

            TruckTransaction tran = (TruckTransaction) HibernateApi.getInstance().load(TruckTransaction.class, Long.valueOf(tranGkey));

            TruckVisitAppointment tva = TruckVisitAppointment.findTruckVisitAppointment(tvApptNbr);
            // This precondition proves pregate consumed the appointment. Without it, the CREATED
            // check after the cancel would prove nothing.
            assertTrue(AppointmentStateEnum.USED.equals(tva.getApptState()));

            RoadManager rm = (RoadManager) Roastery.getBean("roadManager");
            try {
                rm.cancelTruckTransaction(tran, null, false);
            } catch (BizViolation inBizViolation) {
                failOnException(inBizViolation);
            }
            // The cancel is committed here, and the state is read back in a fresh session so the
            // assertion sees persisted data.
            endHibernate();

            startHibernateAtYard1111();
            // Check if the value of appointment has been reverted
            tva = TruckVisitAppointment.findTruckVisitAppointment(tvApptNbr);
            assertTrue(AppointmentStateEnum.CREATED.equals(tva.getApptState()));
            endHibernate();

            // In-Gate the transaction
            eGateResponse = invokeBasicWSOk(getUserContext(), _scopeIds, processTruckAtIngate);
            assertEquals("gate-response", eGateResponse.getName());
            eProcessTruckResponse = eGateResponse.getChild("process-truck-response");
            assertNotNull("ProcessTruckResponse", eProcessTruckResponse);
            eTruckVisit = eProcessTruckResponse.getChild("truck-visit");
            tvGkey = eTruckVisit.getAttribute("tv-key").getValue();
            eTruckTransactions = eProcessTruckResponse.getChild("truck-transactions");
            assertNotNull("truck-transactions", eTruckTransactions);

            eTruckTransaction = eTruckTransactions.getChild("truck-transaction");
            assertNotNull("truck-transaction", eTruckTransaction);

            tranStatus = eTruckTransaction.getAttribute("status").getValue();
            assertEquals("OK", tranStatus);

            // The key of the new transaction is kept so that the second cancel acts on it and not
            // on the one already cancelled.
            tranGkey = eTruckTransaction.getAttribute("tran-key").getValue();

            // Disable auto cancel of the truck visit
            startHibernateWithUser(getUserContext());

            cp = (ConfigProvider) Roastery.getBean("configProvider");
            // Auto cancel is switched off again so this setting does not carry into other tests
            // run under the same operator.
            cp.persistConfigSetting(ContextHelper.getThreadUserContext(), RoadConfig.AUTO_CANCEL_TRUCK_VISIT, false, ArgoScope.OPERATOR, getOpr1().getOprGkey());

            tran = (TruckTransaction) HibernateApi.getInstance().load(TruckTransaction.class, Long.valueOf(tranGkey));

            tva = TruckVisitAppointment.findTruckVisitAppointment(tvApptNbr);
            assertTrue(AppointmentStateEnum.USED.equals(tva.getApptState()));

            try {
                // With auto cancel off, the truck visit is cancelled explicitly after its
                // transaction. That leaves nothing open for the cleanup.
                rm.cancelTruckTransaction(tran, null, false);
                TruckVisitDetails tvdtls = TruckVisitDetails.findTruckVisitByGkey(Long.valueOf(tvGkey));
                assertNotNull(tvdtls);
                tvdtls.cancelTruckVisit();
            } catch (BizViolation inBizViolation) {
                failOnException("",inBizViolation);
            }
            endHibernate();
        } finally {
            // apptNbr or tvApptNbr may still be null here if the test failed before the matching
            // appointment was created.
            startHibernateWithUser(getUserContext());
            clearExistingTruckVisit(testKey);
            clearExistingTransactions(testKey);
            clearAppointments(new Long[]{apptNbr});
            clearTVAppointment(tvApptNbr, testKey.toString());
            endHibernate();
        }

    }

    /**
     * Test Process Truck at Out Gate with Setting with TVFinder.
     */
    public void testProcessTruckAtOutGateWithTVFindSetting() throws BizViolation {
        final Long testKey = getTestKey(87);
        final String testId = String.valueOf(testKey);
        final String[] ctrIds = getCtrIds(testKey, 1);
        final String[] chsIds = new String[]{getChsId(testKey, 1)};
        String eroNbr = null;

        startHibernateWithUser(getUserContext());

        clearExistingTruckVisit(testKey);
        clearExistingTransactions(testKey);
        clearActiveUnits(ctrIds);

        endHibernate();

        startHibernateWithUser(getUserContext());

        // The truck visit is identified by truck tag. The out-gate message therefore has to find
        // the visit created below through that field, and the last assertion checks this.
        setSetting(RoadConfig.TRUCK_VISIT_IDENTIFIER_FIELD_ID, "TRUCK_TAG_ID");

        Container ctr = Container.findOrCreateContainer(ctrIds[0], "4200", DataSourceEnum.TESTING);
        ctr.setLifeCycleState(LifeCycleStateEnum.ACTIVE);
        assertNotNull("contaainer not exist", ctr);

        LineOperator mskLine = LineOperator.findOrCreateLineOperator("MSK");
        EquipmentDeliveryOrder edo = createEquipmentDeliveryOrder(testKey, mskLine);
        assertNotNull(edo);
        eroNbr = edo.getEqboNbr();

        EquipType type4200 = EquipType.findOrCreateEquipType("2200");
        EquipmentOrderItem eqoi = EquipmentOrderItem.findOrCreateOrderItem(edo, 1000L, type4200);

        // Create a yard unit for the container & assign it to the order item
        UnitManager umgr = (UnitManager) Roastery.getBean("unitManager");
        // A yard unit for the container is assigned to the order item, so the DM transaction set
        // up later has a unit on that order to deliver.
        UnitFacilityVisit ufv = umgr.createYardBornUnit(
                ContextHelper.getThreadFacility(), ctr,testId, "AGWGateSaTestSuite.testDriverHazardCertification");
        Unit unit = ufv.getUfvUnit();
        unit.assignToOrder(eqoi, unit.getPrimaryEq());

        // Empty selection at pregate is left out because the container, chassis and order are
        // written straight onto the transaction below.
        RoadTestUtils.excludeTask(_gate, false, "pregate", TranSubTypeEnum.DM, "SelectEmptyContainer");
        // The out-gate scanned-number check is left out so that the container set on the
        // transaction directly is not rejected.
        RoadTestUtils.excludeTask(_gate,
                false,
                "outgate",
                "RejectScannedContainerNbrMismatch (validation)",
                GateTaskTimingEnum.VALIDATION);

        endHibernate();

        // Verify that the truck-visit can be created with transactions.
        final String createTruckVisit = getMessageXml(testKey, "create-truck-visit");
        Element eResponse = invokeBasicWSOk(getUserContext(), _scopeIds, createTruckVisit);
        assertEquals("gate-response", eResponse.getName());
        Element eCreateTruckVisitResponse = eResponse.getChild("create-truck-visit-response");
        assertNotNull("<create-truck-visit-response>", eCreateTruckVisitResponse);
        Element eTruckVisit = getTruckVisitElement(eCreateTruckVisitResponse);
        // This key is the expected result of the out-gate lookup at the end.
        final Long tvGkey = Long.valueOf(eTruckVisit.getAttributeValue("tv-key"));
        assertNotNull("tv-key is missing", tvGkey);

        String processTruck = getMessageXml(testKey, "process-truck@pregate");
        eResponse = invokeBasicWSOk(getUserContext(), _scopeIds, processTruck);
        assertEquals("gate-response", eResponse.getName());
        Element eProcessTruckResponse = eResponse.getChild("process-truck-response");
        Namespace ns = eProcessTruckResponse.getNamespace();
        assertNotNull("<process-truck-response>", eProcessTruckResponse);
        eTruckVisit = eProcessTruckResponse.getChild("truck-visit", ns);
        assertNotNull("<truck-visit> is missing", eTruckVisit);
        Attribute eTruckVisitKey = eTruckVisit.getAttribute("tv-key");
        assertNotNull("<process-truck-response> is missing", eTruckVisitKey);
        // The value is parsed only to make the test fail with NumberFormatException when tv-key is
        // not numeric. The result is discarded.
        new Long(eTruckVisitKey.getValue());

        Element eTransactions = eProcessTruckResponse.getChild("truck-transactions");
        List<Element> transactionElements = eTransactions.getChildren("truck-transaction");
        // Only the first transaction is used. An empty list fails here with
        // IndexOutOfBoundsException.
        Element eTransaction = transactionElements.get(0);
        Long tranGkey = XmlUtil.getAttributeLongValue(eTransaction, "tran-key", ns);
        startHibernateAtYard1111();

        // The transaction is turned into a finished DM delivery and pointed at the outgate. This
        // skips the pregate tasks the test does not exercise.
        TruckTransaction tran = (TruckTransaction) HibernateApi.getInstance().load(TruckTransaction.class, tranGkey);
        tran.setTranSubType(TranSubTypeEnum.DM);
        tran.setTranCtrNbr(ctrIds[0]);
        tran.setTranChsNbr(chsIds[0]);
        tran.setTranCtrTruckPosition(2);
        tran.setTranCtrGrossWeight(25000.00);
        tran.setTranEqo(edo);
        tran.setTranEqoItem(eqoi);
        tran.setTranNotes("QAPOS#123");
        tran.setTranNextStageId("outgate");
        tran.setTranStatus(TranStatusEnum.OK);
        HibernateApi.getInstance().saveOrUpdate(tran);

        TruckVisitDetails truckVisitDetails = (TruckVisitDetails) HibernateApi.getInstance().load(TruckVisitDetails.class, tvGkey);
        // The visit's next stage has to match the transaction's. Otherwise the out-gate message
        // does not find the visit at the outgate stage.
        truckVisitDetails.setNextStageId("outgate");

        endHibernate();

        processTruck = getMessageXml(testKey, "process-truck@outgate");
        eResponse = invokeBasicWSOk(getUserContext(), _scopeIds, processTruck);
        assertEquals("gate-response", eResponse.getName());
        eProcessTruckResponse = eResponse.getChild("process-truck-response");
        assertNotNull("<process-truck-response>", eProcessTruckResponse);
        eTruckVisit = eProcessTruckResponse.getChild("truck-visit", ns);
        assertNotNull("<truck-visit> is missing", eTruckVisit);
        eTruckVisitKey = eTruckVisit.getAttribute("tv-key");
        assertNotNull("<process-truck-response> is missing", eTruckVisitKey);

        // Expect the out-gate truck visit to be the one created before.
        assertEquals(tvGkey, Long.valueOf(eTruckVisit.getAttributeValue("tv-key")));
    }

    /**
     * Test a generated seal nbr is stored in Unit at pregate and cleared at inspection
     */
    public void testSealUpdate() throws BizViolation {
        final Long testKey = getTestKey(88);
        final String testId = String.valueOf(testKey);
        final String[] ctrIds = getCtrIds(testKey, 1);
        String eroNbr = null;

        startHibernateWithUser(getUserContext());

        clearExistingTruckVisit(testKey);
        clearExistingTransactions(testKey);
        clearActiveUnits(ctrIds);

        endHibernate();

        startHibernateWithUser(getUserContext());

        Container ctr1 = Container.findOrCreateContainer(ctrIds[0], "4200", DataSourceEnum.TESTING);
        ctr1.setLifeCycleState(LifeCycleStateEnum.ACTIVE);
        assertNotNull("container not exist", ctr1);

        LineOperator mskLine = LineOperator.findOrCreateLineOperator("MSK");
        Booking bkg = createBooking(testKey, LineOperator.findOrCreateLineOperator("POPEYE"));

        EquipType type4200 = EquipType.findOrCreateEquipType("4200");
        EquipmentOrderItem.findOrCreateOrderItem(bkg, 1000L, type4200);

        // ApplyContainerSeals runs on RE submit at both stages. At pregate it stores a seal number
        // on the unit, and at inspection it is expected to clear it.
        RoadTestUtils.includeTask(_gate, false, "pregate", TranSubTypeEnum.RE, "ApplyContainerSeals", (String[][]) null, GateTaskTimingEnum.ON_SUBMIT);
        RoadTestUtils.includeTask(_gate, false, "inspection", TranSubTypeEnum.RE, "ApplyContainerSeals", (String[][]) null, GateTaskTimingEnum.ON_SUBMIT);

        endHibernate();

        final String createTruckVisit = getMessageXml(testKey, "create-truck-visit");
        Element eResponse = invokeBasicWSOk(getUserContext(), _scopeIds, createTruckVisit);
        assertEquals("gate-response", eResponse.getName());
        Element eCreateTruckVisitResponse = eResponse.getChild("create-truck-visit-response");
        assertNotNull("<create-truck-visit-response>", eCreateTruckVisitResponse);
        Element eTruckVisit = getTruckVisitElement(eCreateTruckVisitResponse);
        final Long tvGkey = Long.valueOf(eTruckVisit.getAttributeValue("tv-key"));
        assertNotNull("tv-key is missing", tvGkey);

        // The submit message is bound to the visit just created through its tv-key.
        String submitTransaction = getMessageXml(testKey, "submit-transaction@pregate").replace("%truckVisit_key%", tvGkey.toString());
        eResponse = invokeBasicWSOk(getUserContext(), _scopeIds, submitTransaction);
        assertEquals("gate-response", eResponse.getName());
        Element eSubmitTransactionResponse = eResponse.getChild("submit-transaction-response");
        assertNotNull("<submit-transaction-response>", eSubmitTransactionResponse);
        Element eTransactions = eSubmitTransactionResponse.getChild("truck-transactions");
        List<Element> transactions = eTransactions.getChildren("truck-transaction");
        // Exactly one transaction is expected. The seal checks read the unit of that transaction
        // only.
        assertEquals("Transaction element count", 1, transactions.size());
        Element eTransaction = transactions.get(0);
        assertAttributeEquals(eTransaction, "status", "OK");
        Namespace ns = eTransaction.getNamespace();
        Long tranGkey = XmlUtil.getAttributeLongValue(eTransaction, "tran-key", ns);
        // A new session is opened so the unit is read as the web-service call left it.
        startHibernateAtYard1111();

        // Check if Unit is sealed
        TruckTransaction tran = (TruckTransaction) HibernateApi.getInstance().load(TruckTransaction.class, tranGkey);
        Unit tranUnit = tran.getTranUnit();
        assertNotNull(tranUnit.getUnitSealNbr1());
        assertTrue(tranUnit.getUnitIsCtrSealed());
        endHibernate();

        // Complete the PRE GATE stage
        String stageDone = getMessageXml(testKey, "stage-done@pregate").replace("%truckVisit_key%", tvGkey.toString());
        eResponse = invokeBasicWSOk(getUserContext(), _scopeIds, stageDone);

        // Submit an INSPECTION GATE and check the seal nbr 1 of Unit which will be null
        submitTransaction = getMessageXml(testKey, "submit-transaction@inspection").replace("%truckVisit_key%", tvGkey.toString());
        eResponse = invokeBasicWSOk(getUserContext(), _scopeIds, submitTransaction);

        // The unit is reloaded in a fresh session after the inspection submit so the cleared seal
        // is seen.
        startHibernateAtYard1111();

        // Check that Unit is no longer sealed
        tran = (TruckTransaction) HibernateApi.getInstance().load(TruckTransaction.class, tranGkey);
        tranUnit = tran.getTranUnit();
        assertNull(tranUnit.getUnitSealNbr1());
        assertFalse(tranUnit.getUnitIsCtrSealed());

        endHibernate();
    }


    /**
     * Drives one transaction through pregate, inspection, yard, outgate and confirmation. It
     * checks that confirmation completes the visit and that a repeated process-truck then finds no
     * active visit.
     */
    public void testProcessTruckWithTVRequiredAtLastStage() throws BizViolation {
        Long testKey = getTestKey(90);
        String testId = String.valueOf(testKey);
        String[] ctrIds = {getCtrId(testKey, 1)};

        // Leftover visits, transactions and units from an earlier run are removed in their own
        // session before setup starts.
        startHibernateWithUser(getUserContext());
        clearExistingTruckVisit(testKey);
        clearExistingTransactions(testKey);
        clearActiveUnits(ctrIds);
        endHibernate();
        try {
            startHibernateWithUser(getUserContext());

            LineOperator msk = LineOperator.findOrCreateLineOperator("MSK");
            // The order and its 22P1 item use the same equipment type that the inspection below
            // records for the container.
            EquipmentReceiveOrder ero = EquipmentReceiveOrder.findOrCreateEquipmentReceiveOrder("AGW-" + testId, msk, FreightKindEnum.MTY);
            EquipType type22P1 = EquipType.findOrCreateEquipType("22P1");
            EquipmentOrderItem.findOrCreateOrderItem(ero, 1000L, type22P1);

            // Notes and truck position are stored as given. Direct data access is always closed
            // with endHibernate before any web service message is sent.
            RoadInspection inspection1 = RoadInspection.findOrCreateRecentInspection(ctrIds[0], null, 0L);
            inspection1.setFieldValue(RoadField.INSP_EQTYP_ID, "22P1");
            inspection1.setFieldValue(RoadField.INSP_NOTES, "QAPOS#615.1;QAXAREA#L24;");
            inspection1.setFieldValue(RoadField.INSP_POS_ON_TRUCK, 2);

            endHibernate();

            List<Element> msgs = getMessages(testId);


            // 1. Send create-truck-visit message

            String createTruckVisit = msgs.get(0).getText();
            Element eResponse = invokeBasicWSOk(getUserContext(), _scopeIds, createTruckVisit);
            assertEquals("gate-response", eResponse.getName());
            Element eCreateTruckVisitResponse = eResponse.getChild("create-truck-visit-response");
            assertNotNull("<create-truck-visit-response>", eCreateTruckVisitResponse);
            Element eTruckVisit = getTruckVisitElement(eCreateTruckVisitResponse);
            // If tv-key is missing, Long.valueOf throws NumberFormatException here, before the
            // truck visit lookup runs.
            Long tvGkey = Long.valueOf(eTruckVisit.getAttributeValue("tv-key"));

            startHibernateWithUser(getUserContext());
            TruckVisitDetails tvdtls = (TruckVisitDetails) Roastery.getHibernateApi().
                    get(TruckVisitDetails.class, tvGkey);
            assertNotNull("No truck visit found with key " + tvGkey, tvdtls);
            endHibernate();
            // 2. Submit transaction at pregate.
            Long tranGkey = submitTransaction(getMessageXml(testKey, "submit-transaction@pregate"));

            // 3. Report stage-done at pregate.
            String stageDone = getMessageXml(testKey, "stage-done@pregate");
            eResponse = invokeBasicWSOk(getUserContext(), _scopeIds, stageDone);

            assertEquals("gate-response", eResponse.getName());
            Element eStageDoneResponse = eResponse.getChild("stage-done-response");
            assertNotNull("<stage-done-response>", eStageDoneResponse);
            eTruckVisit = eStageDoneResponse.getChild("truck-visit");
            assertNotNull("<truck-visit>", eTruckVisit);

            // 4. Submit transaction at Inspection.
            String submitTransactionAtInspection = getMessageXml(testKey, "submit-transaction@inspection");
            // This overload attaches the inspection submission to the transaction created at
            // pregate instead of creating a new one.
            submitTransaction(submitTransactionAtInspection,tranGkey);
            // 5. Report stage-done at Inspection.
            stageDone = getMessageXml(testKey, "stage-done@inspection");
            eResponse = invokeBasicWSOk(getUserContext(), _scopeIds, stageDone);
            assertEquals("gate-response", eResponse.getName());
            eStageDoneResponse = eResponse.getChild("stage-done-response");
            assertNotNull("<stage-done-response>", eStageDoneResponse);
            Element eTruckVisitStageDone = eStageDoneResponse.getChild("truck-visit");
            assertNotNull("<truck-visit>", eTruckVisitStageDone);
            // Inspection must end with status OK before the yard stage and outgate are run for the
            // same transaction.
            assertAttributeEquals(eTruckVisitStageDone, "status", "OK");

            submitYardStage(tranGkey, "1");

            // 6. Invoke process-truck at outgate.
            String processTruck = getMessageXml(testKey, "process-truck@outgate");
            Element processTruckResponse = invokeBasicWSOk(getUserContext(), _scopeIds, processTruck);
            assertEquals("gate-response", processTruckResponse.getName());
            Element eProcessTruckResponse = processTruckResponse.getChild("process-truck-response");
            assertNotNull("<process-truck-response>", eProcessTruckResponse);
            Element processTruckVisit = eProcessTruckResponse.getChild("truck-visit");
            assertNotNull("<truck-visit>", processTruckVisit);
            assertAttributeEquals(processTruckVisit, "status", "OK");

            // 7.  Invoke process-truck at Confirmation
            startHibernateAtYard1111();
            // Removes RejectTransactionNotConfirmed for RM transactions at confirmation before
            // that stage is invoked. The process-truck below is then expected to succeed and
            // complete the visit.
            RoadTestUtils.excludeTask(_gate, false, "confirmation", TranSubTypeEnum.RM, "RejectTransactionNotConfirmed");
            endHibernate();
            String processTruckAtConfirmation = getMessageXml(testKey, "process-truck@confirmation");
            invokeBasicWSOk(getUserContext(), _scopeIds, processTruckAtConfirmation);
            startHibernateWithUser(getUserContext());
            TruckTransaction tran = (TruckTransaction) Roastery.getHibernateApi().load(TruckTransaction.class, tranGkey);
            tvdtls = tran.getTranTruckVisit();
            assertEquals("Truck Visit Status", TruckVisitStatusEnum.COMPLETE, tvdtls.getTvdtlsStatus());
            endHibernate();

            // 8. Retry the process-truck.
            Element gateReponse = invokeBasicWS(getUserContext(), _scopeIds, processTruckAtConfirmation, MessageLevel.SEVERE, new PropertyKey[]{RoadPropertyKeys.GATE__NO_ACTIVE_TRUCK_VISIT_FOR_KEY});
            Element eProcessTruckNoTv = gateReponse.getChild("process-truck-response");
            Element eTvRepsonse = getTruckVisitElement(eProcessTruckNoTv);
            assertHasMessage(eTvRepsonse,RoadPropertyKeys.GATE__NO_ACTIVE_TRUCK_VISIT_FOR_KEY,MessageLevel.SEVERE);
        } finally {
            startHibernateWithUser(getUserContext());
            clearExistingTruckVisit(testKey);
            clearExistingTransactions(testKey);
            clearActiveUnits(ctrIds);
            endHibernate();
        }
    }
    /**
     * A transaction that ends in TROUBLE must still record the trucking company sent in the
     * message.
     */
    public void testTranTruckingCompanyForTrouble() throws BizViolation {
        Long testKey = getTestKey(91);
        String testId = String.valueOf(testKey);
        String ctrId = getCtrId(testKey, 1);
        String trkCompanyId = getTrkcId(testKey);

        // Clean up before the test
        startHibernateWithUser(getUserContext());
        clearExistingTransactions(testKey);
        clearExistingTruckVisit(testKey);

        // Trucking company to be sent in the message
        TruckingCompany.findOrCreateTruckingCompany(trkCompanyId);

        // Create something to pickup
        LineOperator mol = LineOperator.findOrCreateLineOperator("MOL");
        // The line is flagged to use PIN numbers, and the unit gets a PIN in its routing below, so
        // PIN handling applies to this pickup.
        mol.setFieldValue(ArgoRefField.LINEOP_USE_PIN_NBR, Boolean.TRUE);
        // Any active unit with this id is purged first, so the yard-born unit created below is the
        // only active one.
        Unit unit = findActiveUnit(ctrId);
        if (unit != null) {
            unit.purge();
        }
        Container ctr = findOrCreateTestContainer(ctrId, "2200");
        UnitManager umgr = (UnitManager) Roastery.getBean("unitManager");
        UnitFacilityVisit ufv = umgr.createYardBornUnit(ContextHelper.getThreadFacility(), ctr, testId, "AGWGateSaTestSuite.testTranTruckingCompanyForTrouble");
        unit = ufv.getUfvUnit();
        // The pickup unit is an import FCL of line MOL.
        unit.updateCategory(UnitCategoryEnum.IMPORT);
        unit.updateFreightKind(FreightKindEnum.FCL);
        unit.setFieldValue(InventoryField.UNIT_LINE_OPERATOR, mol);
        unit.getUnitRouting().setRtgPinNbr(String.valueOf(5199));
        endHibernate();

        List<Element> msgs = getMessages(testId);

        // 1. Send create-truck-visit message
        String createTruckVisit = msgs.get(0).getText();
        Element eResponse = invokeBasicWSOk(getUserContext(), _scopeIds, createTruckVisit);
        assertEquals("gate-response", eResponse.getName());
        Element eCreateTruckVisitResponse = eResponse.getChild(
            "create-truck-visit-response");
        assertNotNull("<create-truck-visit-response>", eCreateTruckVisitResponse);
        Element eTruckVisit = getTruckVisitElement(eCreateTruckVisitResponse);
        Long tvGkey = Long.valueOf(eTruckVisit.getAttributeValue("tv-key"));
        assertNotNull("tv-key is missing", tvGkey);

        startHibernateWithUser(getUserContext());
        TruckVisitDetails tvdtls = (TruckVisitDetails) Roastery.getHibernateApi().get(TruckVisitDetails.class,
            tvGkey);
        assertNotNull("No truck visit found with key " + tvGkey, tvdtls);
        endHibernate();

        // 2. Send transaction
        String submitTransaction = msgs.get(1).getText();
        eResponse = invokeBasicWSOk(getUserContext(), _scopeIds, submitTransaction);
        assertEquals("gate-response", eResponse.getName());
        Element eSubmitTransactionResponse = eResponse.getChild(
            "submit-transaction-response");
        assertNotNull("<submit-transaction-response>", eSubmitTransactionResponse);
        Namespace ns = eSubmitTransactionResponse.getNamespace();
        Element eTransactions = eSubmitTransactionResponse.getChild("truck-transactions");
        List<Element> transactions = (List<Element>) eTransactions.getChildren("truck-transaction");
        // Exactly one transaction must be returned for the single submitted message.
        assertEquals("Transaction element count", 1, transactions.size());
        Element eTransaction = transactions.get(0);
        assertAttributeEquals(eTransaction, "status", "TROUBLE");
        Long tranGkey = XmlUtil.getAttributeLongValue(eTransaction, "tran-key",
                ns);
        assertNotNull(tranGkey);

        startHibernateWithUser(getUserContext());
        TruckTransaction truckTransaction = (TruckTransaction) Roastery.getHibernateApi().get(TruckTransaction.class, tranGkey);
        // The trucking company is read from the stored transaction, not from the response XML.
        assertNotNull(truckTransaction.getTranTruckingCompany());
        assertEquals(trkCompanyId, truckTransaction.getTranTruckingCompany().getBzuId());
        endHibernate();
    }

    /**
     * The routing in the submit-transaction response must carry OAK as pol and LAX as pod, taken
     * from the routing points set up here.
     */
    public void testTranWithRouting() throws BizViolation {
        Long testKey = getTestKey(92);
        String testId = String.valueOf(testKey);
        String ctrId = getCtrId(testKey, 1);
        String trkCompanyId = getTrkcId(testKey);

        String pod1 = "OAK";
        String pod1Unloc = "USOAK";
        String pod2 = "LAX";
        String pod2Unloc = "USLAX";

        // Set up the line, a vessel visit and the routing points
        startHibernateWithUser(getUserContext());
        LineOperator line = LineOperator.findOrCreateLineOperator("MSC");
        assertNotNull(line);
        // The vessel visit for MSC is created under testId, the same id used to fetch this test's
        // messages.
        CarrierVisit cv = createVesselVisitDetails(line, testId);
        assertNotNull(cv);
        RoutingPoint oak = RoutingPoint.findOrCreateRoutingPoint("OAK", "USOAK");
        RoutingPoint lax = RoutingPoint.findOrCreateRoutingPoint("LAX", "USLAX");
        assertNotNull(oak);
        assertNotNull(lax);
        endHibernate();

        // Clean up before the test
        startHibernateWithUser(getUserContext());
        clearExistingTransactions(testKey);
        clearExistingTruckVisit(testKey);

        // Trucking company to be sent in the message
        TruckingCompany.findOrCreateTruckingCompany(trkCompanyId);

        line.setFieldValue(ArgoRefField.LINEOP_USE_PIN_NBR, Boolean.TRUE);
        Unit unit = findActiveUnit(ctrId);
        if (unit != null) {
            unit.purge();
        }
        endHibernate();

        List<Element> msgs = getMessages(testId);

        // 1. Send create-truck-visit message
        String createTruckVisit = msgs.get(0).getText();
        Element eResponse = invokeBasicWSOk(getUserContext(), _scopeIds, createTruckVisit);
        assertEquals("gate-response", eResponse.getName());
        Element eCreateTruckVisitResponse = eResponse.getChild(
            "create-truck-visit-response");
        assertNotNull("<create-truck-visit-response>", eCreateTruckVisitResponse);
        Element eTruckVisit = getTruckVisitElement(eCreateTruckVisitResponse);
        Long tvGkey = Long.valueOf(eTruckVisit.getAttributeValue("tv-key"));
        assertNotNull("tv-key is missing", tvGkey);

        startHibernateWithUser(getUserContext());
        TruckVisitDetails tvdtls = (TruckVisitDetails) Roastery.getHibernateApi().get(TruckVisitDetails.class,
            tvGkey);
        assertNotNull("No truck visit found with key " + tvGkey, tvdtls);
        endHibernate();

        // 2. Send transaction
        String submitTransaction = msgs.get(1).getText();
        eResponse = invokeBasicWSOk(getUserContext(), _scopeIds, submitTransaction);
        assertEquals("gate-response", eResponse.getName());
        Element eSubmitTransactionResponse = eResponse.getChild(
            "submit-transaction-response");
        assertNotNull("<submit-transaction-response>", eSubmitTransactionResponse);
        Namespace ns = eSubmitTransactionResponse.getNamespace();
        Element eTransactions = eSubmitTransactionResponse.getChild("truck-transactions");
        List<Element> transactions = (List<Element>) eTransactions.getChildren("truck-transaction");
        assertEquals("Transaction element count", 1, transactions.size());
        Element eTransaction = transactions.get(0);
        assertAttributeEquals(eTransaction, "status", "OK");
        Element eRouting = eTransaction.getChild("container").getChild("routing");
        assertNotNull(eRouting);
        Attribute pol = eRouting.getAttribute("pol");
        Attribute pod = eRouting.getAttribute("pod");
        // Point ids are compared rather than UN/LOCODEs; the attributes must hold OAK and LAX.
        assertEquals(oak.getPointId(), pol.getValue());
        assertEquals(lax.getPointId(), pod.getValue());

        endHibernate();
    }

    /**
     * With a truck visit appointment, a pregate transaction that goes to TROUBLE must still move
     * both the truck visit appointment and the transaction's appointment to USED.
     */
    public void testUpdateAppointmentStateToUsedOnTrouble() {
        Long testKey = getTestKey(93);
        final String number = "IDO11";
        // These stay null until each appointment is created. The finally block passes them on as
        // they are.
        Long apptNbr = null;
        Long tvApptNbr = null;
        ImportDeliveryOrder ido = null;
        int nextday = 1;
        String ctrNbr = getCtrId(testKey, 1);

        startHibernateWithUser(getUserContext());
        clearExistingTransactions(testKey);
        clearExistingTruckVisit(testKey);
        Unit unitPrimary = findActiveUnit(ctrNbr);
        if (unitPrimary != null) {
            unitPrimary.purge();
        }
        endHibernate();

        // Create a container and its equivalent Ido that the user will use as their import container
        startHibernateWithUser(getUserContext());
        String trkcId = "TRKC-" + testKey;
        TruckingCompany trkc = TruckingCompany.findOrCreateTruckingCompany(trkcId);
        trkc.setBzuName("TRKC-" + testKey + " long name");
        try {
            findOrCreateTestContainer(ctrNbr, "2200");
            ScopedBizUnit lineOperator = LineOperator.findOrCreateLineOperator("MSC");
            ido = ImportDeliveryOrder.findOrCreate(lineOperator, number);
        } catch (BizViolation inBizViolation) {
            // A BizViolation during setup fails the test through failOnException instead of
            // propagating.
            failOnException(inBizViolation);
        }

        // Create a booking
        createBookingForEquipmentType(testKey, "2200", getLineId(testKey));

        // Enable UpdateAppointmentStateToUsed at pregate on submit and on trouble
        RoadTestUtils.includeTask(_gate, false, "pregate", TranSubTypeEnum.RE, "UpdateAppointmentStateToUsed", (String[][]) null, GateTaskTimingEnum.ON_SUBMIT);
        // The task runs at both ON_SUBMIT and ON_TROUBLE timing. The seal check below sends this
        // RE transaction to TROUBLE, so the appointment checks at the end depend on the ON_TROUBLE
        // entry.
        RoadTestUtils.includeTask(_gate, false, "pregate", TranSubTypeEnum.RE, "UpdateAppointmentStateToUsed", (String[][]) null, GateTaskTimingEnum.ON_TROUBLE);
        // Include the seal check so that the transaction goes to trouble at pregate
        RoadTestUtils.includeTask(_gate, false, "pregate", TranSubTypeEnum.RE, "RejectContainerSeal2Required", (String[][]) null);
        endHibernate();
        try {

            Date apptDateWithTime = getDate(nextday, 9, 30, 0, 0).getTime();
            String apptDateWithTimeStr = XmlUtil.format(apptDateWithTime);
            // Characters 0 to 9 become the date and characters from index 11 on become the time.
            // The character at index 10 is dropped, so the formatted value must have exactly one
            // separator there.
            String apptDate = apptDateWithTimeStr.substring(0, 10);
            String apptTime = apptDateWithTimeStr.substring(11);

            // Send create-appointment message
            String createAppointment = getMessageXml(testKey, "create-appointment").replace("%apptDate%", apptDate).replace("%apptTime%", apptTime);
            Element eResponse = invokeBasicWSOk(getUserContext(), _scopeIds, createAppointment);
            Element eAppointmentResponse = eResponse.getChild("create-appointment-response");
            apptNbr = assertAppointmentNbr(eAppointmentResponse);
            Element eImportDeliveryOrder = getImportDeliveryOrderElement(eAppointmentResponse);
            assertNotSame(eImportDeliveryOrder.getAttributeValue("ido-number"), number);

            // Send create-tv-appointment message
            String createTruckVisitAppointment = getMessageXml(testKey, "create-tv-appointment").replace("%apptNbr%", apptNbr.toString()).replace("%apptDate%", apptDate).replace("%apptTime%", apptTime);
            eResponse = invokeBasicWSOk(getUserContext(), _scopeIds, createTruckVisitAppointment);

            eAppointmentResponse = eResponse.getChild("create-truck-visit-appointment-response");
            tvApptNbr = assertAppointmentNbr(eAppointmentResponse);

            // Invoke process-truck at pregate with the truck visit appointment
            String processTruckAtIngate = getMessageXml(testKey, "process-truck@pregate").replace("%tvApptNbr%", tvApptNbr.toString());
            // Both level and keys are passed as null, so the call itself does not require an OK
            // outcome. The transaction is expected to come back as TROUBLE, and that is asserted
            // afterwards.
            Element eGateResponse = invokeBasicWS(getUserContext(), _scopeIds, processTruckAtIngate, null, null);
            Element eProcessTruckResponse = eGateResponse.getChild("process-truck-response");
            assertNotNull("ProcessTruckResponse", eProcessTruckResponse);

            Element eTruckVisit = eProcessTruckResponse.getChild("truck-visit");
            String vTvKey = eTruckVisit.getAttribute("tv-key").getValue();

            Element eTruckTransactions = eProcessTruckResponse.getChild("truck-transactions");
            assertNotNull("truck-transactions", eTruckTransactions);
            Element eTruckTransaction = eTruckTransactions.getChild("truck-transaction");
            assertNotNull("truck-transaction", eTruckTransaction);
            String tranStatus = eTruckTransaction.getAttribute("status").getValue();
            assertEquals("TROUBLE", tranStatus);
            String tranGkey = eTruckTransaction.getAttribute("tran-key").getValue();
            startHibernateWithUser(getUserContext());
            TruckTransaction tran = (TruckTransaction) HibernateApi.getInstance().load(TruckTransaction.class, Long.valueOf(tranGkey));
            TruckVisitAppointment tva = TruckVisitAppointment.findTruckVisitAppointment(tvApptNbr);
            // The truck visit appointment is looked up by number and the transaction's appointment
            // is read through the transaction; both must be USED.
            assertTrue(AppointmentStateEnum.USED.equals(tva.getApptState()));
            assertNotNull(tran.getTranAppointment());
            assertTrue(AppointmentStateEnum.USED.equals(tran.getTranAppointment().getApptState()));
        } finally {

            // Appointments are cleared by the numbers captured above, which are still null if
            // their creation step did not run.
            startHibernateWithUser(getUserContext());
            clearExistingTruckVisit(testKey);
            clearExistingTransactions(testKey);
            clearAppointments(new Long[]{apptNbr});
            clearTVAppointment(tvApptNbr, testKey.toString());
            endHibernate();
        }


    }

    // -----------------------------------------------------------------------

	public void testTroubleRecordScanOneMisMatchInTwoDeliveryTran() throws Exception {
		Long testKey = getTestKey(95);
		String testId = String.valueOf(testKey);
		String[] ctrIds = getCtrIds(testKey, 3);
		String testId1 = String.valueOf(testKey) + "1";

		String gateConfigFile = "GctGateConfiguration.xml";

		String gctGateId = "GCT GATE";
		Gate gctGate = null;
		// Units, transactions and truck visits left under this test key by an earlier run are
		// removed first.
		startHibernateWithUser(getUserContext());
		clearAllUnits(ctrIds);
		clearExistingTransactions(testKey);
		clearExistingTruckVisit(testKey);

		createGCTGate();

		createLanesAndConsoles(_gate);

		// Storage-owed and unit service rule checks are turned off for DI at these stages, so they
		// cannot reject the transactions before the scan step.
		excludeTask("GCT GATE", TranSubTypeEnum.DI, "INGATE2", "RejectContainerStorageOwed");
		excludeTask("GCT GATE", TranSubTypeEnum.DI, "OUTGATE2", "RejectUnitServiceRules");
		excludeTask("GCT GATE", TranSubTypeEnum.DI, "OUTGATE2", "RejectContainerStorageOwed");
		endHibernate();

		UnitFinder uf = (UnitFinder) Roastery.getBean("unitFinder");
		startHibernateWithUser(getUserContext());
		createDriver(testId, testId, testId, testId);
		createTruck(testId, testId, testId);

		EquipType.findOrCreateEquipType("2200");
		LineOperator line = LineOperator.findOrCreateLineOperator(testId);
		CarrierVisit cv = getVesselVisitDetails(line, testId);
		BillOfLading bl = getImportBL(testId, line, cv);
		BillOfLading bl1 = getImportBL(testId1, line, cv);
		createBookingForEquipmentType(testKey, "2200");
		// All three yard units share one equipment type. Units 1 and 2 get the first BL and unit 3
		// gets the second, while grades differ between unit 2 and the other two.
		createYardUnit("testRecordScanOneMisMatchInTwoDITran", testKey, ctrIds[0], "2200", UnitCategoryEnum.IMPORT, FreightKindEnum.FCL);
		createYardUnit("testRecordScanOneMisMatchInTwoDITran", testKey, ctrIds[1], "2200", UnitCategoryEnum.IMPORT, FreightKindEnum.FCL);
		createYardUnit("testRecordScanOneMisMatchInTwoDITran", testKey, ctrIds[2], "2200", UnitCategoryEnum.IMPORT, FreightKindEnum.FCL);

		EquipGrade grade = EquipGrade.findOrCreateEquipGrade(testId);
		EquipGrade grade1 = EquipGrade.findOrCreateEquipGrade(testId + "1");


		Unit unit1 = uf.findActiveUnit(ContextHelper.getThreadComplex(), Equipment.findEquipment(ctrIds[0]));
		assertNotNull(unit1);
		unit1.setFieldValue(InventoryField.UNIT_DECLARED_IB_CV, cv);
		HibernateApi.getInstance().saveOrUpdate(unit1);
		UnitEquipment ue1 = unit1.getUnitPrimaryUe();
		UnitFacilityVisit ufv1 = unit1.getUnitActiveUfvNowActive();
		assertNotNull(ufv1);
		ufv1.updateGoodsBl(bl.getBlNbr());
		assert ue1 != null;
		Equipment eq = ue1.getUeEquipment();
		eq.setFieldValue(ArgoRefField.EQ_MATERIAL, EquipMaterialEnum.ALUMINUM);
		EquipmentState eqState = ue1.getUeEquipmentState();
		eqState.updateGradeID(grade);
		HibernateApi.getInstance().saveOrUpdate(eqState);
		HibernateApi.getInstance().saveOrUpdate(eq);


		Unit unit2 = uf.findActiveUnit(ContextHelper.getThreadComplex(), Equipment.findEquipment(ctrIds[1]));
		assertNotNull(unit2);
		unit2.setFieldValue(InventoryField.UNIT_DECLARED_IB_CV, cv);
		HibernateApi.getInstance().saveOrUpdate(unit2);
		UnitFacilityVisit ufv2 = unit2.getUnitActiveUfvNowActive();
		assertNotNull(ufv2);
		ufv2.updateGoodsBl(bl.getBlNbr());
		UnitEquipment ue2 = unit2.getUnitPrimaryUe();
		assert ue2 != null;
		eq = ue2.getUeEquipment();
		eq.setFieldValue(ArgoRefField.EQ_MATERIAL, EquipMaterialEnum.ALUMINUM);
		eqState = ue2.getUeEquipmentState();
		eqState.updateGradeID(grade1);
		HibernateApi.getInstance().saveOrUpdate(eqState);



		Unit unit3 = uf.findActiveUnit(ContextHelper.getThreadComplex(), Equipment.findEquipment(ctrIds[2]));
		assertNotNull(unit3);
		unit3.setFieldValue(InventoryField.UNIT_DECLARED_IB_CV, cv);
		HibernateApi.getInstance().saveOrUpdate(unit3);
		UnitFacilityVisit ufv3 = unit3.getUnitActiveUfvNowActive();
		assertNotNull(ufv3);
		ufv3.updateGoodsBl(bl1.getBlNbr());
		UnitEquipment ue3 = unit3.getUnitPrimaryUe();
		assert ue3 != null;
		eq = ue3.getUeEquipment();
		eq.setFieldValue(ArgoRefField.EQ_MATERIAL, EquipMaterialEnum.ALUMINUM);
		eqState = ue3.getUeEquipmentState();
		eqState.updateGradeID(grade);
		HibernateApi.getInstance().saveOrUpdate(eqState);
		HibernateApi.getInstance().saveOrUpdate(eq);

		endHibernate();

		// Messages for this key are used by position: 0 creates the visit, 1 and 2 submit the two
		// transactions, 3 and 6 finish stages, 4 and 5 resubmit at the next stage, 7 processes the
		// truck, 8 records the scan and 9 finishes the stage in trouble. Reordering the XML breaks
		// every index below.
		List<Element> msgs = getMessages(testId);
		String createTruckVisit = msgs.get(0).getText();
		Long tvGkey = createTruckVisit(createTruckVisit);
		Long tranGkey = submitTransaction(msgs.get(1).getText());
		Long tran1Gkey = submitTransaction(msgs.get(2).getText());
		startHibernateWithUser(getUserContext());
		TruckTransaction trkTran = (TruckTransaction) HibernateApi.getInstance().load(TruckTransaction.class, tranGkey);
		// Both transactions get the same release and BL number after submission. The session is
		// ended before the next stage so that the gate calls which follow read the changed values.
		trkTran.setTranImportReleaseNbr("LGKIRO695");
		trkTran.setTranBlNbr("LGKIRO695");
		HibernateApi.getInstance().saveOrUpdate(trkTran);
		TruckTransaction trkTran1 = (TruckTransaction) HibernateApi.getInstance().load(TruckTransaction.class, tran1Gkey);
		trkTran1.setTranImportReleaseNbr("LGKIRO695");
		trkTran1.setTranBlNbr("LGKIRO695");
		HibernateApi.getInstance().saveOrUpdate(trkTran1);
		endHibernate();

		stageDoneOK(msgs.get(3).getText());
		submitTransaction(msgs.get(4).getText(), tranGkey);
		submitTransaction(msgs.get(5).getText(), tran1Gkey);
		stageDoneOK(msgs.get(6).getText());
		// The truck is expected to end in TROUBLE here. The scan recorded next is then matched
		// against this visit's two transactions.
		processTruck(msgs.get(7).getText(), TruckVisitStatusEnum.TROUBLE);
		String recordScanXml = msgs.get(8).getText();
		recordScan(recordScanXml);


		// create the transaction from the scan on the console's selected lane, expecting a different-equipment notice
		startHibernateWithUser(getUserContext());
		Console cons = Console.findConsole(_console1);
		assertNotNull(cons);
		TruckingCompany comp = TruckingCompany.findTruckingCompany(testId);
		assertNotNull(comp);
		ValueObject tvdtlsVao = createTransactionFromLaneScan("OUTGATE2", cons.getHwLaneSelected().getLaneGkey(), null, RoadPropertyKeys.DIFFERENT_EQUIPMENT_SCANNED);
		assertNotNull(tvdtlsVao);

		endHibernate();

		startHibernateWithUser(getUserContext());
		// A fresh session reads the visit and transactions as the lane-scan call left them.
		TruckVisitDetails tvdtls = (TruckVisitDetails) HibernateApi.getInstance().load(TruckVisitDetails.class, tvGkey);
		assertNotNull(tvdtls);
		Set<TruckTransaction> tranSet = tvdtls.getTvdtlsTruckTrans();
		TruckTransaction tran = (TruckTransaction) HibernateApi.getInstance().load(TruckTransaction.class, tranGkey);
		TruckTransaction tran1 = (TruckTransaction) HibernateApi.getInstance().load(TruckTransaction.class, tran1Gkey);
		// Only the transaction whose container differs from the scan takes the scanned number. The
		// other keeps the number that was entered.
		assertEquals("Two transactions should be in the tvdtls", 2, tranSet.size());
		assertEquals("Container number in the mismatched transaction should be the scanned one", "AGWU695.1", tran.getTranCtrNbr());
		assertEquals("Container number in the other transaction should be the same as entered one", "AGWU695.3", tran1.getTranCtrNbr());
		endHibernate();

		// Finishing the stage in trouble must leave both container numbers as they were. The same
		// checks are repeated after it.
		stageDoneTrouble(msgs.get(9).getText());
		startHibernateWithUser(getUserContext());
		tran = (TruckTransaction) HibernateApi.getInstance().load(TruckTransaction.class, tranGkey);
		tran1 = (TruckTransaction) HibernateApi.getInstance().load(TruckTransaction.class, tran1Gkey);
		assertEquals("Container number in the mismatched transaction should be the scanned one", "AGWU695.1", tran.getTranCtrNbr());
		assertEquals("Container number in the other transaction should be the same as entered one", "AGWU695.3", tran1.getTranCtrNbr());
		endHibernate();
	}

	// ---------------------------------------------------------------------

	public void testValidateAppointmentPriorityGroupWithTruckingComapny() {

		Long testKey = getTestKey(96);
		String trkcId = "TRKC-" + String.valueOf(testKey);
		Date daysAhead20 = DateUtils.addDays(new Date(), 20);
		int nextday = 1;
		Long appointmentNbr = null;
		AppointmentQuotaRule gapptRule = null;
		Serializable gapptRuleGkey = null;
		AppointmentPriorityGroup priorityGroup = null;
		TruckingCompany trkc = null;
		Date ruleEndDate = null;
		DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
		// The pattern is year-month-day, so the appointment goes in 20 days from today, whatever
		// the variable name says.
		String daysAhead20ddmmyyyy = df.format(daysAhead20);
		Date apptDateWithTime = getDate(nextday, 9, 30, 0, 0).getTime();
		String apptDateWithTimeStr = XmlUtil.format(apptDateWithTime);
		apptDateWithTimeStr.substring(0, 10);
		// The first 11 characters, the date and its separator, are dropped to leave only the time
		// for %apptTime%. The date itself comes from daysAhead20, so tomorrow's 9:30 supplies only
		// the time of day.
		String apptTime = apptDateWithTimeStr.substring(11);

		try {
			startHibernateWithUser(getUserContext());
			AppointmentQuotaRuleSet ruleSet = AppointmentQuotaRuleSet.findAppointmentQuotaRuleSetById("AGW_RULE_SET");
			gapptRule = AppointmentQuotaRule.findAppointmentQuotaRuleById(ruleSet.getPrimaryKey(), "AGW_GAPPT_RULE");
			gapptRuleGkey = gapptRule.getPrimaryKey();
			ruleEndDate = (Date) gapptRule.getFieldValue(RoadApptsField.ARULE_EFFECT_END_DATE);
			// Clearing the rule's end date stops it from expiring before the appointment date. The
			// old value is kept in ruleEndDate so the finally block can put it back.
			gapptRule.setFieldValue(RoadApptsField.ARULE_EFFECT_END_DATE, null);
			EquipType type2200 = EquipType.findOrCreateEquipType("2200");
			LineOperator msc = LineOperator.findOrCreateLineOperator("MOL");
			trkc = TruckingCompany.findOrCreateTruckingCompany(trkcId);
			trkc.setBzuName(trkcId);
			Booking bkg = createBooking(testKey, msc);
			// A large quantity is ordered for type 2200 so the booking has room for the
			// appointment.
			EquipmentOrderItem.findOrCreateOrderItem(bkg, 1000L, type2200);
			endHibernate();

			// Before any priority group exists for the trucking company, the request must fail at
			// SEVERE level with the no-slots-for-date key. This failure is the baseline that the
			// second call is measured against.
			Element eResponse = invokeBasicWS(getUserContext(), _scopeIds, getMessageXml(testKey, "create-appointment#withTruckCompnay").replace("%apptDate%", daysAhead20ddmmyyyy).replace("%apptTime%", apptTime),
					MessageLevel.SEVERE, new PropertyKey[]{RoadApptsPropertyKeys.APPT__NO_SLOTS_EXIST_FOR_DATE});
			startHibernateWithUser(getUserContext());
			priorityGroup = AppointmentPriorityGroup.findOrCreatePriorityGroup("MOL");
			priorityGroup.setFieldValue(RoadApptsField.APGRP_EARLY_TOLERANCE, 10080);
			priorityGroup.setFieldValue(RoadApptsField.APGRP_LATE_TOLERANCE, 10080);
			priorityGroup.setFieldValue(RoadApptsField.APGRP_APPT_WINDOW_OPEN_HOUR, 50160);
			priorityGroup.setFieldValue(RoadApptsField.APGRP_APPT_WINDOW_CLOSE_HOUR, -1400);
			// Linking the group to this trucking company and gate is the only change between the
			// two requests. The identical request that follows is expected to succeed.
			TruckCoGatePriorityGroup.findOrCreateTruckCoGatePriorityGroup(priorityGroup, trkc, _gate);
			endHibernate();
			eResponse = invokeBasicWSOk(getUserContext(), _scopeIds, getMessageXml(testKey, "create-appointment#withTruckCompnay").replace("%apptDate%", daysAhead20ddmmyyyy).replace("%apptTime%",
					apptTime));
			assertEquals("gate-response", eResponse.getName());
			Element eAppointmentResponse = eResponse.getChild("create-appointment-response");
			appointmentNbr = assertAppointmentNbr(eAppointmentResponse);

		} finally {
			// This cleanup runs even when an assertion fails, so the rule end date and priority
			// group are restored for the tests that follow.
			clearAppointments(new Long[]{appointmentNbr});
			clearPriorityGroupForTruckingCompany(priorityGroup, trkc, _gate);
			startHibernateWithUser(getUserContext());
			// The rule is loaded again by key because the instance read earlier belongs to a
			// session that has already ended.
			gapptRule = (AppointmentQuotaRule) HibernateApi.getInstance().load(AppointmentQuotaRule.class, gapptRuleGkey);
			gapptRule.setFieldValue(RoadApptsField.ARULE_EFFECT_END_DATE, ruleEndDate);
			endHibernate();
		}
	}
    

    // -----------------------------------------------------------------------
    public void testVerifyOOGUpdateToUnitViaAppointmentApi() {
        Long testKey = getTestKey(97);
        String trkcId = "TRKC-" + String.valueOf(testKey);

        Date daysAhead1 = DateUtils.addDays(new Date(), 1);

        String ctrId = getCtrId(testKey, 1);

        int nextday = 1;

        Long appointmentNbr = null;
        AppointmentQuotaRule gapptRule = null;
        Serializable gapptRuleGkey = null;
        AppointmentPriorityGroup priorityGroup = null;
        TruckingCompany trkc = null;
        Date ruleEndDate = null;

        DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
        String daysAhead1ddmmyyyy = df.format(daysAhead1);
        Date apptDateWithTime = getDate(nextday, 9, 30, 0, 0).getTime();
        String apptDateWithTimeStr = XmlUtil.format(apptDateWithTime);
        apptDateWithTimeStr.substring(0, 10);
        String apptTime = apptDateWithTimeStr.substring(11);

        try {
            startHibernateWithUser(getUserContext());
            // Any active unit for this container is removed first, so the OOG values checked later
            // come from this appointment call.
            clearActiveUnit(ctrId);
            AppointmentQuotaRuleSet ruleSet = AppointmentQuotaRuleSet.findAppointmentQuotaRuleSetById("AGW_RULE_SET");
            gapptRule = AppointmentQuotaRule.findAppointmentQuotaRuleById(ruleSet.getPrimaryKey(), "AGW_GAPPT_RULE");
            gapptRuleGkey = gapptRule.getPrimaryKey();
            ruleEndDate = (Date) gapptRule.getFieldValue(RoadApptsField.ARULE_EFFECT_END_DATE);
            gapptRule.setFieldValue(RoadApptsField.ARULE_EFFECT_END_DATE, null);
            EquipType type2200 = EquipType.findOrCreateEquipType("2200");
            LineOperator msc = LineOperator.findOrCreateLineOperator("MOL");
            trkc = TruckingCompany.findOrCreateTruckingCompany(trkcId);
            trkc.setBzuName(trkcId);
            Booking bkg = createBooking(testKey, msc);
            EquipmentOrderItem.findOrCreateOrderItem(bkg, 1000L, type2200);
            endHibernate();

            Element eResponse = invokeBasicWSOk(getUserContext(), _scopeIds,
                    getMessageXml(testKey, "create-appointment#ForOOG").replace("%apptDate%", daysAhead1ddmmyyyy).replace("%apptTime%", apptTime));
            assertEquals("gate-response", eResponse.getName());
            Element eAppointmentResponse = eResponse.getChild("create-appointment-response");
            appointmentNbr = assertAppointmentNbr(eAppointmentResponse);
            startHibernateWithUser(getUserContext());
            Unit unit = findActiveUnit(ctrId);

            if (unit != null) {
                // Expected values are 10 top, 20 front and 30 back, in centimetres, as sent in the
                // ForOOG message.
                assertTrue("Unit OOG Top value mismatch", 10L == unit.getUnitOogTopCm().longValue());
                assertTrue("Unit OOG Front value mismatch", 20L == unit.getUnitOogFrontCm().longValue());
                assertTrue("Unit OOG Back value mismatch", 30L == unit.getUnitOogBackCm().longValue());
            }
            endHibernate();
        } finally {
            clearAppointments(new Long[]{appointmentNbr});
            startHibernateWithUser(getUserContext());
            // The unit is removed again so the container is free for the next run.
            clearActiveUnit(ctrId);
            gapptRule = (AppointmentQuotaRule) HibernateApi.getInstance().load(AppointmentQuotaRule.class, gapptRuleGkey);
            gapptRule.setFieldValue(RoadApptsField.ARULE_EFFECT_END_DATE, ruleEndDate);
            endHibernate();
        }
    }

    // -----------------------------------------------------------------------



	/**
	 * Creates RE appointments against a booking whose booking and item hazards differ. A true
	 * hazard flag and an absent flag must both succeed, and a false flag must be rejected.
	 */
	public void testVerifyHazardFlagAtAppointmentCreation() {

		final Long testKey = this.getTestKey(98);
		final String trkcId = "TRKC-" + String.valueOf(testKey);
		Date daysAhead1 = DateUtils.addDays(new Date(), 1);
		String ctrId[] = getCtrIds(testKey, 3);
		final int DAYS_AHEAD_1 = 1;
		Long appointmentNbr1 = null;
		Long appointmentNbr2 = null;
		AppointmentQuotaRule gapptRule = null;
		Serializable gapptRuleGkey = null;
		TruckingCompany trkc = null;
		Date ruleEndDate = null;

		DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
		String daysAhead1ddmmyyyy = df.format(daysAhead1);
		// Slot at 09:30 on the day after today.
		Date apptDateWithTime = this.getDate(DAYS_AHEAD_1, 9, 30, 0, 0).getTime();
		String apptDateWithTimeStr = XmlUtil.format(apptDateWithTime);
		String aptDay = apptDateWithTimeStr.substring(0, 10);
		// The time is taken from index 11 on, past the ten-character date and its one-character
		// separator. The date sent comes from daysAhead1 instead, which is also one day ahead.
		String apptTime = apptDateWithTimeStr.substring(11);

		try {
			startHibernateWithUser(getUserContext());
			// Units left from earlier runs under these IDs are cleared both before and after the
			// test.
			this.clearAllUnits(ctrId);

			AppointmentQuotaRuleSet ruleSet = AppointmentQuotaRuleSet.findAppointmentQuotaRuleSetById("AGW_RULE_SET");
			gapptRule = AppointmentQuotaRule.findAppointmentQuotaRuleById(ruleSet.getPrimaryKey(), "AGW_GAPPT_RULE");

			gapptRuleGkey = gapptRule.getPrimaryKey();
			ruleEndDate = (Date)gapptRule.getFieldValue(RoadApptsField.ARULE_EFFECT_END_DATE);
			// The original end date is kept in ruleEndDate so the finally block can put it back.
			// It is cleared here, leaving the rule open-ended for the appointments made one day
			// ahead.
			gapptRule.setFieldValue(RoadApptsField.ARULE_EFFECT_END_DATE, null);

			EquipType type2200 = EquipType.findOrCreateEquipType("2200");
			LineOperator msc = LineOperator.findOrCreateLineOperator("MOL");
			trkc = TruckingCompany.findOrCreateTruckingCompany(trkcId);
			trkc.setBzuName(trkcId);

			// Create a booking referencing a 2200 type and other details
			Booking bkg = createBooking(testKey, msc);
			// The booking item is for quantity 1000 of type 2200, the type the appointments refer
			// to.
			EquipmentOrderItem eqoi1 = EquipmentOrderItem.findOrCreateOrderItem(bkg, 1000L, type2200);

			//Find or Create Hazard in Booking(HazClass=22, UnIdNbr=66) and Item (HazClass=32, UnIdNbr=16)
			Hazards bkgHrd = Hazards.createHazardsEntity();
			Hazards itemHrd = Hazards.createHazardsEntity();
			bkgHrd.addHazardItem(ImdgClass.IMDG_22, "66");
			itemHrd.addHazardItem(ImdgClass.IMDG_32, "16");
			bkg.attachHazards(bkgHrd);
			eqoi1.attachHazards(itemHrd);

			//Change gate task to reject if attempting to create appointment for mismatched hazards for RE
			RoadTestUtils.includeTask(_gate, false, "Appointment", TranSubTypeEnum.RE, "RejectTranNotMatchingHazardBooking", (String[][])null, GateTaskTimingEnum.ON_SUBMIT);
			RoadTestUtils.excludeTask(_gate, false, "Appointment", TranSubTypeEnum.RE, "MergeOrderHazards");
			// Ending the session here commits the task changes before the web-service calls that
			// depend on them.
			endHibernate();

			//Attempt to make an appointment for RE corresponding to the booking and positive hazFlag in App reference
			Element eResponse = invokeBasicWSOk(getUserContext(), _scopeIds, getMessageXml(testKey, "create-appointment#HazFlagTrue").replace("%apptDate%", daysAhead1ddmmyyyy).replace("%apptTime%", apptTime));
			TestCase.assertEquals("gate-response", eResponse.getName());
			Element eAppointmentResponse = eResponse.getChild("create-appointment-response");
			appointmentNbr1 = assertAppointmentNbr(eAppointmentResponse);

			//Attempt to make an appointment for RE corresponding to the booking and negative hazFlag in App reference
			eResponse = invokeBasicWS(getUserContext(), _scopeIds, getMessageXml(testKey, "create-appointment#HazFlagFalse").replace("%apptDate%", daysAhead1ddmmyyyy).replace("%apptTime%", apptTime),
				MessageLevel.SEVERE, new PropertyKey[]{RoadPropertyKeys.GATE__HAZARD_BOOKING});

			//Attempt to make an appointment for RE corresponding to the booking and no hazFlag in App reference
			eResponse = invokeBasicWSOk(getUserContext(), _scopeIds,
				getMessageXml(testKey, "create-appointment#NoHazFlag").replace("%apptDate%", daysAhead1ddmmyyyy).replace("%apptTime%", apptTime));
			TestCase.assertEquals("gate-response", eResponse.getName());
			eAppointmentResponse = eResponse.getChild("create-appointment-response");
			appointmentNbr2 = assertAppointmentNbr(eAppointmentResponse);
		} finally {
			// Either number can still be null here if an assertion failed before it was assigned.
			clearAppointments(new Long[]{appointmentNbr1, appointmentNbr2});
			startHibernateWithUser(getUserContext());
			this.clearAllUnits(ctrId);
			// The instance loaded earlier belongs to the session ended at endHibernate, so it is
			// loaded again by its key in this new session before the end date is restored.
			gapptRule = (AppointmentQuotaRule)HibernateApi.getInstance().load(AppointmentQuotaRule.class, gapptRuleGkey);
			gapptRule.setFieldValue(RoadApptsField.ARULE_EFFECT_END_DATE, ruleEndDate);
			endHibernate();
		}
	}


	//Test1: Verifies that, of the units mounted on one chassis, only the delivered one departs and the others stay in the yard
	public void testVerifyChassisDismountOtherUnitsToYardLocation() throws Exception {

		final Long Test99 = this.getTestKey(99);
		final String testId = String.valueOf(Test99);
		String ctrIds[] = getCtrIds(Test99, 3);
		String chsIds[] = getChsIds(Test99, 1);
		String bkgNbr = String.valueOf(Test99) + "1";
		final Gate gate = null;
		final Serializable gateGkey = null;

		String slot1 = testId + "01";
		String slot2 = testId + "02";
		String slot3 = testId + "03";

		UnitFacilityVisit ufv1 = null;
		UnitFacilityVisit ufv2 = null;
		UnitFacilityVisit ufv3 = null;

		Long ufvGkey1 = null;
		Long ufvGkey2 = null;
		Long ufvGkey3 = null;

		Chassis chs = null;

		//Setup gate tasks: move PlaceUnitOnTruck from the yard stage to the outgate stage and dismount extra units at confirmation.

		startHibernateWithUser(getUserContext());
		this.clearAllUnits(ctrIds);
		this.clearExistingTransactions(Test99);
		this.clearExistingTruckVisit(Test99);
		this.createLanesAndConsoles(_gate);

		// PlaceUnitOnTruck is taken off the yard stage and added for AGW-M DM at outgate, so the
		// unit is placed on the truck only at outgate.
		RoadTestUtils.excludeTask(_gate, false, "yard", "PlaceUnitOnTruck", GateTaskTimingEnum.ON_SUBMIT);
		this.includeTask("AGW-M", TranSubTypeEnum.DM, "outgate", "PlaceUnitOnTruck");
		RoadTestUtils.excludeTask(_gate, false, "confirmation", "CreateUnitDeparting", GateTaskTimingEnum.ON_SUBMIT);
		RoadTestUtils.excludeTask(_gate, false, "confirmation", "RejectTransactionNotConfirmed", GateTaskTimingEnum.ON_SUBMIT);
		// This removes the other units from the chassis when the transaction is confirmed.
		RoadTestUtils.includeTask(_gate, true, "confirmation", "DismountExtraUnitsAttachedToChassis", (String[][])null, GateTaskTimingEnum.ON_SUBMIT);

		endHibernate();

		startHibernateAtYard1111();
		LineOperator msc = LineOperator.findOrCreateLineOperator(getLineId(Test99));
		EquipType eqtype = EquipType.findOrCreateEquipType("2200");
		EquipType chstype = EquipType.findOrCreateEquipType("CH40");
		// The CH40 type is given a length of 22000 mm before any chassis is created in this test.
		chstype.setLengthMm(22000);
		EquipmentDeliveryOrder edo = createEquipmentDeliveryOrder(Test99, msc);


		EquipmentOrderItem eoi = EquipmentOrderItem.findOrCreateOrderItem(edo, 10L, eqtype);
		endHibernate();

		startHibernateAtYard1111();

		//Create three yard empties and mount them all on the same chassis.

		ufv1 = createYardEmpty(ctrIds[0], "2200", slot1);
		TestCase.assertEquals("Last Yard Position", slot1, ufv1.getLastYardPosition().getPosSlot());
		ufvGkey1 = ufv1.getUfvGkey();

		ufv2 = createYardEmpty(ctrIds[1], "2200", slot2);
		TestCase.assertEquals("Last Yard Position", slot2, ufv2.getLastYardPosition().getPosSlot());
		ufvGkey2 = ufv2.getUfvGkey();

		ufv3 = createYardEmpty(ctrIds[2], "2200", slot3);
		TestCase.assertEquals("Last Yard Position", slot3, ufv3.getLastYardPosition().getPosSlot());
		ufvGkey3 = ufv3.getUfvGkey();

		chs = Chassis.findOrCreateChassis(chsIds[0], "C40", DataSourceEnum.TESTING);
		// All three units take the same chassis as carriage, so delivering one leaves two others
		// mounted on it.
		ufv1.getUfvUnit().attachEquipment(chs, EqUnitRoleEnum.CARRIAGE, false, false, false,true);
		ufv2.getUfvUnit().attachEquipment(chs, EqUnitRoleEnum.CARRIAGE, false, false, false,true);
		ufv3.getUfvUnit().attachEquipment(chs, EqUnitRoleEnum.CARRIAGE, false, false, false,true);
		endHibernate();

		// Only indices 0, 1, 2, 4, 8 and 10 are read from this list. The inspection, yard, outgate
		// and confirmation submissions load named messages for the same key instead.
		List<Element> msgs = getMessages(testId);
		String createTruckVisit = msgs.get(0).getText();
		createTruckVisit(createTruckVisit);

		// Every later submission passes this key so that all stages act on the same transaction.
		Long tranGkey = submitTransaction(msgs.get(1).getText());

		stageDoneOK(msgs.get(2).getText());

		submitTransaction(getMessageXml(Test99, "inspection"), tranGkey);
		stageDoneOK(msgs.get(4).getText());

		submitTransaction(getMessageXml(Test99, "submit-transaction@yard"), tranGkey);

		submitTransaction(getMessageXml(Test99, "submit-transaction@outgate"), tranGkey);
		stageDoneOK(msgs.get(8).getText());

		submitTransaction(getMessageXml(Test99, "submit-transaction@confirmation"), tranGkey, true);

		stageDoneOK(msgs.get(10).getText(), true);

		startHibernateAtYard1111();
		// Units are reloaded by key in a new session to read the state left by the gate stages.
		ufv1 = (UnitFacilityVisit)HibernateApi.getInstance().load(UnitFacilityVisit.class, ufvGkey1);
		// Only the delivered unit may depart.
		TestCase.assertTrue("Ufv1 is not in Departed state", UfvTransitStateEnum.S70_DEPARTED.equals(ufv1.getUfvTransitState()));
		ufv2 = (UnitFacilityVisit)HibernateApi.getInstance().load(UnitFacilityVisit.class, ufvGkey2);
		// The units not delivered must have been dismounted and left in the yard, not taken out
		// with the chassis.
		TestCase.assertTrue("Ufv2 is not in Yard state", UfvTransitStateEnum.S40_YARD.equals(ufv2.getUfvTransitState()));
		ufv3 = (UnitFacilityVisit)HibernateApi.getInstance().load(UnitFacilityVisit.class, ufvGkey3);
		TestCase.assertTrue("Ufv3 is not in Yard state", UfvTransitStateEnum.S40_YARD.equals(ufv3.getUfvTransitState()));

		endHibernate();

	}
	//Test2: Verifies that the DamageRepairedDate cannot be before the DamageReportedDate

	public void testContainerDamagesOfRepairedDateEarlierThanReportedDate() throws Exception {

		final Long testKey = 1002L;
		final String testId = String.valueOf(testKey);
		final String ctrId = this.getCtrId(testKey, 1);


		// Single-element arrays let each anonymous callback set values that later callbacks read,
		// since captured locals must be final.
		final Booking bkg[] = new Booking[1];
		final LineOperator apl[] = new LineOperator[1];
		final Container ctr[] = new Container[1];
		final EquipType type2200[] = new EquipType[1];

		MessageCollector mc = sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				clearExistingGateTranDetails(testKey, ctrId);
				type2200[0] = EquipType.findOrCreateEquipType("2200");
				apl[0] = LineOperator.findOrCreateLineOperator("APL");
				try {
					ctr[0] = findOrCreateTestContainer(ctrId, "2200");
				} catch (BizViolation e2) {
					failOnException(e2);
				}

				UnitFinder uf = (UnitFinder)Roastery.getBean("unitFinder");
				bkg[0] = createBooking(testKey, LineOperator.findOrCreateLineOperator("APL"));
				EquipDamageType.findOrCreateEquipDamageType(testId, testId, EquipClassEnum.CONTAINER);
				EqComponent.findOrCreateEqComponent(testId, testId, EquipClassEnum.CONTAINER);
			}
		});
		assertTrueResponseSuccess(mc);

		mc = sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				try {

					// The line operator and booking were made in the previous transaction, so they
					// are refreshed before use in this one.
					Roastery.getHibernateApi().refresh(apl[0]);
					Roastery.getHibernateApi().refresh(bkg[0]);
					EquipmentOrderItem eqoi1 = EquipmentOrderItem.findOrCreateOrderItem(bkg[0], 1000L, type2200[0]);
					ctr[0] = findOrCreateTestContainer(ctrId, "2200");
					UnitManager umgr = (UnitManager)Roastery.getBean("unitManager");
					UnitFacilityVisit ufv = umgr.createContainerizedUnit("AGWGateSaTestSuite.testProcessTruckWithContainerDamages",
						ContextHelper.getThreadFacility(),
						CarrierVisit.getGenericTruckVisit(ContextHelper.getThreadComplex()),
						CarrierVisit.getGenericVesselVisit(ContextHelper.getThreadComplex()),
						ctr[0],
						"", "",
						apl[0]
					);
					Unit unit = ufv.getUfvUnit();
					// The unit is advised as an export FCL by generic truck against the booking's
					// vessel visit, as an export delivery at the gate expects.
					unit.updateCategory(UnitCategoryEnum.EXPORT);
					unit.updateFreightKind(FreightKindEnum.FCL);
					// The unit is tied to the booking item created above, so the submitted
					// transaction can match it to the booking.
					unit.assignToOrder(eqoi1, ctr[0]);
					CarrierVisit genTv = CarrierVisit.getGenericTruckVisit(ContextHelper.getThreadComplex());
					unit.adviseToFacility(ContextHelper.getThreadFacility(),
						LocPosition.createTruckPosition(genTv, null, null),
						bkg[0].getEqoVesselVisit());

				} catch (BizViolation bve) {
					// doInTransaction cannot throw a checked BizViolation, so it is rethrown
					// wrapped as a BizFailure.
					throw BizFailure.wrap(bve);
				}
			}
		});
		assertTrueResponseSuccess(mc);

		List<Element> msgs = getMessages(testId);
		String createTruckVisit = msgs.get(0).getText();
		Element eResponse = invokeBasicWSOk(getUserContext(), _scopeIds, createTruckVisit);
		TestCase.assertEquals("gate-response", eResponse.getName());

		//Need a truck visit for following validation
		Element eCreateTruckVisitResponse = eResponse.getChild("create-truck-visit-response");
		TestCase.assertNotNull("<create-truck-visit-response>", eCreateTruckVisitResponse);
		Element eTruckVisit = this.getTruckVisitElement(eCreateTruckVisitResponse);
		final Long tvGkey = Long.valueOf(eTruckVisit.getAttributeValue("tv-key"));
		TestCase.assertNotNull("tv-key is missing", tvGkey);

		mc = sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
			// This checks that the visit created by the web service is stored under the returned
			// key before the transaction that needs it is sent.
			TruckVisitDetails tvdtls = (TruckVisitDetails) Roastery.getHibernateApi().get(TruckVisitDetails.class, tvGkey);
			TestCase.assertNotNull("No truck visit found with key " + tvGkey, tvdtls);
			}
		});
		assertTrueResponseSuccess(mc);

		//Submit Transaction with Export Container and appropriate containerized truck visit
		String submitMultipleTransaction = msgs.get(1).getText();
		// The submission must fail with REPORTED_AFTER_REPAIRED at SEVERE level, because the
		// message gives a repaired date earlier than the reported date.
		eResponse = invokeBasicWS(getUserContext(), _scopeIds, submitMultipleTransaction, MessageLevel.SEVERE, new PropertyKey[]{InventoryPropertyKeys.REPORTED_AFTER_REPAIRED});

		TestCase.assertEquals("gate-response", eResponse.getName());
		Element eSubmitMultipleTransactionResponse = eResponse.getChild("submit-multiple-transactions-response");
		TestCase.assertNotNull("<submit-multiple-transactions-response>", eSubmitMultipleTransactionResponse);

		eSubmitMultipleTransactionResponse.getNamespace();
		Element eTruckVisitResponse = eSubmitMultipleTransactionResponse.getChild("truck-visit");
		// The failure leaves the truck visit in TROUBLE rather than rejecting the whole request.
		this.assertAttributeEquals(eTruckVisitResponse, "status", "TROUBLE");
	}
	//Test3: Verifies that a submitted truck transaction gets its origin and destination set

	public void testVerifyRoutingOriginIntoTran() throws Exception {

		final Long testKey = 1003L;
		final String testId = String.valueOf(testKey);
		final String ctrId = this.getCtrId(testKey, 1);
		final LineOperator apl[] = new LineOperator[1];
		final Container ctr[] = new Container[1];
		final EquipType type2200[] = new EquipType[1];

		MessageCollector mc = sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				// Transactions, the truck visit and the active unit left from earlier runs under
				// the same key are removed first. Without this, a stale visit or unit could clash
				// with the new ones.
				clearExistingTransactions(testKey);
				clearExistingTruckVisit(testKey);
				clearActiveUnit(ctrId);
				type2200[0] = EquipType.findOrCreateEquipType("2200");
				apl[0] = LineOperator.findOrCreateLineOperator("APL");
			}
		});
		assertTrueResponseSuccess(mc);

		List<Element> msgs = getMessages(testId);
		String createTruckVisit = msgs.get(0).getText();
		Element eResponse = invokeBasicWSOk(getUserContext(), _scopeIds, createTruckVisit);
		TestCase.assertEquals("gate-response", eResponse.getName());

		//Need a truck visit for following validation
		Element eCreateTruckVisitResponse = eResponse.getChild("create-truck-visit-response");
		TestCase.assertNotNull("<create-truck-visit-response>", eCreateTruckVisitResponse);
		Element eTruckVisit = this.getTruckVisitElement(eCreateTruckVisitResponse);
		final Long tvGkey = Long.valueOf(eTruckVisit.getAttributeValue("tv-key"));
		TestCase.assertNotNull("tv-key is missing", tvGkey);

		mc = sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
			TruckVisitDetails tvdtls = (TruckVisitDetails) Roastery.getHibernateApi().get(TruckVisitDetails.class, tvGkey);
			TestCase.assertNotNull("No truck visit found with key " + tvGkey, tvdtls);
			}
		});
		assertTrueResponseSuccess(mc);

		//Submit a single transaction
		String submitTransaction = msgs.get(1).getText();
		eResponse = invokeBasicWSOk(getUserContext(), _scopeIds, submitTransaction);

		TestCase.assertEquals("gate-response", eResponse.getName());
		Element eSubmitTransactionResponse = eResponse.getChild("submit-transaction-response");
		TestCase.assertNotNull("<submit-transaction-response>", eSubmitTransactionResponse);

		Element eTransactions = eSubmitTransactionResponse.getChild("truck-transactions");

		List<Element> transactions = eTransactions.getChildren("truck-transaction");
		// Exactly one transaction is expected, and its key is read from that transaction's own
		// namespace.
		TestCase.assertEquals("Transaction count", 1, transactions.size());
		Element eTransaction = transactions.get(0);
		this.assertAttributeEquals(eTransaction, "status", "OK");
		final Long tranGkey = XmlUtil.getAttributeLongValue(eTransaction, "tran-key", eTransaction.getNamespace());

		mc = sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				TruckTransaction tran = (TruckTransaction) Roastery.getHibernateApi().load(TruckTransaction.class, tranGkey);
				TestCase.assertNotNull("transaction should not be null", tran);
				// Origin and destination are filled in by routing on submit, since the test sets
				// neither beforehand.
				TestCase.assertNotNull("Transaction Origin field is null", tran.getTranOrigin());
				TestCase.assertNotNull("Transaction destination field is null", tran.getTranDestination());
			}
		});
		assertTrueResponseSuccess(mc);
	}
	

  /**
   * A preadvised export unit gets seal "90" before the gate messages run; the test checks that the
   * seal and the sealed flag are still on the unit after the transaction is submitted.
   */
  public void testRetainPreadvisedUnitSealNumberViaApi() throws Exception {
    final Long testKey = 1009L;
    final String testId = String.valueOf(testKey);
    final String ctrId = getCtrId(testKey, 1);
    final String cvId = "MAT298";
    // One-element arrays let the lambda hand values back out, since a lambda can only capture
    // effectively final locals.
    final Container[] ctr = new Container[1];
    final Serializable[] unitGkey = new Serializable[1];
    sessionForYard1111().invokeRunnable(() -> {
      // Gate transaction details left by an earlier run with the same key are cleared first, so
      // the test starts from a known state.
      clearExistingGateTranDetails(testKey, ctrId);
      final Facility fcy = ContextHelper.getThreadFacility();

      assertNotNull(fcy);
      final LineOperator lineOp = LineOperator.findOrCreateLineOperator("APL");
      final EquipType eqType = EquipType.findOrCreateEquipType("2200");

      final CarrierVisit genTruckVisit = CarrierVisit.getGenericTruckVisit(ContextHelper.getThreadComplex());
      final CarrierVisit obVisit = CarrierVisit.findOrCreateVesselVisit(fcy, "MAT298");

      final UnitFacilityVisit ufv = getMngr().findOrCreatePreadvisedUnit(ContextHelper.getThreadFacility(), ctrId, eqType,
                                                                                            UnitCategoryEnum.EXPORT, FreightKindEnum.FCL, lineOp, genTruckVisit,
                                                                                            obVisit, DataSourceEnum.TESTING, null);
      // The unit gkey is kept so the final check can hydrate the unit again in a separate session.
      unitGkey[0] = ufv.getUfvUnit().getUnitGkey();
      // Only the first seal is set here; the final assertions read seal 1 and the sealed flag.
      ufv.getUfvUnit().updateSeals("90", null, null, null);

      final Booking bkg = createBooking(testKey, LineOperator.findOrCreateLineOperator("APL"));
      // The order item uses the same equipment type (2200) as the preadvised unit.
      EquipmentOrderItem.findOrCreateOrderItem(bkg, 1000L, eqType);
    }).throwIfError();

    // The message order is fixed: index 0 must be the create-truck-visit request and index 1 the
    // submit-transaction request.
    List<Element> msgs = getMessages(testId);
    String createTruckVisit = msgs.get(0).getText();
    Element eResponse = invokeBasicWSOk(getUserContext(), _scopeIds, createTruckVisit);
    assertEquals("gate-response", eResponse.getName());
    Element eCreateTruckVisitResponse = eResponse.getChild("create-truck-visit-response");
    assertNotNull("<create-truck-visit-response>", eCreateTruckVisitResponse);

    Element eTruckVisit = getTruckVisitElement(eCreateTruckVisitResponse);
    Long tvGkey = Long.valueOf(eTruckVisit.getAttributeValue("tv-key"));
    assertNotNull("tv-key is missing", tvGkey);

    // A separate session confirms that the truck visit from the response was persisted, not only
    // returned.
    sessionForYard1111().invokeRunnable(() -> {
      TruckVisitDetails tvdtls = (TruckVisitDetails) Roastery.getHibernateApi().get(TruckVisitDetails.class, tvGkey);
      assertNotNull("No truck visit found with key " + tvGkey, tvdtls);
    }).throwIfError();

    String submitTransaction = msgs.get(1).getText();
    eResponse = invokeBasicWSOk(getUserContext(), _scopeIds, submitTransaction);
    assertEquals("gate-response", eResponse.getName());

    Element eSubmitTransactionResponse = eResponse.getChild("submit-transaction-response");
    assertNotNull("<submit-transaction-response>", eSubmitTransactionResponse);

    Element eTransactions = eSubmitTransactionResponse.getChild("truck-transactions");
    List<Element> transactions = eTransactions.getChildren("truck-transaction");
    // Exactly one truck transaction is expected for this message.
    assertEquals("Transaction count", 1, transactions.size());
    Element eTransaction = transactions.get(0);
    assertAttributeEquals(eTransaction, "status", "OK");
    XmlUtil.getAttributeLongValue(eTransaction, "tran-key", eTransaction.getNamespace());

    // Reading the unit in a new session shows what the submit actually stored.
    sessionForYard1111().invokeRunnable(() -> {
      final Unit unit = Unit.hydrate(unitGkey[0]);
      assertEquals("90", unit.getUnitSealNbr1());
      assertEquals(Boolean.TRUE, unit.getUnitIsCtrSealed());
    }).throwIfError();
  }

	/**
	 * Itinerary calls run from the facility's own routing point (call "1") to LYT (call "2"). The
	 * carrier visit and vessel ids both take the test id.
	 */
	protected CarrierVisit createVesselVisitDetails(ScopedBizUnit inLine,String inTestId){
		CarrierVisit cv = CarrierVisit.findOrCreateVesselVisit(ContextHelper.getThreadFacility(), inTestId);
		VesselClass vslClass = VesselClass.findOrCreateVesselClass(inTestId, inTestId, VesselTypeEnum.CELL);
		Vessel vsl = Vessel.findOrCreateVessel(inTestId, inTestId,inTestId,inTestId,vslClass, inLine, StowageSchemeEnum.ISO);
		
		CarrierItinerary crrItnry = CarrierItinerary.findOrCreateCarrierItinerary("testItern", null);
		RoutingPoint rPoint = ContextHelper.getThreadFacility().getFcyRoutingPoint();
		crrItnry.addCarrierCall(rPoint.getPointId(), "1", new String[] { rPoint.getPointId()  });
		crrItnry.addCarrierCall("LYT", "2", new String[] { "LYT"  });
		VesselVisitDetails.findOrCreateVesselVisitDetails(ContextHelper.getThreadFacility(), cv.getCvId(), vsl, getVslService1(), crrItnry, "UIB", "UOB", "1");
		
		return cv;
	}
	
	
	// Converts a file path to its URI string form.
	private static String convertFiletoURI (String inPath){
		// A relative path resolves against the JVM working directory, so the "../extrafiles"
		// scripts are found only when the tests run from the expected directory.
		File file = new File(inPath);		
		return file.toURI().toString();
	}
	
	
	@Override
	public void loadGroovy() {
		// All three scripts are cleared, but only RecordArrivalAtArea is loaded again. The other
		// two stay cleared for this suite.
		clearAllGroovy("RecordArrivalAtArea");
		clearAllGroovy("GateCustomApiCreateAppointment");
		clearAllGroovy("GateWebservicePreInvokeInTx");
		
		// Loading the script needs an open Hibernate session under the test user; it is ended
		// right after.
		startHibernateWithUser(getUserContext());
		RoadTestUtils.loadGroovy("RecordArrivalAtArea", convertFiletoURI("../extrafiles/AGW/RecordArrivalAtArea.groovy"));
		endHibernate();
	}
	
	@Override
	public void createGate() {
		RoadTestDataManager rtm = RoadTestDataManager.getInstance();

        _gate = rtm.findOrCreateGateWithDefaultStages("AGW-M", "AGW-M.xml");
        
        // This rule set id must match the one given to createDefaultAppointmentTimeSlots.
        AppointmentQuotaRuleSet ruleSet = AppointmentQuotaRuleSet.findAppointmentQuotaRuleSetById("AGW_RULE_SET");
        _gate.setFieldValue(RoadField.GATE_APPT_RULE_SET, ruleSet);
	
        _pregateLane1 = rtm.findOrCreateGateLane(_gate, "P1", GateLaneClassEnum.IN);
        // In-lanes are set not to require an appointment, so transactions can pass them without
        // one.
        _pregateLane1.setGatelnNeedsAppointment(false);
        
        _pregateLane2 = rtm.findOrCreateGateLane(_gate, "P2", GateLaneClassEnum.IN);
        _pregateLane2.setGatelnNeedsAppointment(false);
        
        GateLane pClosed = rtm.findOrCreateGateLane(_gate, "PX", GateLaneClassEnum.IN);
        // Lane PX is created closed, giving the gate a closed in-lane alongside the open ones.
        pClosed.setLaneStatus(LaneStatusEnum.CLOSED);
        
        _inspectionLane1 = rtm.findOrCreateGateLane(_gate, "I1", GateLaneClassEnum.IN);
        _inspectionLane1.setGatelnNeedsAppointment(false);
        _inspectionLane2 = rtm.findOrCreateGateLane(_gate, "I2", GateLaneClassEnum.IN);
        _inspectionLane2.setGatelnNeedsAppointment(false);
        
        ExchangeArea l21 = ExchangeArea.findOrCreate("L21");
        ExchangeArea l22 = ExchangeArea.findOrCreate("L22");
        ExchangeArea l23 = ExchangeArea.findOrCreate("L23");        
        ExchangeArea l24 = ExchangeArea.findOrCreate("L24");
        ExchangeArea l25 = ExchangeArea.findOrCreate("L25");
        
     	ExchangeArea park1 = ExchangeArea.findOrCreate("PARK1");
     	ExchangeArea park2 = ExchangeArea.findOrCreate("PARK2");
     	        
        
        // Every exchange area gets truck flow sequence 1.
        l21.setXchareaTruckFlowSeqNbr(1);
        l22.setXchareaTruckFlowSeqNbr(1);
        l23.setXchareaTruckFlowSeqNbr(1);
        
        l24.setXchareaTruckFlowSeqNbr(1);
        l25.setXchareaTruckFlowSeqNbr(1);
        
        park1.setXchareaTruckFlowSeqNbr(1);
        park2.setXchareaTruckFlowSeqNbr(1);
        
       
        _l21Lane1 = ExchangeLane.findOrCreate("L21A01", l21);
        
        _l24Lane1 = ExchangeLane.findOrCreate("L24A01", l24);
        _l25Lane1 = ExchangeLane.findOrCreate("L25A01", l25);     
        _park2Lane1 = ExchangeLane.findOrCreate("PARK2.1", park2);
        
        _outLane1 = rtm.findOrCreateGateLane(_gate, "O1", GateLaneClassEnum.OUT);
             
        
        
        // Only the TROUBLE ticket uses the TROUBLE usage; all other ticket types use ANY.
        DocumentType trblDocType = DocumentType.findOrCreateDocumentType("TROUBLE", "Trouble Ticket", DocTypeUsageEnum.TROUBLE);
        trblDocType.setDefaultLayout();
        DocumentType dropoffDocType = DocumentType.findOrCreateDocumentType("DROPOFF", "Dropoff Ticket", DocTypeUsageEnum.ANY);
        dropoffDocType.setDefaultLayout();
        DocumentType pickupDocType = DocumentType.findOrCreateDocumentType("PICKUP", "Pickup Ticket", DocTypeUsageEnum.ANY);
        pickupDocType.setDefaultLayout();
        DocumentType infoDocType = DocumentType.findOrCreateDocumentType("INFO", "Info Ticket", DocTypeUsageEnum.ANY);
        infoDocType.setDefaultLayout();
        DocumentType rotDocType = DocumentType.findOrCreateDocumentType("ROT", "ROT Ticket", DocTypeUsageEnum.ANY);
        rotDocType.setDefaultLayout();
        DocumentType eirDocType = DocumentType.findOrCreateDocumentType("EIR", "EIR", DocTypeUsageEnum.ANY);
        eirDocType.setDefaultLayout();


		// Work queue 1 is created in the thread's yard.
		WorkQueue.findOrCreateWorkQueue(ContextHelper.getThreadYard().getYrdGkey(), 1L);
	}
	
	
	/**
	 * This builds the same lanes, areas and ticket types as createGate, but from
	 * GctGateConfiguration.xml under gate "GCT GATE". Changes to one layout need to be made in the
	 * other as well.
	 */
	private void createGCTGate() {
		RoadTestDataManager rtm = RoadTestDataManager.getInstance();

        _gate = rtm.findOrCreateGateWithDefaultStages("GCT GATE", "GctGateConfiguration.xml");
        
        AppointmentQuotaRuleSet ruleSet = AppointmentQuotaRuleSet.findAppointmentQuotaRuleSetById("AGW_RULE_SET");
        _gate.setFieldValue(RoadField.GATE_APPT_RULE_SET, ruleSet);
	
        _pregateLane1 = rtm.findOrCreateGateLane(_gate, "P1", GateLaneClassEnum.IN);
        _pregateLane1.setGatelnNeedsAppointment(false);
        
        _pregateLane2 = rtm.findOrCreateGateLane(_gate, "P2", GateLaneClassEnum.IN);
        _pregateLane2.setGatelnNeedsAppointment(false);
        
        GateLane pClosed = rtm.findOrCreateGateLane(_gate, "PX", GateLaneClassEnum.IN);
        pClosed.setLaneStatus(LaneStatusEnum.CLOSED);
        
        _inspectionLane1 = rtm.findOrCreateGateLane(_gate, "I1", GateLaneClassEnum.IN);
        _inspectionLane1.setGatelnNeedsAppointment(false);
        _inspectionLane2 = rtm.findOrCreateGateLane(_gate, "I2", GateLaneClassEnum.IN);
        _inspectionLane2.setGatelnNeedsAppointment(false);
        
        ExchangeArea l21 = ExchangeArea.findOrCreate("L21");
        ExchangeArea l22 = ExchangeArea.findOrCreate("L22");
        ExchangeArea l23 = ExchangeArea.findOrCreate("L23");        
        ExchangeArea l24 = ExchangeArea.findOrCreate("L24");
        ExchangeArea l25 = ExchangeArea.findOrCreate("L25");
        
     	ExchangeArea park1 = ExchangeArea.findOrCreate("PARK1");
     	ExchangeArea park2 = ExchangeArea.findOrCreate("PARK2");
     	        
        
        l21.setXchareaTruckFlowSeqNbr(1);
        l22.setXchareaTruckFlowSeqNbr(1);
        l23.setXchareaTruckFlowSeqNbr(1);
        
        l24.setXchareaTruckFlowSeqNbr(1);
        l25.setXchareaTruckFlowSeqNbr(1);
        
        park1.setXchareaTruckFlowSeqNbr(1);
        park2.setXchareaTruckFlowSeqNbr(1);
        
       
        _l21Lane1 = ExchangeLane.findOrCreate("L21A01", l21);
        
        _l24Lane1 = ExchangeLane.findOrCreate("L24A01", l24);
        _l25Lane1 = ExchangeLane.findOrCreate("L25A01", l25);     
        _park2Lane1 = ExchangeLane.findOrCreate("PARK2.1", park2);
        
        _outLane1 = rtm.findOrCreateGateLane(_gate, "O1", GateLaneClassEnum.OUT);
             
        
        
        DocumentType trblDocType = DocumentType.findOrCreateDocumentType("TROUBLE", "Trouble Ticket", DocTypeUsageEnum.TROUBLE);
        trblDocType.setDefaultLayout();
        DocumentType dropoffDocType = DocumentType.findOrCreateDocumentType("DROPOFF", "Dropoff Ticket", DocTypeUsageEnum.ANY);
        dropoffDocType.setDefaultLayout();
        DocumentType pickupDocType = DocumentType.findOrCreateDocumentType("PICKUP", "Pickup Ticket", DocTypeUsageEnum.ANY);
        pickupDocType.setDefaultLayout();
        DocumentType infoDocType = DocumentType.findOrCreateDocumentType("INFO", "Info Ticket", DocTypeUsageEnum.ANY);
        infoDocType.setDefaultLayout();
        DocumentType rotDocType = DocumentType.findOrCreateDocumentType("ROT", "ROT Ticket", DocTypeUsageEnum.ANY);
        rotDocType.setDefaultLayout();
        DocumentType eirDocType = DocumentType.findOrCreateDocumentType("EIR", "EIR", DocTypeUsageEnum.ANY);
        eirDocType.setDefaultLayout();


		WorkQueue.findOrCreateWorkQueue(ContextHelper.getThreadYard().getYrdGkey(), 1L);
	}
	
	@Override
	protected void createAppointmentTimeSlots(){
		// The rule set id must match the one attached to the gate in createGate and createGCTGate.
		createDefaultAppointmentTimeSlots("AGW_RULE_SET", "AGW_GAPPT_RULE", "AGW_TVAPPT_RULE");
		
	} 
	
	  /**
	   * The suite adds no extra settings.
	   */
	  @Override
	  protected void configSettings() {
	  }

	

	@Override
	protected String getApiMessagesFilename() {
		return "AGW-messages.xml";
	}

	@Override
	protected String getPrefix() {
		return "AGW";
	}

	/**
	 * This ties console CON01 to the given gate and makes it the console of the thread's user
	 * context. _pregateLane1 must already be set by createGate.
	 */
	private void createLanesAndConsoles(Gate inGate){
		GateLane lane= GateLane.findOrCreateLane(_pregateLane1.getLaneId(), GateLaneClassEnum.IN, inGate);
		assertNotNull(lane);
		
		Console cons = Console.findOrCreateConsole(_console1);
		assertNotNull(cons);
		// Clears any lane the console had selected from earlier use.
		cons.updateHwLaneSelected(null);
		cons.updateHwconsoleIdExternal(_console1);
		
		GateConsole gc = GateConsole.findGateConsole(cons.getHwGkey(), inGate.getGateGkey());
    	// A gate console is created only when none exists for this console and gate.
    	if (gc == null) {
    		gc = GateConsole.createGateConsole(cons, inGate);
    	}
		
		((ArgoUserContext) ContextHelper.getThreadUserContext()).setConsoleGkey(cons.getPrimaryKey());		
		
	}	
	
	/**
	 * The stage id is read in a short session that is ended before the request is sent.
	 * RoadDelegate then runs the submit on its own.
	 */
	private void proceedToNextStage(Serializable inTranGkey, Long inTvGkey) {
		startHibernateAtYard1111();
		
		TruckTransaction tran = TruckTransaction.hydrate(inTranGkey);
		String stageId = tran.getStage().getId();
		
		endHibernate();
		
		
		BizRequest req = new BizRequest(getUserContext());
		FieldChanges fcs = new FieldChanges();
		// The truck visit is identified by its gkey through the CVD_GKEY field change.
		fcs.setFieldChange(ArgoField.CVD_GKEY, inTvGkey);

		req.setParameter(RoadField.TRAN_STAGE_ID.getFieldId(), stageId);
		// The gate id must match the gate built in createGate ("AGW-M").
		req.setParameter(RoadField.GATE_ID.getFieldId(), "AGW-M");
		CrudOperation crud = new CrudOperation(null, 1, "TruckTransaction", fcs, null);
		req.addCrudOperation(crud);
		RoadDelegate.executeBizRequest(req, "rodSubmitTruckVisit");
	}

	/**
	 * This runs the truck visit's trouble tasks as a CLERK client at the transaction's current
	 * stage. As in proceedToNextStage, the stage is read in a short session first.
	 */
	private void proceedToTrouble(Serializable inTranGkey,Long inTvGkey) {
        startHibernateAtYard1111();
		
		TruckTransaction tran = TruckTransaction.hydrate(inTranGkey);
		String stageId = tran.getStage().getId();
		
		endHibernate();
		
		IRoadBizFacade roadBizFacade = (IRoadBizFacade) PortalApplicationContext.getBean("roadBizFacade");
        MessageCollector mc = MessageCollectorFactory.createMessageCollector();
        
        roadBizFacade.executeTruckVisitTroubleTasks(getUserContext(), mc, "AGW-M", inTvGkey, stageId, GateClientTypeEnum.CLERK );
	}

	protected BillOfLading getImportBL(String inTestId, ScopedBizUnit inLine, CarrierVisit inCv) {
    	return findOrCreateBL(inTestId, inLine, inCv, UnitCategoryEnum.IMPORT);
    }
	
	  /**
	   * Like createVesselVisitDetails, but it also makes sure the visit is at the facility and has
	   * visit details attached.
	   */
	  protected CarrierVisit getVesselVisitDetails(ScopedBizUnit inLine,String inTestId){

	    CarrierVisit cv = CarrierVisit.findOrCreateVesselVisit(ContextHelper.getThreadFacility(), inTestId);
	    VesselClass vslClass = VesselClass.findOrCreateVesselClass(inTestId, inTestId, VesselTypeEnum.CELL);
	    Vessel vsl = Vessel.findOrCreateVessel(inTestId, inTestId, inTestId, inTestId, vslClass, inLine, StowageSchemeEnum.ISO);

	    CarrierItinerary crrItnry = CarrierItinerary.findOrCreateCarrierItinerary("testItern", null);
	    RoutingPoint rPoint = ContextHelper.getThreadFacility().getFcyRoutingPoint();
	    crrItnry.addCarrierCall(rPoint.getPointId(), "1", new String[] { rPoint.getPointId() });
	    crrItnry.addCarrierCall("LYT", "2", new String[] { "LYT" });
	    VesselVisitDetails.findOrCreateVesselVisitDetails(ContextHelper.getThreadFacility(), cv.getCvId(), vsl, getVslService1(), crrItnry, "UIB", "UOB", "1");

	    // Make sure the visit has arrived at the facility.
	    if (!cv.isAtFacility()) {
	      cv.arriveToFacility(null);
	    }
	    assertNotNull(cv);
	    assertNotNull("Carrier Visit " + cv.toString() + " should have a valid visit details attached to it ", cv.getCvCvd());
	    return cv;
	  }

	  private ValueObject createTransactionFromLaneScan(String inStageId, Serializable inLaneGkey, String inTruckId) throws BizViolation {
		    // Delegates with null for the last argument.
		    return createTransactionFromLaneScan(inStageId, inLaneGkey, inTruckId, null);
		  }

    /**
     * Calls RoadFacade.createVisitAndTransactionsFromScans method
     * with predefined parameters.
     *
     * @param inStageId             Stage ID. Typically gate ID.
     * @param inLaneGkey            Lane gkey.
     * @param inTruckId             Truck ID.
     * @param inPropertyKey         Expected message key, or null if no message is expected.
     * @return value object "TruckVisitDetails" as a result
     * @throws com.talbero.framework.util.BizViolation
     */
    private ValueObject createTransactionFromLaneScan(String inStageId, Serializable inLaneGkey, String inTruckId, PropertyKey inPropertyKey)
            throws BizViolation {
        BizRequest req = new BizRequest(getUserContext());
        BizResponse res = new BizResponse();
        req.setParameter(ArgoField.LANE_GKEY.getFieldId(), inLaneGkey);
        req.setParameter(RoadField.STAGE_ID.getFieldId(), inStageId);
        req.setParameter(RoadField.TVDTLS_TRUCK_ID.getFieldId(), inTruckId);
        _roadFacade.createVisitAndTransactionsFromScans(req, res);

        // Outcome messages are read from the collector that RoadBizUtil returns, not from the
        // response.
        MessageCollector mc = RoadBizUtil.getMessageCollector();
        // A null key asserts that the collector holds no message at all; a non-null key asserts
        // only that this key is present, so other messages may sit beside it.
        if (inPropertyKey == null)
            assertFalse("MessageCollector should not contain the error " + mc.getMessages(), mc.containsMessage());
        else
            assertTrue("Response did not contain the error message", mc.containsMessage(inPropertyKey));

        // The visit details are returned whichever assertion branch ran, so a caller that expects
        // an error still receives whatever the response holds.
        return res.getValueObject("TruckVisitDetails");
    }

    /**
     * Finds or creates a driver with specified name, license, card id and trucking company
     * using business domain.
     *
     * @param inDriverName          Driver name.
     * @param inDriverLic           Driver license.
     * @param inDriverCardId        Driver card id.
     * @param inTruckingCompany     Trucking company.
     *
     * @return TruckDriver instance
     */
    protected TruckDriver createDriver(
            final String inDriverName,
            final String inDriverLic,
            final String inDriverCardId,
            final String inTruckingCompany) {
        // The trucking company is resolved first so the driver is linked to it; repeated calls
        // with the same company name pass it to the same lookup.
        TruckingCompany tc = TruckingCompany.findOrCreateTruckingCompany(inTruckingCompany);
        return TruckDriver.findOrCreate(inDriverName, inDriverLic, inDriverCardId, tc, null, null);
    }


    /**
     * Finds or creates a truck with specified license, ID and trucking company
     * using business domain.
     *
     * @param inTruckLic            Truck license.
     * @param inTruckId             Truck ID.
     * @param inTruckingCompany     Trucking company.
     *
     * @return Truck instance
     */
    protected Truck createTruck(String inTruckLic, String inTruckId, String inTruckingCompany) {
        TruckingCompany tc = TruckingCompany.findOrCreateTruckingCompany(inTruckingCompany);
        return Truck.findOrCreate(inTruckLic, inTruckId, null, null, null, tc);
    }

    /**
     * Clears any previous data from data base that conflicts with
     * new test case data.
     *
     * @param inTestKey         Test data key.
     * @param inCtrId           Container ID.
     */
    protected void clearExistingGateTranDetails(final Long inTestKey, final String inCtrId) {
        // Visit and transactions are looked up by the test key, but the active unit is looked up
        // by container ID.
        clearExistingTruckVisit(inTestKey);
        clearExistingTransactions(inTestKey);
        clearActiveUnit(inCtrId);
    }

    /**
     * Same as above, within a Hibernate session started for the given user.
     */
    protected void clearExistingGateTranDetails(UserContext inUserContext, final Long inTestKey, final String inCtrId) {
        // Unlike the two-argument form, this opens a Hibernate session for the given user before
        // the clears and ends it after them.
        startHibernateWithUser(inUserContext);
        clearExistingTruckVisit(inTestKey);
        clearExistingTransactions(inTestKey);
        clearActiveUnit(inCtrId);
        endHibernate();
    }
}
