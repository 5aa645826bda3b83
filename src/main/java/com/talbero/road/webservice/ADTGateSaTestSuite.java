/*
 * Runs web-service tests against a gate built from the ADT-MAIN configuration, overriding hooks of
 * BaseGateWebservice2TestCase that supply settings, the gate, appointment slots, expected stage
 * ids, the message file and the prefix. createAppointmentTimeSlots builds one quota rule set
 * holding a gate appointment rule and a truck visit rule with hourly slots across yesterday and
 * today, and keeps the set's key for the tests to find those rules again. Each test clears its own
 * appointments and units, creates a truck, an advised export container and linked appointments in
 * the current slot, then sends XML requests from ADT-messages.xml through processTruck and asserts
 * on the returned elements, clearing again in a finally block.
 */
package com.talbero.road.webservice;

import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.atoms.DocTypeUsageEnum;
import com.talbero.argo.business.atoms.FreightKindEnum;
import com.talbero.argo.business.atoms.UnitCategoryEnum;
import com.talbero.argo.business.model.DocumentType;
import com.talbero.argo.business.reference.ArgoScope;
import com.talbero.argo.business.reference.EquipType;
import com.talbero.argo.business.reference.LineOperator;
import com.talbero.framework.AllOtherFrameworkPropertyKeys;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.internationalization.PropertyKey;
import com.talbero.framework.util.message.MessageLevel;
import com.talbero.inventory.business.moves.WorkQueue;
import com.talbero.road.RoadApptsField;
import com.talbero.road.RoadConfig;
import com.talbero.road.RoadField;
import com.talbero.road.RoadPropertyKeys;
import com.talbero.road.business.appointment.api.AppointmentFinder;
import com.talbero.road.business.appointment.api.TimeSlotBean;
import com.talbero.road.business.appointment.model.AppointmentQuotaRule;
import com.talbero.road.business.appointment.model.AppointmentQuotaRuleSet;
import com.talbero.road.business.appointment.model.AppointmentTimeSlot;
import com.talbero.road.business.appointment.model.GateAppointment;
import com.talbero.road.business.appointment.model.TruckVisitAppointment;
import com.talbero.road.business.appointment.model.TruckVisitAppointmentQuotaRule;
import com.talbero.road.business.atoms.GateClientTypeEnum;
import com.talbero.road.business.atoms.GateLaneClassEnum;
import com.talbero.road.business.atoms.GeneralTransactionTypeEnum;
import com.talbero.road.business.atoms.TruckVisitStatusEnum;
import com.talbero.road.business.atoms.TruckerFriendlyTranSubTypeEnum;
import com.talbero.road.business.model.ChassisProfile;
import com.talbero.road.business.model.GateLane;
import com.talbero.road.business.model.RoadTestDataManager;
import com.talbero.road.business.model.Truck;
import com.talbero.road.business.model.TruckingCompany;
import com.talbero.road.portal.configuration.CachedGateStage;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import junit.framework.Test;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

import org.apache.commons.lang.exception.ExceptionUtils;
import org.apache.commons.lang.time.DateUtils;
import org.apache.log4j.Logger;
import org.jdom.Element;

/**
 * The fields below are written by the setup hooks and read by the tests, so the hooks have to have
 * run before any test method does.
 */
public class ADTGateSaTestSuite extends BaseGateWebservice2TestCase {


    public ADTGateSaTestSuite(String inS) {
        super(inS);
    }

    /**
     * JUnit 3 suite built from every public test method of this class.
     */
    public static Test suite() {
        return new TestSuite(ADTGateSaTestSuite.class);
    }

    /**
     * Runs the suite in the JUnit text runner when the class is started as a program.
     */
    public static void main(String[] inArgs) {
        TestRunner.run(suite());
    }

    /**
     * Key of the ADT rule set, set by createAppointmentTimeSlots; each test passes it to
     * findAppointmentQuotaRuleById to reach the gate and truck visit rules, so it is null until
     * that hook has run.
     */
    private Serializable _quotaRuleSetGkey;
    /**
     * Key of the gate appointment rule, set by createAppointmentTimeSlots.
     */
    private Long _ruleGkey;

    /**
     * Key of the truck visit appointment rule, set in the same hook.
     */
    private Long _tvapptRuleGkey;


    private List<TimeSlotBean> _tvSlots;

    /**
     * Maps a lane id to its lane key; createGate builds it with the single entry IN.01.
     */
    private Map<String, Long> _laneGkeys;


