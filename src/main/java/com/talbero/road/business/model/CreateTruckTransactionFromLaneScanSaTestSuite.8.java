package com.talbero.road.business.model;

import com.talbero.argo.ArgoField;
import com.talbero.argo.business.api.ArgoUtils;
import com.talbero.argo.business.atoms.EquipClassEnum;
import com.talbero.argo.business.atoms.FreightKindEnum;
import com.talbero.argo.business.atoms.UnitCategoryEnum;
import com.talbero.argo.business.reference.Container;
import com.talbero.argo.business.reference.EqComponent;
import com.talbero.argo.business.reference.EquipDamageType;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.util.ValueObject;
import com.talbero.inventory.business.atoms.EqDamageSeverityEnum;
import com.talbero.inventory.business.imdg.ImdgClass;
import com.talbero.inventory.business.imdg.Placard;
import com.talbero.inventory.business.units.UnitEquipDamageItem;
import com.talbero.inventory.business.units.UnitEquipDamages;
import com.talbero.inventory.business.units.UnitFacilityVisit;
import com.talbero.road.RoadBizMetafield;
import com.talbero.road.RoadField;
import com.talbero.road.business.atoms.TranSubTypeEnum;
import com.talbero.road.business.reference.Console;
import com.talbero.road.webservice.BaseGateWebservice2TestCase;
import java.util.List;
import java.util.Set;

/**
 * Tests that record a lane scan for a truck and check the truck transaction created from it,
 * covering damages, OOG measurements and placards.
 */
public class CreateTruckTransactionFromLaneScanSaTestSuite extends BaseGateWebservice2TestCase {

	public void testRecordScanWithOOGDamagesForAContainer() throws Exception {

		// Each test uses its own key (55553 to 55556), so the truck, container and visit ids built
		// from it do not collide with the other tests in this suite.
		Long testKey = 55553l;
		String testId = String.valueOf(testKey);
		String ctrId = getCtrId(testKey, 1);

		// Clean up any existing objects left behind from the previous run
		startHibernateWithUser(getUserContext());
		{
			// Cleanup runs in its own session, which ends before setup starts, so leftovers from
			// an earlier run are gone before the same ids are created again.
			clearAllUnits(ctrId);
			clearExistingTruckVisit(testKey);
			clearExistingTransactions(testKey);
		}
		endHibernate();

		// Create the required setup
		startHibernateWithUser(getUserContext());
		createTruck(testId, testId, testId);

		// findOrCreate keeps reruns working: an existing type or component with this id is reused
		// rather than duplicated. The scanned damage item is later compared with these same
		// objects.
		EquipDamageType dmgType = EquipDamageType.findOrCreateEquipDamageType(testId, testId, EquipClassEnum.CONTAINER);
		EqComponent dmgComp = EqComponent.findOrCreateEqComponent(testId, testId, EquipClassEnum.CONTAINER);
		assertNotNull(dmgType);
		assertNotNull(dmgComp);
		// The session ends before the scan message is built and sent, so the truck and damage
		// reference data are committed first.
		endHibernate();

		// Record scan for a container
		String recordScanXml = getMessageXml(testKey, "record-scan");

		// Create the truck visit
		Long tvGkey = createTruckVisit(testKey);

		// The truck visit created just above must exist before the scan is recorded, because the
		// checks below expect the transaction on this same visit.
		recordScan(recordScanXml);


		startHibernateWithUser(getUserContext());
		{
			// The transaction is built from the lane currently selected on console SC1, so that
			// console must exist and have a selected lane.
			Console cons = Console.findConsole("SC1");
			assertNotNull(cons);
			TruckingCompany comp = TruckingCompany.findTruckingCompany(testId);
			assertNotNull(comp);

			ValueObject tvdtlsVao = createTransactionFromLaneScan("office", cons.getHwLaneSelected().getLaneGkey(), null);
			assertNotNull(tvdtlsVao);

			assertEquals("Truck Id should be present", testId, tvdtlsVao.getFieldAsString(RoadField.TVDTLS_TRUCK_ID));
			assertEquals("Trucking Company should be present", comp.getPrimaryKey(), tvdtlsVao.getFieldValue(RoadField.TVDTLS_TRK_COMPANY));

			// The flag is cast and unboxed, so if it is missing the test ends in a
			// NullPointerException rather than an assertion failure.
			assertTrue("The scan should be a valid scan", ((Boolean) tvdtlsVao.getFieldValue(RoadBizMetafield.IS_VALID_SCAN)));
			assertEquals("The same truck visit should be returned", tvGkey, (Long) tvdtlsVao.getFieldValue(ArgoField.CVD_GKEY));

			TruckVisitDetails tvdtls = (TruckVisitDetails) HibernateApi.getInstance().load(TruckVisitDetails.class, tvGkey);
			assertNotNull(tvdtls);

			Set<TruckTransaction> tranSet = tvdtls.getActiveTransactions();
			// Exactly one active transaction means the scan did not add a second one to the visit.
			// The loop below therefore runs once.
			assertEquals("One transaction should be in the tvdtls", 1, tranSet.size());

			for (TruckTransaction tran : tranSet) {
				assertEquals("Transaction sub type should be unknown", TranSubTypeEnum.UK, tran.getTranSubType());
				assertEquals("Container Nbr is not set in the transaction", ctrId, tran.getTranCtrNbr());
				assertTrue("CtrIsSealed should be set in the transaction", tran.getTranCtrIsSealed());
				// The expected OOG values (left 4, right 8, front 12, back 16, top 2) come from
				// the record-scan message for this key.
				assertEquals("OOG Left Should be set in the transaction", new Long(4), tran.getTranOogLeft());
				assertEquals("OOG Right Should be set in the transaction", new Long(8), tran.getTranOogRight());
				assertEquals("OOG Front Should be set in the transaction", new Long(12), tran.getTranOogFront());
				assertEquals("OOG Back Should be set in the transaction", new Long(16), tran.getTranOogBack());
				assertEquals("OOG Top Should be set in the transaction", new Long(2), tran.getTranOogTop());

				UnitEquipDamages tranCtrDmg = tran.getTranCtrDmg();
				assertNotNull("Container Damages should not be null", tranCtrDmg);
				List<UnitEquipDamageItem> items = tranCtrDmg.getDmgsItems();
				assertEquals("Damage Items should not be empty", 1, items.size());
				for (UnitEquipDamageItem item : items) {
					assertEquals("Damage component should be ", dmgComp, item.getDmgitemComponent());
					assertEquals("Damage type should be ", dmgType, item.getDmgitemType());
					assertEquals("Damage quantity should be ", new Long(1), item.getDmgitemQuantity());
					assertEquals("Damage Severity should be ", EqDamageSeverityEnum.MAJOR, item.getDmgitemSeverity());
					// Doubles are compared with equals, so the scanned dimensions must match
					// exactly.
					assertEquals("Damage Length should be ", Double.valueOf(1.0d), item.getDmgitemLength());
					assertEquals("Damage Width should be ", Double.valueOf(2.0d), item.getDmgitemWidth());
					assertEquals("Damage Depth should be ", Double.valueOf(3.0d), item.getDmgitemDepth());
				}
			}
		}
		endHibernate();
	}
	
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

