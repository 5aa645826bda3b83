/*
 * Exercises the gate record-scan API and the RoadFacade call that turns a lane's stored scan into
 * a truck visit and truck transactions. setUp builds gate lanes, exchange lanes and consoles, with
 * SC1 through SC4 each selecting one lane. Most tests follow one order. They clear old data for
 * their own numeric key, then create trucks, drivers, bookings or yard units in a separate
 * Hibernate session. Next they post API messages loaded by key and name: create truck visit,
 * submit-transaction, stage-done and record-scan. Last, in a fresh session, they call
 * createTransactionFromLaneScan on SC1's lane and check the returned value object and the stored
 * transactions. Because sessions are opened and closed around each step, later reads see committed
 * data. The distinct keys keep one test's entities apart from another's.
 */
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
import com.talbero.argo.business.atoms.FreightKindEnum;
import com.talbero.argo.business.atoms.UnitCategoryEnum;
import com.talbero.argo.business.reference.EquipType;
import com.talbero.road.RoadPropertyKeys;
import java.util.HashSet;
import java.util.Iterator;
import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.argo.business.model.Lane;
import com.talbero.argo.business.reference.LineOperator;
import com.talbero.framework.portal.BizRequest;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.CrudOperation;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.orders.business.eqorders.EquipmentDeliveryOrder;
import com.talbero.orders.business.eqorders.EquipmentOrderItem;
import com.talbero.road.RoadConfig;
import com.talbero.road.business.lanes.LaneScanUtil;
import com.talbero.road.business.util.RoadBizUtil;
import com.talbero.argo.business.atoms.EquipClassEnum;
import com.talbero.argo.business.reference.EqComponent;
import com.talbero.argo.business.reference.EquipDamageType;
import com.talbero.inventory.business.atoms.EqDamageSeverityEnum;
import com.talbero.inventory.business.units.UnitEquipDamageItem;
import com.talbero.inventory.business.units.UnitEquipDamages;
import java.util.List;
import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.atoms.LaneTruckStatusEnum;
import com.talbero.argo.business.reference.ArgoScope;
import com.talbero.road.business.api.RoadManager;
import com.talbero.road.business.atoms.TranStatusEnum;
import com.talbero.road.business.atoms.TruckVisitStatusEnum;
import com.talbero.framework.util.internationalization.PropertyKey;
import com.talbero.inventory.InventoryPropertyKeys;
import com.talbero.inventory.business.imdg.ImdgClass;
import com.talbero.inventory.business.imdg.Placard;
import com.talbero.argo.business.api.ArgoUtils;
import com.talbero.argo.business.reference.Container;
import com.talbero.inventory.business.units.UnitFacilityVisit;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.util.BizViolation;
import java.io.Serializable;
import org.apache.log4j.Logger;

/**
 * Test case built on the gate web service base class. The base supplies the session helpers, the
 * API call helpers and fields such as _gate and _cp. This class adds lane and console fixtures,
 * the scan-to-transaction helper and the overrides that set the gate, the messages file and the
 * container id format.
 */
public class CreateTruckTransactionFromLaneScanSaTestSuite extends BaseGateWebservice2TestCase {
    /**
     * Facade looked up in setUp and used for every createVisitAndTransactionsFromScans and fixScan
     * call. It is null until setUp has run.
     */
    private RoadFacade _roadFacade;

    /*Test Constants*/
    private static final String SCAN_LANE_ID_1 = "SL1";
    /**
     * Lanes SL1 and SL2 are created as IN gate lanes and SL3 and SL4 as OUT lanes. EXL1 and EXL2
     * are exchange lanes in area EX. The lane purging test creates SL7 itself, using the literal
     * value.
     */
    private static final String SCAN_LANE_ID_2 = "SL2";
    private static final String SCAN_LANE_ID_3 = "SL3";
    private static final String SCAN_LANE_ID_4 = "SL4";
    private static final String SCAN_LANE_ID_5 = "EXL1";
    private static final String SCAN_LANE_ID_6 = "EXL2";
    private static final String SCAN_LANE_ID_7 = "SL7";

    /**
     * External console ids. setUp binds SC1 to SC4 to lanes SL1 to SL4 in order. SC5 and SC6 are
     * created only inside the lane purging test, where both point at SL7.
     */
    private static final String SCAN_CONSOLE_1 = "SC1";
    private static final String SCAN_CONSOLE_2 = "SC2";
    private static final String SCAN_CONSOLE_3 = "SC3";
    private static final String SCAN_CONSOLE_4 = "SC4";
    private static final String SCAN_CONSOLE_5 = "SC5";
    private static final String SCAN_CONSOLE_6 = "SC6";


    /**
     * Gate id and gate configuration file. They are the same values createGate passes to
     * findOrCreateGateWithDefaultStages, and the first test looks the gate up again by
     * CON_GATE_ID.
     */
    private static final String CON_GATE_ID = "CON GATE";
    private static final String CON_GATE_CONFIG = "FixitGate.xml";

    /**
     * Same values that getPrefix and getApiMessagesFilename return as literals.
     */
    private static final String PREFIX = "CN";
    private static final String API_MESSAGES = "RecordScan-messages.xml";
    /**
     * Stage ids sent as the STAGE_ID request parameter. Tests submit at office, mark office and
     * callup done, then scan at yard. A scan at office followed by a request for the callup stage
     * yields no truck visit value object.
     */
    private static final String OFFICE = "office";
    private static final String CALLUP = "callup";
    private static final String YARD = "yard";

    /**
     * JUnit 3 constructor. The test method name is passed to the base so the framework can run a
     * single method.
     */
    public CreateTruckTransactionFromLaneScanSaTestSuite(String inS) {
        super(inS);
    }