    /**
     * Configuration file that findOrCreateGateWithDefaultStages builds the gate from, under the id
     * GATE_ID.
     */
    private static final String GATE_CONFIG = "ADT-MAIN.xml";
    private static final String GATE_ID = "ADT-MAIN";
    private static final String API_MESSAGES = "ADT-messages.xml";
    /**
     * Stage ids, listed by getExpectedStageIds in gate order; CHECKIN is the stage
     * testConfiguration reads at index 3.
     */
    private static final String APPOINTMENT = "Autogate appointment";
    private static final String PREGATE = "pregate";
    private static final String OCRCAP = "OCRCAP";
    private static final String CHECKIN = "CheckIn";
    private static final String YARD = "yard";
    private static final String OCROUT = "OCROUT";
    private static final String CHECKOUT = "CheckOut";
    /**
     * Returned by getPrefix and also used in the rule set description.
     */
    private static final String PREFIX = "ADT";
    /**
     * Ids under which the rule set and its two rules are looked up or created, in
     * createAppointmentTimeSlots and in the tests.
     */
    private static final String RULE_SET_ID = "ADT_RULE_SET";
    private static final String GAPPT_RULE_ID = "ADT_GAPPT_RULE_ID";
    private static final String TVAPPT_RULE_ID = "ADT_TVAPPT_RULE_ID";
    private static final Logger LOGGER = Logger.getLogger(ADTGateSaTestSuite.class);

    @Override
    protected void configSettings() {
        // The settings are written inside a session opened with the test user; any exception fails
        // the test with its full stack trace.
        startHibernateWithUser(getUserContext());

        try {
            // Each setting is persisted at operator scope for the operator returned by getOpr1;
            // ACTIVE_TRUCK_VISIT takes 360.
            _cp.persistConfigSetting(ContextHelper.getThreadUserContext(), RoadConfig.ACTIVE_TRUCK_VISIT,
                    360, ArgoScope.OPERATOR, getOpr1().getOprGkey());

            _cp.persistConfigSetting(ContextHelper.getThreadUserContext(), RoadConfig.AUTO_CANCEL_TRUCK_VISIT,
                    false, ArgoScope.OPERATOR, getOpr1().getOprGkey());

            // Truck ids are made unique while auto-cancel of truck visits stays off.
            _cp.persistConfigSetting(ContextHelper.getThreadUserContext(), RoadConfig.TRUCK_ID_IS_UNIQUE,
                    true, ArgoScope.OPERATOR, getOpr1().getOprGkey());

            // Clearing removes any value left for the response attachment setting rather than
            // setting one.
            _cp.clearConfigSetting(ContextHelper.getThreadUserContext(), RoadConfig.TRUCK_TRANSACTION_RESPONSE_ATTACHMENT);

        } catch (Exception e) {
            fail(ExceptionUtils.getStackTrace(e));
        }

        endHibernate();
    }


    /**
     * Checks the loaded gate configuration, then the CheckIn stage, which sits at index 3 because
     * Autogate appointment, pregate and OCRCAP come before it in getExpectedStageIds.
     */
    public void testConfiguration() {
        try {
            String legIn = "in";

            // Check the Gate Config
            basicConfigurationValidation();

            // Check the Gate Stages
            List<CachedGateStage> stages = _config.getAllStages();
            CachedGateStage ingate = stages.get(3); // CheckIn
            validateStage(ingate, CHECKIN, false, legIn, 3L, null, false, false, "", false, false, false);

        } catch (Exception e) {
            fail(ExceptionUtils.getStackTrace(e));
        }
    }

    @Override
    protected List<String> getExpectedStageIds() {
        // The order is the gate's stage order, with CheckIn at index 3 as testConfiguration
        // expects.
        List<String> expectedStageIds = new ArrayList<String>();

        expectedStageIds.add(APPOINTMENT);
        expectedStageIds.add(PREGATE);
        expectedStageIds.add(OCRCAP);
        expectedStageIds.add(CHECKIN);
        expectedStageIds.add(YARD);
        expectedStageIds.add(OCROUT);
        expectedStageIds.add(CHECKOUT);
        return expectedStageIds;
    }

