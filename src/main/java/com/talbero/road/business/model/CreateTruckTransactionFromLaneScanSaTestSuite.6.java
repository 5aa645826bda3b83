package com.talbero.road.business.model;

import com.talbero.argo.ArgoField;
import com.talbero.argo.business.atoms.FreightKindEnum;
import com.talbero.argo.business.atoms.UnitCategoryEnum;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.util.ValueObject;
import com.talbero.framework.util.internationalization.PropertyKey;
import com.talbero.inventory.InventoryPropertyKeys;
import com.talbero.inventory.business.imdg.ImdgClass;
import com.talbero.inventory.business.imdg.Placard;
import com.talbero.road.RoadPropertyKeys;
import com.talbero.road.business.reference.Console;
import com.talbero.road.webservice.BaseGateWebservice2TestCase;
import java.util.Set;

/**
 * Tests for building truck transactions from lane scans and for recording scans with out-of-gauge
 * and placard data. Each test uses its own test key, and the container, chassis, truck and message
 * ids all come from it, so tests do not share data.
 */
public class CreateTruckTransactionFromLaneScanSaTestSuite extends BaseGateWebservice2TestCase {

    public void testRecordScanAContainerWhenTranNotAssignedAContainerNbr() throws Exception {
        Long testKey = 55535L;
        String testId = String.valueOf(testKey);
        String ctrId = getCtrId(testKey, 1);

        // Clears lanes, units, transactions and the truck visit left by earlier runs in a session
        // of its own, so the setup below starts from an empty state for this key.
        startHibernateWithUser(getUserContext());
        clearLanes();
        clearAllUnits(ctrId);
        clearExistingTransactions(testKey);
        clearExistingTruckVisit(testKey);
        endHibernate();

        startHibernateWithUser(getUserContext());
        createTruck(testId, testId, testId);
        // The booking and the yard unit use the same equipment type, and the unit is an empty
        // storage unit.
        createBookingForEquipmentType(testKey, "2200");
        createYardUnit("testRecordScanAContainerWhenTranNotAssignedAContainerNbr", testKey, ctrId, "2200", UnitCategoryEnum.STORAGE, FreightKindEnum.MTY);
        endHibernate();

        Long tvGkey = createTruckVisit(testKey);
        // Order matters: the office stage is submitted and closed first. The callup submit then
        // passes tranGkey, so it works on the same transaction rather than adding a new one.
        Long tranGkey = submitTransaction(getMessageXml(testKey, "submit-transaction-1@office"));
        stageDoneOK(getMessageXml(testKey, "stage-done@office"));

        submitTransaction(getMessageXml(testKey, "submit-transaction-1@callup"), tranGkey);
        stageDoneOK(getMessageXml(testKey, "stage-done@callup"));

        String recordScanXml = getMessageXml(testKey, "record-scan@yard");
        // Records the yard scan outside any open session, before the transaction is built from it.
        recordScan(recordScanXml);

        startHibernateWithUser(getUserContext());
        // Fetch the console and the company.
        Console cons = Console.findConsole("SC1");
        assertNotNull(cons);
        TruckingCompany comp = TruckingCompany.findTruckingCompany(testId);
        assertNotNull(comp);

        // The lane key is the lane currently selected on console SC1. getHwLaneSelected() is
        // dereferenced without a null check, so the steps above must leave that console with a
        // lane selected.
        ValueObject tvdtlsVao = createTransactionFromLaneScan("yard", cons.getHwLaneSelected().getLaneGkey(), null, null);
        assertNotNull(tvdtlsVao);
        // The scan must attach to the visit created at setup, not open a new one.
        assertEquals("The same truck visit should be returned", tvGkey, (Long) tvdtlsVao.getFieldValue(ArgoField.CVD_GKEY));

        TruckVisitDetails tvdtls = (TruckVisitDetails) HibernateApi.getInstance().load(TruckVisitDetails.class, tvGkey);
        assertNotNull(tvdtls);

        Set<TruckTransaction> tranSet = tvdtls.getTvdtlsTruckTrans();
        // Exactly one transaction means the scan filled in the existing transaction instead of
        // adding another. Its container number must then equal the scanned container.
        assertEquals("Only one transaction should be in the tvdtls", 1, tranSet.size());
        TruckTransaction tran = (TruckTransaction) HibernateApi.getInstance().load(TruckTransaction.class, tranGkey);
        assertEquals("Container Number should be set in the transaction", ctrId, tran.getTranCtrNbr());
        endHibernate();
    }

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
        // Same flow as the container test, but with a chassis booking and a chassis unit.
        createBookingForEquipmentType(testKey, "CH40");
        createYardChassisUnit("testRecordScanAChassisWhenTranNotAssignedAChassisNbr", testKey, chsId, UnitCategoryEnum.STORAGE);
        endHibernate();