			// The placard is created only when absent, so a rerun reuses the one left by an
			// earlier run.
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
				// One placard on the transaction shows the placard from the scan was matched to
				// the one set up above.
				assertEquals("Transaction should have one placard set in it", 1, tran.getTranPlacards().size());
			}
		}
		endHibernate();
	}

	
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

		// The prefix keeps chassis ids apart from container ones. For key 55555 the container
		// damage type and component use "55555" and the chassis ones use "CHS55555".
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
				
				UnitEquipDamages tranChsDmg = tran.getTranChsDmg();
				assertNotNull("Chassis Damages should not be null", tranChsDmg);
				List<UnitEquipDamageItem> chsDmgItems = tranChsDmg.getDmgsItems();
				assertEquals("Damage Items should not be empty", 1, chsDmgItems.size());
				for (UnitEquipDamageItem item : chsDmgItems) {
					assertEquals("Damage component should be ", chsDmgComp, item.getDmgitemComponent());
					assertEquals("Damage type should be ", chsDmgType, item.getDmgitemType());
					// The chassis item is expected as MINOR while the container item is MAJOR, so
					// swapping the two items would fail these checks.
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
		// The "NEW" prefix gives a second type and component that differ from the ones attached to
		// the unit. For key 56 this is "NEW55556" versus "55556".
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
			Container ctr = findOrCreateTestCtr(ctrId, "2200");
			UnitFacilityVisit ufv = createYardUnit("testRecordScanNewContainerDamages", testKey, ctrId, "2200", UnitCategoryEnum.STORAGE, FreightKindEnum.MTY);
			createYardChassisUnit("testRecordScanNewContainerDamages", testKey, chsId, UnitCategoryEnum.STORAGE);
			UnitEquipDamages damages = new UnitEquipDamages();
			// Attach the old damage type and component, which the scanned damages should replace
			damages.addDamageItem(dmgType, dmgComp, EqDamageSeverityEnum.MINOR, ArgoUtils.timeNow(), null);
			assertNotNull(ufv);
			assertNotNull(ufv.getUfvUnit());
			// The MINOR damage with the old type and component is attached before any transaction
			// exists, so the scan has existing damage to replace.
			ufv.getUfvUnit().attachDamages(ctr, damages);

		}
		endHibernate();

		// Create the truck visit
		Long tvGkey = createTruckVisit(testKey);

		// Submit a transaction and then stage it
		Long tranGkey = submitTransaction(getMessageXml(testKey, "submit-transaction-1@office"));
		// The key returned by the office submit is passed to the callup submit, so both stages
		// work on one transaction.
		stageDoneOK(getMessageXml(testKey, "stage-done@office"));

		// Add more info and stage it
		submitTransaction(getMessageXml(testKey, "submit-transaction-1@callup"), tranGkey);
		stageDoneOK(getMessageXml(testKey, "stage-done@callup"));

		// Now scan the unit
		String recordScanXml = getMessageXml(testKey, "record-scan@yard");
		// This scan uses the yard message, which matches the "yard" stage used to build the
		// transaction below.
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

			// This reads all of the visit's transactions, not only active ones. A count of one
			// means the scan data went into the transaction submitted above, not into a new one.
			Set<TruckTransaction> tranSet = tvdtls.getTvdtlsTruckTrans();
			assertEquals("One transaction should be in the tvdtls", 1, tranSet.size());
			for (TruckTransaction tran : tranSet) {
				assertEquals("Chassis number should be set in the transaction", chsId, tran.getTranChsNbr());

				// Check for the new damages
				UnitEquipDamages tranCtrDmg = tran.getTranCtrDmg();
				assertNotNull("Container Damages should not be null", tranCtrDmg);
				List<UnitEquipDamageItem> items = tranCtrDmg.getDmgsItems();
				// A single item of the new type shows that the MINOR damage attached during setup
				// was not kept alongside it.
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

}