    /**
     * Fix Units at OCRIN
     */
    public void testFixScansAtOcrin() throws BizViolation {

        // Asks for two container ids under test key 2 but creates and books only the first; both
        // are cleared before the test so leftovers from an earlier run are removed first.
        Long testKey = getTestKey(2);
        String testId = String.valueOf(testKey);

        String[] ctrIds = getCtrIds(testKey, 2);
        clearAppointments(testKey);
        clearTransactionsAndUnits(testKey, ctrIds);


        try {

            Date now = new Date();

            // today is midnight of the current date; 86400000 ms is one day and 604800000 ms is
            // seven days.
            Date today = DateUtils.truncate(now, Calendar.DATE);
            Date yesterday = new Date(today.getTime() - 86400000L);
            Date weekAhead = new Date(today.getTime() + 604800000L);

            // The test id serves as the truck license number and as the trucking company suffix,
            // so key K gives license K and company TRKC-K.
            String licNbr = testId;
            startHibernateWithUser(getUserContext());
            TruckingCompany trkc = TruckingCompany.findOrCreateTruckingCompany("TRKC-" + testId);
            Truck truck = Truck.findOrCreate(licNbr, null, null, null, null, trkc);
            LineOperator lineOp = LineOperator.findOrCreateLineOperator(getLineId(testKey));
            endHibernate();

            // The container is created and advised as an export full container of type 2200 for
            // the test's line, in a session of its own.
            startHibernateWithUser(getUserContext());
            findOrCreateTestContainer(ctrIds[0], "2200");
            adviseContainer(ctrIds[0], EquipType.findEquipType("2200"), getLineId(testKey), UnitCategoryEnum.EXPORT, FreightKindEnum.FCL);

            endHibernate();
            startHibernateWithUser(getUserContext());

            // Create appointments in the current time slots
            // TruckVisitAppointment
            AppointmentQuotaRule tvapptRule = TruckVisitAppointmentQuotaRule.findAppointmentQuotaRuleById(_quotaRuleSetGkey, TVAPPT_RULE_ID);
            // Both appointments use the slot containing now; createAppointmentTimeSlots made
            // hourly slots from yesterday 00:00 to tomorrow 00:00, so any moment of today falls in
            // one of them.
            AppointmentTimeSlot tvapptTimeSlotNow = AppointmentTimeSlot.findAppointmentTimeSlot(tvapptRule, GeneralTransactionTypeEnum.TV, now);
            // The truck visit appointment number is the test key itself, which is what
            // clearAppointments deletes by.
            TruckVisitAppointment tvappt = TruckVisitAppointment.findOrCreateTruckVisitAppointment(testKey, _gate, now, tvapptTimeSlotNow);
            tvappt.setFieldValue(RoadApptsField.TVAPPT_TRUCK_LICENSE_NBR, licNbr);

            // Gate Appointment
            Long gateApptNbrBase = testKey * 10L;
            // Gate appointment numbers start at ten times the test key, so key 2 gives 21 below,
            // inside the range 20 to 29 that clearAppointments removes.
            AppointmentQuotaRule gapptRule = AppointmentQuotaRule.findAppointmentQuotaRuleById(_quotaRuleSetGkey, GAPPT_RULE_ID);
            AppointmentTimeSlot gapptTimeSlotNow = AppointmentTimeSlot.findAppointmentTimeSlot(gapptRule, GeneralTransactionTypeEnum.RF, now);
            GateAppointment gappt = GateAppointment.findOrCreateGateAppointment(gateApptNbrBase + 1L, _gate, now, gapptTimeSlotNow, TruckerFriendlyTranSubTypeEnum.DOE);
            gappt.setFieldValue(RoadApptsField.GAPPT_CTR_ID, ctrIds[0]);
            gappt.setFieldValue(RoadApptsField.GAPPT_CTR_EQUIP_TYPE, EquipType.findEquipType("2200"));

            // The gate appointment is attached to the truck visit appointment as a CLERK client.
            tvappt.associateGateAppointments(new GateAppointment[]{gappt}, GateClientTypeEnum.CLERK, null);

            // Setup ends here; every request that follows is sent after this session is closed.
            endHibernate();

            // Request 1
            String processTruckAtPregate = getMessageXml(testKey, "process-truck@pregate");

            // Get pregate response
            Element eProcessTruckAtPregateResponse = processTruck(processTruckAtPregate, TruckVisitStatusEnum.OK);
            // Pregate has to end OK and return a truck-transactions element holding a
            // truck-transaction.
            Element eTransactions = assertHasElement(eProcessTruckAtPregateResponse, "truck-transactions");
            assertHasElement(eTransactions, "truck-transaction");

            // Request fails at OCR in
            String processTruckAtOcrin = getMessageXml(testKey, "process-truck@ocrin");

            // Get ocrin response
            Element eProcessTruckAtOcrinResponse = processTruck(processTruckAtOcrin, TruckVisitStatusEnum.TROUBLE);

            // V S msgs validate
            Element eTruckVisit = getTruckVisitElement(eProcessTruckAtOcrinResponse);

            // The OCR-in request leaves the visit in TROUBLE with two severe visit-level messages,
            // one for equipment scanned but not expected and one for equipment expected but not
            // scanned.
            assertHasMessage(eTruckVisit, RoadPropertyKeys.UNEXPECTED_EQUIPMENT_SCANNED, MessageLevel.SEVERE);
            assertHasMessage(eTruckVisit, RoadPropertyKeys.EXPECTED_EQUIPMENT_NOT_SCANNED, MessageLevel.SEVERE);

            // V T msgs validate - One Transaction
            Element eTransactions1 = assertHasElement(eProcessTruckAtOcrinResponse, "truck-transactions");
            // Despite the visit trouble, exactly one transaction comes back and its status is
            // still OK.
            assertTransactionCount(eTransactions1, 1);

            // The transaction is OK
            Element eTransaction = getTruckTransactionElement(eTransactions1, 0);
            assertTransactionStatusOK(eTransaction, false);

            // Request fixes at OCR in with position on chassis
            String processTruckAtOcrin1 = getMessageXml(testKey, "process-truck#fix@ocrin");

            // Get ocrin response
            Element eProcessTruckAtOcrinResponse1 = processTruck(processTruckAtOcrin1, TruckVisitStatusEnum.TROUBLE);

            // V S msgs - there should be no messages
            Element eTruckVisit1 = getTruckVisitElement(eProcessTruckAtOcrinResponse1);
            // After the first fix the visit carries no messages element at all, yet it stays in
            // TROUBLE.
            Element eMessages = eTruckVisit1.getChild("messages");
            assertNull("Truck Visit messages found when not expected", eMessages);

            // V T msgs
            Element eTransactions2 = assertHasElement(eProcessTruckAtOcrinResponse1, "truck-transactions");
            assertTransactionCount(eTransactions2, 1);
            Element eTransaction1 = getTruckTransactionElement(eTransactions2, 0);
            // The trouble has moved to the single transaction, which now reports a severe
            // position-on-truck-required message.
            assertTransactionStatusTrouble(eTransaction1);
            assertHasMessage(eTransaction1, RoadPropertyKeys.GATE__POSITION_ON_TRUCK_REQUIRED, MessageLevel.SEVERE);


            // Request fixes at OCR in with fixed Tclr
            String processTruckAtOcrin2 = getMessageXml(testKey, "process-truck#fix2@ocrin");

            // Get ocrin response
            Element eProcessTruckAtOcrinResponse2 = processTruck(processTruckAtOcrin2, TruckVisitStatusEnum.OK);

            // V T msgs
            Element eTransactions3 = assertHasElement(eProcessTruckAtOcrinResponse2, "truck-transactions");
            // The second fix brings the visit to OK with one transaction in status OK and no
            // messages element on it.
            assertTransactionCount(eTransactions3, 1);
            Element eTransaction2 = getTruckTransactionElement(eTransactions3, 0);
            assertAttributeEquals(eTransaction2, "status", "OK");
            Element eMessages1 = eTransaction2.getChild("messages");
            assertNull("Transaction messages not found", eMessages1);

        } finally {
            // Cleanup sits in finally so a failed assertion still removes this test's
            // appointments, transactions and units.
            clearAppointments(testKey);
            clearTransactionsAndUnits(testKey, ctrIds);

        }
    }

