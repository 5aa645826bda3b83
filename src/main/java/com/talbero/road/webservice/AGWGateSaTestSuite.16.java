package com.talbero.road.webservice;
import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.atoms.DataSourceEnum;
import com.talbero.argo.business.model.Lane;
import com.talbero.argo.business.reference.Chassis;
import com.talbero.argo.business.reference.Container;
import com.talbero.argo.business.reference.EquipType;
import com.talbero.argo.business.reference.LineOperator;
import com.talbero.argo.util.XmlUtil;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.business.atoms.LifeCycleStateEnum;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.util.BizViolation;
import com.talbero.inventory.business.api.UnitManager;
import com.talbero.inventory.business.units.Unit;
import com.talbero.inventory.business.units.UnitFacilityVisit;
import com.talbero.orders.business.eqorders.Booking;
import com.talbero.orders.business.eqorders.EquipmentDeliveryOrder;
import com.talbero.orders.business.eqorders.EquipmentOrderItem;
import com.talbero.road.RoadConfig;
import com.talbero.road.business.RoadTestUtils;
import com.talbero.road.business.atoms.GateLaneClassEnum;
import com.talbero.road.business.atoms.GateTaskTimingEnum;
import com.talbero.road.business.atoms.TranStatusEnum;
import com.talbero.road.business.atoms.TranSubTypeEnum;
import com.talbero.road.business.atoms.TruckVisitStatusEnum;
import com.talbero.road.business.model.GateLane;
import com.talbero.road.business.model.RoadTestDataManager;
import com.talbero.road.business.model.ScanSet;
import com.talbero.road.business.model.TruckTransaction;
import com.talbero.road.business.model.TruckVisitDetails;
import com.talbero.road.business.reference.Console;
import java.util.List;
import org.jdom.Attribute;
import org.jdom.Element;
import org.jdom.Namespace;

/**
 * This suppresses warnings from deprecated calls such as new Long(String).
 */
@SuppressWarnings("deprecation")
public class AGWGateSaTestSuite extends BaseGateWebservice2TestCase {

    private GateLane _pregateLane1;
    /**
     * Console id checked by the detach tests. After record-scan it must have a lane selected, and
     * after submit or trouble it must have none.
     */
    private String _console1 = "CON01";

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
            recordScan = ((Element) getMessages(testId).get(2)).getText()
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


}
