package com.talbero.road.business.model;

import com.talbero.argo.ArgoField;
import com.talbero.argo.business.atoms.FreightKindEnum;
import com.talbero.argo.business.atoms.UnitCategoryEnum;
import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.argo.business.model.Lane;
import com.talbero.argo.business.reference.EquipType;
import com.talbero.argo.business.reference.LineOperator;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.portal.BizRequest;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.CrudOperation;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.util.ValueObject;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.orders.business.eqorders.EquipmentDeliveryOrder;
import com.talbero.orders.business.eqorders.EquipmentOrderItem;
import com.talbero.road.RoadConfig;
import com.talbero.road.RoadField;
import com.talbero.road.RoadPropertyKeys;
import com.talbero.road.business.RoadFacade;
import com.talbero.road.business.atoms.GateLaneClassEnum;
import com.talbero.road.business.lanes.LaneScanUtil;
import com.talbero.road.business.reference.Console;
import com.talbero.road.business.util.RoadBizUtil;
import com.talbero.road.webservice.BaseGateWebservice2TestCase;
import java.util.Iterator;
import java.util.Set;

/**
 * Tests for building truck visits and transactions from lane scans. Each test uses its own numeric
 * key to name its trucks, units and message files, and clears what an earlier run left for that
 * key before setting up.
 */
public class CreateTruckTransactionFromLaneScanSaTestSuite extends BaseGateWebservice2TestCase {

    /**
     * Called directly when a test needs the BizResponse or the message collector rather than the
     * value object returned by the helper.
     */
    private RoadFacade _roadFacade;

    // Record scan for the second stage for DC tran
    public void testRecordScanForTheSecondStageForDCTran() throws Exception {
        // The key picks the message files, e.g. getMessageXml(55515, "stage-done@office"), and
        // seeds the truck, company and chassis ids.
        Long testKey = 55515L;
        String testId = String.valueOf(testKey);

        String chsId = getChsId(testKey, 1);

        // Clearing runs and commits in its own session, so the creates that follow do not meet
        // leftover rows from a previous run.
        startHibernateWithUser(getUserContext());
        clearAllUnits(chsId);
        clearExistingChassisTransactions(testKey);
        clearExistingTruckVisit(testKey);
        endHibernate();

        startHibernateWithUser(getUserContext());
        createTruck(testId, testId, testId);
        createYardChassisUnit("testRecordScanForTheSecondStageForDCTran", testKey, chsId, UnitCategoryEnum.STORAGE);

        EquipmentDeliveryOrder edo = createEquipmentDeliveryOrder(testKey, LineOperator.findOrCreateLineOperator("MOL"));
        EquipType typeC40 = EquipType.findOrCreateEquipType("C40");
        EquipmentOrderItem.findOrCreateOrderItem(edo, 10L, typeC40);
        endHibernate();

        // The visit gkey is kept so the scan can be shown to reuse this visit rather than open a
        // new one.
        Long tvGkey = createTruckVisit(testKey);

        // The transaction passes the office and callup stages before the scan, so the yard scan
        // arrives as a later stage for a transaction that already exists.
        Long tranGkey = submitTransaction(getMessageXml(testKey, "submit-transaction@office"));
        stageDoneOK(getMessageXml(testKey, "stage-done@office"));

        // Passing tranGkey makes the callup submit update the office transaction instead of adding
        // a second one.
        submitTransaction(getMessageXml(testKey, "submit-transaction@callup"), tranGkey);
        stageDoneOK(getMessageXml(testKey, "stage-done@callup"));

        String recordScanXml = getMessageXml(testKey, "record-scan@yard");
        recordScan(recordScanXml);

        startHibernateWithUser(getUserContext());
        Console cons = Console.findConsole("SC1");
        assertNotNull(cons);
        TruckingCompany comp = TruckingCompany.findTruckingCompany(testId);
        assertNotNull(comp);

        // The truck id is null, so the visit has to be found from the scan recorded on console
        // SC1's selected lane.
        ValueObject tvdtlsVao = createTransactionFromLaneScan("yard", cons.getHwLaneSelected().getLaneGkey(), null);
        assertNotNull(tvdtlsVao);
        // The lane scan must attach to the visit made earlier, not create another.
        assertEquals("The same truck visit should be returned", tvGkey, (Long) tvdtlsVao.getFieldValue(ArgoField.CVD_GKEY));
        TruckVisitDetails tvdtls = (TruckVisitDetails) HibernateApi.getInstance().load(TruckVisitDetails.class, tvGkey);
        assertNotNull(tvdtls);
        Set<TruckTransaction> tranSet = tvdtls.getTvdtlsTruckTrans();
        // The yard scan must not add a transaction; exactly the one carried from office and callup
        // is expected.
        assertEquals("One transaction should be in the tvdtls", 1, tranSet.size());
        Iterator<TruckTransaction> iter = tranSet.iterator();
        TruckTransaction tran = iter.next();
        assertNotNull(tran);
        // The chassis may be linked as equipment or held only as a number, so the comparison uses
        // whichever is present.
        String tranChsNbr = tran.getTranChassis() != null ?
                tran.getTranChassis().getEqIdFull() :
                tran.getTranChsNbr();
        assertEquals("Chassis should be same", chsId, tranChsNbr);
        endHibernate();
    }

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
        cons5.updateHwconsoleIdExternal("SC5");
        cons6.updateHwLaneSelected(lane7);
        cons6.updateHwconsoleIdExternal("SC6");