    /**
     * Not-Existent Chasis Profile
     */
    public void testNonExistentChassisProfile() throws BizViolation {

        // Same setup as testFixScansAtOcrin under test key 3 with one container; the single
        // pregate request is expected to end in TROUBLE with a severe unknown-chassis-profile
        // message.
        Long testKey = getTestKey(3);
        String testId = String.valueOf(testKey);

        String[] ctrIds = getCtrIds(testKey, 1);
        clearAppointments(testKey);
        clearTransactionsAndUnits(testKey, ctrIds);


        try {

            Date now = new Date();

            Date today = DateUtils.truncate(now, Calendar.DATE);
            Date yesterday = new Date(today.getTime() - 86400000L);
            Date weekAhead = new Date(today.getTime() + 604800000L);

            String licNbr = testId;
            startHibernateWithUser(getUserContext());
            TruckingCompany trkc = TruckingCompany.findOrCreateTruckingCompany("TRKC-" + testId);
            Truck truck = Truck.findOrCreate(licNbr, null, null, null, null, trkc);
            LineOperator lineOp = LineOperator.findOrCreateLineOperator(getLineId(testKey));
            endHibernate();

            startHibernateWithUser(getUserContext());
            findOrCreateTestContainer(ctrIds[0], "2200");
            adviseContainer(ctrIds[0], EquipType.findEquipType("2200"), getLineId(testKey), UnitCategoryEnum.EXPORT, FreightKindEnum.FCL);

            endHibernate();
            startHibernateWithUser(getUserContext());

            // Create appointments in the current time slots
            // TruckVisitAppointment
            AppointmentQuotaRule tvapptRule = TruckVisitAppointmentQuotaRule.findAppointmentQuotaRuleById(_quotaRuleSetGkey, TVAPPT_RULE_ID);
            AppointmentTimeSlot tvapptTimeSlotNow = AppointmentTimeSlot.findAppointmentTimeSlot(tvapptRule, GeneralTransactionTypeEnum.TV, now);
            TruckVisitAppointment tvappt = TruckVisitAppointment.findOrCreateTruckVisitAppointment(testKey, _gate, now, tvapptTimeSlotNow);
            tvappt.setFieldValue(RoadApptsField.TVAPPT_TRUCK_LICENSE_NBR, licNbr);

            // Gate Appointment
            Long gateApptNbrBase = testKey * 10L;
            AppointmentQuotaRule gapptRule = AppointmentQuotaRule.findAppointmentQuotaRuleById(_quotaRuleSetGkey, GAPPT_RULE_ID);
            AppointmentTimeSlot gapptTimeSlotNow = AppointmentTimeSlot.findAppointmentTimeSlot(gapptRule, GeneralTransactionTypeEnum.RF, now);
            GateAppointment gappt = GateAppointment.findOrCreateGateAppointment(gateApptNbrBase + 1L, _gate, now, gapptTimeSlotNow, TruckerFriendlyTranSubTypeEnum.DOE);
            gappt.setFieldValue(RoadApptsField.GAPPT_CTR_ID, ctrIds[0]);
            gappt.setFieldValue(RoadApptsField.GAPPT_CTR_EQUIP_TYPE, EquipType.findEquipType("2200"));

            tvappt.associateGateAppointments(new GateAppointment[]{gappt}, GateClientTypeEnum.CLERK, null);

            endHibernate();

            // Request
            String processTruckAtPregate = getMessageXml(testKey, "process-truck@pregate");

            // Get pregate response
            processTruck(processTruckAtPregate, TruckVisitStatusEnum.TROUBLE, MessageLevel.SEVERE, new PropertyKey[]{RoadPropertyKeys.GATE__CHASSIS_PROFILE_UNKNOWN});

        } finally {
            clearAppointments(testKey);
            clearTransactionsAndUnits(testKey, ctrIds);

        }
    }

