package com.talbero.road.business.model;

import com.talbero.argo.ArgoField;
import com.talbero.argo.business.atoms.DocTypeUsageEnum;
import com.talbero.argo.business.model.DocumentType;
import com.talbero.argo.business.model.ExchangeArea;
import com.talbero.argo.business.model.ExchangeLane;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.util.ValueObject;
import com.talbero.road.RoadBizMetafield;
import com.talbero.road.RoadField;
import com.talbero.road.business.RoadFacade;
import com.talbero.road.business.atoms.GateLaneClassEnum;
import com.talbero.road.business.atoms.TranSubTypeEnum;
import com.talbero.road.business.reference.Console;
import com.talbero.road.webservice.BaseGateWebservice2TestCase;
import java.util.Set;

import junit.framework.Test;
import junit.framework.TestSuite;

/**
 * Tests that record a lane scan through the gate web service and then build truck visit details
 * from the scan on the lane. Each test clears its own data first, so reruns start from the same
 * state.
 */
public class CreateTruckTransactionFromLaneScanSaTestSuite extends BaseGateWebservice2TestCase {
    private RoadFacade _roadFacade;

    /*Test Constants*/
    private static final String SCAN_LANE_ID_1 = "SL1";
    private static final String SCAN_LANE_ID_2 = "SL2";
    private static final String SCAN_LANE_ID_3 = "SL3";
    private static final String SCAN_LANE_ID_4 = "SL4";
    /**
     * These two ids name exchange lanes, not gate lanes.
     */
    private static final String SCAN_LANE_ID_5 = "EXL1";
    private static final String SCAN_LANE_ID_6 = "EXL2";
    private static final String SCAN_LANE_ID_7 = "SL7";

    private static final String SCAN_CONSOLE_1 = "SC1";
    private static final String SCAN_CONSOLE_2 = "SC2";
    private static final String SCAN_CONSOLE_3 = "SC3";
    private static final String SCAN_CONSOLE_4 = "SC4";
    private static final String SCAN_CONSOLE_5 = "SC5";
    private static final String SCAN_CONSOLE_6 = "SC6";


    /**
     * Must match the gate id in the expected lane text "SL1 (CON GATE)".
     */
    private static final String CON_GATE_ID = "CON GATE";
    private static final String CON_GATE_CONFIG = "FixitGate.xml";

    private static final String PREFIX = "CN";
    private static final String API_MESSAGES = "RecordScan-messages.xml";
    /**
     * Stage ids passed to createTransactionFromLaneScan and used as transaction stage ids.
     */
    private static final String OFFICE = "office";
    private static final String CALLUP = "callup";
    private static final String YARD = "yard";

    public CreateTruckTransactionFromLaneScanSaTestSuite(String inS) {
        super(inS);
    }

    public static Test suite() {
        return new TestSuite(CreateTruckTransactionFromLaneScanSaTestSuite.class);
    }

    /*
    TESTS:
    1. Record Scan without any equip details
    2. Record Scan with truck license and truck id
    3. Record Scan with truck id only and trucking company.
    4. Truck id in TV, Error for Truck id in record Scan
    5. Record Scan with equipment - update all unit of that test et
    */

    @Override
    protected void setUp() throws Exception {
        super.setUp();
        // The facade is fetched before the session starts; lanes, consoles and document types are
        // then created inside one session and committed by endHibernate.
        _roadFacade = (RoadFacade) Roastery.getBean("roadFacade");
        startHibernateAtYard1111();
        createLanesAndConsoles(_gate);
        DocumentType.findOrCreateDocumentType("PICKUP", "Pick Up", DocTypeUsageEnum.ANY);
        DocumentType.findOrCreateDocumentType("DROPOFF", "Drop Off", DocTypeUsageEnum.ANY);
        DocumentType.findOrCreateDocumentType("TROUBLE", "Trouble", DocTypeUsageEnum.TROUBLE);
        DocumentType.findOrCreateDocumentType("EIR", "EIR", DocTypeUsageEnum.ANY);
        endHibernate();
    }