        GateConsole gc5 = GateConsole.findGateConsole(cons5.getHwGkey(), _gate.getGateGkey());
        GateConsole gc6 = GateConsole.findGateConsole(cons6.getHwGkey(), _gate.getGateGkey());
        // The gate-console link is created only when missing, so reruns do not add a second link.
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

        // After the scan the test expects only console 5 to keep lane SL7 and console 6's
        // selection to be cleared.
        cons5 = Console.findConsole("SC5");
        assertNotNull(cons5);
        cons6 = Console.findConsole("SC6");
        assertNotNull(cons6);
        Lane laneForCon5 = cons5.getHwLaneSelected();
        assertNotNull("Lane for console 5 should not be null", laneForCon5);
        Lane laneForCon6 = cons6.getHwLaneSelected();        
        assertNull("Lane for console 6 should be null", laneForCon6);
        endHibernate();
    }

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
        // The visit is created before the scan so the flex strings in the scan can be applied to
        // an existing visit.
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

        // Expected values follow the pattern "TVF" + key + index, e.g. "TVF555171" and "TVF555172"
        // for key 55517.
        assertEquals("First tv flex string should exist", "TVF" + testId + "1", tvdtlsVao.getFieldAsString(RoadField.TVDTLS_FLEX_STRING01));
        assertEquals("Second tv flex string should exist", "TVF" + testId + "2", tvdtlsVao.getFieldAsString(RoadField.TVDTLS_FLEX_STRING02));
        endHibernate();
    }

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
        createDriver(testId, testId, testId, testId);
        endHibernate();

        // The visit is checked for its GOS key before the scan, so the later assertion shows the
        // key survives the lane scan.
        Long tvGkey = createTruckVisit(testKey);
        startHibernateWithUser(getUserContext());
        TruckVisitDetails tvdtls = (TruckVisitDetails) HibernateApi.getInstance().load(TruckVisitDetails.class, tvGkey);
        assertNotNull(tvdtls);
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
        // The scanned container number must be copied into the returned value object alongside the
        // visit fields.
        assertEquals("Scanned Container Number should be available in the value object", "CNU55518.1", tvdtlsVao.getFieldString(RoadField.TRAN_CTR_NBR));
        endHibernate();
    }

    /**
     * If different equipment scanned for DM transaction, then Mismatch warnings should be suppressed, If suppress mismatched equipment warning is set to true for Same stage*/
    public void testRecordScanMisMatchesForTwoDMTranSuppressWarning() throws Exception {
        // Two DM transactions are staged for the same visit; the scan then reports equipment that
        // differs from what they hold.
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
        // The finally block resets the suppress setting even if an assertion fails, so later tests
        // run with it unset.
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

            // Suppression is requested only for the DM transaction type, which is the type both
            // transactions here use.
            String warningXml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" +
                    "    <warning suppress=\"true\">\n" +
                    "    <transaction>DM</transaction>\n" +
                    "    </warning>";
            // Set after the scan is recorded and before the visit is built, because the mismatch
            // check runs while the visit is built from the scans.
            setSetting(RoadConfig.SUPPRESS_MISMATCH_EQUIPMENT_WARNING, warningXml);

            BizRequest req = new BizRequest(getUserContext());
            BizResponse res = new BizResponse();
            req.setParameter(ArgoField.LANE_GKEY.getFieldId(),cons.getHwLaneSelected().getLaneGkey());
            req.setParameter(RoadField.STAGE_ID.getFieldId(),"yard");
            // No truck id is sent; the visit is resolved from the lane's scan alone.
            req.setParameter(RoadField.TVDTLS_TRUCK_ID.getFieldId(),(null));
            _roadFacade.createVisitAndTransactionsFromScans(req, res);
            // Warnings are read from the collector of the current request, which is why the facade
            // is called directly rather than through the helper.
            MessageCollector mc = RoadBizUtil.getMessageCollector();
            assertFalse("Response Should not contain Mismatch Equipment Warning when scanned different equipment",
                    mc.containsMessage(RoadPropertyKeys.DIFFERENT_EQUIPMENT_SCANNED));
            ValueObject tvdtlsVao = res.getValueObject("TruckVisitDetails");
            assertNotNull(tvdtlsVao);
            endHibernate();
        } finally {
            startHibernateWithUser(getUserContext());
            setSetting(RoadConfig.SUPPRESS_MISMATCH_EQUIPMENT_WARNING, null);
            endHibernate();
        }
    }

    // Gate truck visit without driver card id
    public void testCreateTruckVisitWithEmptyDriverCardId() throws Exception {
        // Shares its key and message files with testRecordScanWithTruckVisitFlexStrs; both clear
        // that key's visit and transactions before creating their own.
        Long testKey = 55517L;

        startHibernateWithUser(getUserContext());
        clearExistingTruckVisit(testKey);
        clearExistingTransactions(testKey);
        endHibernate();

        Long tvGkey = createTruckVisit(testKey);

        startHibernateWithUser(getUserContext());
        TruckVisitDetails tvdtls = (TruckVisitDetails) HibernateApi.getInstance().load(TruckVisitDetails.class, tvGkey);
        assertNotNull(tvdtls);
        CarrierVisit cv = tvdtls.getCvdCv();
        assertNotNull(cv);
        // A visit gated without a driver card must still receive a carrier visit id.
        assertNotNull("Carrier Visit Id should be not null", cv.getCvId());
        endHibernate();
    }	
	
    // Fix Scan
    public void testFixScan() throws Exception {
        Long testKey = 55520L;
        String testId = String.valueOf(testKey);

        getCtrIds(testKey, 2);

        startHibernateWithUser(getUserContext());
        clearExistingTruckVisit(testKey);
        clearLanes();
        endHibernate();

        startHibernateWithUser(getUserContext());
        createDriver(testId, testId, testId, testId);
        createTruck(testId, testId, testId);
        endHibernate();

        startHibernateWithUser(getUserContext());
        String recordScanXml = getMessageXml(testKey, "record-scan");
        recordScan(recordScanXml);

        //Validate if Scan Set is populated properly
        Gate.findGateById("CON GATE", true);
        Lane lane = Lane.findById("SL1");
        assertNotNull(lane);
        Long laneGkey = lane.getLaneGkey();
        // The lane-level accessors must agree with the scan set read below, since both are
        // expected to hold the recorded scan.
        assertEquals("Truck Id should be set in the scanSet", testId, LaneScanUtil.getLaneScanTruckId(lane));
        assertEquals("Truck License should be set in the scanSet", testId, LaneScanUtil.getLaneScanTruckLicenseNbr(lane));
        assertEquals("Trucking Company Id should be set in the scanSet", testId, LaneScanUtil.getLaneScanBatNbr(lane));
        ScanSet scanSet = LaneScanUtil.getLaneScanSet(lane);
        assertNotNull("Scan Set should not be null", scanSet);
        Long scanGkey = scanSet.getScanGkey();

        assertEquals("Truck Id should be set in the scanSet", testId, scanSet.getScanTruckId());
        assertEquals("Truck License should be set in the scanSet", testId, scanSet.getScanTruckLicenseNbr());
        assertEquals("BAT should be set in the scanSet", testId, scanSet.getScanBatNbr());
        assertEquals("Trucking Company Id should be set in the scanSet", testId, scanSet.getScanTruckingCoId());
        assertEquals("Driver card Id should be set in the scanSet", testId, scanSet.getScanDriverCardId());
        assertEquals("Driver License should be set in the scanSet", testId, scanSet.getScanDriverLicenseNbr());

        Set<ScanContainer> scanContainerSet = scanSet.getScanContainers();
        // The scan message carries two containers, each with type 2200, not marked through and
        // with no X-ray flag.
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
        // The corrected value differs from every original one, e.g. "55520X", so each assertion
        // shows the field was changed.
        String newTestId = testId + "X";
        FieldChanges fcs = new FieldChanges();
        // The lane and scan gkeys in the field changes identify which scan set fixScan updates.
        fcs.setFieldChange(ArgoField.LANE_GKEY, laneGkey);
        fcs.setFieldChange(ArgoField.SCAN_GKEY, scanGkey);
        fcs.setFieldChange(RoadField.SCAN_TRUCK_LICENSE_NBR, newTestId);
        fcs.setFieldChange(RoadField.SCAN_TRUCK_ID, newTestId);
        fcs.setFieldChange(RoadField.SCAN_BAT_NBR, newTestId);
        fcs.setFieldChange(RoadField.SCAN_DRIVER_CARD_ID, newTestId);
        fcs.setFieldChange(RoadField.SCAN_DRIVER_LICENSE_NBR, newTestId);

        BizRequest req = new BizRequest(getUserContext());
        req.setParameter(ArgoField.LANE_GKEY.getFieldId(), laneGkey);
        CrudOperation crud = new CrudOperation(null, 2, "GateLane", fcs, null);
        req.addCrudOperation(crud);
        BizResponse response = new BizResponse();
        _roadFacade.fixScan(req, response);	

        // The lane is loaded again after fixScan so the assertions read the corrected scan rather
        // than the values loaded before the fix.
        lane = Lane.hydrate(laneGkey);
        assertEquals("Truck License should be set in the scanSet", newTestId, LaneScanUtil.getLaneScanTruckLicenseNbr(lane));
        assertEquals("Truck Id should be set in the scanSet", newTestId, LaneScanUtil.getLaneScanTruckId(lane));
        assertEquals("BAT Nbr should be set in the scanSet", newTestId, LaneScanUtil.getLaneScanBatNbr(lane));

        scanSet = LaneScanUtil.getLaneScanSet(lane);
        assertNotNull("Scan Set should not be null", scanSet);
        // Driver fields are checked only on the scan set, because the lane accessors used above
        // cover truck id, license and BAT.
        assertEquals("Truck License should be set in the scanSet", newTestId, scanSet.getScanTruckLicenseNbr());
        assertEquals("Truck Id should be set in the scanSet", newTestId, scanSet.getScanTruckId());
        assertEquals("Bat Nbr should be set in the scanSet", newTestId, scanSet.getScanBatNbr());
        assertEquals("Driver License should be set in the scanSet", newTestId, scanSet.getScanDriverLicenseNbr());
        assertEquals("Driver Card Id should be set in the scanSet", newTestId, scanSet.getScanDriverCardId());

        endHibernate();
    }

    // Container is on the Chassis - at second stage
    public void testRecordScanContainerOnChassisAtSecondStage() throws Exception {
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

        // Office and callup stages run before the yard scan so the chassis carrying the container
        // is reported at a later stage.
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
        // The chassis must be added to the existing transaction, not create a new one, and is read
        // here only through its number.
        assertEquals("One transaction should be in the tvdtls", 1, tranSet.size());
        for (TruckTransaction tran : tranSet) {
            assertEquals("Chassis number should be set in the transaction", chsId, tran.getTranChsNbr());
        }
        endHibernate();  
    }
}