    /**
     * A too-long string value must not prevent visit creation with a system failure
     */
    public void testStupidErrorThatPreventsVisitCreation() throws BizViolation {

        // Under test key 4 with the same setup, the pregate request is expected to end in TROUBLE
        // with a severe string-too-long validation message rather than a system failure.
        Long testKey = getTestKey(4);
        String testId = String.valueOf(testKey);

        String[] ctrIds = getCtrIds(testKey, 1);
        clearAppointments(testKey);
        clearTransactionsAndUnits(testKey, ctrIds);


        try {

            Date now = new Date();

            Date today = DateUtils.truncate(now, Calendar.DATE);
            Date yesterday = new Date(today.getTime() - 86400000L);
            Date weekAhead = new Date(today.getTime() + 604800000L);

            String licNbr = testId;
            startHibernateWithUser(getUserContext());
            TruckingCompany trkc = TruckingCompany.findOrCreateTruckingCompany("TRKC-" + testId);
            Truck truck = Truck.findOrCreate(licNbr, null, null, null, null, trkc);
            LineOperator lineOp = LineOperator.findOrCreateLineOperator(getLineId(testKey));
            endHibernate();

            startHibernateWithUser(getUserContext());
            findOrCreateTestContainer(ctrIds[0], "2200");
            adviseContainer(ctrIds[0], EquipType.findEquipType("2200"), getLineId(testKey), UnitCategoryEnum.EXPORT, FreightKindEnum.FCL);

            endHibernate();
            startHibernateWithUser(getUserContext());

            // Create appointments in the current time slots
            // TruckVisitAppointment
            AppointmentQuotaRule tvapptRule = TruckVisitAppointmentQuotaRule.findAppointmentQuotaRuleById(_quotaRuleSetGkey, TVAPPT_RULE_ID);
            AppointmentTimeSlot tvapptTimeSlotNow = AppointmentTimeSlot.findAppointmentTimeSlot(tvapptRule, GeneralTransactionTypeEnum.TV, now);
            TruckVisitAppointment tvappt = TruckVisitAppointment.findOrCreateTruckVisitAppointment(testKey, _gate, now, tvapptTimeSlotNow);
            tvappt.setFieldValue(RoadApptsField.TVAPPT_TRUCK_LICENSE_NBR, licNbr);

            // Gate Appointment
            Long gateApptNbrBase = testKey * 10L;
            AppointmentQuotaRule gapptRule = AppointmentQuotaRule.findAppointmentQuotaRuleById(_quotaRuleSetGkey, GAPPT_RULE_ID);
            AppointmentTimeSlot gapptTimeSlotNow = AppointmentTimeSlot.findAppointmentTimeSlot(gapptRule, GeneralTransactionTypeEnum.RF, now);
            GateAppointment gappt = GateAppointment.findOrCreateGateAppointment(gateApptNbrBase + 1L, _gate, now, gapptTimeSlotNow, TruckerFriendlyTranSubTypeEnum.DOE);
            gappt.setFieldValue(RoadApptsField.GAPPT_CTR_ID, ctrIds[0]);
            gappt.setFieldValue(RoadApptsField.GAPPT_CTR_EQUIP_TYPE, EquipType.findEquipType("2200"));

            tvappt.associateGateAppointments(new GateAppointment[]{gappt}, GateClientTypeEnum.CLERK, null);

            endHibernate();

            // Request
            String processTruckAtPregate = getMessageXml(testKey, "process-truck@pregate");

            // Get pregate response
            Element eProcessTruckAtPregateResponse = processTruck(processTruckAtPregate, TruckVisitStatusEnum.TROUBLE, MessageLevel.SEVERE, new PropertyKey[]{AllOtherFrameworkPropertyKeys.VALIDATION__STRING_TOO_LONG});

            // Two parent steps up from the returned element reach the enclosing response, so the
            // check below looks at the whole response rather than just the truck visit part.
            Element eArgoResponse = eProcessTruckAtPregateResponse.getParentElement().getParentElement();

            // Check no sys Errors
            Element eSystemFailure = getMessageElement(eArgoResponse, AllOtherFrameworkPropertyKeys.FAILURE__SYSTEM, MessageLevel.SEVERE);
            // If getMessageElement finds a severe system failure message under that response, the
            // test fails.
            assertNull("System failure detected", eSystemFailure);

        } finally {
            clearAppointments(testKey);
            clearTransactionsAndUnits(testKey, ctrIds);

        }
    }