    /**
     * Every lookup uses findOrCreate, so running setUp before each test does not duplicate lanes
     * or consoles. SL1 and SL2 are IN lanes, SL3 and SL4 are OUT lanes; the two exchange lanes sit
     * in area EX and get no console.
     */
    private void createLanesAndConsoles(Gate inGate) {
        GateLane lane1 = GateLane.findOrCreateLane(SCAN_LANE_ID_1, GateLaneClassEnum.IN, inGate);
        GateLane lane2 = GateLane.findOrCreateLane(SCAN_LANE_ID_2, GateLaneClassEnum.IN, inGate);
        GateLane lane3 = GateLane.findOrCreateLane(SCAN_LANE_ID_3, GateLaneClassEnum.OUT, inGate);
        GateLane lane4 = GateLane.findOrCreateLane(SCAN_LANE_ID_4, GateLaneClassEnum.OUT, inGate);
        ExchangeArea xcharea = ExchangeArea.findOrCreate("EX");
        ExchangeLane exLane1 = ExchangeLane.findOrCreate(SCAN_LANE_ID_5, xcharea);
        ExchangeLane exLane2 = ExchangeLane.findOrCreate(SCAN_LANE_ID_6, xcharea);

        assertNotNull(lane1);
        assertNotNull(lane2);
        assertNotNull(lane3);
        assertNotNull(lane4);
        assertNotNull(exLane1);
        assertNotNull(exLane2);

        Console cons1 = Console.findOrCreateConsole(SCAN_CONSOLE_1);
        Console cons2 = Console.findOrCreateConsole(SCAN_CONSOLE_2);
        Console cons3 = Console.findOrCreateConsole(SCAN_CONSOLE_3);
        Console cons4 = Console.findOrCreateConsole(SCAN_CONSOLE_4);

        assertNotNull(cons1);
        assertNotNull(cons2);
        assertNotNull(cons3);
        assertNotNull(cons4);

        // Each console selects one lane, and its external id equals its console id. Every test
        // reads SC1 and acts on its selected lane, so SC1 must stay bound to SL1.
        cons1.updateHwLaneSelected(lane1);
        cons1.updateHwconsoleIdExternal(SCAN_CONSOLE_1);

        cons2.updateHwLaneSelected(lane2);
        cons2.updateHwconsoleIdExternal(SCAN_CONSOLE_2);

        cons3.updateHwLaneSelected(lane3);
        cons3.updateHwconsoleIdExternal(SCAN_CONSOLE_3);

        cons4.updateHwLaneSelected(lane4);
        cons4.updateHwconsoleIdExternal(SCAN_CONSOLE_4);

        GateConsole gc1 = GateConsole.findGateConsole(cons1.getHwGkey(), inGate.getGateGkey());
        GateConsole gc2 = GateConsole.findGateConsole(cons2.getHwGkey(), inGate.getGateGkey());
        GateConsole gc3 = GateConsole.findGateConsole(cons3.getHwGkey(), inGate.getGateGkey());
        GateConsole gc4 = GateConsole.findGateConsole(cons4.getHwGkey(), inGate.getGateGkey());

        // A gate console link is created only when none exists, which keeps repeated setUp runs
        // from adding a second link for the same console and gate.
        if (gc1 == null) {
            GateConsole.createGateConsole(cons1, inGate);
        }
        if (gc2 == null) {
            GateConsole.createGateConsole(cons2, inGate);
        }
        if (gc3 == null) {
            GateConsole.createGateConsole(cons3, inGate);
        }
        if (gc4 == null) {
            GateConsole.createGateConsole(cons4, inGate);
        }
    }


