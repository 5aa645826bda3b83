/*
 * Runs a gate web-service flow end to end for one export container. setUp loads the sample message
 * sets, builds an admin user context at a yard scope, and finds or creates the gate with one in
 * lane and one out lane. The test clears earlier state and seeds an in-yard unit flagged verified
 * for load, plus trucking records and a booking. It then sends create-appointment, create
 * truck-visit appointment and three process-truck messages, each filled from the previous
 * response, and checks that the flag appears on the preadvised unit. Each database step runs in
 * its own yard session, in order, because later steps hydrate keys captured by earlier ones.
 */
package com.talbero.road.webservice;

import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.atoms.DrayStatusEnum;
import com.talbero.argo.business.atoms.ScopeEnum;
import com.talbero.argo.business.atoms.UnitCategoryEnum;
import com.talbero.argo.business.model.ExchangeLane;
import com.talbero.argo.business.model.N4EntityScoper;
import com.talbero.argo.business.reference.Container;
import com.talbero.argo.business.reference.EquipType;
import com.talbero.argo.business.reference.Equipment;
import com.talbero.argo.business.reference.LineOperator;
import com.talbero.argo.business.security.ArgoUser;
import com.talbero.argo.portal.context.ArgoUserContextProvider;
import com.talbero.argo.util.XmlUtil;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.configuration.ConfigProvider;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.portal.context.PortalApplicationContext;
import com.talbero.framework.util.message.MessageLevel;
import com.talbero.framework.util.scope.ScopeCoordinates;
import com.talbero.inventory.InventoryField;
import com.talbero.inventory.business.api.UnitFinder;
import com.talbero.inventory.business.units.InventoryTestUtils;
import com.talbero.inventory.business.units.Unit;
import com.talbero.inventory.business.units.UnitFacilityVisit;
import com.talbero.orders.business.eqorders.Booking;
import com.talbero.orders.business.eqorders.EquipmentOrderItem;
import com.talbero.road.BaseRoadTestCase;
import com.talbero.road.RoadField;
import com.talbero.road.business.RoadTestUtils;
import com.talbero.road.business.appointment.model.AppointmentQuotaRuleSet;
import com.talbero.road.business.atoms.GateLaneClassEnum;
import com.talbero.road.business.atoms.GateTaskTimingEnum;
import com.talbero.road.business.model.Gate;
import com.talbero.road.business.model.GateLane;
import com.talbero.road.business.model.RoadTestDataManager;
import com.talbero.road.business.model.Truck;
import com.talbero.road.business.model.TruckDriver;
import com.talbero.road.business.model.TruckingCompany;
import com.talbero.road.business.workflow.GateConfigFactory;
import com.talbero.road.portal.configuration.CachedGateConfiguration;
import com.talbero.security.test.AuthenticationUtils;
import com.talbero.services.ServicesPropertyKeys;

import java.io.Serializable;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import junit.framework.Test;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

import org.apache.commons.lang.exception.ExceptionUtils;
import org.apache.log4j.Logger;
import org.jdom.Document;
import org.jdom.Element;

/**
 * Overrides point the base test case at this gate's configuration file, messages file, prefix and
 * appointment rule ids; the fields hold what setUp builds.
 */
public class ZEEGateSaTestSuite extends BaseGateWebservice2TestCase {

    private CachedGateConfiguration _zeeConfig;
    private Gate _zeeGate;
    protected ConfigProvider _zeeCp;

    /**
     * The gate id and this config file are always passed together to
     * findOrCreateGateWithDefaultStages, in setUp and in createGate, so both resolve the same
     * gate.
     */
    private static final String ZEE_GATE_CONFIG = "ZEE-M.xml";

    private static final String ZEE_GATE_ID = "ZEE-M";

    /**
     * Returned by getApiMessagesFilename; setUp keeps every sample-set child of this file's root
     * in _messageSetList.
     */
    private static final String API_MESSAGES = "ZEE-messages.xml";

    private static final String PREFIX = "ZEE";

    /**
     * The three rule ids go to createDefaultAppointmentTimeSlots, and createGate looks up
     * RULE_SET_ID, so the gate's rule set is the one the slots are created under.
     */
    private static final String RULE_SET_ID = "ZEE_RULE_SET";

    private static final String GAPPT_RULE_ID = "ZEE_GAPPT_RULE";

    private static final String TVAPPT_RULE_ID = "ZEE_TVAPPT_RULE";

    private static final String TVAPPT_REF_PREFIX = "ZEETAN";