    @Override
    public void createGate() {

        // Builds the gate under GATE_ID from GATE_CONFIG, then attaches the rule set looked up by
        // RULE_SET_ID, the same id createAppointmentTimeSlots uses for the set it creates.
        RoadTestDataManager rtm = RoadTestDataManager.getInstance();
        _gate = rtm.findOrCreateGateWithDefaultStages(GATE_ID, GATE_CONFIG);

        AppointmentQuotaRuleSet ruleSet = AppointmentQuotaRuleSet.findAppointmentQuotaRuleSetById(RULE_SET_ID);
        _gate.setFieldValue(RoadField.GATE_APPT_RULE_SET, ruleSet);

        // Document Types
        DocumentType.findOrCreateDocumentType("TROUBLE", "Trouble Ticket", DocTypeUsageEnum.TROUBLE);
        // Document types for trouble, mission and drop-off tickets are found or created next to
        // the gate.
        DocumentType.findOrCreateDocumentType("MISSION", "Mission Ticket", DocTypeUsageEnum.ANY);

        GateLane gateLane = rtm.findOrCreateGateLane(_gate, "1", GateLaneClassEnum.IN);
        DocumentType.findOrCreateDocumentType("DROP_F", "Dropoff Ticket", DocTypeUsageEnum.ANY);
        // Chassis profile 40 is marked as having center pins.
        ChassisProfile chpro40 = ChassisProfile.findOrCreate("40", 2, null, null, null, null);
        chpro40.setChproHasCenterPins(true);
        // A work queue is found or created in the yard of the current thread.
        WorkQueue.findOrCreateWorkQueue(ContextHelper.getThreadYard().getYrdGkey(), (long) 1);


        // The lane map is replaced each time createGate runs.
        _laneGkeys = new HashMap<String, Long>();
        // Inbound Lane
        GateLane in01 = rtm.findOrCreateGateLane(_gate, "IN.01", GateLaneClassEnum.IN);
        // Lane IN.01 takes trucks without an appointment; its key is kept for getLaneGkey.
        in01.setGatelnNeedsAppointment(false);
        _laneGkeys.put("IN.01", in01.getLaneGkey());
    }

    protected Long getLaneGkey(String inLaneId) {
        // Returns null for any id other than IN.01, and throws NullPointerException if createGate
        // has not run, since the map is still null then.
        return _laneGkeys.get(inLaneId);
    }