    public void testRecordScanWithoutEquipmentDetails() throws Exception {
        // Each test uses its own key, from 55501 to 55506, so data left by one test cannot satisfy
        // another's assertions. The string form serves as the driver, truck and company ids that
        // the assertions compare against.
        final Long testKey = 55501L;
        String testId = String.valueOf(testKey);

        // Old data is cleared and committed in its own session before the new entities are created
        // in a separate one.
        startHibernateWithUser(getUserContext());
        clearExistingTruckVisit(testKey);
        endHibernate();

        //create necessary trucking company, truck, and driver entities for test
        startHibernateWithUser(getUserContext());
        createDriver(testId, testId, testId, testId);
        createTruck(testId, testId, testId);
        endHibernate();

        String recordScanXml = getMessageXml(testKey, "record-scan");

        // The visit must exist before the scan is recorded. The later check that CVD_GKEY equals
        // tvGkey proves the scan was matched to this visit and not to a new one.
        Long tvGkey = createTruckVisit(testKey);

        //invoke record scan
        recordScan(recordScanXml);

        startHibernateWithUser(getUserContext());
        Gate gate = Gate.findGateById(CON_GATE_ID, true);
        GateLane gateln1 = GateLane.findLaneByIdAndGate(SCAN_LANE_ID_1, gate);

        assertNotNull("Scan set in lane is null", gateln1.getLaneScanSet());
        // The scan set id stored on the lane equals testKey, tying the lane to the message built
        // from that key.
        assertEquals("Scan set key in lane " + SCAN_LANE_ID_1, testKey, gateln1.getLaneScanSet().getScanSetId());

        endHibernate();


        startHibernateWithUser(getUserContext());

        Console cons = Console.findConsole(SCAN_CONSOLE_1);
        assertNotNull(cons);

        TruckingCompany comp = TruckingCompany.findTruckingCompany(testId);
        assertNotNull(comp);

        assertNotNull("Console " + SCAN_CONSOLE_1 + " lane selected is null", cons.getHwLaneSelected());

        GateLane gateLaneSelected = GateLane.loadLaneByPrimaryKey(cons.getHwLaneSelected().getLaneGkey());
        assertNotNull("No matching GateLane for Lane " + SCAN_CONSOLE_1, gateLaneSelected);
        // Expected text is the lane id, then the gate id in parentheses. It only holds while SC1
        // is bound to SL1 on the gate named by CON_GATE_ID.
        assertEquals("Lane associated with gate", "SL1 (CON GATE)", gateLaneSelected.getLaneId() + " (" + gateLaneSelected.getGatelnGate().getGateId() + ")");

        ValueObject tvdtlsVao = createTransactionFromLaneScan(OFFICE, gateLaneSelected.getLaneGkey(), null);

        assertNotNull(tvdtlsVao);
        assertEquals("Truck Id should be present", testId, tvdtlsVao.getFieldAsString(RoadField.TVDTLS_TRUCK_ID));
        assertEquals("Truck License should be present", testId, tvdtlsVao.getFieldAsString(RoadField.TVDTLS_TRUCK_LICENSE_NBR));
        assertEquals("The same truck visit should be returned", tvGkey, tvdtlsVao.getFieldValue(ArgoField.CVD_GKEY));
        assertTrue("The scan should be a valid scan", (Boolean) tvdtlsVao.getFieldValue(RoadBizMetafield.IS_VALID_SCAN));
        assertEquals("Trucking Company should be present", comp.getPrimaryKey(), tvdtlsVao.getFieldValue(RoadField.TVDTLS_TRK_COMPANY));

        //Test with wrong stage. Should get null vo returned
        tvdtlsVao = createTransactionFromLaneScan(CALLUP, cons.getHwLaneSelected().getLaneGkey(), null);
        assertNull(tvdtlsVao);

        endHibernate();
    }