    /**
     * JUnit 3 builds the suite by reflection from every public void method whose name starts with
     * "test". A new test therefore only needs that name form.
     */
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
        // Base set-up must come first. createLanesAndConsoles reads _gate, which this class's
        // createGate assigns.
        super.setUp();
        // Fetched per test from the bean registry. Tests call the facade directly instead of going
        // through the web service layer.
        _roadFacade = (RoadFacade) Roastery.getBean("roadFacade");
        // One session covers all fixture creation, and endHibernate below closes it so tests start
        // from committed lanes, consoles and document types.
        startHibernateAtYard1111();
        createLanesAndConsoles(_gate);
        // Find-or-create keeps repeated setUp runs from adding duplicates. Three types use usage
        // ANY and TROUBLE uses the TROUBLE usage.
        DocumentType.findOrCreateDocumentType("PICKUP", "Pick Up", DocTypeUsageEnum.ANY);
        DocumentType.findOrCreateDocumentType("DROPOFF", "Drop Off", DocTypeUsageEnum.ANY);
        DocumentType.findOrCreateDocumentType("TROUBLE", "Trouble", DocTypeUsageEnum.TROUBLE);
        DocumentType.findOrCreateDocumentType("EIR", "EIR", DocTypeUsageEnum.ANY);
        endHibernate();
    }

    /**
     * Makes sure the four gate lanes, the EX exchange area with its two lanes and consoles SC1 to
     * SC4 exist. Each console is pointed at one lane and linked to the gate. Every step is
     * find-or-create or create-if-missing, so running before every test leaves one set of
     * fixtures.
     */
    private void createLanesAndConsoles(Gate inGate) {
        // Two IN lanes and two OUT lanes on the given gate. Tests mostly use SL1 through console
        // SC1.
        GateLane lane1 = GateLane.findOrCreateLane(SCAN_LANE_ID_1, GateLaneClassEnum.IN, inGate);
        GateLane lane2 = GateLane.findOrCreateLane(SCAN_LANE_ID_2, GateLaneClassEnum.IN, inGate);
        GateLane lane3 = GateLane.findOrCreateLane(SCAN_LANE_ID_3, GateLaneClassEnum.OUT, inGate);
        GateLane lane4 = GateLane.findOrCreateLane(SCAN_LANE_ID_4, GateLaneClassEnum.OUT, inGate);
        // Exchange lanes exist for the notify-arrival tests, which later find EXL1 by id and check
        // its truck status.
        ExchangeArea xcharea = ExchangeArea.findOrCreate("EX");
        ExchangeLane exLane1 = ExchangeLane.findOrCreate(SCAN_LANE_ID_5, xcharea);
        ExchangeLane exLane2 = ExchangeLane.findOrCreate(SCAN_LANE_ID_6, xcharea);

        // A failed lookup stops setUp at once rather than letting a test fail later on a null
        // lane.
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

        // Each console selects its lane and gets an external id equal to its own id. Tests read
        // SC1's selected lane to find the lane gkey where the scan was stored.
        cons1.updateHwLaneSelected(lane1);
        cons1.updateHwconsoleIdExternal(SCAN_CONSOLE_1);

        cons2.updateHwLaneSelected(lane2);
        cons2.updateHwconsoleIdExternal(SCAN_CONSOLE_2);

        cons3.updateHwLaneSelected(lane3);
        cons3.updateHwconsoleIdExternal(SCAN_CONSOLE_3);

        cons4.updateHwLaneSelected(lane4);
        cons4.updateHwconsoleIdExternal(SCAN_CONSOLE_4);

        // Looks up the console-to-gate link by console gkey and gate gkey. A null result means
        // this console is not yet attached to the gate.
        GateConsole gc1 = GateConsole.findGateConsole(cons1.getHwGkey(), inGate.getGateGkey());
        GateConsole gc2 = GateConsole.findGateConsole(cons2.getHwGkey(), inGate.getGateGkey());
        GateConsole gc3 = GateConsole.findGateConsole(cons3.getHwGkey(), inGate.getGateGkey());
        GateConsole gc4 = GateConsole.findGateConsole(cons4.getHwGkey(), inGate.getGateGkey());

        // Links are created only when missing. An unconditional create would add a new link on
        // every setUp.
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


    /**
     * Record scan carries truck data but no equipment. Checks that the scan set lands on lane SL1
     * and that the office stage call returns the existing truck visit with truck, license and
     * company filled in. It also checks that asking for the wrong stage returns null.
     */
    public void testRecordScanWithoutEquipmentDetails() throws Exception {
        // The key doubles as the id for truck, license, company and driver. It also names the
        // messages the base loads, so each test reads its own messages.
        final Long testKey = 55501L;
        String testId = String.valueOf(testKey);

        // Cleanup runs in its own session so the deletes are committed before new entities with
        // the same ids are created.
        startHibernateWithUser(getUserContext());
        clearExistingTruckVisit(testKey);
        endHibernate();

        //create necessary trucking company, truck, and driver entities for test
        startHibernateWithUser(getUserContext());
        // All four arguments are the test id, so the assertions below can compare driver and
        // company fields with testId.
        createDriver(testId, testId, testId, testId);
        createTruck(testId, testId, testId);
        endHibernate();

        // Record-scan message for this key. The XML is only read here; it is posted after the
        // truck visit exists.
        String recordScanXml = getMessageXml(testKey, "record-scan");

        // Truck visit gkey kept so later checks can confirm the scan is matched to this visit
        // rather than a new one.
        Long tvGkey = createTruckVisit(testKey);

        //invoke record scan
        recordScan(recordScanXml);

        // New session so the lane reads the scan set that recordScan committed.
        startHibernateWithUser(getUserContext());
        Gate gate = Gate.findGateById(CON_GATE_ID, true);
        GateLane gateln1 = GateLane.findLaneByIdAndGate(SCAN_LANE_ID_1, gate);

        assertNotNull("Scan set in lane is null", gateln1.getLaneScanSet());
        // The scan set id equals the test key. The record-scan message for key 55501 is stored
        // under id 55501 and hung on lane SL1.
        assertEquals("Scan set key in lane " + SCAN_LANE_ID_1, testKey, gateln1.getLaneScanSet().getScanSetId());

        endHibernate();


        startHibernateWithUser(getUserContext());

        // SC1 was bound to SL1 in setUp, so its selected lane is the lane that holds the scan.
        Console cons = Console.findConsole(SCAN_CONSOLE_1);
        assertNotNull(cons);

        TruckingCompany comp = TruckingCompany.findTruckingCompany(testId);
        assertNotNull(comp);

        assertNotNull("Console " + SCAN_CONSOLE_1 + " lane selected is null", cons.getHwLaneSelected());

        // Reloads the lane as a GateLane through the console's lane gkey. The label check builds
        // "SL1" + " (" + "CON GATE" + ")", which gives "SL1 (CON GATE)".
        GateLane gateLaneSelected = GateLane.loadLaneByPrimaryKey(cons.getHwLaneSelected().getLaneGkey());
        assertNotNull("No matching GateLane for Lane " + SCAN_CONSOLE_1, gateLaneSelected);
        assertEquals("Lane associated with gate", "SL1 (CON GATE)", gateLaneSelected.getLaneId() + " (" + gateLaneSelected.getGatelnGate().getGateId() + ")");

        // Office stage with no truck id, so truck data must come from the stored scan. A null key
        // in the helper means the call must add no messages at all.
        ValueObject tvdtlsVao = createTransactionFromLaneScan(OFFICE, gateLaneSelected.getLaneGkey(), null);

        assertNotNull(tvdtlsVao);
        assertEquals("Truck Id should be present", testId, tvdtlsVao.getFieldAsString(RoadField.TVDTLS_TRUCK_ID));
        assertEquals("Truck License should be present", testId, tvdtlsVao.getFieldAsString(RoadField.TVDTLS_TRUCK_LICENSE_NBR));
        // CVD_GKEY in the returned object must equal the gkey from createTruckVisit, so the scan
        // is joined to the visit already in the lane.
        assertEquals("The same truck visit should be returned", tvGkey, tvdtlsVao.getFieldValue(ArgoField.CVD_GKEY));
        assertTrue("The scan should be a valid scan", (Boolean) tvdtlsVao.getFieldValue(RoadBizMetafield.IS_VALID_SCAN));
        assertEquals("Trucking Company should be present", comp.getPrimaryKey(), tvdtlsVao.getFieldValue(RoadField.TVDTLS_TRK_COMPANY));

        //Test with wrong stage. Should get null vo returned
        tvdtlsVao = createTransactionFromLaneScan(CALLUP, cons.getHwLaneSelected().getLaneGkey(), null);
        // A second call for the callup stage returns no TruckVisitDetails object, because the
        // visit has not passed office.
        assertNull(tvdtlsVao);

        endHibernate();
    }

    /**
     * The scan carries both truck license and truck id, and the driver exists. The returned object
     * must also carry the driver card id and name.
     */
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

        // Uses SC1's lane gkey directly. The helper raises an assertion error if the facade adds
        // any message.
        ValueObject tvdtlsVao = createTransactionFromLaneScan(OFFICE, cons.getHwLaneSelected().getLaneGkey(), null);

        assertNotNull(tvdtlsVao);
        assertEquals("Truck Id should be present", testId, tvdtlsVao.getFieldAsString(RoadField.TVDTLS_TRUCK_ID));
        assertEquals("Truck License should be present", testId, tvdtlsVao.getFieldAsString(RoadField.TVDTLS_TRUCK_LICENSE_NBR));
        // createDriver set name and card id to testId, so both come back unchanged through the
        // scan match.
        assertEquals("Driver card id should be present", testId, tvdtlsVao.getFieldAsString(RoadField.TVDTLS_DRIVER_CARD_ID));
        assertEquals("Driver name should be present", testId, tvdtlsVao.getFieldAsString(RoadField.TVDTLS_DRIVER_NAME));
        assertEquals("The same truck visit should be returned", tvGkey, tvdtlsVao.getFieldValue(ArgoField.CVD_GKEY));
        assertTrue("The scan should be a valid scan", (Boolean) tvdtlsVao.getFieldValue(RoadBizMetafield.IS_VALID_SCAN));
        assertEquals("Trucking Company should be present", comp.getPrimaryKey(), tvdtlsVao.getFieldValue(RoadField.TVDTLS_TRK_COMPANY));

        endHibernate();
    }

    /**
     * No driver is created, only the truck and its company. The scan must still resolve to a valid
     * visit with the company from the truck.
     */
    public void testTruckVisitWithOnlyTruckIdAndTruckingCompany() throws Exception {
        final Long testKey = 55503L;
        String testId = String.valueOf(testKey);


        startHibernateWithUser(getUserContext());
        clearExistingTruckVisit(testKey);
        endHibernate();

        //create necessary trucking company and truck entities for test
        startHibernateWithUser(getUserContext());
        // Truck license, truck id and company id all equal testId. The company is found or created
        // by createTruck.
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
        // No truck visit is created here, unlike the tests above. The lane scan alone cannot be
        // matched until a truck id is supplied.
        final Long testKey = 55504L;
        String testId = String.valueOf(testKey);

        startHibernateWithUser(getUserContext());
        clearExistingTruckVisit(testKey);
        endHibernate();

        startHibernateWithUser(getUserContext());
        createTruck(testId, testId, testId);
        endHibernate();

        // This session stays open across recordScan and the checks. The console and company
        // lookups therefore run in the same unit of work as the scan call.
        startHibernateWithUser(getUserContext());
        String recordScanXml = getMessageXml(testKey, "record-scan");

        recordScan(recordScanXml);

        Console cons = Console.findConsole(SCAN_CONSOLE_1);
        assertNotNull(cons);

        TruckingCompany comp = TruckingCompany.findTruckingCompany(testId);
        assertNotNull(comp);

        // First call with no truck id: an object still comes back, but with IS_VALID_SCAN false.
        ValueObject tvdtlsVao = createTransactionFromLaneScan(OFFICE, cons.getHwLaneSelected().getLaneGkey(), null);

        assertNotNull(tvdtlsVao);
        assertFalse("The scan should not be a valid scan", (Boolean) tvdtlsVao.getFieldValue(RoadBizMetafield.IS_VALID_SCAN));

        // Same lane with testId as truck id. The truck resolves to its company and the scan
        // becomes valid.
        tvdtlsVao = createTransactionFromLaneScan(OFFICE, cons.getHwLaneSelected().getLaneGkey(), testId);

        assertNotNull(tvdtlsVao);
        assertEquals("Truck Id should be present", testId, tvdtlsVao.getFieldAsString(RoadField.TVDTLS_TRUCK_ID));
        assertEquals("Trucking Company should be present", comp.getPrimaryKey(), tvdtlsVao.getFieldValue(RoadField.TVDTLS_TRK_COMPANY));
        assertTrue("The scan should be a valid scan", (Boolean) tvdtlsVao.getFieldValue(RoadBizMetafield.IS_VALID_SCAN));

        endHibernate();

    }

    /**
     * Scan with one container and a truck visit in the lane. Creating from the scan at office must
     * add exactly one active transaction with sub type UK.
     */
    public void testRecordScanWithEquipment() throws Exception {
        final Long testKey = 55505L;
        String testId = String.valueOf(testKey);
        String ctrId = getCtrId(testKey, 1);

        startHibernateWithUser(getUserContext());
        //clear existing for same equipment...
        clearAllUnits(ctrId);
        // Transactions are cleared as well, since this scan creates one and a leftover from an
        // earlier run would break the count of one.
        clearExistingTruckVisit(testKey);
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

        // Loaded in the open session, so the transaction set includes the one the facade just
        // created.
        TruckVisitDetails tvdtls = (TruckVisitDetails) HibernateApi.getInstance().load(TruckVisitDetails.class, tvGkey);

        assertNotNull(tvdtls);
        Set<TruckTransaction> tranSet = tvdtls.getActiveTransactions();
        // Counts active transactions only. The loop then requires sub type UK on each.
        assertEquals("One transaction should be in the tvdtls", 1, tranSet.size());
        for (TruckTransaction tran : tranSet) {
            assertEquals("Transaction sub type should be unknown", TranSubTypeEnum.UK, tran.getTranSubType());
        }

        endHibernate();

    }


    /**
     * A transaction passes office and callup through the API, then a yard record scan is matched
     * to it. The transaction must keep its container number and stay at callup.
     */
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

        // The first submit creates the transaction and returns its gkey. The callup submit below
        // passes that gkey so it updates the same transaction.
        Long tranGkey = submitTransaction(getMessageXml(testKey, "submit-transaction@office"));
        // Office must be done before the callup submit; the callup message is applied to a visit
        // that has left office.
        stageDoneOK(getMessageXml(testKey, "stage-done@office"));

        submitTransaction(getMessageXml(testKey, "submit-transaction@callup"), tranGkey);
        stageDoneOK(getMessageXml(testKey, "stage-done@callup"));

        // Record-scan message for the yard stage of this key. It is posted after both stages are
        // done.
        String recordScanXml = getMessageXml(testKey, "record-scan@yard");
        recordScan(recordScanXml);

        startHibernateWithUser(getUserContext());
        Console cons = Console.findConsole(SCAN_CONSOLE_1);
        assertNotNull(cons);

        TruckingCompany comp = TruckingCompany.findTruckingCompany(testId);
        assertNotNull(comp);

        // Asks for the yard stage, which follows callup, so the visit and its transaction are
        // returned.
        ValueObject tvdtlsVao = createTransactionFromLaneScan(YARD, cons.getHwLaneSelected().getLaneGkey(), null);

        assertNotNull(tvdtlsVao);
        assertEquals("Truck Id should be present", testId, tvdtlsVao.getFieldAsString(RoadField.TVDTLS_TRUCK_ID));
        assertEquals("Trucking Company should be present", comp.getPrimaryKey(), tvdtlsVao.getFieldValue(RoadField.TVDTLS_TRK_COMPANY));
        assertTrue("The scan should be a valid scan", (Boolean) tvdtlsVao.getFieldValue(RoadBizMetafield.IS_VALID_SCAN));
        assertEquals("The same truck visit should be returned", tvGkey, tvdtlsVao.getFieldValue(ArgoField.CVD_GKEY));

        TruckVisitDetails tvdtls = (TruckVisitDetails) HibernateApi.getInstance().load(TruckVisitDetails.class, tvGkey);

        assertNotNull(tvdtls);
        Set<TruckTransaction> tranSet = tvdtls.getTvdtlsTruckTrans();
        assertEquals("One transaction should be in the tvdtls", 1, tranSet.size());
        TruckTransaction tran = tranSet.iterator().next();
        // The scan leaves the container number and the stage as they were: ctrId, and callup, not
        // yard.
        assertEquals("Container number should be set and should be", ctrId, tran.getTranCtrNbr());
        assertEquals("Transaction stage should be callup", CALLUP, tran.getTranStageId());

        endHibernate();
    }
	/**
	 * DM flow with an empty 2200 storage unit in the yard and a booking for that type. A yard scan
	 * of the same container must leave the transaction's container unchanged.
	 */
	public void testRecordScanForTheSecondStageForDMTran() throws Exception
	{
		Long testKey = 55507L;
		String testId = String.valueOf(testKey);
		String ctrId = getCtrId(testKey, 1);
		startHibernateWithUser(getUserContext());
		// Removes any truck left in any lane by earlier tests, so SC1's lane starts empty for this
		// key.
		clearLanes();
		clearAllUnits(ctrId);
		clearExistingTransactions(testKey);
		clearExistingTruckVisit(testKey);
		endHibernate();

		startHibernateWithUser(getUserContext());
		createTruck(testId, testId, testId);
		// Empty storage unit of type 2200 under ctrId. The booking below is for the same type.
		createYardUnit("testRecordScanForTheSecondStageForDMTran", testKey, ctrId, "2200", UnitCategoryEnum.STORAGE, FreightKindEnum.MTY);
		createBookingForEquipmentType(testKey, "2200");
		endHibernate();

		Long tvGkey = createTruckVisit(testKey);

		Long tranGkey = submitTransaction(getMessageXml(testKey, "submit-transaction@office"));

		stageDoneOK(getMessageXml(testKey, "stage-done@office"));

		submitTransaction(getMessageXml(testKey, "submit-transaction@callup"), tranGkey);
		stageDoneOK(getMessageXml(testKey, "stage-done@callup"));

		String recordScanXml = getMessageXml(testKey, "record-scan@yard");
		recordScan(recordScanXml);

		startHibernateWithUser(getUserContext());
		Console cons = Console.findConsole("SC1");
		assertNotNull(cons);

		TruckingCompany comp = TruckingCompany.findTruckingCompany(testId);
		assertNotNull(comp);
		// "yard" is the literal value of YARD.
		ValueObject tvdtlsVao = createTransactionFromLaneScan("yard", cons.getHwLaneSelected().getLaneGkey(), null);
		assertNotNull(tvdtlsVao);
		assertEquals("Truck Id should be present", testId, tvdtlsVao.getFieldAsString(RoadField.TVDTLS_TRUCK_ID));
		assertEquals("Trucking Company should be present", comp.getPrimaryKey(), tvdtlsVao.getFieldValue(RoadField.TVDTLS_TRK_COMPANY));
		assertTrue("The scan should be a valid scan", (Boolean) tvdtlsVao.getFieldValue(RoadBizMetafield.IS_VALID_SCAN));
		assertEquals("The same truck visit should be returned", tvGkey, (Long) tvdtlsVao.getFieldValue(ArgoField.CVD_GKEY));

		TruckVisitDetails tvdtls = (TruckVisitDetails) HibernateApi.getInstance().load(
				TruckVisitDetails.class, tvGkey);
		assertNotNull(tvdtls);
		Set<TruckTransaction> tranSet = tvdtls.getTvdtlsTruckTrans();
		assertEquals("One transaction should be in the tvdtls", 1, tranSet.size());
		Iterator<TruckTransaction> iter = tranSet.iterator();
		TruckTransaction tran = iter.next();
		assertNotNull(tran);
		// The literal has the form getCtrId builds for key 55507 and index 1, the container
		// created above.
		assertEquals("Container should be same", "CNU55507.1", tran.getTranCtrNbr());

		endHibernate();
	}

	/**
	 * Two matching yard containers exist and the scan reports the second. The call must raise
	 * DIFFERENT_EQUIPMENT_SCANNED and still replace the transaction's container with ctrId2.
	 */
	public void testRecordScanForDifferentCtrForDMTran() throws Exception
	{
		Long testKey = 55508L;
		String testId = String.valueOf(testKey);

		String ctrId = getCtrId(testKey, 1);
		String ctrId2 = getCtrId(testKey, 2);
		startHibernateWithUser(getUserContext());
		clearLanes();
		clearAllUnits(ctrId);
		clearAllUnits(ctrId2);
		clearExistingTransactions(testKey);
		clearExistingTruckVisit(testKey);
		endHibernate();

		startHibernateWithUser(getUserContext());
		createTruck(testId, testId, testId);
		createBookingForEquipmentType(testKey, "2200");
		createYardUnit("testRecordScanForDifferentCtrForDMTran", testKey, ctrId, "2200", UnitCategoryEnum.STORAGE, FreightKindEnum.MTY);
		createYardUnit("testRecordScanForDifferentCtrForDMTran", testKey, ctrId2, "2200", UnitCategoryEnum.STORAGE, FreightKindEnum.MTY);
		endHibernate();

		Long tvGkey = createTruckVisit(testKey);

		Long tranGkey = submitTransaction(getMessageXml(testKey, "submit-transaction@office"));

		stageDoneOK(getMessageXml(testKey, "stage-done@office"));

		submitTransaction(getMessageXml(testKey, "submit-transaction@callup"), tranGkey);
		stageDoneOK(getMessageXml(testKey, "stage-done@callup"));

		String recordScanXml = getMessageXml(testKey, "record-scan@yard");
		recordScan(recordScanXml);

		startHibernateWithUser(getUserContext());
		Console cons = Console.findConsole("SC1");
		assertNotNull(cons);

		TruckingCompany comp = TruckingCompany.findTruckingCompany(testId);
		assertNotNull(comp);
		// With a property key, the helper only requires that key among the messages. Other
		// messages do not fail the test.
		ValueObject tvdtlsVao = createTransactionFromLaneScan("yard", cons.getHwLaneSelected().getLaneGkey(), null, RoadPropertyKeys.DIFFERENT_EQUIPMENT_SCANNED);
		assertNotNull(tvdtlsVao);
		assertEquals("Truck Id should be present", testId, tvdtlsVao.getFieldAsString(RoadField.TVDTLS_TRUCK_ID));
		assertEquals("Trucking Company should be present", comp.getPrimaryKey(), tvdtlsVao.getFieldValue(RoadField.TVDTLS_TRK_COMPANY));
		assertTrue("The scan should be a valid scan", (Boolean) tvdtlsVao.getFieldValue(RoadBizMetafield.IS_VALID_SCAN));
		assertEquals("The same truck visit should be returned", tvGkey, (Long) tvdtlsVao.getFieldValue(ArgoField.CVD_GKEY));

		TruckVisitDetails tvdtls = (TruckVisitDetails) HibernateApi.getInstance().load(
				TruckVisitDetails.class, tvGkey);
		assertNotNull(tvdtls);
		Set<TruckTransaction> tranSet = tvdtls.getTvdtlsTruckTrans();
		assertEquals("One transaction should be in the tvdtls", 1, tranSet.size());
		Iterator<TruckTransaction> iter = tranSet.iterator();
		TruckTransaction tran = iter.next();
		assertNotNull(tran);
		// The scanned container wins over the one entered at the gate, so the single transaction
		// now holds ctrId2.
		assertEquals("Scanned Container id set for the transaction", ctrId2, tran.getTranCtrNbr());
		endHibernate();
	}

	/**
	 * Two DM transactions, and the scan matches both containers. No message at all may be raised
	 * and both transactions remain.
	 */
	public void testRecordScanMatchesForTwoDMTran() throws Exception
	{
		Long testKey = 55509L;
		String testId = String.valueOf(testKey);

		String ctrId = getCtrId(testKey, 1);
		String ctrId2 = getCtrId(testKey, 2);
		startHibernateWithUser(getUserContext());
		clearLanes();
		clearAllUnits(ctrId);
		clearAllUnits(ctrId2);
		clearExistingTransactions(testKey);
		clearExistingTruckVisit(testKey);
		endHibernate();

		startHibernateWithUser(getUserContext());
		createTruck(testId, testId, testId);
		createBookingForEquipmentType(testKey, "2200");
		createYardUnit("testRecordScanMatchesForTwoDMTran", testKey, ctrId, "2200", UnitCategoryEnum.STORAGE, FreightKindEnum.MTY);
		createYardUnit("testRecordScanMatchesForTwoDMTran", testKey, ctrId2, "2200", UnitCategoryEnum.STORAGE, FreightKindEnum.MTY);
		endHibernate();

		Long tvGkey = createTruckVisit(testKey);

		// Two transactions are created at office. Their gkeys are kept so each callup submit
		// updates the matching one.
		Long tranGkey = submitTransaction(getMessageXml(testKey, "submit-transaction-1@office"));
		Long tran1Gkey = submitTransaction(getMessageXml(testKey, "submit-transaction-2@office"));

		stageDoneOK(getMessageXml(testKey, "stage-done@office"));

		submitTransaction(getMessageXml(testKey, "submit-transaction-1@callup"), tranGkey);
		submitTransaction(getMessageXml(testKey, "submit-transaction-2@callup"), tran1Gkey);

		stageDoneOK(getMessageXml(testKey, "stage-done@callup"));

		String recordScanXml = getMessageXml(testKey, "record-scan@yard");
		recordScan(recordScanXml);

		startHibernateWithUser(getUserContext());

		Console cons = Console.findConsole("SC1");
		assertNotNull(cons);

		TruckingCompany comp = TruckingCompany.findTruckingCompany(testId);
		assertNotNull(comp);
		ValueObject tvdtlsVao = createTransactionFromLaneScan("yard", cons.getHwLaneSelected().getLaneGkey(), null);
		assertNotNull(tvdtlsVao);
		assertEquals("Truck Id should be present", testId, tvdtlsVao.getFieldAsString(RoadField.TVDTLS_TRUCK_ID));
		assertEquals("Trucking Company should be present", comp.getPrimaryKey(), tvdtlsVao.getFieldValue(RoadField.TVDTLS_TRK_COMPANY));
		assertTrue("The scan should be a valid scan", (Boolean) tvdtlsVao.getFieldValue(RoadBizMetafield.IS_VALID_SCAN));
		assertEquals("The same truck visit should be returned", tvGkey, (Long) tvdtlsVao.getFieldValue(ArgoField.CVD_GKEY));

		TruckVisitDetails tvdtls = (TruckVisitDetails) HibernateApi.getInstance().load(
				TruckVisitDetails.class, tvGkey);
		assertNotNull(tvdtls);
		Set<TruckTransaction> tranSet = tvdtls.getTvdtlsTruckTrans();
		// Matching scans must not add or drop transactions; the visit still holds two.
		assertEquals("Two transactions should be in the tvdtls", 2, tranSet.size());
		endHibernate();
	}

	/**
	 * Two DM transactions and a scan whose container differs for one of them. The warning is
	 * expected. Only the mismatched transaction takes the scanned number.
	 */
	public void testRecordScanOneMisMatchInTwoDMTran() throws Exception
	{
		Long testKey = 55510L;
		String testId = String.valueOf(testKey);

		String ctrId = getCtrId(testKey, 1);
		String ctrId2 = getCtrId(testKey, 2);
		startHibernateWithUser(getUserContext());
		clearLanes();
		clearAllUnits(ctrId);
		clearAllUnits(ctrId2);
		clearExistingTransactions(testKey);
		clearExistingTruckVisit(testKey);
		endHibernate();

		startHibernateWithUser(getUserContext());
		createTruck(testId, testId, testId);
		createBookingForEquipmentType(testKey, "2200");
		createYardUnit("testRecordScanOneMisMatchInTwoDMTran", testKey, ctrId, "2200", UnitCategoryEnum.STORAGE, FreightKindEnum.MTY);
		createYardUnit("testRecordScanOneMisMatchInTwoDMTran", testKey, ctrId2, "2200", UnitCategoryEnum.STORAGE, FreightKindEnum.MTY);
		endHibernate();

		Long tvGkey = createTruckVisit(testKey);

		Long tranGkey = submitTransaction(getMessageXml(testKey, "submit-transaction-1@office"));
		Long tran1Gkey = submitTransaction(getMessageXml(testKey, "submit-transaction-2@office"));

		stageDoneOK(getMessageXml(testKey, "stage-done@office"));

		submitTransaction(getMessageXml(testKey, "submit-transaction-1@callup"), tranGkey);
		submitTransaction(getMessageXml(testKey, "submit-transaction-2@callup"), tran1Gkey);

		stageDoneOK(getMessageXml(testKey, "stage-done@callup"));

		String recordScanXml = getMessageXml(testKey, "record-scan@yard");
		recordScan(recordScanXml);

		startHibernateWithUser(getUserContext());

		Console cons = Console.findConsole("SC1");
		assertNotNull(cons);

		TruckingCompany comp = TruckingCompany.findTruckingCompany(testId);
		assertNotNull(comp);
		ValueObject tvdtlsVao = createTransactionFromLaneScan("yard", cons.getHwLaneSelected().getLaneGkey(), null, RoadPropertyKeys.DIFFERENT_EQUIPMENT_SCANNED);
		assertNotNull(tvdtlsVao);

		// The session is closed and reopened so the transactions below are read as committed.
		endHibernate();

		startHibernateWithUser(getUserContext());

		TruckVisitDetails tvdtls = (TruckVisitDetails) HibernateApi.getInstance().load(
				TruckVisitDetails.class, tvGkey);
		assertNotNull(tvdtls);
		Set<TruckTransaction> tranSet = tvdtls.getTvdtlsTruckTrans();

		// Loaded by gkey so each transaction's container can be checked on its own.
		TruckTransaction tran = (TruckTransaction) HibernateApi.getInstance().load(TruckTransaction.class, tranGkey);
		TruckTransaction tran1= (TruckTransaction) HibernateApi.getInstance().load(TruckTransaction.class, tran1Gkey);

		assertEquals("Two transactions should be in the tvdtls", 2, tranSet.size());
		// The first transaction takes the number of the form getCtrId gives for index 1. The
		// second keeps "CNU56510.2", which carries 56510 instead of the test key 55510.
		assertEquals("Container number in the mismatched transaction should be the scanned one", "CNU55510.1", tran.getTranCtrNbr());
		assertEquals("Container number in the other transaction should be the same as entered one", "CNU56510.2", tran1.getTranCtrNbr());

		endHibernate();
	}

	/**
	 * Two DM transactions where the scan differs for both. The warning is expected and both
	 * transactions end with no container number.
	 */
	public void testRecordScanMisMatchesForTwoDMTran() throws Exception
	{
		Long testKey = 55511L;
		String testId = String.valueOf(testKey);

		String ctrId = getCtrId(testKey, 1);
		String ctrId2 = getCtrId(testKey, 2);
		String scannedCtrId = "CNU" + "56511" + ".2";
		startHibernateWithUser(getUserContext());
		clearLanes();
		clearAllUnits(ctrId);
		clearAllUnits(ctrId2);
		clearExistingTransactions(testKey);
		clearExistingTruckVisit(testKey);
		endHibernate();

		startHibernateWithUser(getUserContext());
		createTruck(testId, testId, testId);
		createBookingForEquipmentType(testKey, "2200");
		createYardUnit("testRecordScanMisMatchesForTwoDMTran", testKey, ctrId, "2200", UnitCategoryEnum.STORAGE, FreightKindEnum.MTY);
		createYardUnit("testRecordScanMisMatchesForTwoDMTran", testKey, ctrId2, "2200", UnitCategoryEnum.STORAGE, FreightKindEnum.MTY);
		endHibernate();

		Long tvGkey = createTruckVisit(testKey);

		Long tranGkey = submitTransaction(getMessageXml(testKey, "submit-transaction-1@office"));
		Long tran1Gkey = submitTransaction(getMessageXml(testKey, "submit-transaction-2@office"));

		stageDoneOK(getMessageXml(testKey, "stage-done@office"));

		submitTransaction(getMessageXml(testKey, "submit-transaction-1@callup"), tranGkey);
		submitTransaction(getMessageXml(testKey, "submit-transaction-2@callup"), tran1Gkey);

		stageDoneOK(getMessageXml(testKey, "stage-done@callup"));

		String recordScanXml = getMessageXml(testKey, "record-scan@yard");
		recordScan(recordScanXml);

		startHibernateWithUser(getUserContext());

		Console cons = Console.findConsole("SC1");
		assertNotNull(cons);

		TruckingCompany comp = TruckingCompany.findTruckingCompany(testId);
		assertNotNull(comp);
		ValueObject tvdtlsVao = createTransactionFromLaneScan("yard", cons.getHwLaneSelected().getLaneGkey(), null, RoadPropertyKeys.DIFFERENT_EQUIPMENT_SCANNED);
		assertNotNull(tvdtlsVao);
		assertEquals("Truck Id should be present", testId, tvdtlsVao.getFieldAsString(RoadField.TVDTLS_TRUCK_ID));
		assertEquals("Trucking Company should be present", comp.getPrimaryKey(), tvdtlsVao.getFieldValue(RoadField.TVDTLS_TRK_COMPANY));
		assertTrue("The scan should be a valid scan", (Boolean) tvdtlsVao.getFieldValue(RoadBizMetafield.IS_VALID_SCAN));
		assertEquals("The same truck visit should be returned", tvGkey, (Long) tvdtlsVao.getFieldValue(ArgoField.CVD_GKEY));

		TruckVisitDetails tvdtls = (TruckVisitDetails) HibernateApi.getInstance().load(
				TruckVisitDetails.class, tvGkey);
		assertNotNull(tvdtls);
		Set<TruckTransaction> tranSet = tvdtls.getTvdtlsTruckTrans();
		assertEquals("Two transactions should be in the tvdtls", 2, tranSet.size());

		Set<String> ctrNbrs = new HashSet<String>();
		ctrNbrs.add(ctrId);
		ctrNbrs.add("CNU" + "56511" +".2");
		// Every transaction in the visit must have a null container number after the mismatch.
		for (TruckTransaction tran : tranSet)
		{
			assertNull("Container number should be set to null in all mismatch transactions", tran.getTranCtrNbr());
		}

		endHibernate();
	}

	/**
	 * One record scan holds two containers on a chassis. Creating at office gives two
	 * transactions, one per container.
	 */
	public void testRecordScanTwoContainersOnChassis() throws Exception
	{
		Long testKey = 55512L;
		String testId = String.valueOf(testKey);

		startHibernateWithUser(getUserContext());
		clearExistingTruckVisit(testKey);
		endHibernate();

		startHibernateWithUser(getUserContext());
		createDriver(testId, testId, testId, testId);
		createTruck(testId, testId, testId);
		endHibernate();

		String recordScanXml = getMessageXml(testKey, "record-scan");

		Long tvGkey = createTruckVisit(testKey);


		recordScan(recordScanXml);

		startHibernateWithUser(getUserContext());
		Console cons = Console.findConsole("SC1");
		assertNotNull(cons);

		TruckingCompany comp = TruckingCompany.findTruckingCompany(testId);
		assertNotNull(comp);
		ValueObject tvdtlsVao = createTransactionFromLaneScan("office", cons.getHwLaneSelected().getLaneGkey(), null);
		assertNotNull(tvdtlsVao);

		TruckVisitDetails tvdtls = (TruckVisitDetails) HibernateApi.getInstance().load(
				TruckVisitDetails.class, tvGkey);
		assertNotNull(tvdtls);
		Set <TruckTransaction> tranSet = tvdtls.getTvdtlsTruckTrans();
		assertEquals("Only Two transactions should be in the tvdtls", 2, tranSet.size());

		endHibernate();
	}

	/**
	 * Two containers on the same chassis, with a C40 type made sure to exist before the scan. Two
	 * transactions are expected, so the shared chassis does not add a third.
	 */
	public void testRecordScanTwoContainersOnChassisAndSameChassis() throws Exception
	{
		Long testKey = 55513L;

		startHibernateWithUser(getUserContext());
		clearExistingTruckVisit(testKey);
		endHibernate();

		startHibernateWithUser(getUserContext());
		String testId = String.valueOf(testKey);
		createDriver(testId, testId, testId, testId);
		createTruck(testId, testId, testId);
		// Find-or-create so the C40 equipment type exists before the scan is recorded.
		EquipType.findOrCreateEquipType("C40");
		endHibernate();

		String recordScanXml = getMessageXml(testKey, "record-scan");

		Long tvGkey = createTruckVisit(testKey);


		recordScan(recordScanXml);

		startHibernateWithUser(getUserContext());
		Console cons = Console.findConsole("SC1");
		assertNotNull(cons);

		TruckingCompany comp = TruckingCompany.findTruckingCompany(testId);
		assertNotNull(comp);
		ValueObject tvdtlsVao = createTransactionFromLaneScan("office", cons.getHwLaneSelected().getLaneGkey(), null);
		assertNotNull(tvdtlsVao);

		TruckVisitDetails tvdtls = (TruckVisitDetails) HibernateApi.getInstance().load(
				TruckVisitDetails.class, tvGkey);
		assertNotNull(tvdtls);
		Set <TruckTransaction> tranSet = tvdtls.getTvdtlsTruckTrans();
		assertEquals("Only Two transactions should be in the tvdtls", 2, tranSet.size());

		endHibernate();
	}

	/**
	 * Two containers, one on the chassis already known and one on a new chassis. The call must
	 * yield three transactions.
	 */
	public void testRecordScanTwoContainersOnChassisAndOneSameChassisOneNewChassis() throws Exception
	{
		Long testKey = 55514L;

		startHibernateWithUser(getUserContext());
		clearExistingTruckVisit(testKey);
		endHibernate();

		startHibernateWithUser(getUserContext());
		String testId = String.valueOf(testKey);
		createDriver(testId, testId, testId, testId);
		createTruck(testId, testId, testId);
		EquipType.findOrCreateEquipType("C40");
		endHibernate();

		String recordScanXml = getMessageXml(testKey, "record-scan");

		Long tvGkey = createTruckVisit(testKey);


		recordScan(recordScanXml);

		startHibernateWithUser(getUserContext());
		Console cons = Console.findConsole("SC1");
		assertNotNull(cons);

		TruckingCompany comp = TruckingCompany.findTruckingCompany(testId);
		assertNotNull(comp);
		ValueObject tvdtlsVao = createTransactionFromLaneScan("office", cons.getHwLaneSelected().getLaneGkey(), null);
		assertNotNull(tvdtlsVao);

		TruckVisitDetails tvdtls = (TruckVisitDetails) HibernateApi.getInstance().load(TruckVisitDetails.class, tvGkey);
		assertNotNull(tvdtls);
		Set<TruckTransaction> tranSet = tvdtls.getTvdtlsTruckTrans();
		assertEquals("Only Three transactions should be in the tvdtls", 3, tranSet.size());

		endHibernate();
	}

    // Record scan for the second stage for DC tran
    public void testRecordScanForTheSecondStageForDCTran() throws Exception {
        // DC flow. A chassis storage unit and an equipment delivery order for C40 exist. After
        // office and callup, a yard scan must keep the transaction's chassis equal to chsId.
        Long testKey = 55515L;
        String testId = String.valueOf(testKey);

        // Chassis id in the form the base builds from the key and index 1.
        String chsId = getChsId(testKey, 1);

        startHibernateWithUser(getUserContext());
        clearAllUnits(chsId);
        // Chassis transactions are cleared separately from container transactions before the truck
        // visit is removed.
        clearExistingChassisTransactions(testKey);
        clearExistingTruckVisit(testKey);
        endHibernate();

        startHibernateWithUser(getUserContext());
        createTruck(testId, testId, testId);
        createYardChassisUnit("testRecordScanForTheSecondStageForDCTran", testKey, chsId, UnitCategoryEnum.STORAGE);

        // Delivery order for line MOL, with a C40 item of quantity 10 that the DC transaction can
        // draw on.
        EquipmentDeliveryOrder edo = createEquipmentDeliveryOrder(testKey, LineOperator.findOrCreateLineOperator("MOL"));
        EquipType typeC40 = EquipType.findOrCreateEquipType("C40");
        EquipmentOrderItem.findOrCreateOrderItem(edo, 10L, typeC40);
        endHibernate();

        Long tvGkey = createTruckVisit(testKey);

        Long tranGkey = submitTransaction(getMessageXml(testKey, "submit-transaction@office"));
        stageDoneOK(getMessageXml(testKey, "stage-done@office"));

        submitTransaction(getMessageXml(testKey, "submit-transaction@callup"), tranGkey);
        stageDoneOK(getMessageXml(testKey, "stage-done@callup"));

        String recordScanXml = getMessageXml(testKey, "record-scan@yard");
        recordScan(recordScanXml);

        startHibernateWithUser(getUserContext());
        Console cons = Console.findConsole("SC1");
        assertNotNull(cons);
        TruckingCompany comp = TruckingCompany.findTruckingCompany(testId);
        assertNotNull(comp);

        ValueObject tvdtlsVao = createTransactionFromLaneScan("yard", cons.getHwLaneSelected().getLaneGkey(), null);
        assertNotNull(tvdtlsVao);
        assertEquals("The same truck visit should be returned", tvGkey, (Long) tvdtlsVao.getFieldValue(ArgoField.CVD_GKEY));
        TruckVisitDetails tvdtls = (TruckVisitDetails) HibernateApi.getInstance().load(TruckVisitDetails.class, tvGkey);
        assertNotNull(tvdtls);
        Set<TruckTransaction> tranSet = tvdtls.getTvdtlsTruckTrans();
        assertEquals("One transaction should be in the tvdtls", 1, tranSet.size());
        Iterator<TruckTransaction> iter = tranSet.iterator();
        TruckTransaction tran = iter.next();
        assertNotNull(tran);
        // Reads the chassis number from the linked chassis entity when there is one, else from the
        // plain number field. Either form must equal chsId.
        String tranChsNbr = tran.getTranChassis() != null ?
                tran.getTranChassis().getEqIdFull() :
                tran.getTranChsNbr();
        assertEquals("Chassis should be same", chsId, tranChsNbr);
        endHibernate();
    }

    /**
     * Two consoles, SC5 and SC6, both select lane SL7. After a record scan, SC5 keeps the lane and
     * SC6's selection is cleared.
     */
    public void testRecordScanWithLanePurging() throws Exception {
        Long testKey = 55516L;
        String testId = String.valueOf(testKey);
        String ctrId = getCtrId(testKey, 1);

        startHibernateWithUser(getUserContext());
        // Set the lane Ids using hardwareselected for two consoles
        GateLane lane7 = GateLane.findOrCreateLane("SL7", GateLaneClassEnum.IN, _gate);
        assertNotNull(lane7);
        Console cons5 = Console.findOrCreateConsole("SC5");
        Console cons6 = Console.findOrCreateConsole("SC6");
        assertNotNull(cons5);
        assertNotNull(cons6);

        // Added lane to the console5 and console6
        cons5.updateHwLaneSelected(lane7);
        // Both consoles point at SL7, which sets up the shared lane state the scan later resolves.
        cons5.updateHwconsoleIdExternal("SC5");
        cons6.updateHwLaneSelected(lane7);
        cons6.updateHwconsoleIdExternal("SC6");

        // Links each console to the gate only if no link exists, as setUp does for SC1 to SC4.
        GateConsole gc5 = GateConsole.findGateConsole(cons5.getHwGkey(), _gate.getGateGkey());
        GateConsole gc6 = GateConsole.findGateConsole(cons6.getHwGkey(), _gate.getGateGkey());
        if (gc5 == null) {
            GateConsole.createGateConsole(cons5, _gate);
        }
        if (gc6 == null) {
            GateConsole.createGateConsole(cons6, _gate);
        }
        endHibernate();

        startHibernateWithUser(getUserContext());
        clearAllUnits(ctrId);
        clearExistingTruckVisit(testKey);
        clearExistingTransactions(testKey);
        endHibernate();

        startHibernateWithUser(getUserContext());
        createTruck(testId, testId, testId);
        endHibernate();

        String recordScanXml = getMessageXml(testKey, "record-scan");
        createTruckVisit(testKey);
        recordScan(recordScanXml);

        startHibernateWithUser(getUserContext());

        // Consoles are reloaded in a new session so the lane fields reflect what recordScan
        // committed.
        cons5 = Console.findConsole("SC5");
        assertNotNull(cons5);
        cons6 = Console.findConsole("SC6");
        assertNotNull(cons6);
        Lane laneForCon5 = cons5.getHwLaneSelected();
        assertNotNull("Lane for console 5 should not be null", laneForCon5);
        Lane laneForCon6 = cons6.getHwLaneSelected();        
        // SC6 lost its lane selection while SC5 kept it. The lane stays with one console.
        assertNull("Lane for console 6 should be null", laneForCon6);
        endHibernate();
    }

    /**
     * Truck visit flex strings travel into the returned object. Expected values are "TVF" + testId
     * + index, e.g. "TVF555171" for the first.
     */
    public void testRecordScanWithTruckVisitFlexStrs() throws Exception {
        Long testKey = 55517L;
        String testId = String.valueOf(testKey);
        String ctrId = getCtrId(testKey, 1);

        startHibernateWithUser(getUserContext());
        clearAllUnits(ctrId);
        clearExistingTruckVisit(testKey);
        clearExistingTransactions(testKey);
        endHibernate();

        startHibernateWithUser(getUserContext());
        createTruck(testId, testId, testId);
        endHibernate();

        String recordScanXml = getMessageXml(testKey, "record-scan");
        Long tvGkey = createTruckVisit(testKey);
        recordScan(recordScanXml);

        startHibernateWithUser(getUserContext());
        Console cons = Console.findConsole("SC1");
        assertNotNull(cons);
        TruckingCompany comp = TruckingCompany.findTruckingCompany(testId);
        assertNotNull(comp);

        ValueObject tvdtlsVao = createTransactionFromLaneScan("office", cons.getHwLaneSelected().getLaneGkey(), null);
        assertNotNull(tvdtlsVao);

        TruckVisitDetails tvdtls = (TruckVisitDetails) HibernateApi.getInstance().load(TruckVisitDetails.class, tvGkey);
        assertNotNull(tvdtls);

        // Compares the value object fields, not the loaded entity, so the facade must copy both
        // flex strings into the result.
        assertEquals("First tv flex string should exist", "TVF" + testId + "1", tvdtlsVao.getFieldAsString(RoadField.TVDTLS_FLEX_STRING01));
        assertEquals("Second tv flex string should exist", "TVF" + testId + "2", tvdtlsVao.getFieldAsString(RoadField.TVDTLS_FLEX_STRING02));
        endHibernate();
    }

    /**
     * The truck visit carries a GOS truck visit key equal to the test key before any scan. The
     * scan result must keep that key and expose the scanned container number.
     */
    public void testRecordScanWithGOSTvKey() throws Exception {
        Long testKey = 55518L;
        String testId = String.valueOf(testKey);
        String ctrId = getCtrId(testKey, 1);

        startHibernateWithUser(getUserContext());
        clearAllUnits(ctrId);
        clearExistingTruckVisit(testKey);
        clearExistingTransactions(testKey);
        endHibernate();

        startHibernateWithUser(getUserContext());
        // Only a driver and its company are created, not a truck.
        createDriver(testId, testId, testId, testId);
        endHibernate();

        Long tvGkey = createTruckVisit(testKey);
        startHibernateWithUser(getUserContext());
        TruckVisitDetails tvdtls = (TruckVisitDetails) HibernateApi.getInstance().load(TruckVisitDetails.class, tvGkey);
        assertNotNull(tvdtls);
        // Checked before the scan: createTruckVisit alone sets the GOS key to 55518.
        assertEquals("Tvdtls gos-tv-key should be same as the one send in record scan", testKey, tvdtls.getTvdtlsGosTvKey());
        endHibernate();

        String recordScanXml = getMessageXml(testKey, "record-scan");
        recordScan(recordScanXml);

        startHibernateWithUser(getUserContext());
        Console cons = Console.findConsole("SC1");
        assertNotNull(cons);
        TruckingCompany comp = TruckingCompany.findTruckingCompany(testId);
        assertNotNull(comp);

        ValueObject tvdtlsVao = createTransactionFromLaneScan("office", cons.getHwLaneSelected().getLaneGkey(), null);
        assertNotNull(tvdtlsVao);
        assertEquals("Tvdtls gos-tv-key should be same as the one send in record scan", testKey, tvdtlsVao.getFieldLong(RoadField.TVDTLS_GOS_TV_KEY));
        // The container number from the scan is in the value object as TRAN_CTR_NBR. It has the
        // form getCtrId gives for key 55518 and index 1.
        assertEquals("Scanned Container Number should be available in the value object", "CNU55518.1", tvdtlsVao.getFieldString(RoadField.TRAN_CTR_NBR));
        endHibernate();
    }

    /**
     * If different equipment scanned for DM transaction, then Mismatch warnings should be suppressed, If suppress mismatched equipment warning is set to true for Same stage*/
    public void testRecordScanMisMatchesForTwoDMTranSuppressWarning() throws Exception {
        // With the suppress setting on for DM, the yard scan of different equipment must not raise
        // DIFFERENT_EQUIPMENT_SCANNED, and a truck visit object must still come back.
        Long testKey = 55519L;
        String testId = String.valueOf(testKey);
        String ctrId = getCtrId(testKey, 1);
        String ctrId2 = getCtrId(testKey, 2);
        String scannedCtrId = "CNU56511.2";
        startHibernateWithUser(getUserContext());

        clearLanes();
        clearAllUnits(ctrId);
        clearAllUnits(ctrId2);
        clearExistingTransactions(testKey);
        clearExistingTruckVisit(testKey);
        endHibernate();
        // The finally block resets the setting even when an assertion fails, so later tests see
        // the default.
        try {
            startHibernateWithUser(getUserContext());
            createTruck(testId, testId, testId);
            createBookingForEquipmentType(testKey, "2200");
            createYardUnit("testRecordScanMisMatchesForTwoDMTranSuppressWarning", testKey, ctrId, "2200", UnitCategoryEnum.STORAGE, FreightKindEnum.MTY);
            createYardUnit("testRecordScanMisMatchesForTwoDMTranSuppressWarning", testKey, ctrId2, "2200", UnitCategoryEnum.STORAGE, FreightKindEnum.MTY);
            endHibernate();

            createTruckVisit(testKey);

            Long tranGkey = submitTransaction(getMessageXml(testKey, "submit-transaction-1@office"));
            Long tran1Gkey = submitTransaction(getMessageXml(testKey, "submit-transaction-2@office"));

            stageDoneOK(getMessageXml(testKey, "stage-done@office"));

            submitTransaction(getMessageXml(testKey, "submit-transaction-1@callup"), tranGkey);
            submitTransaction(getMessageXml(testKey, "submit-transaction-2@callup"), tran1Gkey);
            stageDoneOK(getMessageXml(testKey, "stage-done@callup"));

            String recordScanXml = getMessageXml(testKey, "record-scan@yard");

            recordScan(recordScanXml);
            startHibernateWithUser(getUserContext());
            Console cons = Console.findConsole("SC1");
            assertNotNull(cons);

            TruckingCompany comp = TruckingCompany.findTruckingCompany(testId);
            assertNotNull(comp);

            // Setting value: suppress set to true, limited to DM transactions.
            String warningXml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" +
                    "    <warning suppress=\"true\">\n" +
                    "    <transaction>DM</transaction>\n" +
                    "    </warning>";
            // Set inside the open session, just before the facade call that reads it.
            setSetting(RoadConfig.SUPPRESS_MISMATCH_EQUIPMENT_WARNING, warningXml);

            // Built inline rather than through the helper. With a null key the helper fails on any
            // message, but here other messages may appear; only the mismatch warning must be
            // absent.
            BizRequest req = new BizRequest(getUserContext());
            BizResponse res = new BizResponse();
            req.setParameter(ArgoField.LANE_GKEY.getFieldId(),cons.getHwLaneSelected().getLaneGkey());
            req.setParameter(RoadField.STAGE_ID.getFieldId(),"yard");
            req.setParameter(RoadField.TVDTLS_TRUCK_ID.getFieldId(),(null));
            _roadFacade.createVisitAndTransactionsFromScans(req, res);
            // The same collector the helper reads after the facade call. It is checked only for
            // the suppressed key.
            MessageCollector mc = RoadBizUtil.getMessageCollector();
            assertFalse("Response Should not contain Mismatch Equipment Warning when scanned different equipment",
                    mc.containsMessage(RoadPropertyKeys.DIFFERENT_EQUIPMENT_SCANNED));
            // A truck visit object must still be produced with the warning suppressed.
            ValueObject tvdtlsVao = res.getValueObject("TruckVisitDetails");
            assertNotNull(tvdtlsVao);
            endHibernate();
        } finally {
            // Clears the setting in its own session so the reset is committed.
            startHibernateWithUser(getUserContext());
            setSetting(RoadConfig.SUPPRESS_MISMATCH_EQUIPMENT_WARNING, null);
            endHibernate();
        }
    }

    // Gate truck visit without driver card id
    public void testCreateTruckVisitWithEmptyDriverCardId() throws Exception {
        // A truck visit created without driver data still gets a carrier visit with a non-null id.
        Long testKey = 55517L;

        startHibernateWithUser(getUserContext());
        clearExistingTruckVisit(testKey);
        clearExistingTransactions(testKey);
        endHibernate();

        Long tvGkey = createTruckVisit(testKey);

        startHibernateWithUser(getUserContext());
        TruckVisitDetails tvdtls = (TruckVisitDetails) HibernateApi.getInstance().load(TruckVisitDetails.class, tvGkey);
        assertNotNull(tvdtls);
        // The carrier visit behind the truck visit must exist and have its id assigned.
        CarrierVisit cv = tvdtls.getCvdCv();
        assertNotNull(cv);
        assertNotNull("Carrier Visit Id should be not null", cv.getCvId());
        endHibernate();
    }	
	
    // Fix Scan
    public void testFixScan() throws Exception {
        // Records a scan, checks every scan set field on lane SL1, then posts a fixScan request
        // changing truck, BAT and driver fields. Reading again must show the new values.
        Long testKey = 55520L;
        String testId = String.valueOf(testKey);

        getCtrIds(testKey, 2);

        startHibernateWithUser(getUserContext());
        // Clears old visits and any truck left in lanes, so SL1 holds only this test's scan.
        clearExistingTruckVisit(testKey);
        clearLanes();
        endHibernate();

        startHibernateWithUser(getUserContext());
        createDriver(testId, testId, testId, testId);
        createTruck(testId, testId, testId);
        endHibernate();

        startHibernateWithUser(getUserContext());
        // Recorded inside the open session, so the lane checks below run in the same unit of work.
        String recordScanXml = getMessageXml(testKey, "record-scan");
        recordScan(recordScanXml);

        //Validate if Scan Set is populated properly
        Gate.findGateById("CON GATE", true);
        // Lane looked up by id alone. The LaneScanUtil getters read the values through the lane's
        // scan set.
        Lane lane = Lane.findById("SL1");
        assertNotNull(lane);
        Long laneGkey = lane.getLaneGkey();
        assertEquals("Truck Id should be set in the scanSet", testId, LaneScanUtil.getLaneScanTruckId(lane));
        assertEquals("Truck License should be set in the scanSet", testId, LaneScanUtil.getLaneScanTruckLicenseNbr(lane));
        // The BAT number in the scan set equals testId, as all ids in this key's scan do.
        assertEquals("Trucking Company Id should be set in the scanSet", testId, LaneScanUtil.getLaneScanBatNbr(lane));
        ScanSet scanSet = LaneScanUtil.getLaneScanSet(lane);
        assertNotNull("Scan Set should not be null", scanSet);
        // Scan set gkey kept for the fix request below, which names the scan set to change.
        Long scanGkey = scanSet.getScanGkey();

        assertEquals("Truck Id should be set in the scanSet", testId, scanSet.getScanTruckId());
        assertEquals("Truck License should be set in the scanSet", testId, scanSet.getScanTruckLicenseNbr());
        assertEquals("BAT should be set in the scanSet", testId, scanSet.getScanBatNbr());
        assertEquals("Trucking Company Id should be set in the scanSet", testId, scanSet.getScanTruckingCoId());
        assertEquals("Driver card Id should be set in the scanSet", testId, scanSet.getScanDriverCardId());
        assertEquals("Driver License should be set in the scanSet", testId, scanSet.getScanDriverLicenseNbr());

        // The scan holds two containers, both of type 2200, not through, with the x-ray flag left
        // null.
        Set<ScanContainer> scanContainerSet = scanSet.getScanContainers();
        assertEquals("Two entries should be in the scanContainers", 2, scanContainerSet.size());
        for (ScanContainer sctr : scanContainerSet) {
            assertNotNull("Container Id should be set in the scanContainer", sctr.getScanctrId());
            assertEquals("Container Type should be set in the scanContainer", "2200", sctr.getScanctrTypeId());
            assertFalse("Container is marked as Through", sctr.isThrough());
            assertNull("Container Xray required should be set in the scanContainer", sctr.getScanctrIsXrayRequired());
        }
        endHibernate();

        // Scan is fixed
        startHibernateWithUser(getUserContext());
        // New value differs from every stored one, e.g. "55520X", so a field the fix does not
        // change would fail its check.
        String newTestId = testId + "X";
        // The changes name both the lane and the scan set, plus five new values. The trucking
        // company id is not changed and is not checked after the fix.
        FieldChanges fcs = new FieldChanges();
        fcs.setFieldChange(ArgoField.LANE_GKEY, laneGkey);
        fcs.setFieldChange(ArgoField.SCAN_GKEY, scanGkey);
        fcs.setFieldChange(RoadField.SCAN_TRUCK_LICENSE_NBR, newTestId);
        fcs.setFieldChange(RoadField.SCAN_TRUCK_ID, newTestId);
        fcs.setFieldChange(RoadField.SCAN_BAT_NBR, newTestId);
        fcs.setFieldChange(RoadField.SCAN_DRIVER_CARD_ID, newTestId);
        fcs.setFieldChange(RoadField.SCAN_DRIVER_LICENSE_NBR, newTestId);

        BizRequest req = new BizRequest(getUserContext());
        // The lane gkey goes in as a request parameter as well as in the field changes.
        req.setParameter(ArgoField.LANE_GKEY.getFieldId(), laneGkey);
        CrudOperation crud = new CrudOperation(null, 2, "GateLane", fcs, null);
        req.addCrudOperation(crud);
        BizResponse response = new BizResponse();
        // Applies the crud operation to the lane's scan set in the open session.
        _roadFacade.fixScan(req, response);	

        // Lane re-read by gkey so the checks see the fixed scan set.
        lane = Lane.hydrate(laneGkey);
        assertEquals("Truck License should be set in the scanSet", newTestId, LaneScanUtil.getLaneScanTruckLicenseNbr(lane));
        assertEquals("Truck Id should be set in the scanSet", newTestId, LaneScanUtil.getLaneScanTruckId(lane));
        assertEquals("BAT Nbr should be set in the scanSet", newTestId, LaneScanUtil.getLaneScanBatNbr(lane));

        scanSet = LaneScanUtil.getLaneScanSet(lane);
        assertNotNull("Scan Set should not be null", scanSet);
        assertEquals("Truck License should be set in the scanSet", newTestId, scanSet.getScanTruckLicenseNbr());
        assertEquals("Truck Id should be set in the scanSet", newTestId, scanSet.getScanTruckId());
        assertEquals("Bat Nbr should be set in the scanSet", newTestId, scanSet.getScanBatNbr());
        assertEquals("Driver License should be set in the scanSet", newTestId, scanSet.getScanDriverLicenseNbr());
        assertEquals("Driver Card Id should be set in the scanSet", newTestId, scanSet.getScanDriverCardId());

        endHibernate();
    }

    // Container is on the Chassis - at second stage
    public void testRecordScanContainerOnChassisAtSecondStage() throws Exception {
        // A container and a chassis are in the yard and a DM transaction passes office and callup.
        // The yard scan of the container on the chassis must set chsId on the transaction.
        Long testKey = 55523L;
        String testId = String.valueOf(testKey);

        String ctrId = getCtrId(testKey, 1);
        String chsId = getChsId(testKey, 1);

        startHibernateWithUser(getUserContext());
        clearLanes();
        clearAllUnits(ctrId);
        clearExistingTransactions(testKey);
        clearExistingTruckVisit(testKey);
        endHibernate();

        startHibernateWithUser(getUserContext());
        createTruck(testId, testId, testId);
        createBookingForEquipmentType(testKey, "2200");
        createYardUnit("testRecordScanContainerOnChassisAtSecondStage", testKey, ctrId, "2200", UnitCategoryEnum.STORAGE, FreightKindEnum.MTY);
        createYardChassisUnit("testRecordScanContainerOnChassisAtSecondStage", testKey, chsId, UnitCategoryEnum.STORAGE);
        endHibernate();

        Long tvGkey = createTruckVisit(testKey);

        Long tranGkey = submitTransaction(getMessageXml(testKey, "submit-transaction-1@office"));
        stageDoneOK(getMessageXml(testKey, "stage-done@office"));

        submitTransaction(getMessageXml(testKey, "submit-transaction-1@callup"), tranGkey);
        stageDoneOK(getMessageXml(testKey, "stage-done@callup"));

        String recordScanXml = getMessageXml(testKey, "record-scan@yard");
        recordScan(recordScanXml);

        startHibernateWithUser(getUserContext());
        Console cons = Console.findConsole("SC1");
        assertNotNull(cons);
        TruckingCompany comp = TruckingCompany.findTruckingCompany(testId);
        assertNotNull(comp);

        ValueObject tvdtlsVao = createTransactionFromLaneScan("yard", cons.getHwLaneSelected().getLaneGkey(), null);
        assertNotNull(tvdtlsVao);
        assertEquals("The same truck visit should be returned", tvGkey, (Long) tvdtlsVao.getFieldValue(ArgoField.CVD_GKEY));
        TruckVisitDetails tvdtls = (TruckVisitDetails) HibernateApi.getInstance().load(TruckVisitDetails.class, tvGkey);
        assertNotNull(tvdtls);
        Set<TruckTransaction> tranSet = tvdtls.getTvdtlsTruckTrans();
        assertEquals("One transaction should be in the tvdtls", 1, tranSet.size());
        for (TruckTransaction tran : tranSet) {
            // The chassis number comes only from the scan, since the office and callup messages
            // are what set the container.
            assertEquals("Chassis number should be set in the transaction", chsId, tran.getTranChsNbr());
        }
        endHibernate();  
    }

	/**
	 * Two containers and two chassis pass the office and callup stages; after a record scan at the yard stage,
	 * creating the transaction from the lane scan keeps the truck visit and the chassis details of both transactions.
	 * @throws Exception
	 */
	public void testRecordScanContainerMultipleChassisWithChassisDetailsAtSecondStage() throws Exception {
		// Two containers on two chassis pass office and callup as two transactions. After the yard
		// scan each transaction must hold its own chassis number.
		Long testKey = new Long(55524);
		String testId = String.valueOf(testKey);

		String ctrId1 = getCtrId(testKey, 1);
		String chsId1 = getChsId(testKey, 1);
		String ctrId2 = getCtrId(testKey, 2);
		String chsId2 = getChsId(testKey, 2);

		startHibernateWithUser(getUserContext());

		// Clean up the lanes
		clearLanes();
		clearAllUnits(ctrId1);
		clearAllUnits(ctrId2);
		clearExistingTransactions(testKey);
		clearExistingTruckVisit(testKey);

		endHibernate();

		startHibernateWithUser(getUserContext());

		// Create a Truck with the given license
		createTruck(testId, testId, testId);

		// Create a Booking for the unit
		createBookingForEquipmentType(testKey, "2200");

		// Create containers and chassis in the yard
		createYardUnit("testRecordScanContainerOnChassisAtSecondStage", testKey, ctrId1, "2200", UnitCategoryEnum.STORAGE, FreightKindEnum.MTY);
		createYardUnit("testRecordScanContainerOnChassisAtSecondStage", testKey, ctrId2, "2200", UnitCategoryEnum.STORAGE, FreightKindEnum.MTY);

		createYardChassisUnit("testRecordScanContainerOnChassisAtSecondStage", testKey, chsId1, UnitCategoryEnum.STORAGE);
		createYardChassisUnit("testRecordScanContainerOnChassisAtSecondStage", testKey, chsId2, UnitCategoryEnum.STORAGE);

		endHibernate();

		// Create the Truck Visit
		Long tvGkey = createTruckVisit(testKey);

		// Submit the transactions at the office stage
		Long tranGkey1 = submitTransaction(getMessageXml(testKey, "submit-transaction-1@office"));
		Long tranGkey2 = submitTransaction(getMessageXml(testKey, "submit-transaction-2@office"));

		// Gate Clerk is done at the Gate
		stageDoneOK(getMessageXml(testKey, "stage-done@office"));

		submitTransaction(getMessageXml(testKey, "submit-transaction-1@callup"), tranGkey1);
		submitTransaction(getMessageXml(testKey, "submit-transaction-2@callup"), tranGkey2);

		stageDoneOK(getMessageXml(testKey, "stage-done@callup"));

		String recordScanXml = getMessageXml(testKey, "record-scan@yard");
		recordScan(recordScanXml);

		startHibernateWithUser(getUserContext());

		Console cons = Console.findConsole("SC1");
		assertNotNull(cons);

		TruckingCompany comp = TruckingCompany.findTruckingCompany(testId);
		assertNotNull(comp);

		// Create Truck Transaction from Lane scan
		ValueObject tvdtlsVao = createTransactionFromLaneScan("yard", cons.getHwLaneSelected().getLaneGkey(), null);

		assertNotNull(tvdtlsVao);
		assertEquals("The same truck visit should be returned", tvGkey, tvdtlsVao.getFieldValue(ArgoField.CVD_GKEY));

		TruckVisitDetails tvdtls = (TruckVisitDetails) HibernateApi.getInstance().load(TruckVisitDetails.class, tvGkey);

		assertNotNull(tvdtls);

		Set<TruckTransaction> tranSet = tvdtls.getTvdtlsTruckTrans();
		assertEquals("One transaction should be in the tvdtls", 2, tranSet.size());

		// Loaded by gkey so tran1 is checked against chsId1 and tran2 against chsId2.
		TruckTransaction tran1 = (TruckTransaction) HibernateApi.getInstance().load(TruckTransaction.class, tranGkey1);
		TruckTransaction tran2 = (TruckTransaction) HibernateApi.getInstance().load(TruckTransaction.class, tranGkey2);


		// Check if the chassis numbers and type are set correctly in the transaction
		assertEquals("Chassis number should be set in the transaction", chsId1,tran1.getTranChsNbr());
		assertEquals("Chassis number should be set in the transaction", chsId2,tran2.getTranChsNbr());
		// Chassis type CH40 is checked on the first transaction only.
		assertEquals("Chassis Type should be set in the transaction", "CH40", tran1.getTranChsTypeId());
		endHibernate();
	}

	/**
	 * A record scan with two equipments, followed by creating the transaction from the lane scan at the office
	 * stage, leaves two active transactions of unknown sub type at that stage.
	 * @throws Exception
	 */
	public void testRecordScanWithTwoEquipments() throws Exception {
		// One scan with two pieces of equipment at office gives two active transactions. Both have
		// sub type UK and stage office.
		Long testKey = new Long(55525);
		String testId = String.valueOf(testKey);

		String ctrId1 = getCtrId(testKey, 1);
		String ctrId2 = getCtrId(testKey, 2);

		startHibernateWithUser(getUserContext());

		// Clean up units, truck visits and transactions
		clearAllUnits(ctrId1);
		clearAllUnits(ctrId2);
		// Visit and transactions for this key are removed so the count of two is not inflated by
		// an earlier run.
		clearExistingTruckVisit(testKey);
		clearExistingTransactions(testKey);

		endHibernate();

		startHibernateWithUser(getUserContext());

		// Create a Truck with the given license
		createTruck(testId, testId, testId);

		endHibernate();

		// Load the record scan xml file
		String recordScanXml = getMessageXml(testKey, "record-scan");

		// Create the Truck Visit
		Long tvGkey = createTruckVisit(testKey);

		// Call the API for record scan
		recordScan(recordScanXml);

		startHibernateWithUser(getUserContext());

		Console cons = Console.findConsole("SC1");
		assertNotNull(cons);

		TruckingCompany comp = TruckingCompany.findTruckingCompany(testId);
		assertNotNull(comp);

		ValueObject tvdtlsVao = createTransactionFromLaneScan("office", cons.getHwLaneSelected().getLaneGkey(), null);

		assertNotNull(tvdtlsVao);

		TruckVisitDetails tvdtls = (TruckVisitDetails) HibernateApi.getInstance().load(TruckVisitDetails.class, tvGkey);

		assertNotNull(tvdtls);

		Set<TruckTransaction> tranSet = tvdtls.getActiveTransactions();
		assertEquals("One transaction should be in the tvdtls", 2, tranSet.size());
		for(TruckTransaction tran : tranSet) {
			assertEquals("Transaction sub type should be unknown", TranSubTypeEnum.UK, tran.getTranSubType());
			// Transactions created from the scan take the stage passed in the request.
			assertEquals("Stage Id should be set in the transaction", "office", tran.getTranStageId());
		}
		endHibernate();
	}

    /**
     * A single chassis scanned at the yard stage is matched to the DC transaction, which stays at the callup stage
     * and gets the chassis number and type.
     *
     * @throws Exception
     */
    public void testRecordScanSingleChassisAtOutGate() throws Exception {
            // DC flow with a CH40 delivery order and one chassis in the yard. The yard scan must
            // keep one transaction of sub type DC at callup, with the scanned chassis number and
            // type CH40.
            Long testKey = new Long(55526);
            String testId = String.valueOf(testKey);

            String chsId1 = getChsId(testKey, 1);

            startHibernateWithUser(getUserContext());

            // Clean up the lanes
            clearLanes();
            clearAllUnits(chsId1);
            clearExistingTransactions(testKey);
            clearExistingTruckVisit(testKey);

            endHibernate();

            startHibernateWithUser(getUserContext());

            // Create a Truck with the given license
            createTruck(testId, testId, testId);

            // Create an equipment delivery order with a chassis item
            LineOperator lineOp = LineOperator.findOrCreateLineOperator("MOL");
            // Delivery order for line MOL with a CH40 item of quantity 100.
            EquipmentDeliveryOrder edo = createEquipmentDeliveryOrder(testKey, lineOp);
            EquipmentOrderItem.findOrCreateOrderItem(edo, 100L, EquipType.findOrCreateEquipType("CH40"));

            // Create Yard Chassis Unit
            createYardChassisUnit("testRecordScanSingleChassisAtOutGate", testKey, chsId1, UnitCategoryEnum.STORAGE);

            endHibernate();

            // Create the Truck Visit
            Long tvGkey = createTruckVisit(testKey);

            // Submit a transaction at the office stage
            Long tranGkey1 = submitTransaction(getMessageXml(testKey, "submit-transaction-1@office"));

            // Gate Clerk is done at the Gate
            stageDoneOK(getMessageXml(testKey, "stage-done@office"));

            // Callup submit reuses the office transaction's gkey, so the visit keeps one
            // transaction.
            submitTransaction(getMessageXml(testKey, "submit-transaction-1@callup"), tranGkey1);

            stageDoneOK(getMessageXml(testKey, "stage-done@callup"));

            String recordScanXml = getMessageXml(testKey, "record-scan@yard");
            recordScan(recordScanXml);

            startHibernateWithUser(getUserContext());

            Console cons = Console.findConsole("SC1");
            assertNotNull(cons);

            TruckingCompany comp = TruckingCompany.findTruckingCompany(testId);
            assertNotNull(comp);

            // Create Truck Transaction from Lane scan
            ValueObject tvdtlsVao = createTransactionFromLaneScan("yard", cons.getHwLaneSelected().getLaneGkey(), null);

            assertNotNull(tvdtlsVao);
            assertEquals("The same truck visit should be returned", tvGkey, tvdtlsVao.getFieldValue(ArgoField.CVD_GKEY));

            TruckVisitDetails tvdtls = (TruckVisitDetails) HibernateApi.getInstance().load(TruckVisitDetails.class, tvGkey);

            assertNotNull(tvdtls);

            Set<TruckTransaction> tranSet = tvdtls.getTvdtlsTruckTrans();
            assertEquals("One transaction should be in the tvdtls", 1, tranSet.size());

            TruckTransaction tran1 = (TruckTransaction) HibernateApi.getInstance().load(TruckTransaction.class, tranGkey1);

            // The transaction should be a DC at the callup stage
            assertEquals("Transaction type should be DC",TranSubTypeEnum.DC,tran1.getTranSubType());
            // The scan at yard does not move the transaction past callup.
            assertEquals("Transaction Stage should be callup","callup",tran1.getTranStageId());

            // Check if the chassis number and type are set correctly in the transaction
            assertEquals("Chassis number should be set in the transaction", chsId1,tran1.getTranChsNbr());
            assertEquals("Chassis Type should be set in the transaction", "CH40", tran1.getTranChsTypeId());
            endHibernate();
    }

     /**
      * Two DC transactions and a yard scan differing from both. The warning must be raised, both
      * transactions kept, and both chassis numbers cleared.
      */
     public void testRecordScanMisMatchesForTwoDCTran() throws Exception {
        Long testKey = new Long(55527);
        String testId = String.valueOf(testKey);

        String chsId1 = getCtrId(testKey, 1);
        String chsId2 = getCtrId(testKey, 2);

        startHibernateWithUser(getUserContext());

        // Clean up the lanes
        clearLanes();
        clearAllUnits(chsId1);
        clearAllUnits(chsId2);
        clearExistingTransactions(testKey);
        clearExistingTruckVisit(testKey);

        endHibernate();

        startHibernateWithUser(getUserContext());

        // Create a Truck with the given license
        createTruck(testId, testId, testId);

        // Create an equipment delivery order with a chassis item
        LineOperator lineOp = LineOperator.findOrCreateLineOperator("MOL");
        EquipmentDeliveryOrder edo = createEquipmentDeliveryOrder(testKey, lineOp);
        EquipmentOrderItem.findOrCreateOrderItem(edo, 100L, EquipType.findOrCreateEquipType("CH40"));

        // Create Yard Chassis Unit
        createYardChassisUnit("testRecordScanMisMatchesForTwoDCTran", testKey, chsId1, UnitCategoryEnum.STORAGE);

        createYardChassisUnit("testRecordScanMisMatchesForTwoDCTran", testKey, chsId2, UnitCategoryEnum.STORAGE);

        endHibernate();

        // Create the Truck Visit
        Long tvGkey = createTruckVisit(testKey);

        // Submit the transactions at the office stage
        Long tranGkey = submitTransaction(getMessageXml(testKey, "submit-transaction-1@office"));

        Long tran1Gkey = submitTransaction(getMessageXml(testKey, "submit-transaction-2@office"));
        // Gate Clerk is done at the Gate
        stageDoneOK(getMessageXml(testKey, "stage-done@office"));

        submitTransaction(getMessageXml(testKey, "submit-transaction-1@callup"), tranGkey);

        submitTransaction(getMessageXml(testKey, "submit-transaction-2@callup"), tran1Gkey);

        stageDoneOK(getMessageXml(testKey, "stage-done@callup"));

        String recordScanXml = getMessageXml(testKey, "record-scan@yard");
        recordScan(recordScanXml);

        startHibernateWithUser(getUserContext());

        Console cons = Console.findConsole("SC1");
        assertNotNull(cons);

        TruckingCompany comp = TruckingCompany.findTruckingCompany(testId);
        assertNotNull(comp);

        // Create Truck Transaction from Lane scan
        ValueObject tvdtlsVao = createTransactionFromLaneScan("yard", cons.getHwLaneSelected().getLaneGkey(), null, RoadPropertyKeys.DIFFERENT_EQUIPMENT_SCANNED);

        assertNotNull(tvdtlsVao);

        assertEquals("Truck Id should be present", testId, tvdtlsVao.getFieldAsString(RoadField.TVDTLS_TRUCK_ID));

        assertEquals("Trucking Company should be present", comp.getPrimaryKey(), tvdtlsVao.getFieldValue(RoadField.TVDTLS_TRK_COMPANY));
        assertTrue("The scan should be a valid scan", (Boolean)tvdtlsVao.getFieldValue(RoadBizMetafield.IS_VALID_SCAN));

        assertEquals("The same truck visit should be returned", tvGkey, tvdtlsVao.getFieldValue(ArgoField.CVD_GKEY));

        TruckVisitDetails tvdtls = (TruckVisitDetails) HibernateApi.getInstance().load(TruckVisitDetails.class, tvGkey);

        assertNotNull(tvdtls);

        Set<TruckTransaction> tranSet = tvdtls.getTvdtlsTruckTrans();
        assertEquals("Two transactions should be in the tvdtls", 2, tranSet.size());

        for(TruckTransaction tran : tranSet) {
           // After a double mismatch no transaction keeps its chassis number.
           assertNull("Chassis numbers should be updated to null", tran.getTranChsNbr());
        }
        endHibernate();
    }

         /**
          * One DC transaction with two chassis units in the yard. The yard scan reports the second
          * chassis: the warning is expected and the transaction takes chsId2 with type CH40.
          */
         public void testRecordScanOneChassisMismatchesAtOutgate() throws Exception {
            Long testKey = new Long(55528);
            String testId = String.valueOf(testKey);

            String chsId1 = getChsId(testKey, 1);
            String chsId2 = getChsId(testKey, 2);

            startHibernateWithUser(getUserContext());

            // Clean up the lanes
            clearLanes();
            clearAllUnits(chsId1);
            clearAllUnits(chsId2);
            clearExistingTransactions(testKey);
            clearExistingTruckVisit(testKey);

            endHibernate();

            startHibernateWithUser(getUserContext());

            // Create a Truck with the given license
            createTruck(testId, testId, testId);

            // Create an equipment delivery order with a chassis item
            LineOperator lineOp = LineOperator.findOrCreateLineOperator("MOL");
            // Delivery order for MOL with a CH40 item of quantity 100.
            EquipmentDeliveryOrder edo = createEquipmentDeliveryOrder(testKey, lineOp);
            EquipmentOrderItem.findOrCreateOrderItem(edo, 100L, EquipType.findOrCreateEquipType("CH40"));

            // Create Yard Chassis Unit
            createYardChassisUnit("testRecordScanSingleChassisAtOutGate", testKey, chsId1, UnitCategoryEnum.STORAGE);

            createYardChassisUnit("testRecordScanSingleChassisAtOutGate", testKey, chsId2, UnitCategoryEnum.STORAGE);

            endHibernate();

            // Create the Truck Visit
            Long tvGkey = createTruckVisit(testKey);

            // Submit a transaction at the office stage
            Long tranGkey1 = submitTransaction(getMessageXml(testKey, "submit-transaction-1@office"));

            // Gate Clerk is done at the Gate
            stageDoneOK(getMessageXml(testKey, "stage-done@office"));

            submitTransaction(getMessageXml(testKey, "submit-transaction-1@callup"), tranGkey1);

            stageDoneOK(getMessageXml(testKey, "stage-done@callup"));

            String recordScanXml = getMessageXml(testKey, "record-scan@yard");
            recordScan(recordScanXml);

            startHibernateWithUser(getUserContext());

            Console cons = Console.findConsole("SC1");
            assertNotNull(cons);

            TruckingCompany comp = TruckingCompany.findTruckingCompany(testId);
            assertNotNull(comp);

            // Create Truck Transaction from Lane scan
            ValueObject tvdtlsVao = createTransactionFromLaneScan("yard", cons.getHwLaneSelected().getLaneGkey(), null, RoadPropertyKeys.DIFFERENT_EQUIPMENT_SCANNED );

            assertNotNull(tvdtlsVao);
            assertEquals("The same truck visit should be returned", tvGkey, tvdtlsVao.getFieldValue(ArgoField.CVD_GKEY));

            TruckVisitDetails tvdtls = (TruckVisitDetails) HibernateApi.getInstance().load(TruckVisitDetails.class, tvGkey);

            assertNotNull(tvdtls);

            Set<TruckTransaction> tranSet = tvdtls.getTvdtlsTruckTrans();
            assertEquals("One transaction should be in the tvdtls", 1, tranSet.size());

            TruckTransaction tran1 = (TruckTransaction) HibernateApi.getInstance().load(TruckTransaction.class, tranGkey1);

            assertEquals("Transaction type should be DC",TranSubTypeEnum.DC,tran1.getTranSubType() );

            // Check if the chassis number and type are set correctly in the transaction
            assertEquals("Chassis number should be set in the transaction", chsId2,tran1.getTranChsNbr());
            assertEquals("Chassis Type should be set in the transaction", "CH40", tran1.getTranChsTypeId());
            endHibernate();
        }

        /**
         * Two DC transactions where the scan differs for one. The mismatched transaction takes the
         * scanned chassis and the scanned damage. The other keeps its entered chassis.
         */
        public void testRecordScanOneMisMatchInTwoDCTran() throws Exception {
                   Long testKey = new Long(55529);
                   String testId = String.valueOf(testKey);

                   String chsId = getChsId(testKey, 1);
                   String chsId2 = getChsId(testKey, 2);

                   startHibernateWithUser(getUserContext());

                   // Clean up the lanes
                   clearLanes();
                   clearAllUnits(chsId);
                   clearAllUnits(chsId2);
                   clearExistingTransactions(testKey);
                   clearExistingTruckVisit(testKey);

                   endHibernate();

                   startHibernateWithUser(getUserContext());

                   // Create a Truck with the given license
                   createTruck(testId, testId, testId);

                   // Create a Booking for the unit
                   createBookingForEquipmentType(testKey, "2200");

                   // Damages
                   EquipDamageType damageType = EquipDamageType.findOrCreateEquipDamageType(testId, testId, EquipClassEnum.CHASSIS);
                   EqComponent damageComp = EqComponent.findOrCreateEqComponent(testId, testId, EquipClassEnum.CHASSIS);

                   // Create yard chassis units
                   createYardChassisUnit("testRecordScanOneMisMatchInTwoDCTran", testKey, chsId, UnitCategoryEnum.STORAGE);

                   createYardChassisUnit("testRecordScanOneMisMatchInTwoDCTran", testKey, chsId2, UnitCategoryEnum.STORAGE);

                   endHibernate();

                   // Create the Truck Visit
                   Long tvGkey = createTruckVisit(testKey);

                   // Submit the transactions at the office stage
                   Long tranGkey = submitTransaction(getMessageXml(testKey, "submit-transaction-1@office"));

                   Long tran1Gkey = submitTransaction(getMessageXml(testKey, "submit-transaction-2@office"));
                   // Gate Clerk is done at the Gate
                   stageDoneOK(getMessageXml(testKey, "stage-done@office"));

                   submitTransaction(getMessageXml(testKey, "submit-transaction-1@callup"), tranGkey);

                   submitTransaction(getMessageXml(testKey, "submit-transaction-2@callup"), tran1Gkey);

                   stageDoneOK(getMessageXml(testKey, "stage-done@callup"));

                   // Session opened before the record scan and kept through the facade call.
                   startHibernateWithUser(getUserContext());

                   String recordScanXml = getMessageXml(testKey, "record-scan@yard");
                   recordScan(recordScanXml);

                   Console cons = Console.findConsole("SC1");
                   assertNotNull(cons);

                   TruckingCompany comp = TruckingCompany.findTruckingCompany(testId);
                   assertNotNull(comp);

                   // Create Truck Transaction from Lane scan
                   ValueObject tvdtlsVao = createTransactionFromLaneScan("yard", cons.getHwLaneSelected().getLaneGkey(), null, RoadPropertyKeys.DIFFERENT_EQUIPMENT_SCANNED);

                   assertNotNull(tvdtlsVao);

                       // Session closed and reopened so the transactions below are read as
                       // committed.
                       endHibernate();
                       startHibernateWithUser(getUserContext());
                    TruckVisitDetails tvdtls = (TruckVisitDetails) HibernateApi.getInstance().load(TruckVisitDetails.class, tvGkey);

                    TruckTransaction tran = (TruckTransaction) HibernateApi.getInstance().load(TruckTransaction.class, tranGkey);

                    TruckTransaction tran1 = (TruckTransaction) HibernateApi.getInstance().load(TruckTransaction.class, tran1Gkey);

                   assertNotNull(tvdtls);

                   Set<TruckTransaction> tranSet = tvdtls.getTvdtlsTruckTrans();
                   assertEquals("Two transactions should be in the tvdtls", 2, tranSet.size());


                   // The mismatched transaction holds "CHS56529.1", which carries 56529 instead of
                   // the test key. The other keeps "CHS55529.2".
                   assertEquals("Chassis number in the mismatched transaction should be the scanned one", "CHS56529.1",tran.getTranChsNbr());

                   assertEquals("Chassis number in the other transaction should be the same as entered one",  "CHS55529.2",tran1.getTranChsNbr());

                   // The mismatched transaction also carries the chassis damage from the scan: one
                   // item with quantity 1, severity MAJOR and sizes of 1.0.
                   UnitEquipDamages tranChsDmg = tran.getTranChsDmg();
                   assertNotNull("Chassis Damages should not be null", tranChsDmg);

                   List<UnitEquipDamageItem> items = tranChsDmg.getDmgsItems();
                   assertEquals("Damage Items should not be empty", 1, items.size());

                   for (UnitEquipDamageItem item : items) {
                       assertEquals("Damage component should be ", damageComp, item.getDmgitemComponent());
                       assertEquals("Damage type should be ", damageType, item.getDmgitemType());
                       assertEquals("Damage quantity should be ", new Long(1L), item.getDmgitemQuantity());
                       assertEquals("Damage Severity should be ", EqDamageSeverityEnum.MAJOR, item.getDmgitemSeverity());
                       assertEquals("Damage Length should be ", 1.0d, item.getDmgitemLength());
                       assertEquals("Damage Width should be ", 1.0d, item.getDmgitemWidth());
                       assertEquals("Damage Depth should be ", 1.0d, item.getDmgitemDepth());
                   }

                   endHibernate();
        }

	

	/**
	 * Testing that in case of No
	 * Truck Visit loaded in lane and No order information is Available, on
	 * entering the Truck Id in place of Tractor Id, it retrieves the Trucking
	 * Company Defined for that Truck Id and creates transaction assigning the
	 * Trucking Company to it
	 * 
	 * @throws Exception
	 */
	public void testErrorForTruckIdInRecordScanAndEnterValidTruckId() throws Exception {
		// With no truck visit in the lane, the scan is first invalid. After a truck visit is
		// created, passing the truck id resolves the truck's company and BAT number and makes the
		// scan valid.
		Long testKey = 55530L;
		String testId = String.valueOf(testKey);

		// setup
		startHibernateWithUser(getUserContext());

		// cleanup
		clearExistingTruckVisit(testKey);

		endHibernate();

		startHibernateWithUser(getUserContext());

		// create a truck
		createTruck(testId, testId, testId);
		endHibernate();

		startHibernateWithUser(getUserContext());

		String recordScanXml = getMessageXml(testKey, "record-scan");
		recordScan(recordScanXml);

		Console cons = Console.findConsole("SC1");
		assertNotNull(cons);
		TruckingCompany comp = TruckingCompany.findTruckingCompany(testId);
		assertNotNull(comp);
		// No truck visit exists yet, so an object comes back but is marked invalid.
		ValueObject tvdtlsVao = createTransactionFromLaneScan("office", cons.getHwLaneSelected().getLaneGkey(), null);
		
		assertNotNull(tvdtlsVao);
		assertFalse("The scan should not be a valid scan", ((Boolean) tvdtlsVao.getFieldValue(RoadBizMetafield.IS_VALID_SCAN)).booleanValue());
             	
		endHibernate();

		// create a truck visit for a newly created Truck
		createTruckVisit(testKey);
		
		// New session after createTruckVisit, so the second call sees the truck visit it created.
		startHibernateWithUser(getUserContext());
		
		tvdtlsVao = createTransactionFromLaneScan("office", cons.getHwLaneSelected().getLaneGkey(), testId);
		assertNotNull(tvdtlsVao);
		assertEquals("Truck Id should be present", testId, tvdtlsVao.getFieldAsString(RoadField.TVDTLS_TRUCK_ID));
		assertEquals("Trucking Company should be present", comp.getPrimaryKey(), tvdtlsVao.getFieldValue(RoadField.TVDTLS_TRK_COMPANY));
		// The BAT number comes from the truck, whose ids all equal testId.
		assertEquals("BAT Nbr should be present", testId, tvdtlsVao.getFieldValue(RoadField.TVDTLS_BAT_NBR));
		assertTrue("The scan should be a valid scan", ((Boolean) tvdtlsVao.getFieldValue(RoadBizMetafield.IS_VALID_SCAN)).booleanValue());
		
		endHibernate();

	}


	/**
	 * Verifies that
	 * 
	 * <pre>
	 * <ul>
	 * <li> truck visit created and in the lane
	 * <li> when the truck visit is cancelled, the lane should be cleared and the status should be EMPTY
	 * </ul>
	 * <pre>
	 * @throws Exception 
	 */
	public void testCancelTruckVisitShouldClearLane() throws Exception {
		// Cancelling a truck visit that waits in lane SL1 must unlink it from the lane and set the
		// lane to EMPTY.
		Long testKey = 55531L;
		String testId = String.valueOf(testKey);

		// setup
		startHibernateWithUser(getUserContext());

		// cleanup
		clearExistingTruckVisit(testKey);

		endHibernate();

		startHibernateWithUser(getUserContext());
		// create a truck
		createTruck(testId, testId, testId);
		endHibernate();
		
		// create a truck visit
		Long gkey = createTruckVisit(testKey);
		
		startHibernateWithUser(getUserContext());

		// Ingate lane SL1 on this gate. Creating the truck visit put it in the lane with status
		// WAITING.
		GateLane lane = GateLane.findIngateLaneById("SL1", _gate, Boolean.TRUE);
		assertNotNull(lane);
		assertEquals("Lane status should be updated to WAITING", LaneTruckStatusEnum.WAITING, lane.getLaneTruckStatus());

		TruckVisitDetails tvdtls = (TruckVisitDetails) HibernateApi.getInstance().load(TruckVisitDetails.class, gkey);
		assertNotNull(tvdtls);
		// Cancel runs in this session. The lane checks come after a new session so they see the
		// committed result.
		tvdtls.cancelTruckVisit();
		endHibernate();

		startHibernateAtYard1111();

		tvdtls = (TruckVisitDetails) HibernateApi.getInstance().load(TruckVisitDetails.class, gkey);
		assertNotNull(tvdtls);
		assertEquals("Truck visit should be cancelled", TruckVisitStatusEnum.CANCEL, tvdtls.getTvdtlsStatus());

		lane = GateLane.findIngateLaneById("SL1", _gate, Boolean.TRUE);
		// Cancel cleared the lane's carrier visit as well as its truck status.
		assertNull("Truck Visit should not be linked to Lane", lane.getLaneCarrierVisit());
		assertEquals("Lane status should be updated to EMPTY", LaneTruckStatusEnum.EMPTY, lane.getLaneTruckStatus());

		endHibernate();
	}
	
	

	/**
	 * Verifies that
	 * 
	 * <pre>
	 * <ul>
	 * <li> set the option AUTO_CANCEL_TRUCK_VISIT off
	 * <li> truck visit created and in lane
	 * <li> chassis unit is created in the yard
	 * <li> transaction is submitted and the truck leaves the lane
	 * <li> a second truck visit is created and in lane
	 * <li> check the first truck visit is cancelled but the lane is not cleared (since that truck is not at the lane)
	 * </ul>
	 * <pre>
	 * @throws Exception
	 */
	public void testCancelTruckVisitShouldClearLaneOnlyIfTruckIsAtThatLane() throws Exception {
		
		// With auto cancel off, the first truck leaves SL1 after office and a second truck visit
		// enters it. Cancelling the first visit must leave the second linked to SL1 in WAITING.
		Long testKey = 55532L;
		Long anotherTestKey = 555321L;
		
		String testId = String.valueOf(testKey);
		String anotherTestId = String.valueOf(anotherTestKey);
		String chsId = getChsId(testKey, 1);

		//Setup
		startHibernateWithUser(getUserContext());

		//Cleanup
		clearLanes();
		clearAllUnits(chsId);
		clearExistingTransactions(testKey);
		clearExistingTransactions(anotherTestKey);
		clearExistingTruckVisit(testKey);
		clearExistingTruckVisit(anotherTestKey);
		
		// Current value saved so the finally block can restore it.
		Boolean setting = (Boolean)getSetting(RoadConfig.AUTO_CANCEL_TRUCK_VISIT);
		// Auto cancel is switched off at operator scope for operator 1 before any visit is
		// created.
		_cp.persistConfigSetting(ContextHelper.getThreadUserContext(), RoadConfig.AUTO_CANCEL_TRUCK_VISIT, Boolean.FALSE, ArgoScope.OPERATOR, getOpr1().getOprGkey());

		endHibernate();
		
		try {
			startHibernateWithUser(getUserContext());
			
			// create a truck
			createTruck(testId, testId, testId);
			
			createTruck(anotherTestId, anotherTestId, anotherTestId);
			
			createYardChassisUnit("laneShouldBeClearedWhenTVAtLaneisCancelled", testKey, chsId, UnitCategoryEnum.STORAGE);
			endHibernate();
			
			// create a truck visit
			Long tvGkey = createTruckVisit(testKey, "create-truck-visit-1");
			// The truck visit created from create-truck-visit-1 waits in SL1 and is the lane's
			// carrier visit.
			startHibernateWithUser(getUserContext());
			GateLane lane = GateLane.findIngateLaneById("SL1", _gate, Boolean.TRUE);
			assertNotNull(lane);
			
			assertEquals("Lane status should be updated to WAITING", LaneTruckStatusEnum.WAITING, lane.getLaneTruckStatus());
			TruckVisitDetails tvdtls = (TruckVisitDetails) HibernateApi.getInstance().load(TruckVisitDetails.class, tvGkey);
			assertNotNull(tvdtls);
			assertEquals("Truck Visit should be set in the lane", tvdtls.getCvdCv(),lane.getLaneCarrierVisit());
			endHibernate();
			
			// submit Transaction 1
			Long tranGkey = submitTransaction(getMessageXml(testKey, "submit-transaction-1@office"));
			// After office is done the truck has left SL1: status EMPTY and no carrier visit.
			stageDoneOK(getMessageXml(testKey, "stage-done@office"));
			startHibernateWithUser(getUserContext());
			lane = GateLane.findIngateLaneById("SL1", _gate, Boolean.TRUE);
			assertEquals("Lane status should be updated to EMPTY", LaneTruckStatusEnum.EMPTY, lane.getLaneTruckStatus());
			assertNull("No Truck Visit should be present in the lane", lane.getLaneCarrierVisit());
			endHibernate();
			
			// create a truck visit
			Long anotherTvGkey = createTruckVisit(testKey, "create-truck-visit-2");
			// The second visit, from create-truck-visit-2, now holds SL1.
			startHibernateWithUser(getUserContext());		
			lane = GateLane.findIngateLaneById("SL1", _gate, Boolean.TRUE);
			TruckVisitDetails anotherTvdtls = (TruckVisitDetails) HibernateApi.getInstance().load(TruckVisitDetails.class, anotherTvGkey);
			assertNotNull(lane);
			assertEquals("Lane status should be updated to WAITING", LaneTruckStatusEnum.WAITING, lane.getLaneTruckStatus());
			assertEquals("Truck Visit should be set in the lane", anotherTvdtls.getCvdCv(),lane.getLaneCarrierVisit());

			
			// canceled transaction 1
			TruckTransaction tran = (TruckTransaction) HibernateApi.getInstance().load(TruckTransaction.class, tranGkey);
			// The first transaction is cancelled before its truck visit. The visit cancel that
			// follows refers to a truck no longer at any lane.
			RoadManager roadManager = (RoadManager) Roastery.getBean("roadManager");
			roadManager.cancelTruckTransaction(tran, null, false);
			assertEquals("Transaction should be canceled",	TranStatusEnum.CANCEL, tran.getTranStatus());
			
			// Visit reloaded in the same session and cancelled. This must not touch SL1, which
			// holds the other visit.
			tvdtls = (TruckVisitDetails) HibernateApi.getInstance().load(TruckVisitDetails.class, tvGkey);
			tvdtls.cancelTruckVisit();
			endHibernate();

			startHibernateAtYard1111();
			lane = GateLane.findIngateLaneById("SL1", _gate, Boolean.TRUE);
			tvdtls = (TruckVisitDetails) HibernateApi.getInstance().load(TruckVisitDetails.class, tvGkey);
			anotherTvdtls = (TruckVisitDetails) HibernateApi.getInstance().load(TruckVisitDetails.class, anotherTvGkey);
			assertEquals("Truck visit should be cancelled", TruckVisitStatusEnum.CANCEL, tvdtls.getTvdtlsStatus());
			
			// The lane still belongs to the second visit and stays WAITING.
			assertEquals("Second Truck Visit should be still linked to Lane", anotherTvdtls.getCvdCv(), lane.getLaneCarrierVisit());
			assertEquals("Lane status should still be in WAITING status", LaneTruckStatusEnum.WAITING, lane.getLaneTruckStatus());

			endHibernate();
			
		} finally {
			// Restores the saved value at operator scope in its own session.
			startHibernateWithUser(getUserContext());
			_cp.persistConfigSetting(ContextHelper.getThreadUserContext(), RoadConfig.AUTO_CANCEL_TRUCK_VISIT, setting, ArgoScope.OPERATOR,
			getOpr1().getOprGkey());
			endHibernate();
		}
	}
	
	/**
	 * Verifies that
	 * 
	 * <pre>
	 * <ul>
	 * <li> set the option AUTO_CANCEL_TRUCK_VISIT off
	 * <li> chassis unit is created in the yard
	 * <li> truck visit created and its transaction is submitted
	 * <li> truck arrives at the exchange lane
	 * <li> check the truck visit is cancelled and the exchange lane is cleared
	 * </ul>
	 * <pre>
	 * 
	 * @throws Exception
	 */
	public void testCancelTruckVisitWithTruckAtExchangeLane() throws Exception {
		
		// With auto cancel off, a DC truck passes office and callup and arrives at exchange lane
		// EXL1. Cancelling its transaction and visit must leave EXL1 EMPTY with no carrier visit.
		Long testKey = 55533L;
		String testId = String.valueOf(testKey);
		
		
		String chsId1 = getChsId(testKey, 1);

		//Setup
		startHibernateWithUser(getUserContext());

		//Cleanup
		clearLanes();
		clearAllUnits(chsId1);
		clearExistingTransactions(testKey);
		clearExistingTruckVisit(testKey);

		Boolean setting = (Boolean)getSetting(RoadConfig.AUTO_CANCEL_TRUCK_VISIT);

		_cp.persistConfigSetting(ContextHelper.getThreadUserContext(), RoadConfig.AUTO_CANCEL_TRUCK_VISIT, Boolean.FALSE, ArgoScope.OPERATOR,
								getOpr1().getOprGkey());
		endHibernate();		

		try {
			startHibernateWithUser(getUserContext());
			// create a truck
			createTruck(testId, testId, testId);
			// Delivery order for MOL with a CH40 item of quantity 100 for the DC transaction.
			EquipmentDeliveryOrder edo = createEquipmentDeliveryOrder(testKey, LineOperator.findOrCreateLineOperator("MOL"));
			EquipmentOrderItem.findOrCreateOrderItem(edo, Long.valueOf(100L), EquipType.findOrCreateEquipType("CH40"));
			
			createYardChassisUnit("testCancelTruckVisitWithTruckAtExchangeLane", testKey, chsId1, UnitCategoryEnum.STORAGE);
			endHibernate();	

			// create a truck visit
			Long tvGkey = createTruckVisit(testKey);
			
			// submit Transaction 1
			Long tranGkey = submitTransaction(getMessageXml(testKey, "submit-transaction-1@office"));
			stageDoneOK(getMessageXml(testKey, "stage-done@office"));
			submitTransaction(getMessageXml(testKey, "submit-transaction-1@callup"), tranGkey);
			stageDoneOK(getMessageXml(testKey, "stage-done@callup"));
			// The notify-arrival message for this key places the truck at EXL1, as the checks
			// below confirm.
			String notifyArrival = getMessageXml(testKey, "notify-arrival");
			callGateApi("notify-arrival", notifyArrival, null, null);
			
			startHibernateAtYard1111();
			// Required lookup by id. The notify-arrival call left the lane WAITING with this
			// visit.
			ExchangeLane lane = ExchangeLane.findByIdRequired("EXL1");
			assertNotNull(lane);
			
			assertEquals("Lane status should be updated to WAITING", LaneTruckStatusEnum.WAITING, lane.getLaneTruckStatus());
			TruckVisitDetails tvdtls = (TruckVisitDetails) HibernateApi.getInstance().load(TruckVisitDetails.class, tvGkey);
			assertNotNull(tvdtls);
			assertEquals("Truck Visit should be set in the lane", tvdtls.getCvdCv(),lane.getLaneCarrierVisit());
			// canceled transaction 1
			TruckTransaction tran = (TruckTransaction) HibernateApi.getInstance().load(TruckTransaction.class, tranGkey);
			RoadManager roadManager = (RoadManager) Roastery.getBean("roadManager");
			roadManager.cancelTruckTransaction(tran, null, false);
			assertEquals("Transaction should be canceled",	TranStatusEnum.CANCEL, tran.getTranStatus());
			tvdtls = (TruckVisitDetails) HibernateApi.getInstance().load(TruckVisitDetails.class, tvGkey);
			// Visit reloaded after the transaction cancel, in the same session, then cancelled.
			tvdtls.cancelTruckVisit();
			endHibernate();

			startHibernateAtYard1111();
			lane = ExchangeLane.findByIdRequired("EXL1");
			// The exchange lane is cleared, since the cancelled visit was the one standing there.
			assertEquals("Lane status should be updated to EMPTY", LaneTruckStatusEnum.EMPTY, lane.getLaneTruckStatus());
			assertNull("Truck Visit should be cleared from the lane", lane.getLaneCarrierVisit());
			endHibernate();
			
		} finally {
			startHibernateWithUser(getUserContext());
			_cp.persistConfigSetting(ContextHelper.getThreadUserContext(), RoadConfig.AUTO_CANCEL_TRUCK_VISIT, setting, ArgoScope.OPERATOR,
					getOpr1().getOprGkey());
			endHibernate();
		}
	
	}
	
	/**
	 * Verifies that
	 * 
	 * <pre>
	 * <ul>
	 * <li> set the option AUTO_CANCEL_TRUCK_VISIT off
	 * <li> chassis unit is created in the yard
	 * <li> truck visit created and its transaction is submitted
	 * <li> truck arrives at the exchange lane
	 * <li> another truck visit is created and in the ingate lane
	 * <li> cancel the first truck visit
	 * <li> check the truck visit is cancelled and cleared from the exchange lane
	 * <li> second truck visit stays linked to the ingate lane in WAITING status
	 * </ul>
	 * <pre>
	 * 
	 * @throws Exception
	 */
	public void testCancelTruckVisitWithTruckAtExchangeLaneAndAnotherTruckatInlane() throws Exception {
		
		// One truck sits at exchange lane EXL1 and another visit waits in ingate lane SL1.
		// Cancelling the first must clear EXL1 and leave SL1 with the second visit in WAITING.
		Long testKey = 55534L;
		Long anotherTestKey = 555342L;
		
		String testId = String.valueOf(testKey);
		String anotherId = String.valueOf(anotherTestKey);
		
		String chsId1 = getChsId(testKey, 1);

		//Setup
		startHibernateWithUser(getUserContext());

		//Cleanup
		clearLanes();
		clearAllUnits(chsId1);
		clearExistingTransactions(testKey);
		clearExistingTransactions(anotherTestKey);		
		clearExistingTruckVisit(testKey);
		clearExistingTruckVisit(anotherTestKey);

		Boolean setting = (Boolean)getSetting(RoadConfig.AUTO_CANCEL_TRUCK_VISIT);

		_cp.persistConfigSetting(ContextHelper.getThreadUserContext(), RoadConfig.AUTO_CANCEL_TRUCK_VISIT, Boolean.FALSE, ArgoScope.OPERATOR,
								getOpr1().getOprGkey());
		endHibernate();		

		try {
			startHibernateWithUser(getUserContext());
			// create a truck
			createTruck(testId, testId, testId);
			createTruck(anotherId, anotherId, anotherId);
			EquipmentDeliveryOrder edo = createEquipmentDeliveryOrder(testKey, LineOperator.findOrCreateLineOperator("MOL"));
			EquipmentOrderItem.findOrCreateOrderItem(edo, Long.valueOf(100L), EquipType.findOrCreateEquipType("CH40"));
			
			createYardChassisUnit("CancelTvAtExchangeLaneOnly", testKey, chsId1, UnitCategoryEnum.STORAGE);
			endHibernate();	

			// create a truck visit
			Long tvGkey = createTruckVisit(testKey, "create-truck-visit-1");
			
			// submit Transaction 1
			Long tranGkey = submitTransaction(getMessageXml(testKey, "submit-transaction-1@office"));
			stageDoneOK(getMessageXml(testKey, "stage-done@office"));
			submitTransaction(getMessageXml(testKey, "submit-transaction-1@callup"), tranGkey);
			stageDoneOK(getMessageXml(testKey, "stage-done@callup"));
			// The first truck arrives at EXL1 before the second visit is created, so both lanes
			// are occupied at once.
			String notifyArrival = getMessageXml(testKey, "notify-arrival");
			callGateApi("notify-arrival", notifyArrival, null, null);
			
			// create another truck visit
			Long anotherTvGkey = createTruckVisit(testKey, "create-truck-visit-2");
			
			startHibernateAtYard1111();
			// The second visit holds the ingate lane while the first holds the exchange lane.
			GateLane inLane = GateLane.findIngateLaneById("SL1", _gate, Boolean.TRUE);
			assertEquals("Lane status should be updated to WAITING", LaneTruckStatusEnum.WAITING, inLane.getLaneTruckStatus());
			TruckVisitDetails anotherTvdtls = (TruckVisitDetails) HibernateApi.getInstance().load(TruckVisitDetails.class, anotherTvGkey);
			assertNotNull(anotherTvdtls);
			assertEquals("Truck Visit should be set in the lane", anotherTvdtls.getCvdCv(),inLane.getLaneCarrierVisit());
			
			ExchangeLane lane = ExchangeLane.findByIdRequired("EXL1");
			assertNotNull(lane);
			
			assertEquals("Lane status should be updated to WAITING", LaneTruckStatusEnum.WAITING, lane.getLaneTruckStatus());
			TruckVisitDetails tvdtls = (TruckVisitDetails) HibernateApi.getInstance().load(TruckVisitDetails.class, tvGkey);
			assertNotNull(tvdtls);
			assertEquals("Truck Visit should be set in the lane", tvdtls.getCvdCv(),lane.getLaneCarrierVisit());
			// canceled transaction 1
			TruckTransaction tran = (TruckTransaction) HibernateApi.getInstance().load(TruckTransaction.class, tranGkey);
			RoadManager roadManager = (RoadManager) Roastery.getBean("roadManager");
			roadManager.cancelTruckTransaction(tran, null, false);
			assertEquals("Transaction should be canceled",	TranStatusEnum.CANCEL, tran.getTranStatus());
			tvdtls = (TruckVisitDetails) HibernateApi.getInstance().load(TruckVisitDetails.class, tvGkey);
			tvdtls.cancelTruckVisit();
			endHibernate();

			startHibernateAtYard1111();
			lane = ExchangeLane.findByIdRequired("EXL1");
			assertEquals("Lane status should be updated to EMPTY", LaneTruckStatusEnum.EMPTY, lane.getLaneTruckStatus());
			assertNull("Truck Visit should be cleared from the lane", lane.getLaneCarrierVisit());
			
			// Cancelling the exchange-lane visit leaves the ingate lane and its visit unchanged.
			inLane = GateLane.findIngateLaneById("SL1", _gate, Boolean.TRUE);
			assertEquals("Lane status should be updated to WAITING", LaneTruckStatusEnum.WAITING, inLane.getLaneTruckStatus());
			anotherTvdtls = (TruckVisitDetails) HibernateApi.getInstance().load(TruckVisitDetails.class, anotherTvGkey);
			assertNotNull(anotherTvdtls);
			assertEquals("Truck Visit should be set in the lane", anotherTvdtls.getCvdCv(),inLane.getLaneCarrierVisit());
			endHibernate();
			
		} finally {
			startHibernateWithUser(getUserContext());
			_cp.persistConfigSetting(ContextHelper.getThreadUserContext(), RoadConfig.AUTO_CANCEL_TRUCK_VISIT, setting, ArgoScope.OPERATOR,
					getOpr1().getOprGkey());
			endHibernate();
		}
	
	}

    /**
     * A DM transaction passes office and callup with no container number. The yard scan must
     * supply ctrId without any message.
     */
    public void testRecordScanAContainerWhenTranNotAssignedAContainerNbr() throws Exception {
        Long testKey = 55535L;
        String testId = String.valueOf(testKey);
        String ctrId = getCtrId(testKey, 1);

        startHibernateWithUser(getUserContext());
        clearLanes();
        clearAllUnits(ctrId);
        clearExistingTransactions(testKey);
        clearExistingTruckVisit(testKey);
        endHibernate();

        startHibernateWithUser(getUserContext());
        createTruck(testId, testId, testId);
        createBookingForEquipmentType(testKey, "2200");
        createYardUnit("testRecordScanAContainerWhenTranNotAssignedAContainerNbr", testKey, ctrId, "2200", UnitCategoryEnum.STORAGE, FreightKindEnum.MTY);
        endHibernate();

        Long tvGkey = createTruckVisit(testKey);
        Long tranGkey = submitTransaction(getMessageXml(testKey, "submit-transaction-1@office"));
        stageDoneOK(getMessageXml(testKey, "stage-done@office"));

        submitTransaction(getMessageXml(testKey, "submit-transaction-1@callup"), tranGkey);
        stageDoneOK(getMessageXml(testKey, "stage-done@callup"));

        String recordScanXml = getMessageXml(testKey, "record-scan@yard");
        recordScan(recordScanXml);

        startHibernateWithUser(getUserContext());
        // Fetch the console and the company.
        Console cons = Console.findConsole("SC1");
        assertNotNull(cons);
        TruckingCompany comp = TruckingCompany.findTruckingCompany(testId);
        assertNotNull(comp);

        // Null key means the call must raise no message at all, not even the mismatch warning.
        ValueObject tvdtlsVao = createTransactionFromLaneScan("yard", cons.getHwLaneSelected().getLaneGkey(), null, null);
        assertNotNull(tvdtlsVao);
        assertEquals("The same truck visit should be returned", tvGkey, (Long) tvdtlsVao.getFieldValue(ArgoField.CVD_GKEY));

        TruckVisitDetails tvdtls = (TruckVisitDetails) HibernateApi.getInstance().load(TruckVisitDetails.class, tvGkey);
        assertNotNull(tvdtls);

        Set<TruckTransaction> tranSet = tvdtls.getTvdtlsTruckTrans();
        assertEquals("Only one transaction should be in the tvdtls", 1, tranSet.size());
        TruckTransaction tran = (TruckTransaction) HibernateApi.getInstance().load(TruckTransaction.class, tranGkey);
        // The scan fills the empty container number instead of being treated as a mismatch.
        assertEquals("Container Number should be set in the transaction", ctrId, tran.getTranCtrNbr());
        endHibernate();
    }

    /**
     * A transaction with a CH40 booking and no chassis number gets the scanned chassis at yard.
     */
    public void testRecordScanAChassisWhenTranNotAssignedAChassisNbr() throws Exception {
        Long testKey = 55536L;
        String testId = String.valueOf(testKey);
        String chsId = getChsId(testKey, 1);
        startHibernateWithUser(getUserContext());
        clearLanes();
        clearAllUnits(chsId);
        clearExistingTransactions(testKey);
        clearExistingTruckVisit(testKey);
        endHibernate();


        startHibernateWithUser(getUserContext());
        createTruck(testId, testId, testId);
        // Booking for equipment type CH40 rather than a container type.
        createBookingForEquipmentType(testKey, "CH40");
        createYardChassisUnit("testRecordScanAChassisWhenTranNotAssignedAChassisNbr", testKey, chsId, UnitCategoryEnum.STORAGE);
        endHibernate();

        Long tvGkey = createTruckVisit(testKey);
        Long tranGkey = submitTransaction(getMessageXml(testKey, "submit-transaction-1@office"));
        stageDoneOK(getMessageXml(testKey, "stage-done@office"));

        submitTransaction(getMessageXml(testKey, "submit-transaction-1@callup"), tranGkey);
        stageDoneOK(getMessageXml(testKey, "stage-done@callup"));

        // Session opened before the record scan and closed after the facade call, so the checks
        // read committed data.
        startHibernateWithUser(getUserContext());

        String recordScanXml = getMessageXml(testKey, "record-scan@yard");
        recordScan(recordScanXml);

        // Fetch the console and the company.
        Console cons = Console.findConsole("SC1");
        assertNotNull(cons);
        TruckingCompany comp = TruckingCompany.findTruckingCompany(testId);
        assertNotNull(comp);

        ValueObject tvdtlsVao = createTransactionFromLaneScan("yard", cons.getHwLaneSelected().getLaneGkey(), null, null);
        assertNotNull(tvdtlsVao);
        endHibernate();


        startHibernateWithUser(getUserContext());
        final TruckVisitDetails tvdtls = (TruckVisitDetails) HibernateApi.getInstance().load(TruckVisitDetails.class, tvGkey);
        TruckTransaction tran = (TruckTransaction) HibernateApi.getInstance().load(TruckTransaction.class, tranGkey);
        assertNotNull(tvdtls);

        Set<TruckTransaction> tranSet = tvdtls.getTvdtlsTruckTrans();
        assertEquals("One transactions should be in the tvdtls", 1, tranSet.size());
        // The scanned chassis fills the transaction's empty chassis number.
        assertEquals("Chassis number in the mismatched transaction should be the scanned one", chsId, tran.getTranChsNbr());
        endHibernate();
    }


    /**
     * Two DM transactions with no container assigned after callup. After the yard scan, neither
     * transaction has a container number, and no message is raised.
     */
    public void testRecordScanForTwoDMTranWithoutContainerNbrAtIngate() throws Exception {
        Long testKey = 55537L;
        String testId = String.valueOf(testKey);
        String ctrId = getCtrId(testKey, 1);
        String ctrId1 = getCtrId(testKey, 2);

        startHibernateWithUser(getUserContext());
        clearLanes();
        clearAllUnits(ctrId);
        clearAllUnits(ctrId1);
        clearExistingTransactions(testKey);
        clearExistingTruckVisit(testKey);
        endHibernate();

        startHibernateWithUser(getUserContext());
        createTruck(testId, testId, testId);
        createBookingForEquipmentType(testKey, "2200");
        createYardUnit("testRecordScanForTwoDMTranWithoutContainerNbrAtIngate", testKey, ctrId, "2200", UnitCategoryEnum.STORAGE, FreightKindEnum.MTY);
        createYardUnit("testRecordScanForTwoDMTranWithoutContainerNbrAtIngate", testKey, ctrId1, "2200", UnitCategoryEnum.STORAGE, FreightKindEnum.MTY);
        endHibernate();


        Long tvGkey = createTruckVisit(testKey);
        Long tranGkey = submitTransaction(getMessageXml(testKey, "submit-transaction-1@office"));
        Long tran1Gkey = submitTransaction(getMessageXml(testKey, "submit-transaction-2@office"));
        stageDoneOK(getMessageXml(testKey, "stage-done@office"));
        submitTransaction(getMessageXml(testKey, "submit-transaction-1@callup"), tranGkey);
        submitTransaction(getMessageXml(testKey, "submit-transaction-2@callup"), tran1Gkey);
        stageDoneOK(getMessageXml(testKey, "stage-done@callup"));
        // Checks the assigned container field before the scan: both are null.
        startHibernateWithUser(getUserContext());
        TruckTransaction tran = (TruckTransaction) HibernateApi.getInstance().load(TruckTransaction.class, tranGkey);
        assertNull("Container number should not be assigned for the transaction", tran.getTranCtrNbrAssigned());

        TruckTransaction tran1 = (TruckTransaction) HibernateApi.getInstance().load(TruckTransaction.class, tran1Gkey);
        assertNull("Container number should not be assigned for the transaction", tran1.getTranCtrNbrAssigned());
        endHibernate();

        String recordScanXml = getMessageXml(testKey, "record-scan@yard");
        recordScan(recordScanXml);


        startHibernateWithUser(getUserContext());
        // Fetch the console and the company.
        Console cons = Console.findConsole("SC1");
        assertNotNull(cons);
        TruckingCompany comp = TruckingCompany.findTruckingCompany(testId);
        assertNotNull(comp);

        ValueObject tvdtlsVao = createTransactionFromLaneScan("yard", cons.getHwLaneSelected().getLaneGkey(), null, null);
        assertNotNull(tvdtlsVao);
        endHibernate();


        startHibernateWithUser(getUserContext());
        final TruckVisitDetails tvdtls = (TruckVisitDetails) HibernateApi.getInstance().load(TruckVisitDetails.class, tvGkey);
        assertNotNull(tvdtls);

        Set<TruckTransaction> tranSet = tvdtls.getTvdtlsTruckTrans();
        tran = (TruckTransaction) HibernateApi.getInstance().load(TruckTransaction.class, tranGkey);
        tran1 = (TruckTransaction) HibernateApi.getInstance().load(TruckTransaction.class, tran1Gkey);
        assertEquals("Only two transactions should be in the tvdtls", 2, tranSet.size());
        // Both transactions still have null container numbers after the scan.
        assertNull("Container number in the mismatched transaction should not be set in the tran", tran.getTranCtrNbr());

        assertNull("Container number in the mismatched transaction should not be set in the second tran", tran1.getTranCtrNbr());
        endHibernate();
    }


    /**
     * Two DM transactions where only the second has an assigned container. The yard scan must give
     * the first ctrId and keep ctrId1 on the second, with no message.
     */
    public void testRecordScanForTwoDMTranOneTranWithContainerNbrAtIngate() throws Exception {
        Long testKey = 55538L;
        String testId = String.valueOf(testKey);
        String ctrId = getCtrId(testKey, 1);
        String ctrId1 = getCtrId(testKey, 2);

        startHibernateWithUser(getUserContext());
        clearLanes();
        clearAllUnits(ctrId);
        clearAllUnits(ctrId1);
        clearExistingTransactions(testKey);
        clearExistingTruckVisit(testKey);
        endHibernate();

        startHibernateWithUser(getUserContext());
        createTruck(testId, testId, testId);
        createBookingForEquipmentType(testKey, "2200");
        createYardUnit("testRecordScanForTwoDMTranOneTranWithContainerNbrAtIngate", testKey, ctrId, "2200", UnitCategoryEnum.STORAGE, FreightKindEnum.MTY);
        createYardUnit("testRecordScanForTwoDMTranOneTranWithContainerNbrAtIngate", testKey, ctrId1, "2200", UnitCategoryEnum.STORAGE, FreightKindEnum.MTY);

        endHibernate();


        Long tvGkey = createTruckVisit(testKey);
        Long tranGkey = submitTransaction(getMessageXml(testKey, "submit-transaction-1@office"));
        Long tran1Gkey = submitTransaction(getMessageXml(testKey, "submit-transaction-2@office"));
        stageDoneOK(getMessageXml(testKey, "stage-done@office"));
        submitTransaction(getMessageXml(testKey, "submit-transaction-1@callup"), tranGkey);
        submitTransaction(getMessageXml(testKey, "submit-transaction-2@callup"), tran1Gkey);
        stageDoneOK(getMessageXml(testKey, "stage-done@callup"));
        startHibernateWithUser(getUserContext());
        TruckTransaction tran = (TruckTransaction) HibernateApi.getInstance().load(TruckTransaction.class, tranGkey);
        assertNull("Container number should not be assigned for the transaction", tran.getTranCtrNbrAssigned());

        TruckTransaction tran1 = (TruckTransaction) HibernateApi.getInstance().load(TruckTransaction.class, tran1Gkey);
        // The second transaction already has an assigned container before the scan.
        assertNotNull("Container number should be set for this transaction", tran1.getTranCtrNbrAssigned());
        endHibernate();


        String recordScanXml = getMessageXml(testKey, "record-scan@yard");
        recordScan(recordScanXml);


        startHibernateWithUser(getUserContext());
        // Fetch the console and the company.
        Console cons = Console.findConsole("SC1");
        assertNotNull(cons);
        TruckingCompany comp = TruckingCompany.findTruckingCompany(testId);
        assertNotNull(comp);

        ValueObject tvdtlsVao = createTransactionFromLaneScan("yard", cons.getHwLaneSelected().getLaneGkey(), null, null);
        assertNotNull(tvdtlsVao);
        endHibernate();


        startHibernateWithUser(getUserContext());
        final TruckVisitDetails tvdtls = (TruckVisitDetails) HibernateApi.getInstance().load(TruckVisitDetails.class, tvGkey);
        assertNotNull(tvdtls);

        Set<TruckTransaction> tranSet = tvdtls.getTvdtlsTruckTrans();
        tran = (TruckTransaction) HibernateApi.getInstance().load(TruckTransaction.class, tranGkey);
        tran1 = (TruckTransaction) HibernateApi.getInstance().load(TruckTransaction.class, tran1Gkey);
        assertEquals("Only two transactions should be in the tvdtls", 2, tranSet.size());
        // The transaction without a container takes ctrId from the scan. The other keeps or
        // matches ctrId1.
        assertEquals("Container number should be set in the transaction ", ctrId, tran.getTranCtrNbr());
        assertEquals("Container number should be set in the transaction ", ctrId1, tran1.getTranCtrNbr());
        endHibernate();
    }

    /**
     * Same setup as the previous test, but the yard scan differs from the assigned container. The
     * warning is expected and both container numbers end null.
     */
    public void testRecordScanForTwoDMTranOneTranWithCtrNbrButDifferenEquipScannedAtOutgate() throws Exception {
        Long testKey = 55539L;
        String testId = String.valueOf(testKey);
        String ctrId = getCtrId(testKey, 1);
        String ctrId1 = getCtrId(testKey, 2);

        startHibernateWithUser(getUserContext());
        clearLanes();
        clearAllUnits(ctrId);
        clearAllUnits(ctrId1);
        clearExistingTransactions(testKey);
        clearExistingTruckVisit(testKey);
        endHibernate();

        startHibernateWithUser(getUserContext());
        createTruck(testId, testId, testId);
        createBookingForEquipmentType(testKey, "2200");
        createYardUnit("testRecordScanForTwoDMTranOneTranWithCtrNbrButDifferenEquipScannedAtOutgate", testKey, ctrId, "2200", UnitCategoryEnum.STORAGE, FreightKindEnum.MTY);
        createYardUnit("testRecordScanForTwoDMTranOneTranWithCtrNbrButDifferenEquipScannedAtOutgate", testKey, ctrId1, "2200", UnitCategoryEnum.STORAGE, FreightKindEnum.MTY);

        endHibernate();

        Long tvGkey = createTruckVisit(testKey);
        Long tranGkey = submitTransaction(getMessageXml(testKey, "submit-transaction-1@office"));
        Long tran1Gkey = submitTransaction(getMessageXml(testKey, "submit-transaction-2@office"));
        stageDoneOK(getMessageXml(testKey, "stage-done@office"));
        submitTransaction(getMessageXml(testKey, "submit-transaction-1@callup"), tranGkey);
        submitTransaction(getMessageXml(testKey, "submit-transaction-2@callup"), tran1Gkey);
        stageDoneOK(getMessageXml(testKey, "stage-done@callup"));

        startHibernateWithUser(getUserContext());
        TruckTransaction tran = (TruckTransaction) HibernateApi.getInstance().load(TruckTransaction.class, tranGkey);
        assertNull("Container number should not be assigned for the transaction", tran.getTranCtrNbrAssigned());

        TruckTransaction tran1 = (TruckTransaction) HibernateApi.getInstance().load(TruckTransaction.class, tran1Gkey);
        assertNotNull("Container number should be set for this transaction", tran1.getTranCtrNbrAssigned());
        endHibernate();


        String recordScanXml = getMessageXml(testKey, "record-scan@yard");
        recordScan(recordScanXml);


        startHibernateWithUser(getUserContext());
        // Fetch the console and the company.
        Console cons = Console.findConsole("SC1");
        assertNotNull(cons);
        TruckingCompany comp = TruckingCompany.findTruckingCompany(testId);
        assertNotNull(comp);

        ValueObject tvdtlsVao = createTransactionFromLaneScan("yard", cons.getHwLaneSelected().getLaneGkey(), null, RoadPropertyKeys.DIFFERENT_EQUIPMENT_SCANNED);
        assertNotNull(tvdtlsVao);
        endHibernate();


        startHibernateWithUser(getUserContext());
        final TruckVisitDetails tvdtls = (TruckVisitDetails) HibernateApi.getInstance().load(TruckVisitDetails.class, tvGkey);
        assertNotNull(tvdtls);

        Set<TruckTransaction> tranSet = tvdtls.getTvdtlsTruckTrans();
        tran = (TruckTransaction) HibernateApi.getInstance().load(TruckTransaction.class, tranGkey);
        tran1 = (TruckTransaction) HibernateApi.getInstance().load(TruckTransaction.class, tran1Gkey);
        assertEquals("Only two transactions should be in the tvdtls", 2, tranSet.size());
        // With a mismatch, both transactions are cleared, including the one that had no container
        // before.
        assertNull("Container number should not be set in the transaction ", tran.getTranCtrNbr());
        assertNull("Container number should not be set in the transaction ", tran1.getTranCtrNbr());
        endHibernate();
    }

    /**
     * A scan with out-of-gauge data stores the flag and the back value on the first scan
     * container.
     */
    public void testRecordScanWithOOGDetails() throws Exception {
        Long testKey = 55540L;
        // Deletes the scan set for this key in its own sessions, so the new scan creates a fresh
        // one.
        deleteScanSet(testKey);
        String recordScanXml = getMessageXml(testKey, "record-scan");
        recordScan(recordScanXml);
        startHibernateAtYard1111();

        // The scan set id equals the test key, as in the first test.
        ScanSet scanSet = ScanSet.findById(testKey);
        assertNotNull("ScanSet should be created", scanSet);
        // The container is fetched by index 1, the first container in the scan.
        ScanContainer scanCtr = scanSet.getScanContainer(1);
        assertTrue("Scan Container's IsOog is not set to true", scanCtr.getScanctrIsOog().booleanValue());
        // The back value is stored as a Double, 5.0.
        assertEquals("Scan Container oogBack is not set", Double.valueOf(5.0), scanCtr.getScanctrOogBack());
        endHibernate();
    }

    /**
     * Checks only that the out-of-gauge flag is true on the first container.
     */
    public void testRecordScanIsOogSetToTrue() throws Exception {
        Long testKey = 55541L;
        deleteScanSet(testKey);
        String recordScanXml = getMessageXml(testKey, "record-scan");
        recordScan(recordScanXml);
        startHibernateAtYard1111();

        ScanSet scanSet = ScanSet.findById(testKey);
        assertNotNull("ScanSet should be created", scanSet);
        ScanContainer scanCtr = scanSet.getScanContainer(1);
        assertTrue("Scan Container's IsOog is not set to true", scanCtr.getScanctrIsOog().booleanValue());
        endHibernate();
    }

    /**
     * A scan with only some out-of-gauge sides: front 1.0, right 7.0 and top 6.0 are stored.
     */
    public void testRecordScanWithRandomOOGDetails() throws Exception {
        Long testKey = 55542L;
        deleteScanSet(testKey);
        String recordScanXml = getMessageXml(testKey, "record-scan");
        recordScan(recordScanXml);
        startHibernateAtYard1111();

        ScanSet scanSet = ScanSet.findById(testKey);
        assertNotNull("ScanSet should be created", scanSet);
        ScanContainer scanCtr = scanSet.getScanContainer(1);
        assertTrue("Scan Container's IsOog is not set to true", scanCtr.getScanctrIsOog().booleanValue());
        assertEquals("Scan Container oogFront is not set", Double.valueOf(1.0), scanCtr.getScanctrOogFront());
        assertEquals("Scan Container oogRight is not set", Double.valueOf(7.0), scanCtr.getScanctrOogRight());
        assertEquals("Scan Container oogTop is not set", Double.valueOf(6.0), scanCtr.getScanctrOogTop());
        endHibernate();
    }

    /**
     * A placard for IMDG class 4.2 must exist before the scan. The scanned container must then
     * carry at least one placard.
     */
    public void testRecordScanWithAKnownPlacard() throws Exception {
        Long testKey = 55543L;
        startHibernateAtYard1111();
        // Find-or-create using the class key as both id and text, with a 0.0 value.
        Placard placard = Placard.findPlacard(ImdgClass.IMDG_42.getKey());
        if (placard == null)
            placard = Placard.createPlacard(ImdgClass.IMDG_42.getKey(), ImdgClass.IMDG_42.getKey(), 0.0d);
        endHibernate();
        deleteScanSet(testKey);
        String recordScanXml = getMessageXml(testKey, "record-scan");
        recordScan(recordScanXml);
        startHibernateAtYard1111();

        ScanSet scanSet = ScanSet.findById(testKey);
        assertNotNull("ScanSet should be created", scanSet);
        ScanContainer scanCtr = scanSet.getScanContainer(1);
        assertTrue("ScanContainer should have the placards set", !scanCtr.getScanctrPlacards().isEmpty());
        endHibernate();
    }

    /**
     * An unknown placard makes the scan fail with ERRKEY_INVALID_PLACARD. A later scan with empty
     * placard text succeeds and stores no placards.
     */
    public void testRecordScanWithUnKnownPlacard() throws Exception {
        Long testKey = 55544L;
        deleteScanSet(testKey);

        String recordScanXml = getMessageXml(testKey, "record-scan-unknown-placard");
        // The two-argument recordScan expects the listed error keys from the call.
        recordScan(recordScanXml, new PropertyKey[]{InventoryPropertyKeys.ERRKEY_INVALID_PLACARD});

        recordScanXml = getMessageXml(testKey, "record-scan-empty-placard-text");
        recordScan(recordScanXml);

        startHibernateAtYard1111();
        ScanSet scanSet = ScanSet.findById(testKey);
        assertNotNull("ScanSet should be created", scanSet);
        ScanContainer scanCtr = scanSet.getScanContainer(1);
        // The set exists but is empty after the empty placard text scan.
        Set scannedPlacards = scanCtr.getScanctrPlacards();
        assertNotNull(scannedPlacards);
        assertTrue("ScanContainer should not have any placards set", scannedPlacards.isEmpty());
        endHibernate();
    }

    /**
     * Record two existing placards on container
     * @throws Exception
     */
    public void testRecordScanWithMultiplePlacards() throws Exception {

        // Two known placards on one container are both stored.
        Long testKey = 55545L;

        startHibernateAtYard1111();
        Placard placard1 = Placard.findPlacard(ImdgClass.IMDG_41.getKey());
        if (placard1 == null){
            placard1 = Placard.createPlacard(ImdgClass.IMDG_41.getKey(),ImdgClass.IMDG_41.getKey(),0.0);
        }
        Placard placard2 = Placard.findPlacard(ImdgClass.IMDG_42.getKey());
        if (placard2 == null){
            placard2 = Placard.createPlacard(ImdgClass.IMDG_42.getKey(),ImdgClass.IMDG_42.getKey(),0.0);
        }
        endHibernate();

        deleteScanSet(testKey);

        String recordScanXml = getMessageXml(testKey, "record-scan");
        recordScan(recordScanXml);

        startHibernateAtYard1111();
        ScanSet scanSet = ScanSet.findById(testKey);
        //assert values on test Scan Set
        assertNotNull("ScanSet should be created",scanSet);

        ScanContainer scanCtr = scanSet.getScanContainer(1);
        Set<Placard> scannedPlacards = scanCtr.getScanctrPlacards();
        assertTrue("ScanContainer should have the placards set",!scannedPlacards.isEmpty());
        assertEquals("ScanContainer should have two placards",2,scannedPlacards.size());
        // Both placard entities are in the stored set by equality.
        assertTrue("Scanned Placard does not contain ", scannedPlacards.contains(placard1));
        assertTrue("Scanned Placard does not contain ", scannedPlacards.contains(placard2));

        endHibernate();
    }

    /**
     * Record without placards and update placards using subsequent record scans
     * @throws Exception
     */
    public void testRecordScanUpdatePlacards() throws Exception {

        // Three scans in turn: none, then placard1, then placard2. Each scan replaces the
        // container's placards instead of adding to them.
        Long testKey = 55546L;

        startHibernateAtYard1111();
        Placard placard1 = Placard.findPlacard(ImdgClass.IMDG_41.getKey());
        if (placard1 == null){
            placard1 = Placard.createPlacard(ImdgClass.IMDG_41.getKey(),ImdgClass.IMDG_41.getKey(),0.0);
        }
        Placard placard2 = Placard.findPlacard(ImdgClass.IMDG_42.getKey());
        if (placard2 == null){
            placard2 = Placard.createPlacard(ImdgClass.IMDG_42.getKey(),ImdgClass.IMDG_42.getKey(),0.0);
        }
        endHibernate();
        deleteScanSet(testKey);

        String recordScanXml = getMessageXml(testKey, "record-scan-without-placards");
        recordScan(recordScanXml);

        startHibernateAtYard1111();
        ScanSet scanSet = ScanSet.findById(testKey);
        //assert values on test Scan Set
        assertNotNull("ScanSet should be created",scanSet);

        ScanContainer scanCtr = scanSet.getScanContainer(1);
        Set<Placard> scannedPlacards = scanCtr.getScanctrPlacards();
        assertTrue("ScanContainer should not have placards",scannedPlacards.isEmpty());

        endHibernate();

        recordScanXml = getMessageXml(testKey, "record-scan-with-placard1");
        recordScan(recordScanXml);
        startHibernateAtYard1111();
        scanSet = ScanSet.findById(testKey);
        scanCtr = scanSet.getScanContainer(1);
        scannedPlacards = scanCtr.getScanctrPlacards();
        assertTrue("ScanContainer should have the placards set",!scannedPlacards.isEmpty());
        assertEquals("ScanContainer should have one placards",1,scannedPlacards.size());
        assertTrue("Scanned Placard does not contain ", scannedPlacards.contains(placard1));

        endHibernate();

        recordScanXml = getMessageXml(testKey, "record-scan-with-placard2");
        recordScan(recordScanXml);
        startHibernateAtYard1111();
        scanSet = ScanSet.findById(testKey);
        scanCtr = scanSet.getScanContainer(1);
        scannedPlacards = scanCtr.getScanctrPlacards();
        assertTrue("ScanContainer should have the placards set",!scannedPlacards.isEmpty());
        // After the third scan the set has size 1 and holds placard2. The earlier placard1 was
        // dropped.
        assertEquals("ScanContainer should have one placards",1,scannedPlacards.size());
        assertTrue("Scanned Placard does not contain ", scannedPlacards.contains(placard2));

        endHibernate();
    }

    /**
     * Record Damages on Container using Record scan
     * @throws Exception
     */
    public void testRecordScanWithContainerDamages() throws Exception {

        // A scan with container damages stores one damage item with the type and component created
        // here, quantity 1 and severity MAJOR.
        Long testKey = 55547L;
        String testId = String.valueOf(testKey);

        startHibernateAtYard1111();
        // Damage type and component both use testId as id and text, for the container class.
        EquipDamageType testDmgType = EquipDamageType.findOrCreateEquipDamageType(testId,testId, EquipClassEnum.CONTAINER);
        EqComponent testDmgComp = EqComponent.findOrCreateEqComponent(testId,testId,EquipClassEnum.CONTAINER);
        assertNotNull(testDmgType);
        assertNotNull(testDmgComp);
        endHibernate();

        deleteScanSet(testKey);

        String recordScanXml = getMessageXml(testKey, "record-scan-with-ctr-damages");
        recordScan(recordScanXml);

        startHibernateAtYard1111();
        ScanSet scanSet = ScanSet.findById(testKey);
        //assert values on test Scan Set
        assertNotNull("ScanSet should be created",scanSet);

        ScanContainer scanCtr = scanSet.getScanContainer(1);
        UnitEquipDamages damages = scanCtr.getScanctrDamage();
        assertNotNull("Damages should be set for the scanContainer",damages);

        List<UnitEquipDamageItem> dmgsItems = damages.getDmgsItems();
        assertEquals("One damage item should be in the damages",1,dmgsItems.size());
        // First item compared by entity with the type and component made above.
        UnitEquipDamageItem item = dmgsItems.get(0);
        assertEquals("Damage component should be ",testDmgComp,item.getDmgitemComponent());
        assertEquals("Damage type should be ",testDmgType,item.getDmgitemType());
        assertEquals("Damage quantity should be ", new Long(1), item.getDmgitemQuantity());
        assertEquals("Damage Severity should be ",EqDamageSeverityEnum.MAJOR,item.getDmgitemSeverity());
        endHibernate();
    }

    /**
     * Record Damages on chassis with record scan after creating the needed entities in system
     * @throws Exception
     */
    public void testRecordScanWithChassisDamages() throws Exception {

        // Same as the container damage test, but for the first scanned chassis, with severity
        // MINOR.
        Long testKey = 55548L;
        String testId = String.valueOf(testKey);

        startHibernateAtYard1111();
        EquipDamageType testDmgType = EquipDamageType.findOrCreateEquipDamageType(testId,testId, EquipClassEnum.CHASSIS);
        EqComponent testDmgComp = EqComponent.findOrCreateEqComponent(testId,testId,EquipClassEnum.CHASSIS);
        assertNotNull(testDmgType);
        assertNotNull(testDmgComp);
        endHibernate();

        deleteScanSet(testKey);

        String recordScanXml = getMessageXml(testKey, "record-scan-with-chs-damages");
        recordScan(recordScanXml);

        startHibernateAtYard1111();
        ScanSet scanSet = ScanSet.findById(testKey);
        //assert values on test Scan Set
        assertNotNull("ScanSet should be created",scanSet);

        // Chassis fetched by index 1 from the scan set.
        ScanChassis scanChs= scanSet.getScanChassis(1);
        UnitEquipDamages damages = scanChs.getScanchsDamage();
        assertNotNull("Damages should be set for the scanContainer",damages);

        List<UnitEquipDamageItem> dmgsItems = damages.getDmgsItems();
        assertEquals("One damage item should be in the damages",1,dmgsItems.size());
        UnitEquipDamageItem item = dmgsItems.get(0);
        assertEquals("Damage component should be ",testDmgComp,item.getDmgitemComponent());
        assertEquals("Damage type should be ",testDmgType,item.getDmgitemType());
        assertEquals("Damage quantity should be ", new Long(1), item.getDmgitemQuantity());
        assertEquals("Damage Severity should be ",EqDamageSeverityEnum.MINOR,item.getDmgitemSeverity());
        endHibernate();
    }

    /**
     * Update damages on container whose damages were previously set with record scans.
     * @throws Exception
     */
    public void testRecordScanUpdateContainerDamages() throws Exception {

        // A second scan with changed damages replaces the container's first damage item. The first
        // item then has the other type and component, quantity 4, severity MINOR and sizes 1, 2
        // and 3.
        Long testKey = 55549L;
        Long anotherTestKey = 555491L;
        String testId = String.valueOf(testKey);
        String anotherTestId = String.valueOf(anotherTestKey);

        startHibernateAtYard1111();
        EquipDamageType testDmgType = EquipDamageType.findOrCreateEquipDamageType(testId,testId, EquipClassEnum.CONTAINER);
        EqComponent testDmgComp = EqComponent.findOrCreateEqComponent(testId,testId,EquipClassEnum.CONTAINER);
        // Second type and component use anotherTestId as id and testId as text.
        EquipDamageType anotherTestDmgType = EquipDamageType.findOrCreateEquipDamageType(anotherTestId,testId, EquipClassEnum.CONTAINER);
        EqComponent anotherTestDmgComp = EqComponent.findOrCreateEqComponent(anotherTestId,testId,EquipClassEnum.CONTAINER);
        assertNotNull(testDmgType);
        assertNotNull(testDmgComp);
        assertNotNull(anotherTestDmgType);
        assertNotNull(anotherTestDmgComp);
        endHibernate();

        //delete existing test if any
        deleteScanSet(testKey);

        //first record with one set of damages
        String recordScanXml = getMessageXml(testKey, "record-scan-with-ctr-damages");
        recordScan(recordScanXml);


        startHibernateAtYard1111();
        ScanSet scanSet = ScanSet.findById(testKey);
        //assert values on test Scan Set
        assertNotNull("ScanSet should be created",scanSet);

        ScanContainer scanCtr = scanSet.getScanContainer(1);
        UnitEquipDamages damages = scanCtr.getScanctrDamage();
        assertNotNull("Damages should be set for the scanContainer",damages);

        List<UnitEquipDamageItem> dmgsItems = damages.getDmgsItems();
        assertEquals("One damage item should be in the damages",1,dmgsItems.size());
        UnitEquipDamageItem item = dmgsItems.get(0);
        assertEquals("Damage component should be ",testDmgComp,item.getDmgitemComponent());
        assertEquals("Damage type should be ",testDmgType,item.getDmgitemType());
        assertEquals("Damage quantity should be ", new Long(1), item.getDmgitemQuantity());
        assertEquals("Damage Severity should be ",EqDamageSeverityEnum.MAJOR,item.getDmgitemSeverity());
        endHibernate();

        recordScanXml = getMessageXml(testKey, "record-scan-update-ctr-damages");
        recordScan(recordScanXml);

        startHibernateAtYard1111();
        scanSet = ScanSet.findById(testKey);
        assertNotNull("ScanSet should be created",scanSet);

        scanCtr = scanSet.getScanContainer(1);
        damages = scanCtr.getScanctrDamage();
        assertNotNull("Damages should be set for the scanContainer",damages);

        dmgsItems = damages.getDmgsItems();
        // Only the first item is checked; after the update it is the new damage.
        item = dmgsItems.get(0);
        assertEquals("Damage component should be ",anotherTestDmgComp,item.getDmgitemComponent());
        assertEquals("Damage type should be ",anotherTestDmgType,item.getDmgitemType());
        assertEquals("Damage quantity should be ", new Long(4), item.getDmgitemQuantity());
        assertEquals("Damage Severity should be ",EqDamageSeverityEnum.MINOR,item.getDmgitemSeverity());
        assertEquals("Damage Length should be ", Double.valueOf(1),item.getDmgitemLength());
        assertEquals("Damage Width should be ",Double.valueOf(2),item.getDmgitemWidth());
        assertEquals("Damage Depth should be ",Double.valueOf(3),item.getDmgitemDepth());

        endHibernate();

    }

    /**
     * Update existing damages and add new ones
     * @throws Exception
     */
    public void testRecordScanAddAdditionalContainerDamages() throws Exception {

        // A second scan whose message adds a damage keeps the first item and appends the new one.
        // Items are compared by list position.
        Long testKey = 55550L;
        Long anotherTestKey = 555501L;
        String testId = String.valueOf(testKey);
        String anotherTestId = String.valueOf(anotherTestKey);

        startHibernateAtYard1111();

        EquipDamageType dmgType1 = EquipDamageType.findOrCreateEquipDamageType(testId,testId, EquipClassEnum.CONTAINER);
        EqComponent dmgComp1 = EqComponent.findOrCreateEqComponent(testId,testId,EquipClassEnum.CONTAINER);
        EquipDamageType dmgType2 = EquipDamageType.findOrCreateEquipDamageType(anotherTestId,testId, EquipClassEnum.CONTAINER);
        EqComponent dmgComp2 = EqComponent.findOrCreateEqComponent(anotherTestId,testId,EquipClassEnum.CONTAINER);
        assertNotNull(dmgType1);
        assertNotNull(dmgComp1);
        assertNotNull(dmgType2);
        assertNotNull(dmgComp2);
        endHibernate();

        //delete existing test if any
        deleteScanSet(testKey);

        //first record with one set of damages
        String recordScanXml = getMessageXml(testKey, "record-scan-with-ctr-damages");
        recordScan(recordScanXml);


        startHibernateAtYard1111();
        ScanSet scanSet = ScanSet.findById(testKey);
        //assert values on test Scan Set
        assertNotNull("ScanSet should be created",scanSet);

        ScanContainer scanCtr = scanSet.getScanContainer(1);
        UnitEquipDamages damages = scanCtr.getScanctrDamage();
        assertNotNull("Damages should be set for the scanContainer",damages);

        List<UnitEquipDamageItem> dmgsItems = damages.getDmgsItems();
        assertEquals("One damage item should be in the damages",1,dmgsItems.size());
        UnitEquipDamageItem item = dmgsItems.get(0);
        assertEquals("Damage component should be ",dmgComp1,item.getDmgitemComponent());
        assertEquals("Damage type should be ",dmgType1,item.getDmgitemType());
        assertEquals("Damage quantity should be ", new Long(1), item.getDmgitemQuantity());
        assertEquals("Damage Severity should be ",EqDamageSeverityEnum.MAJOR,item.getDmgitemSeverity());
        endHibernate();

        recordScanXml = getMessageXml(testKey, "record-scan-update-ctr-damages");
        recordScan(recordScanXml);

        startHibernateAtYard1111();
        scanSet = ScanSet.findById(testKey);
        assertNotNull("ScanSet should be created",scanSet);

        scanCtr = scanSet.getScanContainer(1);
        damages = scanCtr.getScanctrDamage();
        assertNotNull("Damages should be set for the scanContainer",damages);

        dmgsItems = damages.getDmgsItems();
        // The list grows from one to two items.
        assertEquals("Two damage items should be in the damages",2,dmgsItems.size());

        item = dmgsItems.get(0);
        assertEquals("Damage component should be ",dmgComp1,item.getDmgitemComponent());
        assertEquals("Damage type should be ",dmgType1,item.getDmgitemType());
        assertEquals("Damage quantity should be ", new Long(1), item.getDmgitemQuantity());
        assertEquals("Damage Severity should be ",EqDamageSeverityEnum.MAJOR,item.getDmgitemSeverity());
        // The second item is the added damage with quantity 4, severity MINOR and sizes 1, 2, 3.
        item = dmgsItems.get(1);
        assertEquals("Damage component should be ",dmgComp2,item.getDmgitemComponent());
        assertEquals("Damage type should be ",dmgType2,item.getDmgitemType());
        assertEquals("Damage quantity should be ", new Long(4), item.getDmgitemQuantity());
        assertEquals("Damage Severity should be ",EqDamageSeverityEnum.MINOR,item.getDmgitemSeverity());
        assertEquals("Damage Length should be ", Double.valueOf(1),item.getDmgitemLength());
        assertEquals("Damage Width should be ",Double.valueOf(2),item.getDmgitemWidth());
        assertEquals("Damage Depth should be ",Double.valueOf(3),item.getDmgitemDepth());
        endHibernate();
    }

    /**
     * Record scans with an unknown damage type, damage component or severity
     * each fail with the matching error.
     * @throws Exception
     */
    public void testRecordScanWithUnknownContainerDamages() throws Exception {

        // Three scans, each naming an unknown damage type, component or severity, must each fail
        // with its own error key.
        Long testKey = 55551L;
        String testId = String.valueOf(testKey);

        startHibernateAtYard1111();

        EquipDamageType testDmgType = EquipDamageType.findOrCreateEquipDamageType(testId,testId, EquipClassEnum.CONTAINER);
        EqComponent testDmgComp = EqComponent.findOrCreateEqComponent(testId,testId,EquipClassEnum.CONTAINER);
        assertNotNull(testDmgType);
        assertNotNull(testDmgComp);
        endHibernate();

        deleteScanSet(testKey);

        String recordScanXml = getMessageXml(testKey, "record-scan-with-unknown-damageType");
        // Each call passes the one error key its message must raise.
        recordScan(recordScanXml,new PropertyKey[]{InventoryPropertyKeys.INVALID_DAMAGE_TYPE});

        recordScanXml = getMessageXml(testKey, "record-scan-with-unknown-damageComp");
        recordScan(recordScanXml,new PropertyKey[]{InventoryPropertyKeys.DAMAGE_ITEM_UNKNOWN_COMPONENT});

        recordScanXml = getMessageXml(testKey, "record-scan-with-unknown-severity");
        recordScan(recordScanXml,new PropertyKey[]{InventoryPropertyKeys.DAMAGE_ITEM_UNKNOWN_SEVERITY});
    }

    /**
     * Record Scan with isSealed field set to true
     * @throws Exception
     */
    public void testRecordScanWithCtrIsSealed() throws Exception {

        // A scan with the sealed flag stores it as true, with seal number "55552.1" on the first
        // container.
        Long testKey = 55552L;

        deleteScanSet(testKey);

        String recordScanXml = getMessageXml(testKey, "record-scan");
        recordScan(recordScanXml);

        startHibernateAtYard1111();
        ScanSet scanSet = ScanSet.findById(testKey);
        //assert values on test Scan Set
        assertNotNull("ScanSet should be created",scanSet);

        ScanContainer scanCtr = scanSet.getScanContainer(1);
        assertTrue("Scan Container's IsSealed is not set to true", scanCtr.getScanctrIsSealed());
        assertEquals("Scan Container Seal-1 is not set to 55552.1","55552.1",scanCtr.getScanctrSealNbr1());

        endHibernate();
    }

	public void testRecordScanWithOOGDamagesForAContainer() throws Exception {

		// Container with out-of-gauge values, seal flag and one damage. Creating at office must
		// copy all of them into one UK transaction.
		Long testKey = 55553l;
		String testId = String.valueOf(testKey);
		String ctrId = getCtrId(testKey, 1);

		// Clean up any existing objects left behind from the previous run
		startHibernateWithUser(getUserContext());
		{
			// Cleanup for the container, the visit and the transactions of this key in one
			// session.
			clearAllUnits(ctrId);
			clearExistingTruckVisit(testKey);
			clearExistingTransactions(testKey);
		}
		endHibernate();

		// Create the required setup
		startHibernateWithUser(getUserContext());
		createTruck(testId, testId, testId);

		EquipDamageType dmgType = EquipDamageType.findOrCreateEquipDamageType(testId, testId, EquipClassEnum.CONTAINER);
		EqComponent dmgComp = EqComponent.findOrCreateEqComponent(testId, testId, EquipClassEnum.CONTAINER);
		assertNotNull(dmgType);
		assertNotNull(dmgComp);
		endHibernate();

		// Record scan for a container
		String recordScanXml = getMessageXml(testKey, "record-scan");

		// Create the truck visit
		Long tvGkey = createTruckVisit(testKey);

		// Truck visit is created before the scan is posted.
		recordScan(recordScanXml);


		startHibernateWithUser(getUserContext());
		{
			Console cons = Console.findConsole("SC1");
			assertNotNull(cons);
			TruckingCompany comp = TruckingCompany.findTruckingCompany(testId);
			assertNotNull(comp);

			ValueObject tvdtlsVao = createTransactionFromLaneScan("office", cons.getHwLaneSelected().getLaneGkey(), null);
			assertNotNull(tvdtlsVao);

			assertEquals("Truck Id should be present", testId, tvdtlsVao.getFieldAsString(RoadField.TVDTLS_TRUCK_ID));
			assertEquals("Trucking Company should be present", comp.getPrimaryKey(), tvdtlsVao.getFieldValue(RoadField.TVDTLS_TRK_COMPANY));

			assertTrue("The scan should be a valid scan", ((Boolean) tvdtlsVao.getFieldValue(RoadBizMetafield.IS_VALID_SCAN)));
			assertEquals("The same truck visit should be returned", tvGkey, (Long) tvdtlsVao.getFieldValue(ArgoField.CVD_GKEY));

			TruckVisitDetails tvdtls = (TruckVisitDetails) HibernateApi.getInstance().load(TruckVisitDetails.class, tvGkey);
			assertNotNull(tvdtls);

			// Exactly one active transaction after the office call.
			Set<TruckTransaction> tranSet = tvdtls.getActiveTransactions();
			assertEquals("One transaction should be in the tvdtls", 1, tranSet.size());

			for (TruckTransaction tran : tranSet) {
				assertEquals("Transaction sub type should be unknown", TranSubTypeEnum.UK, tran.getTranSubType());
				assertEquals("Container Nbr is not set in the transaction", ctrId, tran.getTranCtrNbr());
				assertTrue("CtrIsSealed should be set in the transaction", tran.getTranCtrIsSealed());
				// Out-of-gauge sides on the transaction are Longs: left 4, right 8, front 12, back
				// 16, top 2.
				assertEquals("OOG Left Should be set in the transaction", new Long(4), tran.getTranOogLeft());
				assertEquals("OOG Right Should be set in the transaction", new Long(8), tran.getTranOogRight());
				assertEquals("OOG Front Should be set in the transaction", new Long(12), tran.getTranOogFront());
				assertEquals("OOG Back Should be set in the transaction", new Long(16), tran.getTranOogBack());
				assertEquals("OOG Top Should be set in the transaction", new Long(2), tran.getTranOogTop());

				// The transaction holds the scanned container damage: one item with the type and
				// component made above, quantity 1, MAJOR, sizes 1.0, 2.0 and 3.0.
				UnitEquipDamages tranCtrDmg = tran.getTranCtrDmg();
				assertNotNull("Container Damages should not be null", tranCtrDmg);
				List<UnitEquipDamageItem> items = tranCtrDmg.getDmgsItems();
				assertEquals("Damage Items should not be empty", 1, items.size());
				for (UnitEquipDamageItem item : items) {
					assertEquals("Damage component should be ", dmgComp, item.getDmgitemComponent());
					assertEquals("Damage type should be ", dmgType, item.getDmgitemType());
					assertEquals("Damage quantity should be ", new Long(1), item.getDmgitemQuantity());
					assertEquals("Damage Severity should be ", EqDamageSeverityEnum.MAJOR, item.getDmgitemSeverity());
					assertEquals("Damage Length should be ", Double.valueOf(1.0d), item.getDmgitemLength());
					assertEquals("Damage Width should be ", Double.valueOf(2.0d), item.getDmgitemWidth());
					assertEquals("Damage Depth should be ", Double.valueOf(3.0d), item.getDmgitemDepth());
				}
			}
		}
		endHibernate();
	}
	
	/**
	 * A scanned container with an IMDG 4.2 placard creates one UK transaction carrying one
	 * placard.
	 */
	public void testRecordScanWithPlacardForContainer() throws Exception {

		Long testKey = 55554l;
		String testId = String.valueOf(testKey);
		String ctrId = getCtrId(testKey, 1);

		// Clean up any existing objects left behind from the previous run
		startHibernateWithUser(getUserContext());
		{
			clearAllUnits(ctrId);
			clearExistingTruckVisit(testKey);
			clearExistingTransactions(testKey);
		}
		endHibernate();

		// Create the required setup
		startHibernateWithUser(getUserContext());
		{
			createTruck(testId, testId, testId);

			// Makes sure the placard exists before the scan, since an unknown placard would fail
			// the record scan.
			Placard placard = Placard.findPlacard(ImdgClass.IMDG_42.getKey());
			if (placard == null) {
				placard = Placard.createPlacard(ImdgClass.IMDG_42.getKey(), ImdgClass.IMDG_42.getKey(), 0D);
			}
		}
		endHibernate();

		// Record scan for a container
		String recordScanXml = getMessageXml(testKey, "record-scan");

		// Create the truck visit
		Long tvGkey = createTruckVisit(testKey);

		recordScan(recordScanXml);


		startHibernateWithUser(getUserContext());
		{
			Console cons = Console.findConsole("SC1");
			assertNotNull(cons);
			TruckingCompany comp = TruckingCompany.findTruckingCompany(testId);
			assertNotNull(comp);

			ValueObject tvdtlsVao = createTransactionFromLaneScan("office", cons.getHwLaneSelected().getLaneGkey(), null);
			assertNotNull(tvdtlsVao);

			assertEquals("Truck Id should be present", testId, tvdtlsVao.getFieldAsString(RoadField.TVDTLS_TRUCK_ID));
			assertEquals("Trucking Company should be present", comp.getPrimaryKey(), tvdtlsVao.getFieldValue(RoadField.TVDTLS_TRK_COMPANY));

			assertTrue("The scan should be a valid scan", ((Boolean) tvdtlsVao.getFieldValue(RoadBizMetafield.IS_VALID_SCAN)));
			assertEquals("The same truck visit should be returned", tvGkey, (Long) tvdtlsVao.getFieldValue(ArgoField.CVD_GKEY));

			TruckVisitDetails tvdtls = (TruckVisitDetails) HibernateApi.getInstance().load(TruckVisitDetails.class, tvGkey);
			assertNotNull(tvdtls);

			Set<TruckTransaction> tranSet = tvdtls.getActiveTransactions();
			assertEquals("One transaction should be in the tvdtls", 1, tranSet.size());

			for (TruckTransaction tran : tranSet) {
				assertEquals("Transaction sub type should be unknown", TranSubTypeEnum.UK, tran.getTranSubType());
				// The placard from the scan is copied onto the new transaction.
				assertEquals("Transaction should have one placard set in it", 1, tran.getTranPlacards().size());
			}
		}
		endHibernate();
	}

	
	/**
	 * A scan with a container and a chassis, each damaged, yields one UK transaction holding both
	 * numbers and both sets of damage.
	 */
	public void testRecordScanWithDamagesForContainerAndChassis() throws Exception {

		Long testKey = 55555l;
		String testId = String.valueOf(testKey);
		String ctrId = getCtrId(testKey, 1);
		String chsId = getChsId(testKey, 1);

		// Clean up any existing objects left behind from the previous run
		startHibernateWithUser(getUserContext());
		{
			clearAllUnits(ctrId);
			clearExistingTruckVisit(testKey);
			clearExistingTransactions(testKey);
		}
		endHibernate();

		// Create all the required objects
		startHibernateWithUser(getUserContext());
		createTruck(testId, testId, testId);

		EquipDamageType dmgType = EquipDamageType.findOrCreateEquipDamageType(testId, testId, EquipClassEnum.CONTAINER);
		EqComponent dmgComp = EqComponent.findOrCreateEqComponent(testId, testId, EquipClassEnum.CONTAINER);
		assertNotNull(dmgType);
		assertNotNull(dmgComp);

		// Chassis damage ids are "CHS" + testId, e.g. "CHS55555", so they differ from the
		// container damage ids.
		String chsDmgId = "CHS" + testId;
		EquipDamageType chsDmgType = EquipDamageType.findOrCreateEquipDamageType(chsDmgId, chsDmgId, EquipClassEnum.CHASSIS);
		EqComponent chsDmgComp = EqComponent.findOrCreateEqComponent(chsDmgId, chsDmgId, EquipClassEnum.CHASSIS);
		assertNotNull(chsDmgType);
		assertNotNull(chsDmgComp);
		endHibernate();
		
		// Record scan for a container
		String recordScanXml = getMessageXml(testKey, "record-scan");

		// Create the truck visit
		Long tvGkey = createTruckVisit(testKey);

		recordScan(recordScanXml);


		startHibernateWithUser(getUserContext());
		{
			Console cons = Console.findConsole("SC1");
			assertNotNull(cons);
			TruckingCompany comp = TruckingCompany.findTruckingCompany(testId);
			assertNotNull(comp);

			ValueObject tvdtlsVao = createTransactionFromLaneScan("office", cons.getHwLaneSelected().getLaneGkey(), null);
			assertNotNull(tvdtlsVao);

			assertEquals("Truck Id should be present", testId, tvdtlsVao.getFieldAsString(RoadField.TVDTLS_TRUCK_ID));
			assertEquals("Trucking Company should be present", comp.getPrimaryKey(), tvdtlsVao.getFieldValue(RoadField.TVDTLS_TRK_COMPANY));

			assertTrue("The scan should be a valid scan", ((Boolean) tvdtlsVao.getFieldValue(RoadBizMetafield.IS_VALID_SCAN)));
			assertEquals("The same truck visit should be returned", tvGkey, (Long) tvdtlsVao.getFieldValue(ArgoField.CVD_GKEY));

			TruckVisitDetails tvdtls = (TruckVisitDetails) HibernateApi.getInstance().load(TruckVisitDetails.class, tvGkey);
			assertNotNull(tvdtls);

			Set<TruckTransaction> tranSet = tvdtls.getActiveTransactions();
			assertEquals("One transaction should be in the tvdtls", 1, tranSet.size());

			for (TruckTransaction tran : tranSet) {
				assertEquals("Transaction sub type should be unknown", TranSubTypeEnum.UK, tran.getTranSubType());
				assertEquals("Container Nbr is not set in the transaction", ctrId, tran.getTranCtrNbr());
				// Chassis number from the scan is set alongside the container number.
				assertEquals("Chassis Nbr is not set in the transaction", chsId, tran.getTranChsNbr());

				UnitEquipDamages tranCtrDmg = tran.getTranCtrDmg();
				assertNotNull("Container Damages should not be null", tranCtrDmg);
				List<UnitEquipDamageItem> items = tranCtrDmg.getDmgsItems();
				assertEquals("Damage Items should not be empty", 1, items.size());
				for (UnitEquipDamageItem item : items) {
					assertEquals("Damage component should be ", dmgComp, item.getDmgitemComponent());
					assertEquals("Damage type should be ", dmgType, item.getDmgitemType());
					assertEquals("Damage quantity should be ", new Long(1), item.getDmgitemQuantity());
					assertEquals("Damage Severity should be ", EqDamageSeverityEnum.MAJOR, item.getDmgitemSeverity());
					assertEquals("Damage Length should be ", Double.valueOf(1.0d), item.getDmgitemLength());
					assertEquals("Damage Width should be ", Double.valueOf(2.0d), item.getDmgitemWidth());
					assertEquals("Damage Depth should be ", Double.valueOf(3.0d), item.getDmgitemDepth());
				}
				
				// Chassis damage is checked for component, type and severity MINOR only.
				UnitEquipDamages tranChsDmg = tran.getTranChsDmg();
				assertNotNull("Chassis Damages should not be null", tranChsDmg);
				List<UnitEquipDamageItem> chsDmgItems = tranChsDmg.getDmgsItems();
				assertEquals("Damage Items should not be empty", 1, chsDmgItems.size());
				for (UnitEquipDamageItem item : chsDmgItems) {
					assertEquals("Damage component should be ", chsDmgComp, item.getDmgitemComponent());
					assertEquals("Damage type should be ", chsDmgType, item.getDmgitemType());
					assertEquals("Damage Severity should be ", EqDamageSeverityEnum.MINOR, item.getDmgitemSeverity());
				}
			}
		}
		endHibernate();
	}

	/**
	 * Creates a new damage type and component, records a yard scan and checks that the transaction
	 * carries the scanned container damage in place of the damage already attached to the unit.
	 */
	public void testRecordScanNewContainerDamages() throws Exception {

		// The yard unit already has one MINOR damage of an old type. After the yard scan, the
		// transaction must hold only the scanned damage of the new type.
		Long testKey = 55556l;
		String testId = String.valueOf(testKey);
		String ctrId = getCtrId(testKey, 1);
		String chsId = getChsId(testKey, 1);


		// Clean up any existing objects left behind from the previous run
		startHibernateWithUser(getUserContext());
		// Clear the console and lanes and make sure there are no left overs
		clearLanes();

		// Now clear the units
		clearAllUnits(ctrId);

		// Now clear the transactions and truck visits
		clearExistingTransactions(testKey);
		clearExistingTruckVisit(testKey);

		// Now create all the required objects to test
		EquipDamageType dmgType = EquipDamageType.findOrCreateEquipDamageType(testId, testId, EquipClassEnum.CONTAINER);
		EqComponent dmgComp = EqComponent.findOrCreateEqComponent(testId, testId, EquipClassEnum.CONTAINER);
		assertNotNull(dmgType);
		assertNotNull(dmgComp);

		// These are the new damage info expected from the scan
		String anotherDmg = "NEW" + testId;
		// New type and component ids are "NEW" + testId, e.g. "NEW55556". These are the values the
		// scan is expected to carry.
		EquipDamageType dmgType1 = EquipDamageType.findOrCreateEquipDamageType(anotherDmg, anotherDmg, EquipClassEnum.CONTAINER);
		EqComponent dmgComp1 = EqComponent.findOrCreateEqComponent(anotherDmg, anotherDmg, EquipClassEnum.CONTAINER);
		assertNotNull(dmgType1);
		assertNotNull(dmgComp1);
		endHibernate();


		startHibernateWithUser(getUserContext());
		{
			// Now create another set of objects for testing
			createTruck(testId, testId, testId);

			createBookingForEquipmentType(testKey, "2200");
			// Container master found or created so the damages below can be attached to it through
			// the unit.
			Container ctr = findOrCreateTestCtr(ctrId, "2200");
			UnitFacilityVisit ufv = createYardUnit("testRecordScanNewContainerDamages", testKey, ctrId, "2200", UnitCategoryEnum.STORAGE, FreightKindEnum.MTY);
			createYardChassisUnit("testRecordScanNewContainerDamages", testKey, chsId, UnitCategoryEnum.STORAGE);
			// Old damage built with the first type and component at MINOR, then attached to the
			// unit's container.
			UnitEquipDamages damages = new UnitEquipDamages();
			// Attach the old damage type and component, which the scanned damages should replace
			damages.addDamageItem(dmgType, dmgComp, EqDamageSeverityEnum.MINOR, ArgoUtils.timeNow(), null);
			assertNotNull(ufv);
			assertNotNull(ufv.getUfvUnit());
			// Attached within the same session that created the unit.
			ufv.getUfvUnit().attachDamages(ctr, damages);

		}
		endHibernate();

		// Create the truck visit
		Long tvGkey = createTruckVisit(testKey);

		// Submit a transaction and then stage it
		Long tranGkey = submitTransaction(getMessageXml(testKey, "submit-transaction-1@office"));
		stageDoneOK(getMessageXml(testKey, "stage-done@office"));

		// Add more info and stage it
		submitTransaction(getMessageXml(testKey, "submit-transaction-1@callup"), tranGkey);
		stageDoneOK(getMessageXml(testKey, "stage-done@callup"));

		// Now scan the unit
		String recordScanXml = getMessageXml(testKey, "record-scan@yard");
		recordScan(recordScanXml);


		startHibernateWithUser(getUserContext());
		{
			Console cons = Console.findConsole("SC1");
			assertNotNull(cons);
			TruckingCompany comp = TruckingCompany.findTruckingCompany(testId);
			assertNotNull(comp);

			ValueObject tvdtlsVao = createTransactionFromLaneScan("yard", cons.getHwLaneSelected().getLaneGkey(), null);
			assertNotNull(tvdtlsVao);


			assertEquals("The same truck visit should be returned", tvGkey, (Long) tvdtlsVao.getFieldValue(ArgoField.CVD_GKEY));

			TruckVisitDetails tvdtls = (TruckVisitDetails) HibernateApi.getInstance().load(TruckVisitDetails.class, tvGkey);
			assertNotNull(tvdtls);

			Set<TruckTransaction> tranSet = tvdtls.getTvdtlsTruckTrans();
			assertEquals("One transaction should be in the tvdtls", 1, tranSet.size());
			for (TruckTransaction tran : tranSet) {
				assertEquals("Chassis number should be set in the transaction", chsId, tran.getTranChsNbr());

				// Check for the new damages
				UnitEquipDamages tranCtrDmg = tran.getTranCtrDmg();
				assertNotNull("Container Damages should not be null", tranCtrDmg);
				List<UnitEquipDamageItem> items = tranCtrDmg.getDmgsItems();
				// One item only, with the new component and type. The unit's old damage is not
				// carried over.
				assertEquals("Damage Items should not be empty", 1, items.size());
				for (UnitEquipDamageItem item1 : items) {
					assertEquals("Damage component should be ", dmgComp1, item1.getDmgitemComponent());
					assertEquals("Damage type should be ", dmgType1, item1.getDmgitemType());
					assertEquals("Damage quantity should be ", new Long(1), item1.getDmgitemQuantity());
					assertEquals("Damage Severity should be ", EqDamageSeverityEnum.MAJOR, item1.getDmgitemSeverity());
					assertEquals("Damage Length should be ", Double.valueOf(1.0d), item1.getDmgitemLength());
					assertEquals("Damage Width should be ", Double.valueOf(2.0d), item1.getDmgitemWidth());
					assertEquals("Damage Depth should be ", Double.valueOf(3.0d), item1.getDmgitemDepth());
				}
			}
		}
		endHibernate();
	}

    /**
     * A unit with a MAJOR damage and out-of-gauge values passes office and callup. A yard scan
     * without damage or out-of-gauge data must leave both as they were on the transaction.
     */
    public void testRecordScanWithNoDamagesAndOOGShouldRetainExistingDamagesAndOOG() throws Exception {
        final Long testKey = 55557L;
        final String testId = String.valueOf(testKey);
        final String ctrId = getCtrId(testKey, 1);
        final String chsId = getChsId(testKey, 1);

        startHibernateWithUser(getUserContext());

        //clean up
        clearLanes();
        clearAllUnits(ctrId);
        clearExistingTransactions(testKey);
        clearExistingTruckVisit(testKey);

        // Damage type and component for the container, created in the cleanup session.
        EquipDamageType dmgType = EquipDamageType.findOrCreateEquipDamageType(testId, testId,
				EquipClassEnum.CONTAINER);
		EqComponent dmgComp = EqComponent.findOrCreateEqComponent(testId, testId, EquipClassEnum.CONTAINER);
		assertNotNull(dmgType);
		assertNotNull(dmgComp);
        endHibernate();

        startHibernateWithUser(getUserContext());
        //create masters
        createTruck(testId, testId, testId);

        createBookingForEquipmentType(testKey, "2200");
        final Container ctr = findOrCreateTestCtr(ctrId, "2200");
        final UnitFacilityVisit ufv = createYardUnit("testRecordScanWithNoDamagesAndOOGShouldRetainExistingDamagesAndOOG", testKey, ctrId, "2200", UnitCategoryEnum.STORAGE, FreightKindEnum.MTY);
        createYardChassisUnit("testRecordScanWithNoDamagesAndOOGShouldRetainExistingDamagesAndOOG", testKey, chsId, UnitCategoryEnum.STORAGE);

        // One MAJOR damage attached to the unit's container.
        UnitEquipDamages damages =  new UnitEquipDamages();
        damages.addDamageItem(dmgType, dmgComp, EqDamageSeverityEnum.MAJOR, ArgoUtils.timeNow(), null);
		assertNotNull(ufv);
        assertNotNull(ufv.getUfvUnit());
        ufv.getUfvUnit().attachDamages(ctr, damages);
        // The checks below read back 1 as OOG back, 2 as left and 3 as top. The arguments are the
        // first, third and fifth, with nulls between.
        ufv.getUfvUnit().updateOog(new Long(1l), null , new Long(2l) , null , new Long(3l) );
        endHibernate();

        final Long tvGkey = createTruckVisit(testKey);
        final Long tranGkey = submitTransaction(
                getMessageXml(testKey, "submit-transaction-1@office"));
        stageDoneOK(getMessageXml(testKey, "stage-done@office"));

        // After office, the transaction already carries the unit's damage and out-of-gauge values,
        // before any scan.
        startHibernateAtYard1111();
        TruckTransaction tran = (TruckTransaction) HibernateApi.getInstance().load(TruckTransaction.class, tranGkey);
        UnitEquipDamages tranCtrDmg = tran.getTranCtrDmg();
        assertNotNull("Container Damages should not be null",tranCtrDmg);
        List<UnitEquipDamageItem> items = tranCtrDmg.getDmgsItems();
        assertEquals("Damage Items should not be empty",1,items.size());
        for (UnitEquipDamageItem item2 : items) {
            assertEquals("Damage component should be " , dmgComp , item2.getDmgitemComponent());
            assertEquals("Damage type should be " , dmgType ,item2.getDmgitemType());
            assertEquals("Damage Severity should be " , EqDamageSeverityEnum.MAJOR ,item2.getDmgitemSeverity());
        }

        // Values copied from the unit at office: back 1, left 2, top 3.
        assertEquals("OOG Back should be ", new Long(1l), tran.getTranOogBack());
        assertEquals("OOG Left should be ", new Long(2l), tran.getTranOogLeft());
        assertEquals("OOG Top should be ", new Long(3l), tran.getTranOogTop());

        endHibernate();

        // Callup submit on the same transaction, then callup done, before the yard scan.
        submitTransaction(getMessageXml(testKey, "submit-transaction-1@callup"), tranGkey);
        stageDoneOK(getMessageXml(testKey, "stage-done@callup"));

        //record-scan
        final String recordScanXml = getMessageXml(testKey, "record-scan@yard");
        recordScan(recordScanXml);

        startHibernateWithUser(getUserContext());
        Console cons = Console.findConsole("SC1");
        assertNotNull(cons);
        TruckingCompany comp = TruckingCompany.findTruckingCompany(testId);
        assertNotNull(comp);

        final ValueObject tvdtlsVao = createTransactionFromLaneScan("yard", cons.getHwLaneSelected().getLaneGkey(), null);

        // Confirm that the function created a TV
        assertNotNull(tvdtlsVao);
        assertEquals("The same truck visit should be returned", tvGkey, (Long) tvdtlsVao.getFieldValue(ArgoField.CVD_GKEY));

        TruckVisitDetails tvdtls = (TruckVisitDetails) HibernateApi.getInstance().load(TruckVisitDetails.class, tvGkey);
        assertNotNull(tvdtls);

        Set<TruckTransaction> tranSet = tvdtls.getTvdtlsTruckTrans();
        assertEquals("One transaction should be in the tvdtls", 1, tranSet.size());

        // Make sure the transaction has the correct state

        tran = (TruckTransaction) HibernateApi.getInstance().load(TruckTransaction.class, tranGkey);
        // The chassis number does come from the yard scan.
        assertEquals("Chassis number should be set in the transaction", chsId, tran.getTranChsNbr());

        // The damage is unchanged after the scan: same component, type and MAJOR severity.
        tranCtrDmg = tran.getTranCtrDmg();
        assertNotNull("Container Damages should not be null",tranCtrDmg);
        items = tranCtrDmg.getDmgsItems();
        assertEquals("Damage Items should not be empty", 1, items.size());
        for (UnitEquipDamageItem item2 : items) {
            assertEquals("Damage component should be ", dmgComp, item2.getDmgitemComponent());
            assertEquals("Damage type should be ", dmgType, item2.getDmgitemType());
            assertEquals("Damage Severity should be ", EqDamageSeverityEnum.MAJOR, item2.getDmgitemSeverity());

        }

        // Out-of-gauge values are unchanged by a scan that has none.
        assertEquals("OOG Back should be ", new Long(1l), tran.getTranOogBack());
        assertEquals("OOG Left should be ", new Long(2l), tran.getTranOogLeft());
        assertEquals("OOG Top should be ", new Long(3l), tran.getTranOogTop());

        endHibernate();
    }

    /**
     * A scan whose container has no sealed attribute stores false. The transaction created at
     * office also gets false.
     */
    public void testRecordScanWithoutCtrIsSealedAttribute() throws Exception {
        final Long testKey = 55558L;

        //clean up
        deleteScanSet(testKey);

        final Long tvGkey = createTruckVisit(testKey);

        //record-scan
        final String recordScanXml = getMessageXml(testKey, "record-scan");
        recordScan(recordScanXml);

        startHibernateAtYard1111();
        ScanSet scanSet = ScanSet.findById(testKey);
        assertNotNull("ScanSet should be created", scanSet);
        ScanContainer scanCtr = scanSet.getScanContainer(1);
        // A missing attribute is stored as false, not null, since booleanValue is read directly.
        assertFalse("Scan Container's IsSealed is not set to false", scanCtr.getScanctrIsSealed().booleanValue());
        endHibernate();

        startHibernateWithUser(getUserContext());
        Console cons = Console.findConsole("SC1");
        assertNotNull(cons);

        final ValueObject tvdtlsVao = createTransactionFromLaneScan("office", cons.getHwLaneSelected().getLaneGkey(), null);

        // Confirm that the function created a TV
        assertNotNull(tvdtlsVao);

        TruckVisitDetails tvdtls = (TruckVisitDetails) HibernateApi.getInstance().load(TruckVisitDetails.class, tvGkey);
        assertNotNull(tvdtls);

        Set<TruckTransaction> tranSet = tvdtls.getTvdtlsTruckTrans();
        assertEquals("One transaction should be in the tvdtls", 1, tranSet.size());

        // Make sure the transaction has the correct state

        TruckTransaction tran = tranSet.iterator().next();
        // The transaction's sealed flag is false as well, read with booleanValue.
        assertFalse("Container IsSealed should be set to false in the transaction", tran.getTranCtrIsSealed().booleanValue());
        endHibernate();
    }


    /**
     * The transaction has an assigned container, but its container number is cleared before the
     * yard scan. The scan must set the number back to ctrId with no message.
     */
    public void testRecordScanForCtrNbrSetInTranAtOutgate() throws Exception {
        final Long testKey = 12617L;
        final String testId = String.valueOf(testKey);
        final String ctrId = getCtrId(testKey, 1);

        startHibernateWithUser(getUserContext());

        //clean up
        clearLanes();
        clearAllUnits(ctrId);
        clearExistingTransactions(testKey);
        clearExistingTruckVisit(testKey);
        endHibernate();


        startHibernateWithUser(getUserContext());
        //create masters
        createTruck(testId, testId, testId);

        createBookingForEquipmentType(testKey, "2200");
        createYardUnit("testRecordScanForCtrNbrSetInTranAtOutgate", testKey, ctrId, "2200", UnitCategoryEnum.STORAGE, FreightKindEnum.MTY);
        endHibernate();
        final Long tvGkey = createTruckVisit(testKey);
        final Long tranGkey = submitTransaction(
                getMessageXml(testKey, "submit-transaction-1@office"));
        stageDoneOK(getMessageXml(testKey, "stage-done@office"));


        submitTransaction(getMessageXml(testKey, "submit-transaction-1@callup"), tranGkey);
        stageDoneOK(getMessageXml(testKey, "stage-done@callup"));


        startHibernateWithUser(getUserContext());
        TruckTransaction tran = (TruckTransaction) HibernateApi.getInstance().load(TruckTransaction.class, tranGkey);
        // Checked before the change: an assigned container exists after callup.
        assertNotNull("Container number should be assigned for the transaction", tran.getTranCtrNbrAssigned());

        // set container number to null
        tran.setTranCtrNbr(null);
        // Saved explicitly so the cleared number is stored before the scan runs.
        HibernateApi.getInstance().save(tran);
        endHibernate();

        //record-scan
        final String recordScanXml = getMessageXml(testKey, "record-scan@yard");
        recordScan(recordScanXml);

        startHibernateWithUser(getUserContext());

        Console cons = Console.findConsole("SC1");
        assertNotNull(cons);
        TruckingCompany comp = TruckingCompany.findTruckingCompany(testId);
        assertNotNull(comp);

        // Null key, so the call must raise no message.
        final ValueObject tvdtlsVao = createTransactionFromLaneScan("yard", cons.getHwLaneSelected().getLaneGkey(), null, null);

        // Confirm that the function created a TV
        assertNotNull(tvdtlsVao);
        endHibernate();

        startHibernateWithUser(getUserContext());
        TruckVisitDetails tvdtls = (TruckVisitDetails) HibernateApi.getInstance().load(TruckVisitDetails.class, tvGkey);
        assertNotNull(tvdtls);

        Set<TruckTransaction> tranSet = tvdtls.getTvdtlsTruckTrans();
        tran = (TruckTransaction) HibernateApi.getInstance().load(TruckTransaction.class, tranGkey);
        assertEquals("Only two transactions should be in the tvdtls", 1, tranSet.size());
        // The container number is back and equals the assigned container's id.
        assertNotNull("Container number should be set in the transaction ", tran.getTranCtrNbr());
        assertEquals("Container number should be set and should be", ctrId, tran.getTranCtrNbr());
        endHibernate();
    }


    /**
     * A DM transaction with entered chassis chsId1 and the suppress setting on for DM. The yard
     * scan must not raise the mismatch warning and must still return a truck visit object.
     */
    public void testRecordScanChassisMisMatchesForTwoDMTranSuppressWarning() throws Exception {
		final Long testKey = 12618L;
		final String testId = String.valueOf(testKey);
		final String ctrId = getCtrId(testKey, 1);
		final String chsId1 = getChsId(testKey, 1);
		final String chsId2 = getChsId(testKey, 2);

		final String scannedCtrId = "CNU12618.1";
		final String scannedChsId = "CHS12618.1";
		final String scannedChsId1 = "CHS12618.2";

		startHibernateWithUser(getUserContext());

		//clean up
		clearLanes();
		clearAllUnits(ctrId);
		clearAllUnits(chsId1);
		clearAllUnits(chsId2);
		clearExistingTransactions(testKey);
		clearExistingTruckVisit(testKey);
		endHibernate();

		try {
			startHibernateWithUser(getUserContext());
			//create masters
			createTruck(testId, testId, testId);

			createBookingForEquipmentType(testKey, "2200");
			createYardUnit("testRecordScanMisMatchesForTwoDMTranSuppressWarning", testKey, ctrId, "2200", UnitCategoryEnum.STORAGE, FreightKindEnum.MTY);
			createYardChassisUnit("testRecordScanMisMatchesForTwoDMTranSuppressWarning", testKey, chsId1, UnitCategoryEnum.STORAGE);
			createYardChassisUnit("testRecordScanMisMatchesForTwoDMTranSuppressWarning", testKey, chsId2, UnitCategoryEnum.STORAGE);
			endHibernate();

			createTruckVisit(testKey);
			final Long tranGkey = submitTransaction(
					getMessageXml(testKey, "submit-transaction-1@office"));
			startHibernateWithUser(getUserContext());
			// Loaded in a short session to give the transaction an entered chassis before office
			// is done.
			TruckTransaction tran = TruckTransaction.hydrate(tranGkey);
			tran.setTranChsNbr(chsId1);
			endHibernate();

			stageDoneOK(getMessageXml(testKey, "stage-done@office"));


			submitTransaction(getMessageXml(testKey, "submit-transaction-1@callup"), tranGkey);
			stageDoneOK(getMessageXml(testKey, "stage-done@callup"));


			//record-scan
			final String recordScanXml = getMessageXml(testKey, "record-scan@yard");
			recordScan(recordScanXml);

			startHibernateWithUser(getUserContext());

			Console cons = Console.findConsole("SC1");
			assertNotNull(cons);
			TruckingCompany comp = TruckingCompany.findTruckingCompany(testId);
			assertNotNull(comp);

			//Set Facility Prop
			String warningXml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" +
					"    <warning suppress=\"true\">\n" +
					"    <transaction>DM</transaction>\n" +
					"    </warning>";
			// Suppression for DM is set just before the facade call that reads it.
			setSetting(RoadConfig.SUPPRESS_MISMATCH_EQUIPMENT_WARNING, warningXml);

			// Built inline so that other messages do not fail the test. Only the mismatch warning
			// must be absent.
			BizRequest req = new BizRequest(getUserContext());
			BizResponse res = new BizResponse();
			req.setParameter(ArgoField.LANE_GKEY.getFieldId(), cons.getHwLaneSelected().getLaneGkey());
			req.setParameter(RoadField.STAGE_ID.getFieldId(), "yard");
			req.setParameter(RoadField.TVDTLS_TRUCK_ID.getFieldId(), null);

			_roadFacade.createVisitAndTransactionsFromScans(req, res);

			final MessageCollector mc = RoadBizUtil.getMessageCollector();
			assertFalse("Response Should not contain Mismatch Equipment Warning when scanned different equipment",
					mc.containsMessage(RoadPropertyKeys.DIFFERENT_EQUIPMENT_SCANNED));

			// A truck visit object is still returned with the warning suppressed.
			final ValueObject tvdtlsVao = (ValueObject) res.getValueObject("TruckVisitDetails");

			// Confirm that the function created a TV
			assertNotNull(tvdtlsVao);
			endHibernate();

		} finally {

			// The setting is cleared in its own session whatever the test outcome.
			startHibernateWithUser(getUserContext());
			setSetting(RoadConfig.SUPPRESS_MISMATCH_EQUIPMENT_WARNING, null);
			endHibernate();
		}
	}


    /**
     * This method verifies TruckingCompany in TVDTLS is updated if new TruckingCompany is Scanned
     *
     * @throws Exception
     */
    public void testVerifyTruckingCompanyUpdatedFromTruck() throws Exception {
        // A record scan at office with no truck visit: the returned object's trucking company must
        // be the one the scanned truck belongs to.
        final Long testKey = 12619L;
        final String testId = String.valueOf(testKey);
        getCtrId(testKey, 1);

        // One-element array so the lambdas below can store the console found in one session and
        // read it in a later one.
        final Console[] cons = new Console[1];

        // Runs the block in a yard session and rethrows any error it hit, so a failed cleanup
        // fails the test.
        sessionForYard1111().invokeRunnable(() -> {
            //clean up
            clearLanes();
            clearExistingTruckVisit(testKey);
        }).throwIfError();

        //create masters
        sessionForYard1111().invokeRunnable(() -> {
            cons[0] = Console.findConsole("SC1");
            assertNotNull(cons[0]);
            createTruck(testId, testId, testId);
        }).throwIfError();

        //record-scan
        final String recordScanXml = getMessageXml(testKey, "record-scan");
        // Posted outside any session, between the setup session and the checking session.
        recordScan(recordScanXml);

        sessionForYard1111().invokeRunnable(() -> {
            final BizRequest req = new BizRequest(getUserContext());
            final BizResponse res = new BizResponse();
            // Uses the console loaded in the earlier session to get SC1's lane gkey.
            req.setParameter(ArgoField.LANE_GKEY.getFieldId(), cons[0].getHwLaneSelected().getLaneGkey());
            req.setParameter(RoadField.STAGE_ID.getFieldId(), "office");
            req.setParameter(RoadField.TVDTLS_TRUCK_ID.getFieldId(), null);

            _roadFacade.createVisitAndTransactionsFromScans(req, res);

            final ValueObject tvdtlsVao = (ValueObject) res.getValueObject("TruckVisitDetails");

            // Confirm that the function created a TV
            assertNotNull(tvdtlsVao);
            // The value object holds the company gkey. Loading it and checking its id equals
            // testId confirms the company came from the truck.
            Long trkcGkey = (Long) tvdtlsVao.getFieldValue(RoadField.TVDTLS_TRK_COMPANY);
            TruckingCompany tc = (TruckingCompany) HibernateApi.getInstance().load(TruckingCompany.class, trkcGkey);
            assertNotNull(tc);
            assertEquals("TruckingCompany not matched", testId, tc.getBzuId());
        }).throwIfError();
    }

    /**
     * Convenience form: passing a null key means the call must raise no message at all.
     */
    private ValueObject createTransactionFromLaneScan(String inStageId, Serializable inLaneGkey, String inTruckId) throws BizViolation {
        return createTransactionFromLaneScan(inStageId, inLaneGkey, inTruckId, null);
    }

    /**
     * Sends lane gkey, stage id and truck id to createVisitAndTransactionsFromScans and returns
     * the "TruckVisitDetails" value object, which may be null. With a null key, any message fails
     * the test. With a key, that key must be among the messages and other messages are allowed.
     */
    private ValueObject createTransactionFromLaneScan(String inStageId, Serializable inLaneGkey, String inTruckId, PropertyKey inPropertyKey) throws BizViolation {
        final BizRequest req = new BizRequest(getUserContext());
        final BizResponse res = new BizResponse();
        req.setParameter(ArgoField.LANE_GKEY.getFieldId(), inLaneGkey);
        req.setParameter(RoadField.STAGE_ID.getFieldId(), inStageId);
        // Truck id may be null, in which case the facade must resolve the truck from the lane's
        // scan.
        req.setParameter(RoadField.TVDTLS_TRUCK_ID.getFieldId(), inTruckId);

        _roadFacade.createVisitAndTransactionsFromScans(req, res);

        final MessageCollector mc = RoadBizUtil.getMessageCollector();
        // The assertion text includes the collected messages, to show which one made the call
        // fail.
        if (inPropertyKey == null) {
            assertFalse("MessageCollector should not contain the error " + mc.getMessages(), mc.containsMessage());
        } else {
            assertTrue("Response did not contain the error message", mc.containsMessage(inPropertyKey));
        }

        // Null when no truck visit object was built, as for a stage the visit has not reached.
        return (ValueObject) res.getValueObject("TruckVisitDetails");
    }


    /**
     * Finds or creates the company by id, then finds or creates the driver under it. The last two
     * driver arguments are passed as null.
     */
    protected TruckDriver createDriver(String inDriverName, String inDriverLic, String inDriverCardId, String inTruckingCompany) {
        final TruckingCompany tc = TruckingCompany.findOrCreateTruckingCompany(inTruckingCompany);
        return TruckDriver.findOrCreate(inDriverName, inDriverLic, inDriverCardId, tc, null, null);
    }

    /**
     * Finds or creates the company by id, then the truck with the given license and id under it.
     * The three middle arguments are null.
     */
    protected Truck createTruck(String inTruckLic, String inTruckId, String inTruckingCompany) {
        final TruckingCompany tc = TruckingCompany.findOrCreateTruckingCompany(inTruckingCompany);
        return Truck.findOrCreate(inTruckLic, inTruckId, null, null , null, tc);
    }

    /**
     * Clears any truck from every Lane entity, both gate and exchange lanes. It must be called
     * inside an open session, since it queries and updates lanes.
     */
    private void clearLanes() {
        final DomainQuery dq = QueryUtils.createDomainQuery("Lane");
        for (Lane lane : (List<Lane>) Roastery.getHibernateApi().findEntitiesByDomainQuery(dq)) {
            getLaneManager().clearAnyTruckFromLane(lane);
        }

    }


    /**
     * Only delegates to the base tear-down. Tests that change settings restore them in their own
     * finally blocks.
     */
    @Override
    protected void tearDown() throws Exception {
        super.tearDown();
    }

    /**
     * No expected stage list is supplied to the base class.
     */
    @Override
    protected List<String> getExpectedStageIds() {
        return null;
    }

    /**
     * Returns the same value as the PREFIX constant.
     */
    @Override
    protected String getPrefix() {
        return "CN";
    }

    /**
     * File name the base uses for API messages. It is the same value as API_MESSAGES.
     */
    @Override
    protected String getApiMessagesFilename() {
        return "RecordScan-messages.xml";
    }

    /**
     * No settings are changed for the whole suite. Tests that need a setting set and reset it
     * themselves.
     */
    @Override
    protected void configSettings() throws BizViolation {
    }

    /**
     * Finds or creates gate "CON GATE" with default stages from FixitGate.xml and stores it in
     * _gate, which setUp and several tests read.
     */
    @Override
    public void createGate() throws BizViolation {
        LOGGER.info("Create Gates");
        RoadTestDataManager rtm = RoadTestDataManager.getInstance();
        _gate = rtm.findOrCreateGateWithDefaultStages("CON GATE", "FixitGate.xml");
        assertNotNull(_gate);
    }

    @Override
    protected void createAppointmentTimeSlots() {

    }
    

    /**
     * Deletes the scan set whose id is the key, if one exists, in one session. A second session
     * then checks it is gone, so the delete is committed before the next record scan.
     */
    protected void deleteScanSet(Long inTestkey) {
        ScanSet scanSet;
        startHibernateAtYard1111();
        scanSet = ScanSet.findById(inTestkey);
        if (scanSet != null) {
            HibernateApi.getInstance().delete(scanSet);
        }
        endHibernate();

        startHibernateAtYard1111();
        scanSet = ScanSet.findById(inTestkey);
        assertNull("Error deleting scan set", scanSet);
        endHibernate();
    }

    /**
     * Container id as prefix + key + "." + index. For key 55507 and index 1 that gives the prefix
     * followed by "55507.1".
     */
    @Override
    protected String getCtrId(Long inTestKey, int inIdx) {
		return getCtrPrefix() + inTestKey + "." + inIdx;
	}

    /**
     * Chassis prefix for this suite.
     */
    @Override
    protected String getChsPrefix() {
		return "CHS";
	}

    /**
     * Used by createGate to log gate creation.
     */
    private static final Logger LOGGER = Logger.getLogger(CreateTruckTransactionFromLaneScanSaTestSuite.class);
}