    /**
     * Returned by getExpectedStageIds in the order A_CHECK, then GATE_OUT.
     */
    private static final String A_CHECK="A-Check-M";
    private static final String GATE_OUT="Gate Out-M";

    protected UserContext _zeeUser;
    protected String _zeeScopeIds;
    private List<Element> _messageSetList;


    public ZEEGateSaTestSuite(String inS) {
        super(inS);
    }

    public static Test suite() {
        return new TestSuite(ZEEGateSaTestSuite.class);
    }


    public static void main(String[] inArgs) {
        TestRunner.run(suite());
    }

    @Override
    protected void setUp() throws Exception {
        // Runs the inherited setup first, so base fixtures exist before this class adds its own.
        super.setUp();
        RoadTestDataManager rtm = RoadTestDataManager.getInstance();

        // The file is parsed before any Hibernate session opens, so a missing or malformed file
        // fails setUp before database work.
        Document dMessages = XmlUtil.load(getApiMessagesFilename());
        Element eRoot = dMessages.getRootElement();
        _messageSetList = new ArrayList<Element>();
        _messageSetList.addAll(eRoot.getChildren("sample-set"));

        // getAdminUserContextAtYrd1111 opens and ends its own global-user session, so a new
        // session is then started for the yard user.
        _zeeUser = getAdminUserContextAtYrd1111();
        startHibernateWithUser(_zeeUser);
        // Any exception here becomes a fail() carrying the full stack trace, so the root cause
        // shows in the test report.
        try {
            _zeeScopeIds = BaseRoadTestCase.getScopeCoordinateIds(_zeeUser);
            _zeeGate = rtm.findOrCreateGateWithDefaultStages(ZEE_GATE_ID,ZEE_GATE_CONFIG);
            // Lanes are found or created by id and gate, so reruns reuse P1 and O2; the
            // descriptions are set again on each run.
            _pregateLane1 = GateLane.findOrCreateLane("P1",GateLaneClassEnum.IN,_zeeGate);
            _pregateLane1.setLaneDescription("Test Lane P1");
            _outLane1 = GateLane.findOrCreateLane("O2",GateLaneClassEnum.OUT,_zeeGate);
            _outLane1.setLaneDescription("Test Out Lane O2");
            _zeeConfig = GateConfigFactory.getGateConfiguration(_zeeGate, false, true);
            _zeeCp = (ConfigProvider)Roastery.getBean("configProvider");
        } catch (Exception e) {
            fail(ExceptionUtils.getStackTrace(e));
        }

        endHibernate();
    }