    public void testTruckVisitWithTruckIdAndRecordScanWithTruckLicAndId() throws Exception {
        final Long testKey = 55502L;
        String testId = String.valueOf(testKey);

        startHibernateWithUser(getUserContext());
        clearExistingTruckVisit(testKey);
        endHibernate();

        //create necessary trucking company, truck, and driver entities for test
        startHibernateWithUser(getUserContext());
        createDriver(testId, testId, testId, testId);
        createTruck(testId, testId, testId);
        endHibernate();

        String recordScanXml = getMessageXml(testKey, "record-scan");

        Long tvGkey = createTruckVisit(testKey);
        recordScan(recordScanXml);

        startHibernateWithUser(getUserContext());

        Console cons = Console.findConsole(SCAN_CONSOLE_1);
        assertNotNull(cons);

        TruckingCompany comp = TruckingCompany.findTruckingCompany(testId);
        assertNotNull(comp);

        ValueObject tvdtlsVao = createTransactionFromLaneScan(OFFICE, cons.getHwLaneSelected().getLaneGkey(), null);

        assertNotNull(tvdtlsVao);
        assertEquals("Truck Id should be present", testId, tvdtlsVao.getFieldAsString(RoadField.TVDTLS_TRUCK_ID));
        assertEquals("Truck License should be present", testId, tvdtlsVao.getFieldAsString(RoadField.TVDTLS_TRUCK_LICENSE_NBR));
        assertEquals("Driver card id should be present", testId, tvdtlsVao.getFieldAsString(RoadField.TVDTLS_DRIVER_CARD_ID));
        assertEquals("Driver name should be present", testId, tvdtlsVao.getFieldAsString(RoadField.TVDTLS_DRIVER_NAME));
        assertEquals("The same truck visit should be returned", tvGkey, tvdtlsVao.getFieldValue(ArgoField.CVD_GKEY));
        assertTrue("The scan should be a valid scan", (Boolean) tvdtlsVao.getFieldValue(RoadBizMetafield.IS_VALID_SCAN));
        assertEquals("Trucking Company should be present", comp.getPrimaryKey(), tvdtlsVao.getFieldValue(RoadField.TVDTLS_TRK_COMPANY));

        endHibernate();
    }

    public void testTruckVisitWithOnlyTruckIdAndTruckingCompany() throws Exception {
        final Long testKey = 55503L;
        String testId = String.valueOf(testKey);


        startHibernateWithUser(getUserContext());
        clearExistingTruckVisit(testKey);
        endHibernate();

        //create necessary trucking company and truck entities for test
        startHibernateWithUser(getUserContext());
        // No driver is created here, so only truck id, company, visit and scan validity are
        // checked.
        createTruck(testId, testId, testId);
        endHibernate();

        String recordScanXml = getMessageXml(testKey, "record-scan");

        Long tvGkey = createTruckVisit(testKey);
        recordScan(recordScanXml);

        startHibernateWithUser(getUserContext());

        Console cons = Console.findConsole(SCAN_CONSOLE_1);
        assertNotNull(cons);

        TruckingCompany comp = TruckingCompany.findTruckingCompany(testId);
        assertNotNull(comp);

        ValueObject tvdtlsVao = createTransactionFromLaneScan(OFFICE, cons.getHwLaneSelected().getLaneGkey(), null);

        assertNotNull(tvdtlsVao);
        assertEquals("Truck Id should be present", testId, tvdtlsVao.getFieldAsString(RoadField.TVDTLS_TRUCK_ID));
        assertEquals("Trucking Company should be present", comp.getPrimaryKey(), tvdtlsVao.getFieldValue(RoadField.TVDTLS_TRK_COMPANY));
        assertEquals("The same truck visit should be returned", tvGkey, tvdtlsVao.getFieldValue(ArgoField.CVD_GKEY));
        assertTrue("The scan should be a valid scan", (Boolean) tvdtlsVao.getFieldValue(RoadBizMetafield.IS_VALID_SCAN));

        endHibernate();
    }

