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

}