    /**
     * The key 301 seeds every id in this test: trucking company, driver and truck are all "301",
     * container ids come from getCtrIds(301, 1), and each message template is looked up by this
     * key.
     */
    public void testUpdateOfVFLofExportAdvisedForDrayedOffExportUnit() {
        Long testKey = 301l;
        String testId = String.valueOf(testKey);
        // One-element arrays let the lambdas, which may capture only effectively final locals,
        // store the line operator, visit key and booking for later sessions to read.
        LineOperator[] line = new LineOperator[1];
        String[] ctrIds = getCtrIds(testKey, 1);
        Serializable[] ufvGkey = new Serializable[]{null};
        Booking[] bkg = {null};
        Long apptNbr = null;
        Long tvApptNbr = null;
        /////////////////Clear existing things//////////////////////
        sessionForYard1111().invokeRunnable(
            () -> clearExistingTransactions(testKey))
            .throwIfError();
        sessionForYard1111().invokeRunnable(
            () -> clearExistingTruckVisit(testKey))
            .throwIfError();
        sessionForYard1111().invokeRunnable(
            () -> clearActiveUnits(ctrIds))
            .throwIfError();

        // Creates the container in the yard as an export unit with an offsite dray status, and
        // captures the visit gkey so later sessions can hydrate it.
        sessionForYard1111().invokeRunnable(
            () -> {
                line[0] = LineOperator.findOrCreateLineOperator("MSK");
                Equipment equipment = InventoryTestUtils.createContainer(ctrIds[0], "2200");
                UnitFacilityVisit ufv = InventoryTestUtils.createInYardUfv(equipment, "K13.2");
                Unit unit = ufv.getUfvUnit();
                unit.setFieldValue(InventoryField.UNIT_CATEGORY, UnitCategoryEnum.EXPORT);
                unit.setFieldValue(InventoryField.UNIT_LINE_OPERATOR, line[0]);
                unit.setFieldValue(InventoryField.UNIT_DRAY_STATUS, DrayStatusEnum.OFFSITE);
                unit.setFieldValue(InventoryField.UNIT_REMARK, "QACTR#ZEEU301.1");
                ufvGkey[0] = (ufv.getUfvGkey());
            })
            .throwIfError();

        // Verified-for-load is set in a later session by hydrating the captured gkey; the final
        // assertion expects this flag to appear on the preadvised visit.
        sessionForYard1111().invokeRunnable(
            () -> {
                UnitFacilityVisit ufv = UnitFacilityVisit.hydrate(ufvGkey[0]);
                ufv.setFieldValue(InventoryField.UFV_VERIFIED_FOR_LOAD, Boolean.valueOf(true));
            })
            .throwIfError();

        // A fresh session confirms the unit can be reached from the stored gkey before any gate
        // message is sent.
        sessionForYard1111().invokeRunnable(
            () -> {
                        UnitFacilityVisit ufvMaster = UnitFacilityVisit.hydrate(ufvGkey[0]);
                        Unit masterUnit = ufvMaster.getUfvUnit();
                        assertNotNull(masterUnit);

            })
            .throwIfError();

        // Creates the trucking company, driver and truck under the test id, then a booking for the
        // line with one order item of type 2200.
        sessionForYard1111().invokeRunnable(
            () -> {
                TruckingCompany.findOrCreateTruckingCompany(testId);
                TruckDriver.findOrCreate(testId, testId, testId, null, null, null);
                Truck.findOrCreate(testId, testId, null, null, null, null);
                assertNotNull("Gate Not found", _zeeGate);
                line[0] = LineOperator.findOrCreateLineOperator("MSK");
                InventoryTestUtils.createContainer(ctrIds[0], "2200");
                EquipType type2200 = EquipType.findOrCreateEquipType("2200");
                bkg[0] = createBooking(testKey, line[0]);
                EquipmentOrderItem.findOrCreateOrderItem(bkg[0], 100L, type2200);

                // Removes the container-number-mismatch validation from both ingate and outgate,
                // so it cannot reject the messages below.
                RoadTestUtils.excludeTask(_zeeGate, false, "ingate", "RejectScannedContainerNbrMismatch (validation)", GateTaskTimingEnum.VALIDATION);
                RoadTestUtils.excludeTask(_zeeGate, false, "outgate", "RejectScannedContainerNbrMismatch (validation)", GateTaskTimingEnum.VALIDATION);
            })
            .throwIfError();

        /////////////Create appointments for tomorrow////////////////////////////////////
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
        // Adds 24*60*60*1000 = 86,400,000 ms, which still fits in an int; the date is formatted
        // yyyy-MM-dd and fills %date% here and %apptDate% below.
        Date thisTimeTommorrow = new Date(System.currentTimeMillis() + 24 * 60 * 60 * 1000);
        String appointmentDate = df.format(thisTimeTommorrow);

        String createAppointment = getMessageXml(testKey, "create-appointment").replace("%date%", appointmentDate);
        // Uses invokeBasicWS rather than the Ok variant because the reply may carry a severe
        // message. When a wrapping argo-response parent exists, it must report
        // EVENT_TYPE_NOT_FOR_THIS_ENTITY_CLASS at SEVERE, and the gate-response must still yield
        // an appointment number.
        Element eResponse = invokeBasicWS(getUserContext(), _scopeIds, createAppointment, false, null);

        //an event not applicable to the appointment is reported as an error in the wrapping response
        assertEquals("gate-response", eResponse.getName());
        Element eParent = eResponse.getParentElement();
        if(eParent!=null){
            assertNotNull(eParent);
            assertEquals("argo-response", eParent.getName());
            assertHasMessage(eParent, ServicesPropertyKeys.EVENT_TYPE_NOT_FOR_THIS_ENTITY_CLASS, MessageLevel.SEVERE);
        }
        Element eAppointmentResponse = eResponse.getChild("create-appointment-response");
        apptNbr = assertAppointmentNbr(eAppointmentResponse);

        // The gate appointment number and date fill the truck-visit template; the truck-visit
        // number returned is then put into the ingate process-truck message.
        String createTruckVisitAppointment = getMessageXml(testKey, "create-tv-appointment").replace("%apptNbr%", apptNbr.toString()).replace("%apptDate%", appointmentDate);
        eResponse = invokeBasicWSOk(getUserContext(), _scopeIds, createTruckVisitAppointment);
        eAppointmentResponse = eResponse.getChild("create-truck-visit-appointment-response");
        tvApptNbr = assertAppointmentNbr(eAppointmentResponse);

        /////////////RUN ADVICE TRUCK ARRIVED////////////////////////////////////
        String processTruck = getMessageXml(testKey, "process-truck@ingate").replace("%tvApptNbr%", tvApptNbr.toString());
        // The truck is processed at ingate, then yard, then outgate, and each call must succeed;
        // the yard and outgate templates need no substitution.
        eResponse = invokeBasicWSOk(getUserContext(), _scopeIds, processTruck);

        /////////////RUN ADVICE TRUCK Ingated////////////////////////////////////
        processTruck = getMessageXml(testKey, "process-truck@yard");
        eResponse = invokeBasicWSOk(getUserContext(), _scopeIds, processTruck);
        /////////////RUN ADVICE TRUCK outgated////////////////////////////////////
        processTruck = getMessageXml(testKey, "process-truck@outgate");
        eResponse = invokeBasicWSOk(getUserContext(), _scopeIds, processTruck);

        sessionForYard1111().invokeRunnable(
            () -> {
                        // After outgate, the finder looks up the preadvised export visit for the
                        // container at the thread's facility; the test passes only if that visit
                        // is found and verified for load.
                        UnitFinder unitFinder = (UnitFinder) Roastery.getBean("unitFinder");
                        UnitFacilityVisit preadviseUfv = unitFinder.findPreadvisedUnit(ContextHelper.getThreadFacility(),
                        Container.findEquipment(ctrIds[0]), UnitCategoryEnum.EXPORT);
                        assertNotNull("Pre-advise is not found", preadviseUfv);
                        preadviseUfv.getUfvGkey();
                        assertEquals("Advised Unit is not Verified for Load", Boolean.TRUE, preadviseUfv.getUfvVerifiedForLoad());
            })
            .throwIfError();
    }