    /*
    Without a truck id the lane scan is not valid; once the truck id is passed in,
    it is resolved to its trucking company and the scan becomes valid.
    */
    public void testErrorForTruckIdInRecordScan() throws Exception {
        final Long testKey = 55504L;
        String testId = String.valueOf(testKey);

        startHibernateWithUser(getUserContext());
        clearExistingTruckVisit(testKey);
        endHibernate();

        startHibernateWithUser(getUserContext());
        createTruck(testId, testId, testId);
        endHibernate();

        // No truck visit is created here, so validity depends only on the truck id. Without it the
        // scan is invalid; with testId passed as the third argument it resolves to the company
        // created by createTruck.
        startHibernateWithUser(getUserContext());
        String recordScanXml = getMessageXml(testKey, "record-scan");

        recordScan(recordScanXml);

        Console cons = Console.findConsole(SCAN_CONSOLE_1);
        assertNotNull(cons);

        TruckingCompany comp = TruckingCompany.findTruckingCompany(testId);
        assertNotNull(comp);

        ValueObject tvdtlsVao = createTransactionFromLaneScan(OFFICE, cons.getHwLaneSelected().getLaneGkey(), null);

        assertNotNull(tvdtlsVao);
        assertFalse("The scan should not be a valid scan", (Boolean) tvdtlsVao.getFieldValue(RoadBizMetafield.IS_VALID_SCAN));

        // The third argument supplies the truck id that the recorded scan alone did not make
        // usable.
        tvdtlsVao = createTransactionFromLaneScan(OFFICE, cons.getHwLaneSelected().getLaneGkey(), testId);

        assertNotNull(tvdtlsVao);
        assertEquals("Truck Id should be present", testId, tvdtlsVao.getFieldAsString(RoadField.TVDTLS_TRUCK_ID));
        assertEquals("Trucking Company should be present", comp.getPrimaryKey(), tvdtlsVao.getFieldValue(RoadField.TVDTLS_TRK_COMPANY));
        assertTrue("The scan should be a valid scan", (Boolean) tvdtlsVao.getFieldValue(RoadBizMetafield.IS_VALID_SCAN));

        endHibernate();

    }

    public void testRecordScanWithEquipment() throws Exception {
        final Long testKey = 55505L;
        String testId = String.valueOf(testKey);
        // Container id derived from the test key; its units are cleared so an earlier run cannot
        // leave the equipment attached elsewhere.
        String ctrId = getCtrId(testKey, 1);

        startHibernateWithUser(getUserContext());
        //clear existing for same equipment...
        clearAllUnits(ctrId);
        clearExistingTruckVisit(testKey);
        // Transactions are cleared too, because this test counts them and leftovers from an
        // earlier run under key 55505 would break the count of one.
        clearExistingTransactions(testKey);
        endHibernate();

        //create necessary trucking company and truck entities for test
        startHibernateWithUser(getUserContext());
        createTruck(testId, testId, testId);
        endHibernate();

        String recordScanXml = getMessageXml(testKey, "record-scan");

        Long tvGkey = createTruckVisit(testKey);
        recordScan(recordScanXml);

        startHibernateWithUser(getUserContext());

        Console cons = Console.findConsole(SCAN_CONSOLE_1);
        assertNotNull(cons);

        TruckingCompany comp = TruckingCompany.findTruckingCompany(testId);
        assertNotNull(comp);

        ValueObject tvdtlsVao = createTransactionFromLaneScan(OFFICE, cons.getHwLaneSelected().getLaneGkey(), null);

        assertNotNull(tvdtlsVao);
        assertEquals("Truck Id should be present", testId, tvdtlsVao.getFieldAsString(RoadField.TVDTLS_TRUCK_ID));
        assertEquals("Trucking Company should be present", comp.getPrimaryKey(), tvdtlsVao.getFieldValue(RoadField.TVDTLS_TRK_COMPANY));
        assertTrue("The scan should be a valid scan", (Boolean) tvdtlsVao.getFieldValue(RoadBizMetafield.IS_VALID_SCAN));
        assertEquals("The same truck visit should be returned", tvGkey, tvdtlsVao.getFieldValue(ArgoField.CVD_GKEY));

        // Loaded inside the open session, so the lazily held transaction set can still be read.
        TruckVisitDetails tvdtls = (TruckVisitDetails) HibernateApi.getInstance().load(TruckVisitDetails.class, tvGkey);

        assertNotNull(tvdtls);
        // Creating details from a scan that carries equipment leaves exactly one active
        // transaction. Its sub type is still UK because nothing in the scan fixes it.
        Set<TruckTransaction> tranSet = tvdtls.getActiveTransactions();
        assertEquals("One transaction should be in the tvdtls", 1, tranSet.size());
        for (TruckTransaction tran : tranSet) {
            assertEquals("Transaction sub type should be unknown", TranSubTypeEnum.UK, tran.getTranSubType());
        }

        endHibernate();

    }


