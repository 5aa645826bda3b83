package com.talbero.road.business.model;

import com.talbero.argo.ArgoField;
import com.talbero.argo.business.atoms.FreightKindEnum;
import com.talbero.argo.business.atoms.UnitCategoryEnum;
import com.talbero.argo.business.reference.EquipType;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.util.ValueObject;
import com.talbero.road.RoadBizMetafield;
import com.talbero.road.RoadField;
import com.talbero.road.RoadPropertyKeys;
import com.talbero.road.business.reference.Console;
import com.talbero.road.webservice.BaseGateWebservice2TestCase;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * These tests build truck visit details from a lane scan after office and callup stages. Each test
 * uses its own testKey so its trucks, units and transactions do not collide with other tests. Each
 * test also clears leftovers from earlier runs in a separate session before creating new data.
 */
public class CreateTruckTransactionFromLaneScanSaTestSuite extends BaseGateWebservice2TestCase
{
	public void testRecordScanForTheSecondStageForDMTran() throws Exception
	{
		Long testKey = 55507L;
		String testId = String.valueOf(testKey);
		String ctrId = getCtrId(testKey, 1);
		// Cleanup runs in its own session and ends before setup, so units, transactions or visits
		// left by a previous run are gone before anything new is created.
		startHibernateWithUser(getUserContext());
		clearLanes();
		clearAllUnits(ctrId);
		clearExistingTransactions(testKey);
		clearExistingTruckVisit(testKey);
		endHibernate();

		startHibernateWithUser(getUserContext());
		createTruck(testId, testId, testId);
		createYardUnit("testRecordScanForTheSecondStageForDMTran", testKey, ctrId, "2200", UnitCategoryEnum.STORAGE, FreightKindEnum.MTY);
		createBookingForEquipmentType(testKey, "2200");
		endHibernate();

		Long tvGkey = createTruckVisit(testKey);

		Long tranGkey = submitTransaction(getMessageXml(testKey, "submit-transaction@office"));

		stageDoneOK(getMessageXml(testKey, "stage-done@office"));

		// Passing tranGkey makes the callup stage resubmit the transaction created at the office
		// stage instead of adding another. That is why the count below stays at one.
		submitTransaction(getMessageXml(testKey, "submit-transaction@callup"), tranGkey);
		stageDoneOK(getMessageXml(testKey, "stage-done@callup"));

		String recordScanXml = getMessageXml(testKey, "record-scan@yard");
		recordScan(recordScanXml);

		startHibernateWithUser(getUserContext());
		// The lane gkey passed below comes from console SC1's selected lane, so the console must
		// exist and have a lane selected for that chained call.
		Console cons = Console.findConsole("SC1");
		assertNotNull(cons);

		TruckingCompany comp = TruckingCompany.findTruckingCompany(testId);
		assertNotNull(comp);
		ValueObject tvdtlsVao = createTransactionFromLaneScan("yard", cons.getHwLaneSelected().getLaneGkey(), null);
		assertNotNull(tvdtlsVao);
		assertEquals("Truck Id should be present", testId, tvdtlsVao.getFieldAsString(RoadField.TVDTLS_TRUCK_ID));
		assertEquals("Trucking Company should be present", comp.getPrimaryKey(), tvdtlsVao.getFieldValue(RoadField.TVDTLS_TRK_COMPANY));
		// IS_VALID_SCAN is unboxed from a Boolean, so a missing field fails with an exception
		// rather than this assertion message.
		assertTrue("The scan should be a valid scan", (Boolean) tvdtlsVao.getFieldValue(RoadBizMetafield.IS_VALID_SCAN));
		// The lane scan must attach to the truck visit created earlier, not open a new one.
		assertEquals("The same truck visit should be returned", tvGkey, (Long) tvdtlsVao.getFieldValue(ArgoField.CVD_GKEY));

		TruckVisitDetails tvdtls = (TruckVisitDetails) HibernateApi.getInstance().load(
				TruckVisitDetails.class, tvGkey);
		assertNotNull(tvdtls);
		Set<TruckTransaction> tranSet = tvdtls.getTvdtlsTruckTrans();
		// Exactly one transaction: matching the scan must update the existing transaction, not add
		// another. Because the set holds a single element, its iteration order does not matter.
		assertEquals("One transaction should be in the tvdtls", 1, tranSet.size());
		Iterator<TruckTransaction> iter = tranSet.iterator();
		TruckTransaction tran = (TruckTransaction) iter.next();
		assertNotNull(tran);
		// The expected number is a literal tied to testKey 55507; change both together.
		assertEquals("Container should be same", "CNU55507.1", tran.getTranCtrNbr());

		endHibernate();
	}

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
		// This variant passes DIFFERENT_EQUIPMENT_SCANNED, and the check at the end expects the
		// transaction to carry ctrId2, the second unit, not ctrId.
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
		TruckTransaction tran = (TruckTransaction) iter.next();
		assertNotNull(tran);
		assertEquals("Scanned Container id set for the transaction", ctrId2, tran.getTranCtrNbr());
		endHibernate();
	}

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

		Long tranGkey = submitTransaction(getMessageXml(testKey, "submit-transaction-1@office"));
		Long tran1Gkey = submitTransaction(getMessageXml(testKey, "submit-transaction-2@office"));

		stageDoneOK(getMessageXml(testKey, "stage-done@office"));

		// Each callup submission is paired with the gkey returned by its own office submission;
		// swapping them would cross the two transactions.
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
		// Both submitted transactions remain, and the scan adds none.
		assertEquals("Two transactions should be in the tvdtls", 2, tranSet.size());
		endHibernate();
	}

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

		// Closing this session and opening a new one before the loads below means the transactions
		// are read in a fresh session, not in the one that ran the lane scan.
		endHibernate();

		startHibernateWithUser(getUserContext());

		TruckVisitDetails tvdtls = (TruckVisitDetails) HibernateApi.getInstance().load(
				TruckVisitDetails.class, tvGkey);
		assertNotNull(tvdtls);
		Set<TruckTransaction> tranSet = tvdtls.getTvdtlsTruckTrans();

		TruckTransaction tran = (TruckTransaction) HibernateApi.getInstance().load(TruckTransaction.class, tranGkey);
		TruckTransaction tran1= (TruckTransaction) HibernateApi.getInstance().load(TruckTransaction.class, tran1Gkey);

		assertEquals("Two transactions should be in the tvdtls", 2, tranSet.size());
		// Only the first submitted transaction is expected to take the scanned container. The
		// second keeps its entered number, whose digits are 56510 rather than the test key 55510,
		// so these literals must change along with testKey or the message data.
		assertEquals("Container number in the mismatched transaction should be the scanned one", "CNU55510.1", tran.getTranCtrNbr());
		assertEquals("Container number in the other transaction should be the same as entered one", "CNU56510.2", tran1.getTranCtrNbr());

		endHibernate();
	}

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
		// When neither transaction matches the scan, every transaction's container number is
		// expected to be null rather than the scanned one.
		for (TruckTransaction tran : tranSet)
		{
			assertNull("Container number should be set to null in all mismatch transactions", tran.getTranCtrNbr());
		}

		endHibernate();
	}

	public void testRecordScanTwoContainersOnChassis() throws Exception
	{
		Long testKey = 55512L;
		String testId = String.valueOf(testKey);

		startHibernateWithUser(getUserContext());
		// Only the truck visit is cleared here; lanes, units and transactions from earlier runs
		// are left as they are.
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
		// Nothing is submitted before the scan in this test, so every transaction counted below
		// comes from the lane scan at the office stage.
		ValueObject tvdtlsVao = createTransactionFromLaneScan("office", cons.getHwLaneSelected().getLaneGkey(), null);
		assertNotNull(tvdtlsVao);

		TruckVisitDetails tvdtls = (TruckVisitDetails) HibernateApi.getInstance().load(
				TruckVisitDetails.class, tvGkey);
		assertNotNull(tvdtls);
		Set <TruckTransaction> tranSet = tvdtls.getTvdtlsTruckTrans();
		// Exactly two transactions are expected from this scan, no more.
		assertEquals("Only Two transactions should be in the tvdtls", 2, tranSet.size());

		endHibernate();
	}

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
		// findOrCreateEquipType leaves an existing C40 type in place, so repeated runs do not fail
		// here.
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
		// This test expects three transactions, where the same-chassis test above expects two, so
		// the new-chassis case must add one.
		assertEquals("Only Three transactions should be in the tvdtls", 3, tranSet.size());

		endHibernate();
	}

}