    @Override
    protected List<String> getExpectedStageIds() {
        List<String> expectedStageIds = new ArrayList<String>();
        expectedStageIds.add(A_CHECK);
        expectedStageIds.add(GATE_OUT);
        return expectedStageIds;
    }

    @Override
    protected String getApiMessagesFilename() {
        return API_MESSAGES;
    }


    @Override
    public UserContext getAdminUserContextAtYrd1111() {
        // Sets up the test scopes and creates the zeetest user in a global session. It then
        // authenticates admin with scope coordinates for the yard's gkey and ends the session
        // before returning, so callers must open their own.
        initializeTestScopes();
        startHibernateWithGlobalUser();
        ArgoUser.findOrCreateArgoUser("zeetest", "zeetest", "zee", "test");
        ArgoUserContextProvider contextProvider = (ArgoUserContextProvider) PortalApplicationContext.getBean("userContextProvider");
        N4EntityScoper scoper = (N4EntityScoper) Roastery.getBeanFactory().getBean("entityScoper");
        ScopeCoordinates scopeCoordinates = scoper.getScopeCoordinates(ScopeEnum.YARD, getYrd1111().getYrdGkey());
        UserContext userContext = AuthenticationUtils.getAuthenticatedUserContext("admin", "admin", scopeCoordinates);
        endHibernate();
        return userContext;
    }

    @Override
    protected String getPrefix() {
        return PREFIX;
    }

    @Override
    public void createGate() {
        RoadTestDataManager rtm = RoadTestDataManager.getInstance();
        // Sets the inherited _gate to the same gate setUp uses, then sets its appointment rule set
        // field to whatever the lookup by RULE_SET_ID returns.
        _gate = rtm.findOrCreateGateWithDefaultStages(ZEE_GATE_ID, ZEE_GATE_CONFIG);
        AppointmentQuotaRuleSet ruleSet = AppointmentQuotaRuleSet.findAppointmentQuotaRuleSetById(RULE_SET_ID);
        _gate.setFieldValue(RoadField.GATE_APPT_RULE_SET, ruleSet);
    }

    @Override
    protected void configSettings() {

    }

    @Override
    protected void createAppointmentTimeSlots() {
        // Creates the default time slots under this class's rule set, gate-appointment rule and
        // truck-visit-appointment rule ids.
        createDefaultAppointmentTimeSlots(RULE_SET_ID, GAPPT_RULE_ID, TVAPPT_RULE_ID);
    }

    private String _console1 = "CON01";
    private GateLane _pregateLane1;
    private GateLane _outLane1;
    private ExchangeLane _l24Lane1, _l25Lane1, _l21Lane1, _park2Lane1;

    private static final Logger LOGGER = Logger.getLogger(ZEEGateSaTestSuite.class);

}