    public void testRecordScanForTheSecondStage() throws Exception {
        final Long testKey = 55506L;
        String testId = String.valueOf(testKey);
        String ctrId = getCtrId(testKey, 1);

        startHibernateWithUser(getUserContext());
        //clear existing for same equipment...
        clearAllUnits(ctrId);
        clearExistingTransactions(testKey);
        clearExistingTruckVisit(testKey);
        endHibernate();

        //create necessary trucking company and truck entities for test
        startHibernateWithUser(getUserContext());
        createTruck(testId, testId, testId);
        endHibernate();

        Long tvGkey = createTruckVisit(testKey);

        // The stages run in order office then callup, each closed with stage-done, before the yard
        // scan. The callup submit passes tranGkey so it continues the same transaction rather than
        // starting a second one.
        Long tranGkey = submitTransaction(getMessageXml(testKey, "submit-transaction@office"));
        stageDoneOK(getMessageXml(testKey, "stage-done@office"));

        submitTransaction(getMessageXml(testKey, "submit-transaction@callup"), tranGkey);
        stageDoneOK(getMessageXml(testKey, "stage-done@callup"));

        String recordScanXml = getMessageXml(testKey, "record-scan@yard");
        recordScan(recordScanXml);

        startHibernateWithUser(getUserContext());
        Console cons = Console.findConsole(SCAN_CONSOLE_1);
        assertNotNull(cons);

        TruckingCompany comp = TruckingCompany.findTruckingCompany(testId);
        assertNotNull(comp);

        // The scan is resolved for the yard stage, the one after callup.
        ValueObject tvdtlsVao = createTransactionFromLaneScan(YARD, cons.getHwLaneSelected().getLaneGkey(), null);

        assertNotNull(tvdtlsVao);
        assertEquals("Truck Id should be present", testId, tvdtlsVao.getFieldAsString(RoadField.TVDTLS_TRUCK_ID));
        assertEquals("Trucking Company should be present", comp.getPrimaryKey(), tvdtlsVao.getFieldValue(RoadField.TVDTLS_TRK_COMPANY));
        assertTrue("The scan should be a valid scan", (Boolean) tvdtlsVao.getFieldValue(RoadBizMetafield.IS_VALID_SCAN));
        assertEquals("The same truck visit should be returned", tvGkey, tvdtlsVao.getFieldValue(ArgoField.CVD_GKEY));

        TruckVisitDetails tvdtls = (TruckVisitDetails) HibernateApi.getInstance().load(TruckVisitDetails.class, tvGkey);

        assertNotNull(tvdtls);
        // Unlike the office-stage test, this counts every transaction of the visit, not just
        // active ones. Exactly one means the callup submit reused tranGkey and the yard scan did
        // not add a new transaction.
        Set<TruckTransaction> tranSet = tvdtls.getTvdtlsTruckTrans();
        assertEquals("One transaction should be in the tvdtls", 1, tranSet.size());
        TruckTransaction tran = tranSet.iterator().next();
        assertEquals("Container number should be set and should be", ctrId, tran.getTranCtrNbr());
        // The yard scan leaves the stored transaction at callup, the last stage that was marked
        // done.
        assertEquals("Transaction stage should be callup", CALLUP, tran.getTranStageId());

        endHibernate();
    }
}