    @Override
    protected void createAppointmentTimeSlots() {

        // Gate appt rule - 48 hour start slack, ends 1 week from now,
        // 1 hour slots, created from 24 hours before to 24 hours after the start of today.
        Date now = new Date();
        // today is midnight of the current date; one day is 86400000 ms and one week 604800000 ms,
        // so weekAhead is midnight seven days on.
        Date today = DateUtils.truncate(now, Calendar.DATE);
        Date tomorrow = new Date(today.getTime() + 86400000L);
        tomorrow = DateUtils.truncate(tomorrow, Calendar.DATE);
        Date yesterday = new Date(today.getTime() - 86400000L);
        Date weekAhead = new Date(today.getTime() + 604800000L);

        // Create a quota rule effective until a week from now
        AppointmentQuotaRuleSet quotaRuleSet = AppointmentQuotaRuleSet.findOrCreateAppointmentQuotaRuleSet(RULE_SET_ID, "Rule set for " + PREFIX);
        // Kept in a field so the tests can find this set's rules later.
        _quotaRuleSetGkey = quotaRuleSet.getArulesetGkey();
        // The rule is in effect from Date(0), the epoch, so every slot made here up to weekAhead
        // lies inside it.
        Date ruleStartTime = new Date(0);
        Date ruleEndTime = weekAhead;
        // The same values are set again on the fields below, which also gives them to a rule found
        // from an earlier run; start slack 24*120 is 2880 minutes, the 48 hours named above, and
        // slots last 60 minutes.
        AppointmentQuotaRule rule = AppointmentQuotaRule.findOrCreateAppointmentQuotaRule(quotaRuleSet, GAPPT_RULE_ID, "ADTGateSaTestSuite", ruleStartTime, ruleEndTime, 24L * 120L, 60L, -1L, null);
        _ruleGkey = rule.getAruleGkey();
        rule.setFieldValue(RoadApptsField.ARULE_EFFECT_START_DATE, ruleStartTime);
        rule.setFieldValue(RoadApptsField.ARULE_EFFECT_END_DATE, ruleEndTime);
        rule.setFieldValue(RoadApptsField.ARULE_START_SLACK_TIME_MIN, 24L * 120L);
        rule.setFieldValue(RoadApptsField.ARULE_SLOT_DURATION_MIN, 60L);
        rule.setFieldValue(RoadApptsField.ARULE_APPT_WINDOW_CLOSE_HOUR, -1L);

        // Quotas
        rule.setFieldValue(RoadApptsField.ARULE_RCV_FULL_QUOTA, new Long(999999999));
        // Quotas of 999999999 for receive and deliver, full and empty, keep the slots from filling
        // during a test.
        rule.setFieldValue(RoadApptsField.ARULE_DLV_FULL_QUOTA, new Long(999999999));

        rule.setFieldValue(RoadApptsField.ARULE_RCV_MTY_QUOTA, new Long(999999999));
        rule.setFieldValue(RoadApptsField.ARULE_DLV_MTY_QUOTA, new Long(999999999));
        // The changed rule is written back through the Hibernate API.
        Roastery.getHibernateApi().update(rule);

        // Create hourly slots  -24 hours to + 24 hours
        for (long i = -24; i < 24; i++) {
            // i runs from -24 to 23, giving 48 one-hour slots (3600000 ms each): i = -24 covers
            // yesterday 00:00 to 01:00 and i = 23 covers today 23:00 to tomorrow 00:00.
            long offset = (i) * 3600000L;
            Date slotStart = new Date(today.getTime() + offset);
            Date slotEnd = new Date(today.getTime() + offset + 3600000L);

            // Each hour gets one slot for each of RF, DF, RM and DM, 192 slots in all for this
            // rule.
            prepareSlot(rule, slotStart, slotEnd, GeneralTransactionTypeEnum.RF);
            prepareSlot(rule, slotStart, slotEnd, GeneralTransactionTypeEnum.DF);
            prepareSlot(rule, slotStart, slotEnd, GeneralTransactionTypeEnum.RM);
            prepareSlot(rule, slotStart, slotEnd, GeneralTransactionTypeEnum.DM);

        }

        // Get or create a default TV appointment rule and adjust it
        TruckVisitAppointmentQuotaRule tvapptRule = AppointmentQuotaRule.findOrCreateDefaultTvapptRule(quotaRuleSet, TVAPPT_RULE_ID);
        // The truck visit rule gets the same dates, slack, slot length and window setting, but
        // only its full-delivery and empty-receive quotas are set to 999999999.
        _tvapptRuleGkey = tvapptRule.getAruleGkey();
        tvapptRule.setFieldValue(RoadApptsField.ARULE_EFFECT_START_DATE, ruleStartTime);
        tvapptRule.setFieldValue(RoadApptsField.ARULE_EFFECT_END_DATE, ruleEndTime);
        tvapptRule.setFieldValue(RoadApptsField.ARULE_START_SLACK_TIME_MIN, 24L * 120L);
        tvapptRule.setFieldValue(RoadApptsField.ARULE_SLOT_DURATION_MIN, 60L);
        tvapptRule.setFieldValue(RoadApptsField.ARULE_APPT_WINDOW_CLOSE_HOUR, -1L);

        // Quotas
        tvapptRule.setFieldValue(RoadApptsField.ARULE_DLV_FULL_QUOTA, new Long(999999999));
        tvapptRule.setFieldValue(RoadApptsField.ARULE_RCV_MTY_QUOTA, new Long(999999999));
        Roastery.getHibernateApi().update(tvapptRule);

        // Create hourly slots  -24 hours to + 24 hours
        for (long i = -24; i < 24; i++) {
            // One TV slot per hour over the same 48 hours as the gate appointment rule.
            long offset = (i) * 3600000L;
            Date slotStart = new Date(today.getTime() + offset);
            Date slotEnd = new Date(today.getTime() + offset + 3600000L);

            // Prepare TV slot
            prepareSlot(tvapptRule, slotStart, slotEnd, GeneralTransactionTypeEnum.TV);
        }
    }