        Long tvGkey = createTruckVisit(testKey);
        Long tranGkey = submitTransaction(getMessageXml(testKey, "submit-transaction-1@office"));
        stageDoneOK(getMessageXml(testKey, "stage-done@office"));

        submitTransaction(getMessageXml(testKey, "submit-transaction-1@callup"), tranGkey);
        stageDoneOK(getMessageXml(testKey, "stage-done@callup"));

        startHibernateWithUser(getUserContext());

        String recordScanXml = getMessageXml(testKey, "record-scan@yard");
        // Unlike the container test, the scan is recorded while a session is open.
        recordScan(recordScanXml);

        // Fetch the console and the company.
        Console cons = Console.findConsole("SC1");
        assertNotNull(cons);
        TruckingCompany comp = TruckingCompany.findTruckingCompany(testId);
        assertNotNull(comp);

        ValueObject tvdtlsVao = createTransactionFromLaneScan("yard", cons.getHwLaneSelected().getLaneGkey(), null, null);
        assertNotNull(tvdtlsVao);
        endHibernate();


        // Reloads the visit and transaction in a new session, so the checks read the state left
        // after the lane scan call.
        startHibernateWithUser(getUserContext());
        final TruckVisitDetails tvdtls = (TruckVisitDetails) HibernateApi.getInstance().load(TruckVisitDetails.class, tvGkey);
        TruckTransaction tran = (TruckTransaction) HibernateApi.getInstance().load(TruckTransaction.class, tranGkey);
        assertNotNull(tvdtls);