    /**
     * Reuses a slot already matching rule, start, end and type, deleting its gate appointments so
     * it starts with no usage; otherwise creates the slot and sets its start and end fields.
     */
    private void prepareSlot(AppointmentQuotaRule inRule, Date inSlotStart, Date inSlotEnd, final GeneralTransactionTypeEnum inTranType) {

        AppointmentTimeSlot slot = AppointmentTimeSlot.findAppointmentTimeSlot(inRule.getAruleGkey(), inSlotStart, inSlotEnd, inTranType);
        if (slot != null) {
            // Clear appointments and ensure 0 usage of this slot
            clearAppointmentsInSlot(slot);
        } else {
            slot = AppointmentTimeSlot.createAppointmentTimeSlot(inRule, inSlotStart, inTranType, inSlotEnd);
            slot.setFieldValue(RoadApptsField.ATSLOT_START_DATE, inSlotStart);
            slot.setFieldValue(RoadApptsField.ATSLOT_END_DATE, inSlotEnd);
        }
    }

    /**
     * Finds gate appointments whose time slot field holds this slot's key and deletes each one,
     * then flushes so the deletes are written before the slot is used again.
     */
    private static void clearAppointmentsInSlot(AppointmentTimeSlot inSlot) {
        Map<MetafieldId, Object> timeSlotHolder = new HashMap<MetafieldId, Object>();
        timeSlotHolder.put(RoadApptsField.GAPPT_TIME_SLOT, inSlot.getAtslotGkey());
        AppointmentFinder af = (AppointmentFinder) Roastery.getBean("appointmentFinder");
        List<GateAppointment> appts = af.findGateAppointmentsByFields(timeSlotHolder, null, null);

        // Delete appointments
        for (GateAppointment appt : appts) {
            Roastery.getHibernateApi().delete(appt);
        }
        Roastery.getHibernateApi().flush();
    }

    /**
     * Removes gate appointments numbered ten times the test key plus 0 to 9 and the truck visit
     * appointment numbered with the test key; key 3 clears gate appointments 30 to 39 and truck
     * visit appointment 3.
     */
    private void clearAppointments(Long inTestKey) {
        Long[] apptNbrs = new Long[10];
        for (int i = 0; i < 10; i++) {
            apptNbrs[i] = (inTestKey * 10L + i);
        }
        DomainQuery dqGappt = QueryUtils.createDomainQuery("GateAppointment")
                .addDqPredicate(PredicateFactory.in(RoadApptsField.GAPPT_NBR, apptNbrs));

        DomainQuery dqTvappt = QueryUtils.createDomainQuery("TruckVisitAppointment")
                .addDqPredicate(PredicateFactory.eq(RoadApptsField.TVAPPT_NBR, inTestKey));

        // Gate appointments are deleted first, then the truck visit appointment.
        deleteEntities(dqGappt);
        deleteEntities(dqTvappt);
    }

    /**
     * Return the file name in the standard area that contains the api messages.
     * @return String filename
     */
    @Override
    protected String getApiMessagesFilename() { return API_MESSAGES; }

    /**
     * Return the prefix of the gate id.
     * @return String prefix
     */
    @Override
    protected String getPrefix() { return PREFIX; }

}