        Set<TruckTransaction> tranSet = tvdtls.getTvdtlsTruckTrans();
        assertEquals("One transactions should be in the tvdtls", 1, tranSet.size());
        // The chassis number left empty at office and callup must now hold the scanned chassis.
        assertEquals("Chassis number in the mismatched transaction should be the scanned one", chsId, tran.getTranChsNbr());
        endHibernate();
    }


    /**
     * Two transactions on one visit, and neither has a container number assigned before the scan.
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
        // Both transactions are submitted at office before stage-done. Each callup submit then
        // targets its own gkey.
        Long tran1Gkey = submitTransaction(getMessageXml(testKey, "submit-transaction-2@office"));
        stageDoneOK(getMessageXml(testKey, "stage-done@office"));
        submitTransaction(getMessageXml(testKey, "submit-transaction-1@callup"), tranGkey);
        submitTransaction(getMessageXml(testKey, "submit-transaction-2@callup"), tran1Gkey);
        stageDoneOK(getMessageXml(testKey, "stage-done@callup"));
        startHibernateWithUser(getUserContext());
        TruckTransaction tran = (TruckTransaction) HibernateApi.getInstance().load(TruckTransaction.class, tranGkey);
        // Precondition for the outcome below: neither transaction has an assigned container
        // number.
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
        // With two candidates and no assigned number on either, the scan sets a container number
        // on neither transaction.
        assertEquals("Only two transactions should be in the tvdtls", 2, tranSet.size());
        assertNull("Container number in the mismatched transaction should not be set in the tran", tran.getTranCtrNbr());

        assertNull("Container number in the mismatched transaction should not be set in the second tran", tran1.getTranCtrNbr());
        endHibernate();
    }


    /**
     * Same two-transaction setup, but the second transaction already has a container number
     * assigned at callup.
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
        // This is the only difference from the previous test: tran1 has an assigned number and
        // tran does not.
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
        // Here the scan fills both transactions: tran gets the first container and tran1 the
        // second.
        assertEquals("Container number should be set in the transaction ", ctrId, tran.getTranCtrNbr());
        assertEquals("Container number should be set in the transaction ", ctrId1, tran1.getTranCtrNbr());
        endHibernate();
    }

    /**
     * Same setup as the previous test, but the lane scan call is given DIFFERENT_EQUIPMENT_SCANNED
     * where the other tests pass null.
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

        // The fourth argument is the only change from the previous test.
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
        // Unlike the previous test, neither transaction gets a container number, not even the one
        // left unassigned.
        assertNull("Container number should not be set in the transaction ", tran.getTranCtrNbr());
        assertNull("Container number should not be set in the transaction ", tran1.getTranCtrNbr());
        endHibernate();
    }

    public void testRecordScanWithOOGDetails() throws Exception {
        Long testKey = 55540L;
        // Deletes any scan set for this key first, so findById below returns the set from this
        // scan and not a leftover.
        deleteScanSet(testKey);
        String recordScanXml = getMessageXml(testKey, "record-scan");
        recordScan(recordScanXml);
        startHibernateAtYard1111();

        ScanSet scanSet = ScanSet.findById(testKey);
        assertNotNull("ScanSet should be created", scanSet);
        // Index 1 is the first container in the scan set.
        ScanContainer scanCtr = scanSet.getScanContainer(1);
        assertTrue("Scan Container's IsOog is not set to true", scanCtr.getScanctrIsOog().booleanValue());
        // The expected 5.0 comes from the record-scan message for this key, so both must change
        // together.
        assertEquals("Scan Container oogBack is not set", Double.valueOf(5.0), scanCtr.getScanctrOogBack());
        endHibernate();
    }

    public void testRecordScanIsOogSetToTrue() throws Exception {
        Long testKey = 55541L;
        deleteScanSet(testKey);
        String recordScanXml = getMessageXml(testKey, "record-scan");
        recordScan(recordScanXml);
        startHibernateAtYard1111();

        ScanSet scanSet = ScanSet.findById(testKey);
        assertNotNull("ScanSet should be created", scanSet);
        ScanContainer scanCtr = scanSet.getScanContainer(1);
        // Only the OOG flag is checked here. No OOG dimensions are asserted.
        assertTrue("Scan Container's IsOog is not set to true", scanCtr.getScanctrIsOog().booleanValue());
        endHibernate();
    }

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
        // Front 1.0, right 7.0 and top 6.0 must match the values in this key's record-scan
        // message.
        assertEquals("Scan Container oogFront is not set", Double.valueOf(1.0), scanCtr.getScanctrOogFront());
        assertEquals("Scan Container oogRight is not set", Double.valueOf(7.0), scanCtr.getScanctrOogRight());
        assertEquals("Scan Container oogTop is not set", Double.valueOf(6.0), scanCtr.getScanctrOogTop());
        endHibernate();
    }

    public void testRecordScanWithAKnownPlacard() throws Exception {
        Long testKey = 55543L;
        startHibernateAtYard1111();
        // Makes sure a placard for IMDG class 4.2's key exists before the scan. When missing, it
        // is created with that key as both arguments and 0.0.
        Placard placard = Placard.findPlacard(ImdgClass.IMDG_42.getKey());
        if (placard == null)
            placard = Placard.createPlacard(ImdgClass.IMDG_42.getKey(), ImdgClass.IMDG_42.getKey(), 0.0d);
        // The session ends before the scan is recorded, so the placard is in place when the scan
        // is processed.
        endHibernate();
        deleteScanSet(testKey);
        String recordScanXml = getMessageXml(testKey, "record-scan");
        recordScan(recordScanXml);
        startHibernateAtYard1111();

        ScanSet scanSet = ScanSet.findById(testKey);
        assertNotNull("ScanSet should be created", scanSet);
        ScanContainer scanCtr = scanSet.getScanContainer(1);
        // The scan set must keep the known placard.
        assertTrue("ScanContainer should have the placards set", !scanCtr.getScanctrPlacards().isEmpty());
        endHibernate();
    }

    public void testRecordScanWithUnKnownPlacard() throws Exception {
        Long testKey = 55544L;
        deleteScanSet(testKey);

        String recordScanXml = getMessageXml(testKey, "record-scan-unknown-placard");
        // The first scan has a placard the system does not know and is expected to report
        // ERRKEY_INVALID_PLACARD.
        recordScan(recordScanXml, new PropertyKey[]{InventoryPropertyKeys.ERRKEY_INVALID_PLACARD});

        recordScanXml = getMessageXml(testKey, "record-scan-empty-placard-text");
        // The second scan uses the same key with empty placard text and is expected to complete
        // with no error.
        recordScan(recordScanXml);

        startHibernateAtYard1111();
        ScanSet scanSet = ScanSet.findById(testKey);
        assertNotNull("ScanSet should be created", scanSet);
        ScanContainer scanCtr = scanSet.getScanContainer(1);
        // The set is checked for null before it is checked for being empty, since an empty placard
        // text must give an empty set, not null.
        Set scannedPlacards = scanCtr.getScanctrPlacards();
        assertNotNull(scannedPlacards);
        assertTrue("ScanContainer should not have any placards set", scannedPlacards.isEmpty());
        endHibernate();
    }
}
