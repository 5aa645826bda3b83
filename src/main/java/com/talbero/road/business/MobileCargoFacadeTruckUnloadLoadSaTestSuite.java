/*
 * Tests the mobile cargo API for unloading break-bulk cargo from a truck into yard positions and
 * for loading yard cargo onto a truck. A test first builds its data inside a yard session: line
 * operator, vessel visit, bill of lading, BL items, cargo lots and, for loads, cargo service
 * orders. It keeps their gkeys, closes the session, creates a truck visit with RB or DB
 * transactions at ingate, and moves it to the next stage. Private helpers put the inputs into a
 * FieldChanges and send it through callApi, which checks the expected error keys. Results are then
 * checked by reloading transactions and visits by gkey in a new session.
 */
package com.talbero.road.business;

import com.talbero.argo.ArgoPropertyKeys;
import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.atoms.UnitCategoryEnum;
import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.argo.business.model.LocPosition;
import com.talbero.argo.business.model.VisitDetails;
import com.talbero.argo.business.reference.Container;
import com.talbero.argo.business.reference.LineOperator;
import com.talbero.cargo.CargoBizMetafield;
import com.talbero.cargo.CargoPropertyKeys;
import com.talbero.cargo.InventoryCargoField;
import com.talbero.cargo.business.model.BillOfLading;
import com.talbero.cargo.business.model.BlItem;
import com.talbero.cargo.business.model.CargoLot;
import com.talbero.cargo.business.model.CargoLotQuantified;
import com.talbero.cargo.web.CargoMobileGuiMetafield;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.persistence.hibernate.CarinaPersistenceCallback;
import com.talbero.framework.portal.BizRequest;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.CrudDelegate;
import com.talbero.framework.portal.CrudOperation;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.query.common.api.QueryResult;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.internationalization.PropertyKey;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.inventory.business.api.RectifyParms;
import com.talbero.inventory.business.api.UnitField;
import com.talbero.inventory.business.api.UnitFinder;
import com.talbero.inventory.business.atoms.UfvTransitStateEnum;
import com.talbero.inventory.business.atoms.UnitVisitStateEnum;
import com.talbero.inventory.business.units.GoodsBase;
import com.talbero.inventory.business.units.Unit;
import com.talbero.inventory.business.units.UnitFacilityVisit;
import com.talbero.orders.OrdersPropertyKeys;
import com.talbero.orders.business.serviceorders.CargoServiceOrder;
import com.talbero.orders.business.serviceorders.CargoServiceOrderItem;
import com.talbero.road.RoadPropertyKeys;
import com.talbero.road.business.api.RoadManager;
import com.talbero.road.business.atoms.TranSubTypeEnum;
import com.talbero.road.business.atoms.TruckVisitStatusEnum;
import com.talbero.road.business.model.TruckTransaction;
import com.talbero.road.business.model.TruckTransactionCargoLot;
import com.talbero.road.business.model.TruckVisitDetails;
import com.talbero.vessel.business.schedule.VesselVisitDetails;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

import org.apache.log4j.Logger;

/**
 * Silences the raw-type warnings from the untyped List parameters of the long unloadCargoLot and
 * loadCargoLot overloads, and from the raw List that getCargoLotsForBlItem returns in the cancel
 * test.
 */
@SuppressWarnings(value = {"unchecked", "rawtypes"})
public class MobileCargoFacadeTruckUnloadLoadSaTestSuite extends AbstractTruckLoadUnloadCargoTestCase {

	// JUnit 3 style constructor: the test method name goes to the superclass, which uses it to
	// pick the method to run.
	public MobileCargoFacadeTruckUnloadLoadSaTestSuite(String inS) {
		super(inS);
	}

	// Adds nothing to the base setup, which still runs before each test method.
	@Override
	protected void setUp() throws Exception {
		super.setUp();
	}

	// Prefix handed to the base class through getPrefix.
	private static final String PREFIX = "CRGU";

	@Override
	protected String getPrefix() {
		return PREFIX;
	}

	// Covers the three rejection paths of the truck-to-unload search, in order: no inputs, an
	// unknown BL number, and a truck license with no active visit.
	public void testUnloadSearchWithoutTruckLicenseAndBL() {
		Long testKey = 19901l;
		String testId = String.valueOf(testKey);
		cleanUp(testKey, getCtrId(testId));

		// One list is reused. It is cleared and refilled before each search, so each call is
		// checked only against the key for its own case.
		List<PropertyKey> error = new ArrayList<PropertyKey>();
		error.add(CargoPropertyKeys.MISSING_PARAMETERS);
		searchForTruckToUnload(null, null, error);

		// Confirms that no BL with this id exists before expecting BL_NOT_FOUND, so the error
		// comes from missing data and not from rows left by another test.
		startHibernateAtYard1111();
		List<BillOfLading> bls = BillOfLading.findAllBillsOfLading(testId);
		assertTrue("No Bill Of Lading should exist with this id" + testId, bls.isEmpty());
		endHibernate();

		error.clear();
		error.add(CargoPropertyKeys.BL_NOT_FOUND);
		searchForTruckToUnload(null, testId, error);

		// Same kind of precondition: no active truck visit may carry this license before
		// NO_TRUCK_VISIT_FOR_TRUCK is expected.
		startHibernateAtYard1111();
		List<TruckVisitDetails> tvdtls = TruckVisitDetails.findTVActiveByTruckLicenseNbr(testId);
		assertTrue("No truckVisit should exist with this truckLicense nbr" + testId, tvdtls.isEmpty());

		endHibernate();
		error.clear();
		error.add(ArgoPropertyKeys.NO_TRUCK_VISIT_FOR_TRUCK);
		searchForTruckToUnload(testId, null, error);
	}

	// One truck visit carries one RB transaction for one BL item. Searches by license, by BL, or
	// by both each give one row. A BL that exists but is not on the truck gives
	// BL_NOT_ASSOCIATED_TO_TRUCK_VISIT.
	public void testUnloadSearchByTruckAssociatedToOneBL() {

		Long testKey = 19902l;
		String testId = String.valueOf(testKey);
		String anotherTestId = testId + ".1";
		cleanUp(testKey, getCtrId(testId));
		startHibernateAtYard1111();

		LineOperator line = getLineOperator(testId);

		CarrierVisit cv = getVesselVisitDetails(line, testId);
		BillOfLading bl = getExportBL(testId, line, cv);
		// The BL item holds 25. The transaction below moves only 5 of it.
		BlItem blItem1 = getNonBulkBLItem(bl, testId, 25d);

		Long blGkey = bl.getBlGkey();
		Long blItemGkey1 = blItem1.getBlitemGkey();

		createDefaultCargoLot(blItem1);

		// This second BL is never put on the truck. Because it exists, the search at the end of
		// the test reports it as not associated, not as not found.
		getExportBL(anotherTestId, line, cv);
		endHibernate();

		// The visit gets this test id as its license. createRBTransactionAtIngateStage takes no
		// visit key, so the transaction attaches to the visit just created.
		Long tvGkey = createTruckVisitAtIngateStage(testId);
		Long tranGkey = createRBTransactionAtIngateStage(blGkey, blItemGkey1, 5d);

		// Advances the visit past ingate before any search runs.
		proceedToNextStage();

		//Search by Truck License/BL.
		QueryResult result = searchByTruckLicenseForUnload(testId);
		assertEquals("Only one row should be returned ", 1, result.getTotalResultCount());
		result = searchByBLForUnload(testId);
		assertEquals("Only one row should be returned ", 1, result.getTotalResultCount());
		// Both filters point at the same visit and BL, so the combined search still gives the
		// single row.
		result = searchForTruckToUnload(testId, testId, null);
		assertEquals("Only one row should be returned ", 1, result.getTotalResultCount());

		List<PropertyKey> error = new ArrayList<PropertyKey>();
		error.add(CargoPropertyKeys.BL_NOT_ASSOCIATED_TO_TRUCK_VISIT);
		searchForTruckToUnload(testId, anotherTestId, error);

		// The cargo lot id is read from the transaction's unit id, then used as the lot filter
		// below.
		String cargoLotId = getCargoLotIdFromTran(tranGkey);
		result = searchCargoLotToUnloadByTruckLicenseAndBL(tvGkey, testId, testId);
		assertEquals("Only one row should be returned ", 1, result.getTotalResultCount());
		// Narrowing by BL item number, which is also testId here, still gives the one lot.
		result = searchCargoLotToUnloadByTruckLicenseBLAndBLItem(tvGkey, testId, testId, testId);
		assertEquals("Only one row should be returned ", 1, result.getTotalResultCount());
		result = searchCargoLotToUnloadByTruckLicenseBLAndLotId(tvGkey, testId, testId, cargoLotId);
		assertEquals("Only one row should be returned ", 1, result.getTotalResultCount());

		// A load-side lot search on a visit that has only an RB transaction is expected to give
		// NO_LOTS_FOUND. The arguments are visit, license, no delivery order, and BL.
		error.clear();
		error.add(CargoPropertyKeys.NO_LOTS_FOUND);
		searchCargoLotToLoad(tvGkey, testId, null, testId, null, null, error);
	}

	// Two BL items of the same BL go on one truck as two RB transactions of 5 each. Searches at
	// truck, BL or BL-plus-license level give 2 rows. Filtering by item number or lot id gives 1.
	public void testUnloadSearchTruckAssociatedToMultipleBLItemsSameBL() {

		Long testKey = 19903l;
		String testId = String.valueOf(testKey);
		String anotherTestId = testId + ".1";
		cleanUp(testKey, getCtrId(testId));
		startHibernateAtYard1111();

		LineOperator line = getLineOperator(testId);
		CarrierVisit cv = getVesselVisitDetails(line, testId);

		BillOfLading bl = getExportBL(testId, line, cv);
		BlItem blItem1 = getNonBulkBLItem(bl, testId, 25d);
		// The second item number is testId + ".1", equal to anotherTestId, which the item-filtered
		// search below uses.
		BlItem blItem2 = getNonBulkBLItem(bl, testId + ".1", 25d);

		Long blGkey = bl.getBlGkey();
		Long blItemGkey1 = blItem1.getBlitemGkey();
		Long blItemGkey2 = blItem2.getBlitemGkey();

		createDefaultCargoLot(blItem1);
		createDefaultCargoLot(blItem2);
		endHibernate();

		Long tvGkey = createTruckVisitAtIngateStage(testId);

		// The two transactions are created in this order against the same visit. Each carries a
		// different BL item gkey.
		Long tran1Gkey = createRBTransactionAtIngateStage(blGkey, blItemGkey1, 5d);
		Long tran2Gkey = createRBTransactionAtIngateStage(blGkey, blItemGkey2, 5d);
		proceedToNextStage();

		//Search by Truck License/BL.
		QueryResult result = searchByTruckLicenseForUnload(testId);
		assertEquals("Only one row should be returned ", 2, result.getTotalResultCount());
		result = searchByBLForUnload(testId);
		assertEquals("Only one row should be returned ", 2, result.getTotalResultCount());
		result = searchForTruckToUnload(testId, testId, null);
		assertEquals("Only one row should be returned ", 2, result.getTotalResultCount());

		// Each transaction has its own lot id, so each lot-id search below matches exactly one of
		// the two rows.
		String cargoLotId1 = getCargoLotIdFromTran(tran1Gkey);
		String cargoLotId2 = getCargoLotIdFromTran(tran2Gkey);

		result = searchCargoLotToUnloadByTruckLicenseAndBL(tvGkey, testId, testId);
		assertEquals("Two rows should be returned ", 2, result.getTotalResultCount());
		result = searchCargoLotToUnloadByTruckLicenseBLAndBLItem(tvGkey, testId, testId, testId);
		assertEquals("Only one row should be returned ", 1, result.getTotalResultCount());
		result = searchCargoLotToUnloadByTruckLicenseBLAndBLItem(tvGkey, testId, testId, anotherTestId);
		assertEquals("Only one row should be returned ", 1, result.getTotalResultCount());
		result = searchCargoLotToUnloadByTruckLicenseBLAndLotId(tvGkey, testId, testId, cargoLotId1);
		assertEquals("Only one row should be returned ", 1, result.getTotalResultCount());
		result = searchCargoLotToUnloadByTruckLicenseBLAndLotId(tvGkey, testId, testId, cargoLotId2);
		assertEquals("Only one row should be returned ", 1, result.getTotalResultCount());
	}


	// One BL is split across two truck visits with licenses testId and anotherTestId. Searching by
	// BL gives 2 rows. Searching by either license, alone or with the BL, gives 1.
	public void testUnloadSearchBLAssociatedToMultipleTruckVisits() {
		Long testKey = 19904l;
		String testId = String.valueOf(testKey);
		String anotherTestId = testId + ".1";
		cleanUp(testKey, getCtrId(testId));
		startHibernateAtYard1111();

		LineOperator line = getLineOperator(testId);
		CarrierVisit cv = getVesselVisitDetails(line, testId);

		BillOfLading bl = getExportBL(testId, line, cv);
		BlItem blItem1 = getNonBulkBLItem(bl, testId, 25d);
		Long blGkey = bl.getBlGkey();
		Long blItemGkey1 = blItem1.getBlitemGkey();

		createDefaultCargoLot(blItem1);
		endHibernate();
		// Each visit is created and advanced before the next visit and its transaction are made.
		// The transaction always attaches to the visit created just before it.
		Long tvGkey1 = createTruckVisitAtIngateStage(testId);
		Long tranGkey1 = createRBTransactionAtIngateStage(blGkey, blItemGkey1, 5d);
		proceedToNextStage();

		Long tvGkey2 = createTruckVisitAtIngateStage(anotherTestId);
		// Same BL item and the same 5 as the first visit's transaction, so the two visits differ
		// only by license and transaction.
		Long tranGkey2 = createRBTransactionAtIngateStage(blGkey, blItemGkey1, 5d);
		proceedToNextStage();

		//Search by Truck License/BL.
		QueryResult result = searchByTruckLicenseForUnload(testId);
		assertEquals("Only one row should be returned ", 1, result.getTotalResultCount());
		result = searchByBLForUnload(testId);
		assertEquals("Two rows should be returned ", 2, result.getTotalResultCount());
		result = searchForTruckToUnload(testId, testId, null);
		assertEquals("Only one row should be returned ", 1, result.getTotalResultCount());
		result = searchForTruckToUnload(anotherTestId, testId, null);
		assertEquals("Only one row should be returned ", 1, result.getTotalResultCount());

		String cargoLotId1 = getCargoLotIdFromTran(tranGkey1);
		String cargoLotId2 = getCargoLotIdFromTran(tranGkey2);

		// Lot searches are scoped by visit gkey and license. Each visit sees only its own
		// transaction's lot: cargoLotId1 for the first, cargoLotId2 for the second.
		result = searchCargoLotToUnloadByTruckLicenseAndBL(tvGkey1, testId, testId);
		assertEquals("One row should be returned ", 1, result.getTotalResultCount());
		result = searchCargoLotToUnloadByTruckLicenseBLAndBLItem(tvGkey1, testId, testId, testId);
		assertEquals("Only one row should be returned ", 1, result.getTotalResultCount());
		result = searchCargoLotToUnloadByTruckLicenseBLAndLotId(tvGkey1, testId, testId, cargoLotId1);
		assertEquals("Only one row should be returned ", 1, result.getTotalResultCount());

		result = searchCargoLotToUnloadByTruckLicenseAndBL(tvGkey2, anotherTestId, testId);
		assertEquals("One row should be returned ", 1, result.getTotalResultCount());
		result = searchCargoLotToUnloadByTruckLicenseBLAndBLItem(tvGkey2, anotherTestId, testId, testId);
		assertEquals("Only one row should be returned ", 1, result.getTotalResultCount());
		result = searchCargoLotToUnloadByTruckLicenseBLAndLotId(tvGkey2, anotherTestId, testId, cargoLotId2);
		assertEquals("Only one row should be returned ", 1, result.getTotalResultCount());
	}

	// One truck carries two BLs: 5 from the first item and 7 from the second. By license: 2 rows.
	// By BL testId: 1 row. License with either BL: 1 row.
	public void testUnloadSearchTruckAssociatedToMultipleBL() {
		Long testKey = 19905l;
		String testId = String.valueOf(testKey);
		String anotherTestId = testId + ".1";
		cleanUp(testKey, getCtrId(testId));
		startHibernateAtYard1111();

		LineOperator line = getLineOperator(testId);
		CarrierVisit cv = getVesselVisitDetails(line, testId);

		BillOfLading bl = getExportBL(testId, line, cv);
		BlItem blItem1 = getNonBulkBLItem(bl, testId, 25d);
		Long blGkey = bl.getBlGkey();
		Long blItemGkey1 = blItem1.getBlitemGkey();

		createDefaultCargoLot(blItem1);


		BillOfLading bl2 = getExportBL(anotherTestId, line, cv);
		BlItem blItem2 = getNonBulkBLItem(bl2, anotherTestId, 25d);
		Long blGkey2 = bl2.getBlGkey();
		Long blItemGkey2 = blItem2.getBlitemGkey();

		createDefaultCargoLot(blItem2);
		endHibernate();

		Long tvGkey = createTruckVisitAtIngateStage(testId);
		Long tranGkey1 = createRBTransactionAtIngateStage(blGkey, blItemGkey1, 5d);
		Long tranGkey2 = createRBTransactionAtIngateStage(blGkey2, blItemGkey2, 7d);
		proceedToNextStage();

		//Search by Truck License/BL.
		QueryResult result = searchByTruckLicenseForUnload(testId);
		assertEquals("Two rows should be returned ", 2, result.getTotalResultCount());
		result = searchByBLForUnload(testId);
		assertEquals("One row should be returned ", 1, result.getTotalResultCount());
		result = searchForTruckToUnload(testId, testId, null);
		assertEquals("Only one row should be returned ", 1, result.getTotalResultCount());
		result = searchForTruckToUnload(testId, anotherTestId, null);
		assertEquals("Only one row should be returned ", 1, result.getTotalResultCount());
	}

	// Unloads the whole RB quantity of 10 into one yard position. It checks that the truck cannot
	// complete before unloading, that a position is required, and that the truck then moves on to
	// outgate.
	public void testUnloadAllToYardLocation() {
		Long testKey = 19906l;
		String testId = String.valueOf(testKey);
		String yardPos = "F01A";
		cleanUp(testKey, getCtrId(testId));
		startHibernateAtYard1111();

		LineOperator line = getLineOperator(testId);
		CarrierVisit cv = getVesselVisitDetails(line, testId);

		BillOfLading bl = getExportBL(testId, line, cv);
		BlItem blItem1 = getNonBulkBLItem(bl, testId, 25d);

		Long blGkey = bl.getBlGkey();
		Long blItemGkey1 = blItem1.getBlitemGkey();

		createDefaultCargoLot(blItem1);
		endHibernate();

		Long tvGkey = createTruckVisitAtIngateStage(testId);
		Long tranGkey = createRBTransactionAtIngateStage(blGkey, blItemGkey1, 10d);
		proceedToNextStage();

		//Unload cargo
		includeTranTasksForYardStage(TranSubTypeEnum.RB, "UnloadBreakBulkCargoFromTruck");

		// Completing while all 10 are still on the truck is expected to fail with
		// GATE__ERROR_PROCESS_ALL_TRANSACTIONS.
		List<PropertyKey> error = new ArrayList<PropertyKey>();
		error.add(RoadPropertyKeys.GATE__ERROR_PROCESS_ALL_TRANSACTIONS);
		completeTruckUnload(tvGkey, error);

		QueryResult result1 = searchCargoLotToUnloadByTruckLicenseAndBL(tvGkey, testId, testId);
		assertEquals("One row should be returned ", 1, result1.getTotalResultCount());
		// The single row gives both the lot gkey, used in the unload call, and the lot id, used to
		// find the transaction lot afterwards.
		Long lotGkey = (Long) result1.getValue(0, InventoryCargoField.LOT_GKEY);
		String lotId = (String) result1.getValue(0, CargoMobileGuiMetafield.MC_CARGO_LOT_ID);

		assertNotNull(lotGkey);

		error.clear();
		error.add(CargoPropertyKeys.POSITION_REQUIRED);
		// With no position the call is expected to give POSITION_REQUIRED. The same 10 are then
		// unloaded to F01A with no error expected.
		unloadCargoLot(tvGkey, tranGkey, lotGkey, null, 10d, error);
		unloadCargoLot(tvGkey, tranGkey, lotGkey, "F01A", 10d);

		startHibernateAtYard1111();
		TruckTransaction tran = TruckTransaction.loadByGkey(tranGkey);
		// After the move, the moved quantity equals the transaction's 10. The transaction has one
		// cargo lot, none remain on the truck, and one is in the yard.
		assertEquals("TranBlItemQtyMoved should be equal to total unloaded quantity", 10d, tran.getTranBlItemQtyMoved());
		Set<TruckTransactionCargoLot> tranCargoLots = tran.getTranCargoLots();
		assertNotNull(tranCargoLots);
		assertEquals("Expected cargoLot in transaction should be", 1, tranCargoLots.size());
		Set<TruckTransactionCargoLot> lotsOnTruck = TruckTransactionCargoLot.getCargoLotsOnTruck(tran);
		assertTrue("Expected cargoLot in transaction should be empty", lotsOnTruck.isEmpty());
		Set<TruckTransactionCargoLot> lotsInYard = TruckTransactionCargoLot.getCargoLotsInYard(tran);
		assertEquals("Expected cargoLot in transaction should be", 1, lotsInYard.size());
		// The lot id taken from the search row locates the transaction lot, which must point to a
		// yard lot holding the full 10.
		TruckTransactionCargoLot tranCargoLot = TruckTransactionCargoLot.findLotById(lotId, tran);
		assertNotNull(tranCargoLot);
		CargoLot lotInYard = tranCargoLot.getTrancargolotCargoLot();
		assertNotNull(lotInYard);
		assertLotInYard(lotInYard);
		assertEquals("Unloaded quantity should be same", 10d, tranCargoLot.getTrancargolotQuantity());
		endHibernate();

		//	Complete truck visit.
		completeTruckUnload(tvGkey);
		startHibernateAtYard1111();
		TruckVisitDetails tvdtls = TruckVisitDetails.findTruckVisitByGkey(tvGkey);
		assertEquals("Truck should be moved to next stage", "outgate", tvdtls.getTvdtlsNextStageId());
	}

	// Unloads a 17 transaction in two steps to two positions: 10 to F02A, then 7 to F03A. Moved
	// quantity and transaction lots are checked after each step.
	public void testPartialUnloadToDifferentYardLocations() {
		Long testKey = 19907l;
		String testId = String.valueOf(testKey);
		String[] yardPos = {"F02A", "F03A"};
		cleanUp(testKey, getCtrId(testId));
		startHibernateAtYard1111();

		LineOperator line = getLineOperator(testId);
		CarrierVisit cv = getVesselVisitDetails(line, testId);

		BillOfLading bl = getExportBL(testId, line, cv);
		BlItem blItem1 = getNonBulkBLItem(bl, testId, 25d);

		Long blGkey = bl.getBlGkey();
		Long blItemGkey1 = blItem1.getBlitemGkey();

		createDefaultCargoLot(blItem1);
		endHibernate();

		Long tvGkey = createTruckVisitAtIngateStage(testId);
		Long tranGkey = createRBTransactionAtIngateStage(blGkey, blItemGkey1, 17d);
		proceedToNextStage();

		//Unload cargo
		QueryResult result = searchCargoLotToUnloadByTruckLicenseAndBL(tvGkey, testId, testId);
		assertNotNull("QueryResult should not be null", result);
		assertEquals("One row should be returned ", 1, result.getTotalResultCount());
		Long lotGkey = (Long) result.getValue(0, InventoryCargoField.LOT_GKEY);
		assertNotNull(lotGkey);
		// The first step moves 10 of the 17, so the next search still finds a lot on the truck.
		unloadCargoAtYardStage(tvGkey, tranGkey, lotGkey, yardPos[0], 10d);

		startHibernateAtYard1111();
		TruckTransaction tran = TruckTransaction.loadByGkey(tranGkey);
		assertEquals("TranBlItemQtyMoved should be equal to total unloaded quantity", 10d, tran.getTranBlItemQtyMoved());
		endHibernate();

		// Searching again after the partial unload still gives one row, the remaining 7. The lot
		// gkey is read again from this fresh result.
		result = searchCargoLotToUnloadByTruckLicenseAndBL(tvGkey, testId, testId);
		assertEquals("One row should be returned ", 1, result.getTotalResultCount());
		lotGkey = (Long) result.getValue(0, InventoryCargoField.LOT_GKEY);
		assertNotNull(lotGkey);

		unloadCargoAtYardStage(tvGkey, tranGkey, lotGkey, yardPos[1], 7d);

		startHibernateAtYard1111();
		tran = TruckTransaction.loadByGkey(tranGkey);
		// 10 + 7 = 17, the whole transaction. It now has two cargo lots, one for each position,
		// both in the yard.
		assertEquals("TranBlItemQtyMoved should be equal to total unloaded quantity", 17d, tran.getTranBlItemQtyMoved());
		Set<TruckTransactionCargoLot> tranCargoLots = tran.getTranCargoLots();
		assertNotNull(tranCargoLots);
		assertEquals("Expected cargoLot in transaction should be", 2, tranCargoLots.size());
		Set<TruckTransactionCargoLot> lotsOnTruck = TruckTransactionCargoLot.getCargoLotsOnTruck(tran);
		assertTrue("Expected cargoLot in transaction should be empty", lotsOnTruck.isEmpty());
		Set<TruckTransactionCargoLot> lotsInYard = TruckTransactionCargoLot.getCargoLotsInYard(tran);
		assertEquals("Expected cargoLot in transaction should be", 2, lotsInYard.size());

		// Each yard lot must be in the yard and its goods must carry this test's BL number.
		assertUnloadedTranCargoLot(testId, lotsInYard);
		endHibernate();

		//	Complete truck visit.
		completeTruckUnload(tvGkey);
		startHibernateAtYard1111();
		TruckVisitDetails tvdtls = TruckVisitDetails.findTruckVisitByGkey(tvGkey);
		assertEquals("Truck should be moved to next stage", "outgate", tvdtls.getTvdtlsNextStageId());
	}

	// Unloads identified cargo. The RB transaction is created for identified cargo with id testId,
	// and a single unit is unloaded.
	public void testUnloadIdentifiedCargo() {
		Long testKey = 19908l;
		String testId = String.valueOf(testKey);
		String yardPos = "F04A";
		cleanUp(testKey, getCtrId(testId));
		startHibernateAtYard1111();

		LineOperator line = getLineOperator(testId);
		CarrierVisit cv = getVesselVisitDetails(line, testId);

		BillOfLading bl = getExportBL(testId, line, cv);
		BlItem blItem1 = getNonBulkBLItem(bl, testId, 10d);

		Long blGkey = bl.getBlGkey();
		Long blItemGkey1 = blItem1.getBlitemGkey();

		createDefaultCargoLot(blItem1);
		endHibernate();

		Long tvGkey = createTruckVisitAtIngateStage(testId);
		// The identified-cargo transaction takes no quantity. The unload below moves 1, and that
		// is the moved quantity checked afterwards.
		Long tranGkey = createRBTransactionForIdentifiedCargo(blGkey, blItemGkey1, testId);
		proceedToNextStage();
		String cargoLotId = getCargoLotIdFromTran(tranGkey);
		// The lot id read from the transaction is used as a filter, giving exactly the one lot.
		QueryResult result = searchCargoLotToUnloadByTruckLicenseBLAndLotId(tvGkey, testId, testId, cargoLotId);
		assertEquals("One row should be returned ", 1, result.getTotalResultCount());
		Long lotGkey = (Long) result.getValue(0, InventoryCargoField.LOT_GKEY);
		assertNotNull(lotGkey);

		unloadCargoAtYardStage(tvGkey, tranGkey, lotGkey, yardPos, 1d);
		startHibernateAtYard1111();
		TruckTransaction tran = TruckTransaction.loadByGkey(tranGkey);
		assertEquals("TranBlItemQtyMoved should be equal to total unloaded quantity", 1d, tran.getTranBlItemQtyMoved());
		Set<TruckTransactionCargoLot> tranCargoLots = tran.getTranCargoLots();
		assertNotNull(tranCargoLots);
		assertEquals("Expected cargoLot in transaction should be", 1, tranCargoLots.size());
		Set<TruckTransactionCargoLot> lotsOnTruck = TruckTransactionCargoLot.getCargoLotsOnTruck(tran);
		assertTrue("Expected cargoLot in transaction should be empty", lotsOnTruck.isEmpty());
		Set<TruckTransactionCargoLot> lotsInYard = TruckTransactionCargoLot.getCargoLotsInYard(tran);
		assertEquals("Expected cargoLot in transaction should be", 1, lotsInYard.size());
		assertUnloadedTranCargoLot(testId, lotsInYard);
		endHibernate();

		//	Complete truck visit.
		completeTruckUnload(tvGkey);
		startHibernateAtYard1111();
		TruckVisitDetails tvdtls = TruckVisitDetails.findTruckVisitByGkey(tvGkey);
		assertEquals("Truck should be moved to next stage", "outgate", tvdtls.getTvdtlsNextStageId());
	}

	// Covers the rejection paths of the truck-to-load search: no inputs, unknown BL, unknown
	// delivery order, and a license with no visit.
	public void testLoadSearchWithoutTruckLicenseBLOrDeliveryOrder() {
		Long testKey = 19909l;
		String testId = String.valueOf(testKey);
		cleanUp(testKey, getCtrId(testId));

		List<PropertyKey> error = new ArrayList<PropertyKey>();
		error.add(CargoPropertyKeys.MISSING_PARAMETERS);
		searchForTruckToLoad(null, null, null, error);

		startHibernateAtYard1111();
		List<BillOfLading> bls = BillOfLading.findAllBillsOfLading(testId);
		assertTrue("No Bill Of Lading should exist with this id" + testId, bls.isEmpty());
		endHibernate();

		error.clear();
		error.add(CargoPropertyKeys.BL_NOT_FOUND);
		searchForTruckToLoad(null, testId, null, error);

		// Confirms that no delivery order with this number exists, so
		// ACTIVE_DELIVERY_ORDER_NOT_FOUND comes from missing data.
		startHibernateAtYard1111();
		CargoServiceOrder delOrder = CargoServiceOrder.findCargoServiceOrder(testId);
		assertNull("No delivery order should exist with this id" + testId, delOrder);
		endHibernate();

		error.clear();
		error.add(CargoPropertyKeys.ACTIVE_DELIVERY_ORDER_NOT_FOUND);
		searchForTruckToLoad(null, null, testId, error);

		startHibernateAtYard1111();
		List<TruckVisitDetails> tvdtls = TruckVisitDetails.findTVActiveByTruckLicenseNbr(testId);
		assertTrue("No truckVisit should exist with this truckLicense nbr" + testId, tvdtls.isEmpty());

		endHibernate();
		error.clear();
		// On the load side an unknown license is expected to give INVALID_TRUCK_VISIT. The unload
		// search expects NO_TRUCK_VISIT_FOR_TRUCK for the same input.
		error.add(CargoPropertyKeys.INVALID_TRUCK_VISIT);
		searchForTruckToLoad(testId, null, null, error);
	}

	// One truck carries one DB transaction tied to both an import BL item and a delivery-order
	// item. Each single-key and license-combined search gives 1 row. Another BL and another order
	// exist but are not on the truck.
	public void testLoadSearchByTruckAssociatedToOneBL() {
		Long testKey = 19910l;
		String testId = String.valueOf(testKey);
		String anotherTestId = testId + ".1";
		String yardPos = "F05A";
		cleanUp(testKey, getCtrId(testId));
		startHibernateAtYard1111();

		LineOperator line = getLineOperator(testId);

		CarrierVisit cv = getVesselVisitDetails(line, testId);
		BillOfLading bl = getImportBL(testId, line, cv);
		BlItem blItem1 = getNonBulkBLItem(bl, testId, 25d);
		// The 25 of the BL item are manifested and unloaded into yard position F05A, giving the
		// lot that the order item and the truck will refer to.
		final CargoLot lot = manifestAndUnloadToYard(blItem1, testId, "F05A", 25d);

		final CargoServiceOrder cso = getCargoServiceOrder(testId);
		// The delivery-order item is tied to the yard lot. Its gkey goes into the transaction
		// below.
		final CargoServiceOrderItem csoi = getCargoServiceOrderItemByCargoLot(cso, lot);

		// A second BL and a second delivery order are created but never linked to the truck. No
		// item is added to the second order here.
		getImportBL(anotherTestId, line, cv);

		final CargoServiceOrder anotherCso = getCargoServiceOrder(anotherTestId);

		Long blGkey = bl.getBlGkey();
		Long blItemGkey1 = blItem1.getBlitemGkey();
		Long csoGkey = cso.getSrvoGkey();
		Long csoItemGkey = csoi.getCrgsoiGkey();
		String csoNbr = cso.getSrvoNbr();
		final String anotherCsoNbr = anotherCso.getSrvoNbr();
		endHibernate();

		final Long tvGkey = createTruckVisitAtIngateStage(testId);
		// The transaction carries BL, BL item, order and order item. The last argument is null.
		createDBTransactionAtIngateStageWithDOAndBL(blGkey, blItemGkey1, csoGkey, csoItemGkey, null);
		proceedToNextStage();

		//Search by Truck License/BL/Delivery Order.
		QueryResult result = searchByTruckLicenseForLoad(testId);
		assertEquals("Only one row should be returned ", 1, result.getTotalResultCount());
		result = searchByBLForLoad(testId);
		assertEquals("Only one row should be returned ", 1, result.getTotalResultCount());
		result = searchByDOForLoad(csoNbr);
		assertEquals("Only one row should be returned ", 1, result.getTotalResultCount());
		result = searchByTruckLicenseAndBLForLoad(testId, testId);
		assertEquals("Only one row should be returned ", 1, result.getTotalResultCount());
		result = searchByTruckLicenseAndDOForLoad(testId, csoNbr);
		assertEquals("Only one row should be returned ", 1, result.getTotalResultCount());

		List<PropertyKey> error = new ArrayList<PropertyKey>();
		error.add(CargoPropertyKeys.BL_NOT_ASSOCIATED_TO_TRUCK_VISIT);
		// The other BL exists but is not on this visit, so BL_NOT_ASSOCIATED_TO_TRUCK_VISIT is
		// expected.
		searchForTruckToLoad(testId, anotherTestId, null, error);

		error.clear();
		error.add(OrdersPropertyKeys.ACTIVE_ITEM_NOT_FOUND_FOR_DELIVERY_ORDER);
		// The second order has no item added through this test, and
		// ACTIVE_ITEM_NOT_FOUND_FOR_DELIVERY_ORDER is expected for it.
		searchForTruckToLoad(testId, null, anotherCsoNbr, error);

		result = searchCargoLotToLoadByTruckLicenseAndBL(tvGkey, testId, testId);
		assertEquals("Only one row should be returned ", 1, result.getTotalResultCount());
		result = searchCargoLotToLoadByTruckLicenseAndDelOrder(tvGkey, testId, csoNbr);
		assertEquals("Only one row should be returned ", 1, result.getTotalResultCount());
		result = searchCargoLotToLoadByTruckLicenseDelOrderAndBL(tvGkey, testId, csoNbr, testId);
		assertEquals("Only one row should be returned ", 1, result.getTotalResultCount());

		error.clear();
		error.add(OrdersPropertyKeys.DELIVERY_ORDER_NOT_ASSOCIATED_WITH_BL);
		// Pairs this truck's order with the unrelated BL, which is expected to give
		// DELIVERY_ORDER_NOT_ASSOCIATED_WITH_BL.
		searchCargoLotToLoad(tvGkey, testId, csoNbr, anotherTestId, null, null, error);
	}

	// Two BL items of one BL, each with its own yard lot and its own item on the same delivery
	// order, go on one truck as two DB transactions. Truck-, BL- and order-level searches give 2
	// rows. BL item or lot id filters give 1.
	public void testLoadSearchTruckAssociatedToMultipleBLItemsSameBL() {
		Long testKey = 19911l;
		String testId = String.valueOf(testKey);
		String anotherTestId = testId + ".1";
		String yardPos1 = "F05A";
		String yardPos2 = "F06A";
		cleanUp(testKey, getCtrId(testId));
		startHibernateAtYard1111();

		LineOperator line = getLineOperator(testId);

		CarrierVisit cv = getVesselVisitDetails(line, testId);
		BillOfLading bl = getImportBL(testId, line, cv);
		BlItem blItem1 = getNonBulkBLItem(bl, testId, 25d);
		BlItem blItem2 = getNonBulkBLItem(bl, anotherTestId, 25d);
		// Each item's 25 lands in a different position, F05A and F06A, so each lot id maps to one
		// item.
		CargoLot lot1 = manifestAndUnloadToYard(blItem1, testId, "F05A", 25d);
		CargoLot lot2 = manifestAndUnloadToYard(blItem2, testId, "F06A", 25d);

		CargoServiceOrder cso = getCargoServiceOrder(testId);
		// Both order items belong to the same order, so searching by that order number alone
		// covers both transactions.
		CargoServiceOrderItem csoi1 = getCargoServiceOrderItemByCargoLot(cso, lot1);
		CargoServiceOrderItem csoi2 = getCargoServiceOrderItemByCargoLot(cso, lot2);

		Long blGkey = bl.getBlGkey();
		Long blItemGkey1 = blItem1.getBlitemGkey();
		Long blItemGkey2 = blItem2.getBlitemGkey();
		Long csoGkey = cso.getSrvoGkey();
		Long csoItemGkey1 = csoi1.getCrgsoiGkey();
		Long csoItemGkey2 = csoi2.getCrgsoiGkey();
		String csoNbr = cso.getSrvoNbr();
		String lotId1 = lot1.getLotId();
		String lotId2 = lot2.getLotId();
		endHibernate();

		Long tvGkey = createTruckVisitAtIngateStage(testId);
		createDBTransactionAtIngateStageWithDOAndBL(blGkey, blItemGkey1, csoGkey, csoItemGkey1, null);
		createDBTransactionAtIngateStageWithDOAndBL(blGkey, blItemGkey2, csoGkey, csoItemGkey2, null);
		proceedToNextStage();

		//Search by Truck License/BL/Delivery Order.
		QueryResult result = searchByTruckLicenseForLoad(testId);
		assertEquals("Only one row should be returned ", 2, result.getTotalResultCount());
		result = searchByBLForLoad(testId);
		assertEquals("Only one row should be returned ", 2, result.getTotalResultCount());
		result = searchByDOForLoad(csoNbr);
		assertEquals("Only one row should be returned ", 2, result.getTotalResultCount());
		result = searchByTruckLicenseAndBLForLoad(testId, testId);
		assertEquals("Only one row should be returned ", 2, result.getTotalResultCount());
		result = searchByTruckLicenseAndDOForLoad(testId, csoNbr);
		assertEquals("Only one row should be returned ", 2, result.getTotalResultCount());

		result = searchCargoLotToLoadByTruckLicenseAndBL(tvGkey, testId, testId);
		assertEquals("Only one row should be returned ", 2, result.getTotalResultCount());
		result = searchCargoLotToLoadByTruckLicenseAndDelOrder(tvGkey, testId, csoNbr);
		assertEquals("Only one row should be returned ", 2, result.getTotalResultCount());
		result = searchCargoLotToLoadByTruckLicenseDelOrderAndBL(tvGkey, testId, csoNbr, testId);
		assertEquals("Only one row should be returned ", 2, result.getTotalResultCount());
		result = searchCargoLotToLoadByTruckLicenseBLAndBLItem(tvGkey, testId, testId, testId);
		assertEquals("Only one row should be returned ", 1, result.getTotalResultCount());
		result = searchCargoLotToLoadByTruckLicenseBLAndBLItem(tvGkey, testId, testId, anotherTestId);
		assertEquals("Only one row should be returned ", 1, result.getTotalResultCount());
		result = searchCargoLotToLoadByTruckLicenseDelOrderAndBLItem(tvGkey, testId, csoNbr, testId);
		assertEquals("Only one row should be returned ", 1, result.getTotalResultCount());
		result = searchCargoLotToLoadByTruckLicenseDelOrderAndBLItem(tvGkey, testId, csoNbr, anotherTestId);
		assertEquals("Only one row should be returned ", 1, result.getTotalResultCount());
		result = searchCargoLotToLoadByTruckLicenseDelOrderAndLotId(tvGkey, testId, csoNbr, lotId1);
		assertEquals("Only one row should be returned ", 1, result.getTotalResultCount());
		result = searchCargoLotToLoadByTruckLicenseDelOrderAndLotId(tvGkey, testId, csoNbr, lotId2);
		assertEquals("Only one row should be returned ", 1, result.getTotalResultCount());
		result = searchCargoLotToLoadByTruckLicenseBLAndLotId(tvGkey, testId, testId, lotId1);
		assertEquals("Only one row should be returned ", 1, result.getTotalResultCount());
		result = searchCargoLotToLoadByTruckLicenseBLAndLotId(tvGkey, testId, testId, lotId2);
		assertEquals("Only one row should be returned ", 1, result.getTotalResultCount());
	}

	// The name does not start with "test", so a JUnit 3 runner does not pick this method up. It
	// would check one BL item split into two yard lots of 10 and 15 under one order item.
	@SuppressWarnings("ConstantConditions")
	public void doNotTestLoadSearchTruckAssociatedToSameBLItemsDifferentYardPosition() {
		Long testKey = 19912l;
		String testId = String.valueOf(testKey);
		String anotherTestId = testId + ".1";
		String yardPos1 = "F07A";
		String yardPos2 = "F08A";
		cleanUp(testKey, getCtrId(testId));
		startHibernateAtYard1111();

		LineOperator line = getLineOperator(testId);
		CarrierVisit cv = getVesselVisitDetails(line, testId);

		BillOfLading bl = getImportBL(testId, line, cv);
		BlItem blItem = getNonBulkBLItem(bl, testId, 25d);
		CargoLot lot1 = manifestAndUnloadToYard(blItem, testId, "F07A", 10d);
		// The same item is manifested twice, 10 to F07A and 15 to F08A, making two lots from one
		// item of 25.
		CargoLot lot2 = manifestAndUnloadToYard(blItem, testId, "F08A", 15d);

		CargoServiceOrder cso = getCargoServiceOrder(testId);
		// The order item is looked up by BL item, not by lot, so one order item covers both yard
		// lots.
		CargoServiceOrderItem csoi = getCargoServiceOrderItemByBLItem(cso, blItem);

		Long blGkey = bl.getBlGkey();
		Long blItemGkey = blItem.getBlitemGkey();
		Long csoGkey = cso.getSrvoGkey();
		Long csoItemGkey = csoi.getCrgsoiGkey();
		String csoNbr = cso.getSrvoNbr();
		String lotId1 = lot1.getLotId();
		String lotId2 = lot2.getLotId();
		endHibernate();

		Long tvGkey = createTruckVisitAtIngateStage(testId);
		createDBTransactionAtIngateStageWithDOAndBL(blGkey, blItemGkey, csoGkey, csoItemGkey, null);
		proceedToNextStage();

		QueryResult result = searchCargoLotToLoadByTruckLicenseAndBL(tvGkey, testId, testId);
		assertEquals("Only one row should be returned ", 2, result.getTotalResultCount());
		result = searchCargoLotToLoadByTruckLicenseAndDelOrder(tvGkey, testId, csoNbr);
		assertEquals("Only one row should be returned ", 2, result.getTotalResultCount());
		result = searchCargoLotToLoadByTruckLicenseDelOrderAndBL(tvGkey, testId, csoNbr, testId);
		assertEquals("Only one row should be returned ", 2, result.getTotalResultCount());
		result = searchCargoLotToLoadByTruckLicenseBLAndBLItem(tvGkey, testId, testId, testId);
		assertEquals("Only one row should be returned ", 2, result.getTotalResultCount());
		result = searchCargoLotToLoadByTruckLicenseDelOrderAndBLItem(tvGkey, testId, csoNbr, testId);
		assertEquals("Only one row should be returned ", 2, result.getTotalResultCount());
		result = searchCargoLotToLoadByTruckLicenseDelOrderAndLotId(tvGkey, testId, csoNbr, lotId1);
		assertEquals("Only one row should be returned ", 1, result.getTotalResultCount());
		result = searchCargoLotToLoadByTruckLicenseDelOrderAndLotId(tvGkey, testId, csoNbr, lotId2);
		assertEquals("Only one row should be returned ", 1, result.getTotalResultCount());
		result = searchCargoLotToLoadByTruckLicenseBLAndLotId(tvGkey, testId, testId, lotId1);
		assertEquals("Only one row should be returned ", 1, result.getTotalResultCount());
		result = searchCargoLotToLoadByTruckLicenseBLAndLotId(tvGkey, testId, testId, lotId2);
		assertEquals("Only one row should be returned ", 1, result.getTotalResultCount());
	}

	// Loads part of a single yard lot onto a truck with a BL-only DB transaction, then completes
	// the visit to outgate.
	public void testLoadLotAssociatedToOneBLItemAvailableAtOneLocation() {
		Long testKey = 19913l;
		String testId = String.valueOf(testKey);
		String yardPos = "F02A";
		cleanUp(testKey, getCtrId(testId));
		startHibernateAtYard1111();

		LineOperator line = getLineOperator(testId);

		CarrierVisit cv = getVesselVisitDetails(line, testId);
		BillOfLading bl = getImportBL(testId, line, cv);
		BlItem blItem = getNonBulkBLItem(bl, testId, 25d);
		// All 25 of the item go to F02A as one yard lot. The truck will load 15 of them.
		manifestAndUnloadToYard(blItem, testId, "F02A", 25d);

		Long blGkey = bl.getBlGkey();
		Long blItemGkey = blItem.getBlitemGkey();
		endHibernate();

		Long tvGkey = createTruckVisitAtIngateStage(testId);
		// No delivery order here; the transaction refers to the BL and BL item only.
		Long tranGkey = createDBTransactionAtIngateStageWithBL(blGkey, blItemGkey);
		proceedToNextStage();

		// Load CargoLot
		QueryResult result = searchCargoLotToLoadByTruckLicenseAndBL(tvGkey, testId, testId);
		assertEquals("One row should be returned ", 1, result.getTotalResultCount());
		Long lotGkey = (Long) result.getValue(0, InventoryCargoField.LOT_GKEY);
		assertNotNull(lotGkey);
		// Includes the DB load task and loads 15 of the 25 from the single lot the search found.
		loadCargoAtYardStage(tvGkey, tranGkey, lotGkey, 15d);

		List<PropertyKey> error = new ArrayList<PropertyKey>();
		error.add(CargoPropertyKeys.NO_LOTS_FOUND);
		// An unload lot search on this load-only visit is expected to give NO_LOTS_FOUND.
		searchCargoLotToUnload(tvGkey, testId, testId, null, null, error);

		startHibernateAtYard1111();
		TruckTransaction tran = TruckTransaction.loadByGkey(tranGkey);
		Set<TruckTransactionCargoLot> tranCargoLots = tran.getTranCargoLots();
		assertNotNull(tranCargoLots);

		endHibernate();

		// Complete truck visit.
		completeTruckLoad(tvGkey);
		startHibernateAtYard1111();
		TruckVisitDetails tvdtls = TruckVisitDetails.findTruckVisitByGkey(tvGkey);
		assertEquals("Truck should be moved to next stage", "outgate", tvdtls.getTvdtlsNextStageId());
		endHibernate();
	}

	// A truck unloads 15 in two steps, leaves through outgate, then returns under the same license
	// with a new transaction. The lot search must return the new transaction, not the completed
	// one.
	public void testPartialUnloadTruckReturnsForSameBL() {

		Long testKey = 19914l;
		String testId = String.valueOf(testKey);
		// Single-element arrays, because a lambda may only capture effectively final locals; the
		// setup block writes its gkeys into slot 0.
		final Long[] blGkey = new Long[1];
		final Long[] blItemGkey = new Long[1];
		final Long[] tvGkey = new Long[1];

		String[] yardPos = {"F02A.2"};
		cleanUp(testKey, getCtrId(testId));
		// invokeRunnable runs the block inside a yard session in place of a
		// startHibernateAtYard1111/endHibernate pair.
		sessionForYard1111().invokeRunnable(() -> {
			LineOperator line = getLineOperator(testId);
			CarrierVisit cv = getVesselVisitDetails(line, testId);
			BillOfLading bl = getExportBL(testId, line, cv);
			BlItem blItem1 = getNonBulkBLItem(bl, testId, 25d);
			blGkey[0] = bl.getBlGkey();
			blItemGkey[0] = blItem1.getBlitemGkey();
			createDefaultCargoLot(blItem1);
		});
		tvGkey[0] = createTruckVisitAtIngateStage(testId);
		Long tranGkey = createRBTransactionAtIngateStage(blGkey[0], blItemGkey[0], 15d);
		proceedToNextStage();
		//Unload cargo
		QueryResult result = searchCargoLotToUnloadByTruckLicenseAndBL(tvGkey[0], testId, testId);
		assertEquals("One row should be returned ", 1, result.getTotalResultCount());
		Long lotGkey = (Long) result.getValue(0, InventoryCargoField.LOT_GKEY);
		assertNotNull(lotGkey);
		// First step: 10 of the 15. The visit status must still be OK between the two steps.
		unloadCargoAtYardStage(tvGkey[0], tranGkey, lotGkey, yardPos[0], 10d);
		sessionForYard1111().invokeRunnable(() -> {
			TruckVisitDetails tvdtls = TruckVisitDetails.findTruckVisitByGkey(tvGkey[0]);
			assertNotNull(tvdtls);
			assertEquals("Truck Visit should be OK", TruckVisitStatusEnum.OK, tvdtls.getTvdtlsStatus());
		});

		//partial qty to unload
		unloadCargoAtYardStage(tvGkey[0], tranGkey, lotGkey, yardPos[0], 5d);

		//Complete truck visit.
		completeTruckUnload(tvGkey[0]);

		// Moves the visit through outgate. After this its status must be COMPLETE.
		setStageId("outgate");
		proceedToNextStage();

		sessionForYard1111().invokeRunnable(() -> {
			TruckVisitDetails tvdtls = TruckVisitDetails.findTruckVisitByGkey(tvGkey[0]);
			assertNotNull(tvdtls);
			assertEquals("Truck Visit should be Completed", TruckVisitStatusEnum.COMPLETE, tvdtls.getTvdtlsStatus());
		});

		// A new visit under the same license with a new RB transaction of 10 against the same BL
		// item. The lot row's LOT_TRAN_GKEY must equal this new transaction's gkey.
		final Long newTvGkey = createTruckVisitAtIngateStage(testId);
		final Long newTranGkey = createRBTransactionAtIngateStage(blGkey[0], blItemGkey[0], 10d);
		proceedToNextStage();
		result = searchCargoLotToUnloadByTruckLicenseAndBL(newTvGkey, testId, testId);
		assertEquals("One row should be returned ", 1, result.getTotalResultCount());
		Long lotTranGkey = (Long) result.getValue(0, CargoBizMetafield.LOT_TRAN_GKEY);
		assertEquals("Transaction which was created newly should be returned", newTranGkey, lotTranGkey);
	}


	// A truck visit created with a trucking company id but no license can still be found by BL.
	// Its lots can be searched by visit gkey with a null license.
	public void testUnloadSearchTruckVisitCreatedWithoutTruckLicense() {
		Long testKey = 19915l;
		String testId = String.valueOf(testKey);
		cleanUp(testKey, getCtrId(testId));
		startHibernateAtYard1111();

		LineOperator line = getLineOperator(testId);

		CarrierVisit cv = getVesselVisitDetails(line, testId);
		BillOfLading bl = getExportBL(testId, line, cv);
		BlItem blItem1 = getNonBulkBLItem(bl, testId, 25d);

		Long blGkey = bl.getBlGkey();
		Long blItemGkey1 = blItem1.getBlitemGkey();

		createDefaultCargoLot(blItem1);
		endHibernate();

		// Builds the visit step by step, leaving the license unset: start a new visit, set stage
		// ingate, set the trucking company, create it, then read its gkey.
		startNewTruckVisit();
		setStageId("ingate");
		setTruckingCompanyId(testId);
		createTruckVisit();
		Long tvGkey = getTruckVisitGkey();
		assertNotNull(tvGkey);

		Long tranGkey = createRBTransactionAtIngateStage(blGkey, blItemGkey1, 5d);
		proceedToNextStage();

		//Search by BL.
		QueryResult result = searchByBLForUnload(testId);
		assertEquals("Only one row should be returned ", 1, result.getTotalResultCount());

		String cargoLotId = getCargoLotIdFromTran(tranGkey);
		//Search cargo lots without truck license.
		result = searchCargoLotToUnloadByTruckLicenseAndBL(tvGkey, null, testId);
		assertEquals("Only one row should be returned ", 1, result.getTotalResultCount());
		result = searchCargoLotToUnloadByTruckLicenseBLAndBLItem(tvGkey, null, testId, testId);
		assertEquals("Only one row should be returned ", 1, result.getTotalResultCount());
		result = searchCargoLotToUnloadByTruckLicenseBLAndLotId(tvGkey, null, testId, cargoLotId);
		assertEquals("Only one row should be returned ", 1, result.getTotalResultCount());
	}


	// Unloads 5 of a 10 transaction, then tries to complete with the reject task included.
	// GATE__ERROR_CANNOT_PROCEED_WITH_LOTS_ON_TRUCK is expected because 5 remain on the truck.
	public void testRejectTruckBeforeUnloadingAllQty() {
		Long testKey = 19916l;
		String testId = String.valueOf(testKey);
		String[] yardPos = {"F02A.3"};
		cleanUp(testKey, getCtrId(testId));
		startHibernateAtYard1111();

		LineOperator line = getLineOperator(testId);

		CarrierVisit cv = getVesselVisitDetails(line, testId);
		BillOfLading bl = getExportBL(testId, line, cv);
		BlItem blItem1 = getNonBulkBLItem(bl, testId, 25d);

		Long blGkey = bl.getBlGkey();
		Long blItemGkey1 = blItem1.getBlitemGkey();

		createDefaultCargoLot(blItem1);
		endHibernate();

		final Long tvGkey = createTruckVisitAtIngateStage(testId);
		Long tranGkey = createRBTransactionAtIngateStage(blGkey, blItemGkey1, 10d);
		proceedToNextStage();

		//Unload cargo
		QueryResult result = searchCargoLotToUnloadByTruckLicenseAndBL(tvGkey, testId, testId);
		assertEquals("One row should be returned ", 1, result.getTotalResultCount());
		Long lotGkey = (Long) result.getValue(0, InventoryCargoField.LOT_GKEY);
		assertNotNull(lotGkey);

		//Reject truck
		unloadCargoAtYardStage(tvGkey, tranGkey, lotGkey, yardPos[0], 5d);
		// The reject task is added only after the partial unload, so the unload itself runs with
		// just the RB unload task.
		includeTruckVisitTasksForYardStage("RejectCargoUnloadNotComplete");

		List<PropertyKey> error = new ArrayList<PropertyKey>();
		error.add(RoadPropertyKeys.GATE__ERROR_CANNOT_PROCEED_WITH_LOTS_ON_TRUCK);
		completeTruckUnload(tvGkey, error);
	}

	// Two RB transactions of 5 each. The second is cancelled before any unloading, and the first
	// is unloaded in full. Completion with the reject task included is expected to pass with no
	// error keys.
	public void testRejectUnloadFromTruckNotCompleteIgnoreClosedTransaction() {
		Long testKey = 19917l;
		String testId = String.valueOf(testKey);
		String anotherTestId = testId + ".1";
		String[] yardPos = {"F03A.3"};
		cleanUp(testKey, getCtrId(testId));
		startHibernateAtYard1111();

		LineOperator line = getLineOperator(testId);
		CarrierVisit cv = getVesselVisitDetails(line, testId);

		BillOfLading bl = getExportBL(testId, line, cv);
		BlItem blItem1 = getNonBulkBLItem(bl, testId, 25d);
		BlItem blItem2 = getNonBulkBLItem(bl, testId + ".1", 25d);
		Long blGkey = bl.getBlGkey();
		Long blItemGkey1 = blItem1.getBlitemGkey();
		Long blItemGkey2 = blItem2.getBlitemGkey();

		createDefaultCargoLot(blItem1);
		createDefaultCargoLot(blItem2);
		endHibernate();

		Long tvGkey = createTruckVisitAtIngateStage(testId);

		Long tran1Gkey = createRBTransactionAtIngateStage(blGkey, blItemGkey1, 5d);
		Long tran2Gkey = createRBTransactionAtIngateStage(blGkey, blItemGkey2, 5d);
		proceedToNextStage();

		// The cancel runs in its own session through the roadManager bean. A BizViolation fails
		// the test with a message instead of escaping the method.
		try {
			startHibernateAtYard1111();
			TruckTransaction tran2 = TruckTransaction.loadByGkey(tran2Gkey);
			RoadManager rm = (RoadManager) Roastery.getBean("roadManager");
			rm.cancelTruckTransaction(tran2);
			endHibernate();
		} catch (BizViolation inBv) {
			failOnException("Cannot close transaction", inBv);
		}

		// Unload one transaction
		QueryResult result = searchCargoLotToUnloadByTruckLicenseBLAndBLItem(tvGkey, testId, testId, testId);
		assertEquals("One row should be returned ", 1, result.getTotalResultCount());
		Long lotGkey = (Long) result.getValue(0, InventoryCargoField.LOT_GKEY);
		assertNotNull(lotGkey);

		// reject truck before unloading all transactions.
		unloadCargoAtYardStage(tvGkey, tran1Gkey, lotGkey, yardPos[0], 5d);
		includeTruckVisitTasksForYardStage("RejectCargoUnloadNotComplete");

		completeTruckUnload(tvGkey);
	}

	// Two RB transactions of 5 each. The first is fully unloaded and the second only 2 of 5. With
	// the reject task included, completion is expected to fail because 3 stay on the truck.
	public void testRejectUnloadFromTruckNotCompleteForOneTransaction() {
		Long testKey = 19918l;
		String testId = String.valueOf(testKey);
		String anotherTestId = testId + ".1";
		String[] yardPos = {"F04A.3", "F04A.2"};
		cleanUp(testKey, getCtrId(testId));
		startHibernateAtYard1111();

		LineOperator line = getLineOperator(testId);
		CarrierVisit cv = getVesselVisitDetails(line, testId);

		BillOfLading bl = getExportBL(testId, line, cv);
		BlItem blItem1 = getNonBulkBLItem(bl, testId, 25d);
		BlItem blItem2 = getNonBulkBLItem(bl, anotherTestId, 25d);
		Long blGkey = bl.getBlGkey();
		Long blItemGkey1 = blItem1.getBlitemGkey();
		Long blItemGkey2 = blItem2.getBlitemGkey();

		createDefaultCargoLot(blItem1);
		createDefaultCargoLot(blItem2);
		endHibernate();

		Long tvGkey = createTruckVisitAtIngateStage(testId);

		Long tran1Gkey = createRBTransactionAtIngateStage(blGkey, blItemGkey1, 5d);
		Long tran2Gkey = createRBTransactionAtIngateStage(blGkey, blItemGkey2, 5d);
		proceedToNextStage();

		// Unload for one transaction, and reject truck.
		QueryResult result = searchCargoLotToUnloadByTruckLicenseBLAndBLItem(tvGkey, testId, testId, testId);
		assertEquals("One row should be returned ", 1, result.getTotalResultCount());
		Long lotGkey = (Long) result.getValue(0, InventoryCargoField.LOT_GKEY);
		assertNotNull(lotGkey);

		unloadCargoAtYardStage(tvGkey, tran1Gkey, lotGkey, yardPos[0], 5d);

		result = searchCargoLotToUnloadByTruckLicenseBLAndBLItem(tvGkey, testId, testId, anotherTestId);
		assertEquals("One row should be returned ", 1, result.getTotalResultCount());
		lotGkey = (Long) result.getValue(0, InventoryCargoField.LOT_GKEY);
		assertNotNull(lotGkey);
		// Only 2 of the second transaction's 5 go to F04A.2, leaving 3 on the truck.
		unloadCargoAtYardStage(tvGkey, tran2Gkey, lotGkey, yardPos[1], 2d);
		includeTruckVisitTasksForYardStage("RejectCargoUnloadNotComplete");

		List<PropertyKey> error = new ArrayList<PropertyKey>();
		error.add(RoadPropertyKeys.GATE__ERROR_CANNOT_PROCEED_WITH_LOTS_ON_TRUCK);
		completeTruckUnload(tvGkey, error);
	}


	// Two identified lots of one unit each come from the same BL item. Two DB transactions each
	// name one lot id. Loading them one after another must take the transactions in creation
	// order, and both must advance to outgate.
	public void testLoadMultipleIdentifiedLots() {
		Long testKey = 19919l;
		String testId = String.valueOf(testKey);
		String lotId1 = testId + "1";
		String lotId2 = testId + "2";
		String yardPos1 = "F07A";
		String yardPos2 = "F09A";
		cleanUp(testKey, getCtrId(testId));
		startHibernateAtYard1111();

		LineOperator line = getLineOperator(testId);
		CarrierVisit cv = getVesselVisitDetails(line, testId);

		BillOfLading bl = getImportBL(testId, line, cv);
		BlItem blItem = getNonBulkBLItem(bl, testId, 25d);
		// One default lot is manifested on the vessel, then split into two identified lots with
		// ids testId+"1" and testId+"2".
		CargoLot lot = createDefaultCargoLot(blItem);

		lot = manifestCargoLotOnVessel(testId, lot);
		CargoLot identifiedLot1 = identifyCargoLot(lot, lotId1);
		CargoLot identifiedLot2 = identifyCargoLot(lot, lotId2);

		// Each identified lot is unloaded, 1 unit each, to F07A and F09A.
		identifiedLot1 = unloadLotFromVessel(identifiedLot1, "F07A", 1d);
		identifiedLot2 = unloadLotFromVessel(identifiedLot2, "F09A", 1d);

		Long blGkey = bl.getBlGkey();
		Long blItemGkey = blItem.getBlitemGkey();
		endHibernate();

		final Long tvGkey = createTruckVisitAtIngateStage(testId);
		// Each transaction is bound to one identified lot id, so each has exactly one candidate
		// lot.
		Long tran1Gkey = createDBTransactionAtIngateStageWithBL(blGkey, blItemGkey, lotId1);
		Long tran2Gkey = createDBTransactionAtIngateStageWithBL(blGkey, blItemGkey, lotId2);
		proceedToNextStage();

		// Load CargoLot
		QueryResult result = searchCargoLotToLoadByTruckLicenseAndBL(tvGkey, testId, testId);
		// Before any loading, both lots are listed and row 0 must belong to the first transaction.
		assertEquals("Two rows should be returned ", 2, result.getTotalResultCount());
		Long lotGkey = (Long) result.getValue(0, InventoryCargoField.LOT_GKEY);
		Long tranGkey = (Long) result.getValue(0, CargoBizMetafield.LOT_TRAN_GKEY);
		assertNotNull(lotGkey);
		assertEquals("Should fetch the first transaction", tran1Gkey, tranGkey);

		loadCargoAtYardStage(tvGkey, tranGkey, lotGkey, 1d);

		// Load CargoLot
		result = searchCargoLotToLoadByTruckLicenseAndBL(tvGkey, testId, testId);
		assertEquals("One row should be returned ", 1, result.getTotalResultCount());
		lotGkey = (Long) result.getValue(0, InventoryCargoField.LOT_GKEY);
		tranGkey = (Long) result.getValue(0, CargoBizMetafield.LOT_TRAN_GKEY);
		assertNotNull(lotGkey);
		assertEquals("Should fetch the second transaction", tran2Gkey, tranGkey);

		loadCargoAtYardStage(tvGkey, tranGkey, lotGkey, 1d);

		// Each transaction's next stage must be outgate once its single unit is on the truck,
		// before the visit itself is completed.
		startHibernateAtYard1111();
		TruckTransaction tran1 = TruckTransaction.loadByGkey(tran1Gkey);
		assertEquals("Transaction should be advanced to next stage", "outgate", tran1.getTranNextStageId());
		TruckTransaction tran2 = TruckTransaction.loadByGkey(tran2Gkey);
		assertEquals("Transaction should be advanced to next stage", "outgate", tran2.getTranNextStageId());
		endHibernate();
		// Complete truck visit.
		completeTruckLoad(tvGkey);
		startHibernateAtYard1111();
		TruckVisitDetails tvdtls = TruckVisitDetails.findTruckVisitByGkey(tvGkey);
		assertEquals("Truck should be moved to next stage", "outgate", tvdtls.getTvdtlsNextStageId());

		endHibernate();
	}


	// Two BLs on different keys produce identified lots with the same id. The first lot's unit is
	// rectified to departed before the second is created, and a truck loading from the second BL
	// must see only its own lot.
	public void testLoadIdentifiedLotsInSameNbr() {
		Long testKey1 = 4600161l;
		Long testKey2 = 6600169L;
		String testId1 = String.valueOf(testKey1);
		String testId2 = String.valueOf(testKey2);
		// Both ids are testId1 + "1", so the two lot ids are equal on purpose.
		String lotId1 = testId1 + "1";
		String lotId2 = testId1 + "1";
		String yardPos1 = "F01A";
		String yardPos2 = "F02A";
		final Long[] unitGkey = new Long[1];
		final Long[] ufvGkey = new Long[1];


		final Long[] blGkey2 = new Long[1];
		final Long[] blItemGkey2 = new Long[1];

		// Both keys are cleaned up, since this test creates data under both ids.
		cleanUp(testKey1, getCtrId(testId1));
		cleanUp(testKey2, getCtrId(testId2));

		sessionForYard1111().throwIfError().invokeRunnable(() ->
		{

			LineOperator line = getLineOperator(testId1);
			CarrierVisit cv = getVesselVisitDetails(line, testId1);

			BillOfLading bl1 = getImportBL(testId1, line, cv);
			BlItem blItem1 = getNonBulkBLItem(bl1, testId1, 25d);
			CargoLot lot1 = createDefaultCargoLot(blItem1);

			lot1 = manifestCargoLotOnVessel(testId1, lot1);
			CargoLot identifiedLot1 = identifyCargoLot(lot1, lotId1);
			identifiedLot1 = unloadLotFromVessel(identifiedLot1, "F01A", 1d);

			Long blGkey1 = bl1.getBlGkey();
			Long blItemGkey1 = blItem1.getBlitemGkey();

			// Finds the active break-bulk unit created for the first identified lot. Its active
			// facility visit gkey is kept for rectifyUnit.
			UnitFinder finder = (UnitFinder) Roastery.getBean("unitFinder");
			Unit unit = finder.findActiveBreakbulkUnit(ContextHelper.getThreadComplex(), lotId1);
			assertNotNull(unit);
			unitGkey[0] = unit.getUnitGkey();
			unit = reloadUnit(unitGkey[0]);
			assertNotNull(unit);
			UnitFacilityVisit ufv = unit.getUnitActiveUfvNowActive();
			assertNotNull(ufv);
			ufvGkey[0] = ufv.getUfvGkey();
			ufv = reloadUfv(ufvGkey[0]);


		});
		// Runs outside the lambda, in its own transaction: it marks the first lot's facility visit
		// as departed on the generic truck visit.
		rectifyUnit(ufvGkey[0]);
		sessionForYard1111().throwIfError().invokeRunnable(() ->
		{
			UnitFacilityVisit ufv = reloadUfv(ufvGkey[0]);
			assertNotNull(ufv);
			// The first lot must be departed before a second lot with the same id is created
			// below.
			assertEquals(UfvTransitStateEnum.S70_DEPARTED, ufv.getUfvTransitState());


			//----------------cargo lot 2
			LineOperator line2 = getLineOperator(testId2);
			CarrierVisit cv2 = getVesselVisitDetails(line2, testId2);

			BillOfLading bl2 = getImportBL(testId2, line2, cv2);
			BlItem blItem2 = getNonBulkBLItem(bl2, testId2, 25d);
			CargoLot lot2 = createDefaultCargoLot(blItem2);

			lot2 = manifestCargoLotOnVessel(testId2, lot2);
			CargoLot identifiedLot2 = identifyCargoLot(lot2, lotId2);
			// The second identified lot, with the same id, is unloaded 1 unit to yardPos2.
			identifiedLot2 = unloadLotFromVessel(identifiedLot2, yardPos2, 1d);

			blGkey2[0] = bl2.getBlGkey();
			blItemGkey2[0] = blItem2.getBlitemGkey();


		});


		// Use ingate and ready stage
		Long tvGkey = createTruckVisitAtIngateStage(testId2);
		Long tran2Gkey = createDBTransactionAtIngateStageWithBL(blGkey2[0], blItemGkey2[0], lotId2);
		proceedToNextStage();
		// Load CargoLot from BL
		QueryResult result = searchCargoLotToLoadByTruckLicenseAndBL(tvGkey, testId2, testId2);
		// Only the second BL's lot is returned, one row tied to tran2Gkey.
		assertEquals("Two rows should be returned ", 1, result.getTotalResultCount());
		Long lotGkey = (Long) result.getValue(0, InventoryCargoField.LOT_GKEY);
		Long tranGkey = (Long) result.getValue(0, CargoBizMetafield.LOT_TRAN_GKEY);
		assertNotNull(lotGkey);
		assertEquals("Should fetch the first transaction", tran2Gkey, tranGkey);

		loadCargoAtYardStage(tvGkey, tranGkey, lotGkey, 1d);
		completeTruckLoad(tvGkey);
		sessionForYard1111().throwIfError().invokeRunnable(() ->
		{
			TruckVisitDetails tvdtls = TruckVisitDetails.findTruckVisitByGkey(tvGkey);
			assertEquals("Truck should be moved to next stage", "outgate", tvdtls.getTvdtlsNextStageId());
		});


	}

	// Loads two yard lots split from one BL item, 10 + 15 = 25, through one DB transaction with no
	// lot id. Completes the truck, then cancels the transaction. Both lots must still exist on the
	// BL item, each with an active break-bulk unit.
	public void testCancelTranAfterLoadingMultipleCargolotToTruck() throws Exception {
		// The key comes from getUniqueId, so this test calls no cleanUp first.
		String testKey = getUniqueId("LGK", 3);
		String yardPos1 = "F01A";
		String yardPos2 = "F02A";
		String lineOp = "LGK";
		// Arrays of two slots hold the unit, facility visit and lot gkeys of the two split lots.
		final Long[] unitGkey = new Long[2];
		final Long[] ufvGkey = new Long[2];
		final Long[] blGkey = new Long[1];
		final Long[] blItemGkey = new Long[1];
		final Long[] cargoLotGkey = new Long[2];
		final Long[] tranGkey = new Long[1];

		sessionForYard1111().throwIfError().invokeRunnable(() ->
		{

			LineOperator line = getLineOperator(lineOp);
			CarrierVisit cv = getVesselVisitDetails(line, testKey);

			BillOfLading bl1 = getImportBL(testKey, line, cv);
			BlItem blItem1 = getNonBulkBLItem(bl1, testKey, 25d);
			CargoLot lot1 = createDefaultCargoLot(blItem1);

			lot1 = manifestCargoLotOnVessel(testKey, lot1);
			// The same manifested lot is unloaded twice, 10 to F01A and 15 to F02A. Each call
			// returns its own lot, whose gkey is kept.
			CargoLot cargoLot1 = unloadLotFromVessel(lot1, yardPos1, 10d);
			CargoLot cargoLot2 = unloadLotFromVessel(lot1, yardPos2, 15d);
			cargoLotGkey[0] = cargoLot1.getLotGkey();
			cargoLotGkey[1] = cargoLot2.getLotGkey();
			Long blGkey1 = bl1.getBlGkey();
			blGkey[0] = blGkey1;
			Long blItemGkey1 = blItem1.getBlitemGkey();
			blItemGkey[0] = blItemGkey1;

			// For each split lot, the active break-bulk unit and its active facility visit are
			// found by lot id, checking that each unload produced a unit.
			UnitFinder finder = (UnitFinder) Roastery.getBean("unitFinder");
			Unit unit = finder.findActiveBreakbulkUnit(ContextHelper.getThreadComplex(), cargoLot1.getLotId());
			assertNotNull(unit);
			unitGkey[0] = unit.getUnitGkey();
			unit = reloadUnit(unitGkey[0]);
			assertNotNull(unit);
			UnitFacilityVisit ufv = unit.getUnitActiveUfvNowActive();
			assertNotNull(ufv);
			ufvGkey[0] = ufv.getUfvGkey();
			ufv = reloadUfv(ufvGkey[0]);

			Unit unit1 = finder.findActiveBreakbulkUnit(ContextHelper.getThreadComplex(), cargoLot2.getLotId());
			assertNotNull(unit1);
			unitGkey[1] = unit1.getUnitGkey();
			unit1 = reloadUnit(unitGkey[1]);
			assertNotNull(unit1);
			UnitFacilityVisit ufv1 = unit1.getUnitActiveUfvNowActive();
			assertNotNull(ufv1);
			ufvGkey[1] = ufv1.getUfvGkey();
			ufv1 = reloadUfv(ufvGkey[1]);
		});

		// Use ingate and ready stage
		Long tvGkey = createTruckVisitAtIngateStage(testKey);
		// The null lot id leaves the transaction open to any lot of the BL item, so both split
		// lots can be loaded on it.
		tranGkey[0] = createDBTransactionAtIngateStageWithBL(blGkey[0], blItemGkey[0], null);
		proceedToNextStage();
		// Load CargoLot from BL
		QueryResult result = searchCargoLotToLoadByTruckLicenseAndBL(tvGkey, testKey, testKey);
		// Row 0 is read without checking the row count. Its transaction gkey must be the one just
		// created.
		Long lotGkey = (Long) result.getValue(0, InventoryCargoField.LOT_GKEY);
		Long tranGkey1 = (Long) result.getValue(0, CargoBizMetafield.LOT_TRAN_GKEY);
		assertNotNull(lotGkey);
		assertEquals("Should fetch the first transaction", tranGkey1, tranGkey[0]);
		// Both lots are loaded by the gkeys kept during setup, not taken from the search, for a
		// total of 25.
		loadCargoAtYardStage(tvGkey, tranGkey[0], cargoLotGkey[0], 10d);
		loadCargoAtYardStage(tvGkey, tranGkey[0], cargoLotGkey[1], 15d);
		completeTruckLoad(tvGkey);

		sessionForYard1111().throwIfError().invokeRunnable(() ->
		{
			TruckVisitDetails tvdtls = TruckVisitDetails.findTruckVisitByGkey(tvGkey);
			assertEquals("Truck should be moved to next stage", "outgate", tvdtls.getTvdtlsNextStageId());
		});

		sessionForYard1111().throwIfError().invokeRunnable(() ->
		{
			// Cancels the completed transaction in its own session. The two trailing arguments are
			// null and false.
			TruckTransaction tran = TruckTransaction.hydrate(tranGkey[0]);
			assertNotNull(tran);
			RoadManager roadManager = (RoadManager) Roastery.getBean("roadManager");
			roadManager.cancelTruckTransaction(tran, null, false);
		});

		sessionForYard1111().throwIfError().invokeRunnable(() ->
		{
			final BlItem blItem = BlItem.hydrate(blItemGkey[0]);
			assertNotNull(blItem);
			// This first call's result is discarded. The next line calls it again and keeps the
			// list.
			blItem.getCargoLotsForBlItem();
			List cargoLots = blItem.getCargoLotsForBlItem();
			ArrayList<String> cargoLotsId = new ArrayList<String>();
			for (Object lotObject : cargoLots) {
				CargoLot currentLot = (CargoLot) lotObject;
				// Counts only quantified, non-default lots that have a sequence number. This
				// leaves out the default lot created during setup and keeps the two split lots.
				if (currentLot instanceof CargoLotQuantified && !currentLot.getLotIsDefaultLot()
						&& currentLot.getLotSeqNbr() != null) {
					String carlogId = currentLot.getLotId();
					cargoLotsId.add(carlogId);
				}
			}

			// Exactly the two split lots must remain on the BL item after the cancel.
			assertEquals(" Wrong cargolts exist in BL ", 2, cargoLotsId.size());
			UnitFinder unitFinder = (UnitFinder) Roastery.getBean("unitFinder");
			// Each remaining lot id must still resolve to an active break-bulk unit in the complex
			// returned by getCpx11.
			for (String unitId : cargoLotsId) {
				Unit unit = unitFinder.findActiveBreakbulkUnit(getCpx11(), unitId);
				assertNotNull("Unit is not created on cancel transaction ", unit);
			}

		});


	}

	// In one persistence transaction, hydrates the facility visit and rectifies it to transit
	// state S70_DEPARTED and visit state DEPARTED, with the complex's generic truck visit as
	// outbound carrier. A BizViolation fails the test. Returns the MessageCollector that invoke
	// produces.
	private MessageCollector rectifyUnit(final Serializable inUfvGkey) {
		return sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			@Override
			protected void doInTransaction() {
				try {

					final UnitFacilityVisit ufv = UnitFacilityVisit.hydrate(inUfvGkey);
					final RectifyParms parms = new RectifyParms();
					parms.setUfvTransitState(UfvTransitStateEnum.S70_DEPARTED);
					parms.setUnitVisitState(UnitVisitStateEnum.DEPARTED);
					parms.setObCv(CarrierVisit.getGenericTruckVisit(ContextHelper.getThreadComplex()));
					getMngr().rectifyUfv(ufv, parms);

				} catch (BizViolation inBv) {
					failOnException("", inBv);
				}
			}
		});
	}

	// Strips all 25 of a lot manifested in an import container and checks the weights afterwards.
	// The stripped lot must carry the whole 1000 kg, and the unit's goods-plus-container weight
	// minus tare must be 0.
	public void testStripFullQtyWithoutIsContainerEmpty() throws Exception {
		Long testKey = 19920l;
		String testId = String.valueOf(testKey);
		String ctrPos = "F09A";
		String cargoPosition = "F08A";
		String ctrId = getCtrId(testId);
		String stowPos = "123456";
		cleanUp(testKey, ctrId);
		startHibernateAtYard1111();

		LineOperator line = getLineOperator(testId);
		CarrierVisit cv = getVesselVisitDetails(line, testId);
		// The visit details are kept so their gkey can rehydrate them as a vessel visit in the
		// next session.
		VisitDetails visit = cv.getCvCvd();

		Container container = findOrCreateTestContainer(ctrId, "2200");
		UnitFacilityVisit ufv = findOrCreateUfvIncomingByVessel(container, cv, stowPos, null);
		assertNotNull(ufv);

		// set the line and category, create a vessel position
		Unit unit = ufv.getUfvUnit();
		unit.setFieldValue(UnitField.UNIT_LINE_OPERATOR, line);
		unit.setFieldValue(UnitField.UNIT_CATEGORY, UnitCategoryEnum.IMPORT);
		LocPosition vesselPosition = LocPosition.createVesselPosition(cv, stowPos, null);

		unit.receiveIntoFacility(ContextHelper.getThreadFacility(), vesselPosition);

		// The unit is saved before the BL and lot are attached to it.
		HibernateApi.getInstance().save(unit);

		BillOfLading bl = getImportBL(testId, line, cv);
		BlItem blItem = getNonBulkBLItem(bl, testId, 25d);
		// The BL item's total weight is set to 1000 kg, the figure the stripped lot must carry at
		// the end.
		blItem.adjustTotalWeight(1000.0);
		CargoLot lot = createDefaultCargoLot(blItem);

		// The default lot is manifested inside the container unit, so the cargo weight belongs to
		// that unit until stripped.
		lot = manifestCargoLotInContainer(unit, lot);
		Long blGkey = bl.getBlGkey();
		Long blItemGkey = blItem.getBlitemGkey();

		Long unitGkey = unit.getUnitGkey();
		Long lotGkey = lot.getLotGkey();
		Long visitGkey = visit.getCvdGkey();
		Long ufvGkey = ufv.getUfvGkey();

		endHibernate();

		// A fresh session reloads the facility visit and the visit details by gkey before
		// discharge.
		startHibernateAtYard1111();
		ufv = UnitFacilityVisit.hydrate(ufvGkey);
		visit = VesselVisitDetails.hydrate(visitGkey);
		// Discharging to F09A must leave the unit in transit state S40_YARD before stripping.
		dischargeContainerFromVessel(ufv, visit, "F09A");
		assertEquals("Unit should be in yard", UfvTransitStateEnum.S40_YARD, ufv.getUfvTransitState());
		endHibernate();

		startHibernateAtYard1111();
		lot = CargoLot.hydrate(lotGkey);
		// Strips the lot's full 25 to F08A. The last argument is false.
		CargoLot strippedLot = stripCargLot(lot, "F08A", 25d, false);
		unit = Unit.hydrate(unitGkey);
		assertEquals(1000.0d, strippedLot.getLotWeightTotalKg());
		// Cargo weight left on the unit is goods-and-container weight minus the equipment's tare.
		// After a full strip it must be 0, since all 1000 kg moved to the stripped lot.
		Double cargoWeight = unit.getUnitGoodsAndCtrWtKg() -
				unit.getUnitPrimaryUe().getUeEquipment().getEqTareWeightKg();
		assertEquals(0.0d, cargoWeight);
		endHibernate();
	}

	// Two BLs on separate vessel visits, each with one item and one yard lot, share one delivery
	// order with two items, and both go on one truck. By license or order: 2 rows. By either BL: 1
	// row.
	public void testLoadSearchTruckAssociatedToMultipleBLSameDO() {
		Long testKey = 19921l;
		String testId = String.valueOf(testKey);
		String anotherTestId = testId + ".1";
		String yardPos1 = "F05A";
		String yardPos2 = "F06A";
		// Single-element arrays let the lambda hand its gkeys, order number and lot ids out to the
		// rest of the test.
		final Long[] blGkey = new Long[1];
		final Long[] bl1Gkey = new Long[1];
		final Long[] blItemGkey1 = new Long[1];
		final Long[] blItemGkey2 = new Long[1];
		final Long[] csoGkey = new Long[1];
		final Long[] csoItemGkey1 = new Long[1];
		final Long[] csoItemGkey2 = new Long[1];
		final String[] csoNbr = new String[1];
		final String[] lotId1 = new String[1];
		final String[] lotId2 = new String[1];

		cleanUp(testKey, getCtrId(testId));
		sessionForYard1111().throwIfError().invokeRunnable(() ->
		{
			LineOperator line = getLineOperator(testId);
			CarrierVisit cv = getVesselVisitDetails(line, testId);
			// The second BL gets its own vessel visit under anotherTestId, so the two BLs share
			// the line but not the visit.
			CarrierVisit cv1 = getVesselVisitDetails(line, anotherTestId);
			BillOfLading bl = getImportBL(testId, line, cv);
			BillOfLading bl1 = getImportBL(anotherTestId, line, cv1);

			BlItem blItem1 = getNonBulkBLItem(bl, testId, 25d);
			BlItem blItem2 = getNonBulkBLItem(bl1, anotherTestId, 25d);
			CargoLot lot1 = manifestAndUnloadToYard(blItem1, testId, "F05A", 25d);
			CargoLot lot2 = manifestAndUnloadToYard(blItem2, anotherTestId, "F06A", 25d);

			// One order is created under testId and given an item for each lot, so the order spans
			// both BLs.
			CargoServiceOrder cso = getCargoServiceOrder(testId);
			CargoServiceOrderItem csoi1 = getCargoServiceOrderItemByCargoLot(cso, lot1);
			CargoServiceOrderItem csoi2 = getCargoServiceOrderItemByCargoLot(cso, lot2);

			blGkey[0] = bl.getBlGkey();
			bl1Gkey[0] = bl1.getBlGkey();
			blItemGkey1[0] = blItem1.getBlitemGkey();
			blItemGkey2[0] = blItem2.getBlitemGkey();
			csoGkey[0] = cso.getSrvoGkey();
			csoItemGkey1[0] = csoi1.getCrgsoiGkey();
			csoItemGkey2[0] = csoi2.getCrgsoiGkey();
			csoNbr[0] = cso.getSrvoNbr();
			lotId1[0] = lot1.getLotId();
			lotId2[0] = lot2.getLotId();
		});

		final Long tvGkey = createTruckVisitAtIngateStage(testId);
		// Two DB transactions share the order gkey but differ in BL, BL item and order item.
		createDBTransactionAtIngateStageWithDOAndBL(blGkey[0], blItemGkey1[0], csoGkey[0], csoItemGkey1[0], null);
		createDBTransactionAtIngateStageWithDOAndBL(bl1Gkey[0], blItemGkey2[0], csoGkey[0], csoItemGkey2[0], null);
		proceedToNextStage();

		//Search by Truck License/BL/Delivery Order.
		QueryResult result = searchByTruckLicenseForLoad(testId);
		assertEquals("Only one row should be returned ", 2, result.getTotalResultCount());
		result = searchByBLForLoad(testId);
		assertEquals("Only one row should be returned ", 1, result.getTotalResultCount());
		result = searchByDOForLoad(csoNbr[0]);
		assertEquals("Only one row should be returned ", 2, result.getTotalResultCount());
		result = searchByTruckLicenseAndBLForLoad(testId, testId);
		assertEquals("Only one row should be returned ", 1, result.getTotalResultCount());
		result = searchByTruckLicenseAndDOForLoad(testId, csoNbr[0]);
		assertEquals("Only one row should be returned ", 2, result.getTotalResultCount());

		result = searchCargoLotToLoadByTruckLicenseAndBL(tvGkey, testId, testId);
		assertEquals("Only one row should be returned ", 1, result.getTotalResultCount());
		result = searchCargoLotToLoadByTruckLicenseAndDelOrder(tvGkey, testId, csoNbr[0]);
		assertEquals("Only one row should be returned ", 2, result.getTotalResultCount());
		result = searchCargoLotToLoadByTruckLicenseDelOrderAndBL(tvGkey, testId, csoNbr[0], testId);
		assertEquals("Only one row should be returned ", 1, result.getTotalResultCount());
		result = searchCargoLotToLoadByTruckLicenseBLAndBLItem(tvGkey, testId, testId, testId);
		assertEquals("Only one row should be returned ", 1, result.getTotalResultCount());
		// The BL argument here is anotherTestId, so the search is scoped to the second BL's item.
		result = searchCargoLotToLoadByTruckLicenseBLAndBLItem(tvGkey, testId, anotherTestId, anotherTestId);
		assertEquals("Only one row should be returned ", 1, result.getTotalResultCount());
		result = searchCargoLotToLoadByTruckLicenseDelOrderAndBLItem(tvGkey, testId, csoNbr[0], testId);
		assertEquals("Only one row should be returned ", 1, result.getTotalResultCount());
		result = searchCargoLotToLoadByTruckLicenseDelOrderAndBLItem(tvGkey, testId, csoNbr[0], anotherTestId);
		assertEquals("Only one row should be returned ", 1, result.getTotalResultCount());
		result = searchCargoLotToLoadByTruckLicenseDelOrderAndLotId(tvGkey, testId, csoNbr[0], lotId1[0]);
		assertEquals("Only one row should be returned ", 1, result.getTotalResultCount());
		result = searchCargoLotToLoadByTruckLicenseDelOrderAndLotId(tvGkey, testId, csoNbr[0], lotId2[0]);
		assertEquals("Only one row should be returned ", 1, result.getTotalResultCount());
		result = searchCargoLotToLoadByTruckLicenseBLAndLotId(tvGkey, testId, testId, lotId1[0]);
		assertEquals("Only one row should be returned ", 1, result.getTotalResultCount());
		// Lot 2 is found only with its own BL, anotherTestId, alongside the license.
		result = searchCargoLotToLoadByTruckLicenseBLAndLotId(tvGkey, testId, anotherTestId, lotId2[0]);
		assertEquals("Only one row should be returned ", 1, result.getTotalResultCount());
	}


	// One BL with two items is delivered through two separate delivery orders, one item each. By
	// BL: 2 rows. By either order number: 1 row.
	public void testLoadSearchTruckAssociatedToMultipleBLItemUsingMultipleDO() {
		Long testKey = 19922l;
		String testId = String.valueOf(testKey);
		String anotherTestId = testId + ".1";
		String yardPos1 = "F05A";
		String yardPos2 = "F06A";
		final Long[] blGkey = new Long[1];
		final Long[] bl1Gkey = new Long[1];
		final Long[] blItemGkey1 = new Long[1];
		final Long[] blItemGkey2 = new Long[1];
		final Long[] csoGkey = new Long[1];
		final Long[] cso1Gkey = new Long[1];
		final Long[] csoItemGkey1 = new Long[1];
		final Long[] csoItemGkey2 = new Long[1];
		final String[] csoNbr = new String[1];
		final String[] cso1Nbr = new String[1];
		final String[] lotId1 = new String[1];
		final String[] lotId2 = new String[1];

		cleanUp(testKey, getCtrId(testId));
		sessionForYard1111().throwIfError().invokeRunnable(() ->
		{
			LineOperator line = getLineOperator(testId);
			CarrierVisit cv = getVesselVisitDetails(line, testId);
			CarrierVisit cv1 = getVesselVisitDetails(line, anotherTestId);
			BillOfLading bl = getImportBL(testId, line, cv);
			BlItem blItem1 = getNonBulkBLItem(bl, testId, 25d);
			BlItem blItem2 = getNonBulkBLItem(bl, anotherTestId, 25d);
			CargoLot lot1 = manifestAndUnloadToYard(blItem1, testId, "F05A", 25d);
			CargoLot lot2 = manifestAndUnloadToYard(blItem2, anotherTestId, "F06A", 25d);

			CargoServiceOrder cso = getCargoServiceOrder(testId);
			// Each order gets exactly one item, tied to one of the two lots.
			CargoServiceOrder cso1 = getCargoServiceOrder(anotherTestId);

			CargoServiceOrderItem csoi1 = getCargoServiceOrderItemByCargoLot(cso, lot1);
			CargoServiceOrderItem csoi2 = getCargoServiceOrderItemByCargoLot(cso1, lot2);

			blGkey[0] = bl.getBlGkey();
			blItemGkey1[0] = blItem1.getBlitemGkey();
			blItemGkey2[0] = blItem2.getBlitemGkey();
			csoGkey[0] = cso.getSrvoGkey();
			cso1Gkey[0] = cso1.getSrvoGkey();
			csoItemGkey1[0] = csoi1.getCrgsoiGkey();
			csoItemGkey2[0] = csoi2.getCrgsoiGkey();
			csoNbr[0] = cso.getSrvoNbr();
			cso1Nbr[0] = cso1.getSrvoNbr();
			lotId1[0] = lot1.getLotId();
			lotId2[0] = lot2.getLotId();
		});
		final Long tvGkey = createTruckVisitAtIngateStage(testId);
		createDBTransactionAtIngateStageWithDOAndBL(blGkey[0], blItemGkey1[0], csoGkey[0], csoItemGkey1[0], null);
		// The second transaction uses the second order, so each order covers one of the truck's
		// two transactions.
		createDBTransactionAtIngateStageWithDOAndBL(blGkey[0], blItemGkey2[0], cso1Gkey[0], csoItemGkey2[0], null);
		proceedToNextStage();

		//Search by Truck License/BL/Delivery Order.
		QueryResult result = searchByTruckLicenseForLoad(testId);
		assertEquals("Only one row should be returned ", 2, result.getTotalResultCount());
		result = searchByBLForLoad(testId);
		assertEquals("Only one row should be returned ", 2, result.getTotalResultCount());
		result = searchByDOForLoad(csoNbr[0]);
		assertEquals("Only one row should be returned ", 1, result.getTotalResultCount());
		result = searchByDOForLoad(cso1Nbr[0]);
		assertEquals("Only one row should be returned ", 1, result.getTotalResultCount());
		result = searchByTruckLicenseAndBLForLoad(testId, testId);
		assertEquals("Only one row should be returned ", 2, result.getTotalResultCount());
		result = searchByTruckLicenseAndDOForLoad(testId, csoNbr[0]);
		assertEquals("Only one row should be returned ", 1, result.getTotalResultCount());

		result = searchCargoLotToLoadByTruckLicenseAndBL(tvGkey, testId, testId);
		assertEquals("Only two row should be returned ", 2, result.getTotalResultCount());
		result = searchCargoLotToLoadByTruckLicenseAndDelOrder(tvGkey, testId, csoNbr[0]);
		assertEquals("Only one row should be returned ", 1, result.getTotalResultCount());
		result = searchCargoLotToLoadByTruckLicenseDelOrderAndBL(tvGkey, testId, csoNbr[0], testId);
		assertEquals("Only one row should be returned ", 2, result.getTotalResultCount());
		result = searchCargoLotToLoadByTruckLicenseBLAndBLItem(tvGkey, testId, testId, testId);
		assertEquals("Only one row should be returned ", 1, result.getTotalResultCount());
		result = searchCargoLotToLoadByTruckLicenseBLAndBLItem(tvGkey, testId, testId, anotherTestId);
		assertEquals("Only one row should be returned ", 1, result.getTotalResultCount());
		result = searchCargoLotToLoadByTruckLicenseDelOrderAndBLItem(tvGkey, testId, csoNbr[0], testId);
		assertEquals("Only one row should be returned ", 1, result.getTotalResultCount());
		// The item filter is paired with the order that owns that item, so each call gives 1 row.
		result = searchCargoLotToLoadByTruckLicenseDelOrderAndBLItem(tvGkey, testId, cso1Nbr[0], anotherTestId);
		assertEquals("Only one row should be returned ", 1, result.getTotalResultCount());
		result = searchCargoLotToLoadByTruckLicenseDelOrderAndLotId(tvGkey, testId, csoNbr[0], lotId1[0]);
		assertEquals("Only one row should be returned ", 1, result.getTotalResultCount());
		result = searchCargoLotToLoadByTruckLicenseDelOrderAndLotId(tvGkey, testId, cso1Nbr[0], lotId2[0]);
		assertEquals("Only one row should be returned ", 1, result.getTotalResultCount());
		result = searchCargoLotToLoadByTruckLicenseBLAndLotId(tvGkey, testId, testId, lotId1[0]);
		assertEquals("Only one row should be returned ", 1, result.getTotalResultCount());
		result = searchCargoLotToLoadByTruckLicenseBLAndLotId(tvGkey, testId, testId, lotId2[0]);
		assertEquals("Only one row should be returned ", 1, result.getTotalResultCount());
	}

	// Wraps the given keys in a fixed-size list backed by the array. It accepts no add or clear,
	// unlike the ArrayList the tests build and clear.
	@SafeVarargs
	private final List<PropertyKey> getErrors(PropertyKey... inPropertyKey) {
		return Arrays.asList(inPropertyKey);
	}

	// Opens a session, reads the transaction's unit id, which the tests use as its cargo lot id,
	// asserts it is present, and closes the session before returning. Callers therefore get a
	// plain string while no session is open.
	private String getCargoLotIdFromTran(Long inTranGkey) {
		startHibernateAtYard1111();
		TruckTransaction tran = getTruckTransaction(inTranGkey);
		assertNotNull(tran);
		String cargoLotId = tran.getTranUnitId();
		assertNotNull(cargoLotId);
		endHibernate();
		return cargoLotId;
	}


	// Truck-to-unload search by BL only: license and error list are null.
	private QueryResult searchByBLForUnload(String inBL) {
		return searchForTruckToUnload(null, inBL, null);
	}

	// Truck-to-unload search by license only.
	private QueryResult searchByTruckLicenseForUnload(String inTruckLicense) {
		return searchForTruckToUnload(inTruckLicense, null, null);
	}

	// Sends license and BL number, either of which may be null, to mobileFindTruckToUnload. A null
	// key list is passed on the success paths; a list is passed where errors are expected.
	private QueryResult searchForTruckToUnload(String inTruckLicense, String inBLNbr, List<PropertyKey> inPropertyKeys) {
		FieldChanges fcs = new FieldChanges();
		fcs.setFieldChange(CargoMobileGuiMetafield.MC_TRUCK_LICENSE, inTruckLicense);
		fcs.setFieldChange(CargoMobileGuiMetafield.MC_BL_NBR, inBLNbr);

		BizResponse response = callApi("mobileFindTruckToUnload", fcs, inPropertyKeys);
		return response.getQueryResult();
	}

	// Lot-to-unload search filtered by visit, license and BL, with no item, lot or error filter.
	private QueryResult searchCargoLotToUnloadByTruckLicenseAndBL(Long inTvGkey, String inTruckLicense, String inBL) {
		return searchCargoLotToUnload(inTvGkey, inTruckLicense, inBL, null, null, null);
	}

	// Adds a BL item number filter to the visit, license and BL filters.
	private QueryResult searchCargoLotToUnloadByTruckLicenseBLAndBLItem(Long inTvGkey, String inTruckLic, String inBL, String inBLItemNbr) {
		return searchCargoLotToUnload(inTvGkey, inTruckLic, inBL, inBLItemNbr, null, null);
	}

	// Adds a cargo lot id filter to the visit, license and BL filters.
	private QueryResult searchCargoLotToUnloadByTruckLicenseBLAndLotId(Long inTvGkey, String inTruckLic, String inBL, String inCargoLotId) {
		return searchCargoLotToUnload(inTvGkey, inTruckLic, inBL, null, inCargoLotId, null);
	}

	// Sends visit gkey, license, BL, BL item and lot id to mobileFindCargoLotsOnTruckToUnload. Any
	// of them may be null, as the tests show with a null license and with nulls for unused
	// filters.
	private QueryResult searchCargoLotToUnload(Long inTvGkey, String inTruckLicense, String inBLNbr, String inBLItemNbr, String inCargoLotId, List<PropertyKey> inPropertyKeys) {
		FieldChanges fcs = new FieldChanges();
		fcs.setFieldChange(CargoBizMetafield.LOT_TV_GKEY, inTvGkey);
		fcs.setFieldChange(CargoMobileGuiMetafield.MC_TRUCK_LICENSE, inTruckLicense);
		fcs.setFieldChange(CargoMobileGuiMetafield.MC_BL_NBR, inBLNbr);
		fcs.setFieldChange(CargoMobileGuiMetafield.MC_BL_ITEM_NBR, inBLItemNbr);
		fcs.setFieldChange(CargoMobileGuiMetafield.MC_CARGO_LOT_ID, inCargoLotId);

		BizResponse response = callApi("mobileFindCargoLotsOnTruckToUnload", fcs, inPropertyKeys);
		return response.getQueryResult();

	}

	// Builds a request for the test user at the yard with a single CrudOperation carrying the
	// field changes. It runs the named API through CrudDelegate, then checks the response against
	// the expected keys before returning it.
	private BizResponse callApi(String inApi, FieldChanges inChanges, List<PropertyKey> inPropertyKeys) {
		BizRequest req = new BizRequest(getTestUserContextAtYrd1111());
		CrudOperation crud = new CrudOperation();
		crud.setFieldChanges(inChanges);
		req.addCrudOperation(crud);
		// Logs each API name with its field changes at error level through the class logger.
		LOGGER.error("Api " + inApi + " Called with " + inChanges);
		BizResponse response = CrudDelegate.executeBizRequest(req, inApi);
		// Runs before returning, so a response that does not match the expected keys stops the
		// test before the caller reads its QueryResult.
		assertResponseForErrorMessages(response, inPropertyKeys);
		return response;
	}

	// Completion with no expected error keys.
	private QueryResult completeTruckUnload(Long inTvGkey) {
		return completeTruckUnload(inTvGkey, null);
	}

	// Unload call that does not include the RB unload task. Callers must have included it already,
	// as testUnloadAllToYardLocation does before its two direct calls.
	private QueryResult unloadCargoLot(Long inTvGkey, Long inTranGkey, Long inLotGkey, String inYardPos, Double inQty) {
		return unloadCargoLot(inTvGkey, inTranGkey, inLotGkey, inYardPos, inQty, null);
	}

	// Includes the RB unload task for the yard stage, then unloads. The task must be included
	// before the API call that depends on it.
	private QueryResult unloadCargoAtYardStage(Long inTvGkey, Long inTranGkey, Long inLotGkey, String inYardPos, Double inQty) {
		includeTranTasksForYardStage(TranSubTypeEnum.RB, "UnloadBreakBulkCargoFromTruck");
		return unloadCargoLot(inTvGkey, inTranGkey, inLotGkey, inYardPos, inQty, null);
	}

	// Sends transaction, visit, lot gkey, target position and quantity to mobileDevanCargoLot. A
	// null position is allowed and is used to provoke POSITION_REQUIRED.
	private QueryResult unloadCargoLot(Long inTvGkey, Long inTranGkey, Long inLotGkey, String inYardPos, Double inQty, List inPropertyKeys) {
		FieldChanges fcs = new FieldChanges();
		fcs.setFieldChange(CargoBizMetafield.LOT_TRAN_GKEY, inTranGkey);
		fcs.setFieldChange(CargoBizMetafield.LOT_TV_GKEY, inTvGkey);
		fcs.setFieldChange(InventoryCargoField.LOT_GKEY, inLotGkey);
		fcs.setFieldChange(CargoMobileGuiMetafield.MC_CARGO_LOT_POSITION, inYardPos);
		// The quantity travels as text: String.valueOf turns 10d into "10.0".
		fcs.setFieldChange(CargoMobileGuiMetafield.MC_CARGO_LOT_QUANTITY, String.valueOf(inQty));

		BizResponse response = callApi("mobileDevanCargoLot", fcs, inPropertyKeys);
		return response.getQueryResult();
	}

	// Only the visit gkey is sent to mobileSubmitCargoTruckVisit; the same API completes both
	// unloading and loading visits.
	private QueryResult completeTruckUnload(Long inTvGkey, List<PropertyKey> inPropertyKeys) {
		FieldChanges fcs = new FieldChanges();
		fcs.setFieldChange(CargoBizMetafield.LOT_TV_GKEY, inTvGkey);
		BizResponse response = callApi("mobileSubmitCargoTruckVisit", fcs, inPropertyKeys);
		return response.getQueryResult();
	}

	// For each transaction lot, the linked cargo lot must be non-null, must pass the base class's
	// in-yard check, and its goods must carry the expected BL number.
	private static void assertUnloadedTranCargoLot(String inTestId, Set<TruckTransactionCargoLot> inTranCargoLots) {
		for (Object inTranCargoLot : inTranCargoLots) {
			TruckTransactionCargoLot tranCargoLot = (TruckTransactionCargoLot) inTranCargoLot;
			CargoLot lotInYard = tranCargoLot.getTrancargolotCargoLot();
			assertNotNull(lotInYard);
			assertLotInYard(lotInYard);
			GoodsBase goods = lotInYard.getLotGoods();
			// The message is built before assertEquals runs, so the goods and their unit must be
			// non-null for the check to run at all.
			assertEquals("Unit " + goods.getGdsUnit().getUnitId() + " should be linked to the BL ", inTestId, goods.getGdsBlNbr());
		}
	}

	// Truck-to-load search by BL only.
	private QueryResult searchByBLForLoad(String inBL) {
		return searchForTruckToLoad(null, inBL, null, null);
	}

	// Truck-to-load search by license only.
	private QueryResult searchByTruckLicenseForLoad(String inTruckLicense) {
		return searchForTruckToLoad(inTruckLicense, null, null, null);
	}

	// Truck-to-load search by license and BL together.
	private QueryResult searchByTruckLicenseAndBLForLoad(String inTruckLicense, String inBLNbr) {
		return searchForTruckToLoad(inTruckLicense, inBLNbr, null, null);
	}

	// Truck-to-load search by delivery order number only.
	private QueryResult searchByDOForLoad(String inDelOrder) {
		return searchForTruckToLoad(null, null, inDelOrder, null);
	}

	// Truck-to-load search by license and delivery order together.
	private QueryResult searchByTruckLicenseAndDOForLoad(String inTruckLicense, String inDelOrder) {
		return searchForTruckToLoad(inTruckLicense, null, inDelOrder, null);
	}

	// Sends license, BL number and delivery order, any of which may be null, to
	// mobileFindTruckToLoad.
	private QueryResult searchForTruckToLoad(String inTruckLicense, String inBLNbr, String inDelOrder, List<PropertyKey> inPropertyKeys) {
		FieldChanges fcs = new FieldChanges();
		fcs.setFieldChange(CargoMobileGuiMetafield.MC_TRUCK_LICENSE, inTruckLicense);
		fcs.setFieldChange(CargoMobileGuiMetafield.MC_BL_NBR, inBLNbr);
		fcs.setFieldChange(CargoMobileGuiMetafield.MC_DELIVERY_ORDER, inDelOrder);

		BizResponse response = callApi("mobileFindTruckToLoad", fcs, inPropertyKeys);
		return response.getQueryResult();
	}

	// Lot-to-load search by visit, license and BL. Delivery order, item, lot id and error keys are
	// null.
	private QueryResult searchCargoLotToLoadByTruckLicenseAndBL(Long inTvGkey, String inTruckLicense, String inBL) {
		return searchCargoLotToLoad(inTvGkey, inTruckLicense, null, inBL, null, null, null);
	}

	// Adds a BL item number filter to the visit, license and BL filters.
	private QueryResult searchCargoLotToLoadByTruckLicenseBLAndBLItem(Long inTvGkey, String inTruckLic, String inBL, String inBLItemNbr) {
		return searchCargoLotToLoad(inTvGkey, inTruckLic, null, inBL, inBLItemNbr, null, null);
	}

	// Adds a cargo lot id filter to the visit, license and BL filters.
	private QueryResult searchCargoLotToLoadByTruckLicenseBLAndLotId(Long inTvGkey, String inTruckLic, String inBL, String inCargoLotId) {
		return searchCargoLotToLoad(inTvGkey, inTruckLic, null, inBL, null, inCargoLotId, null);
	}

	// Lot-to-load search by visit, license and delivery order, with no BL.
	private QueryResult searchCargoLotToLoadByTruckLicenseAndDelOrder(Long inTvGkey, String inTruckLicense, String inDelOrder) {
		return searchCargoLotToLoad(inTvGkey, inTruckLicense, inDelOrder, null, null, null, null);
	}

	private QueryResult searchCargoLotToLoadByTruckLicenseDelOrderAndBL(Long inTvGkey, String inTruckLicense, String inDelOrder, String inBL) {
		return searchCargoLotToLoad(inTvGkey, inTruckLicense, null, inBL, null, null, null);
	}

	// Adds a BL item number filter to the visit, license and delivery order filters; the BL stays
	// null.
	private QueryResult searchCargoLotToLoadByTruckLicenseDelOrderAndBLItem(Long inTvGkey, String inTruckLic, String inDelOrder, String inBLItemNbr) {
		return searchCargoLotToLoad(inTvGkey, inTruckLic, inDelOrder, null, inBLItemNbr, null, null);
	}

	// Adds a lot id filter to the visit, license and delivery order filters; the BL stays null.
	private QueryResult searchCargoLotToLoadByTruckLicenseDelOrderAndLotId(Long inTvGkey, String inTruckLic, String inDelOrder, String inLotId) {
		return searchCargoLotToLoad(inTvGkey, inTruckLic, inDelOrder, null, null, inLotId, null);
	}

	// Sends visit gkey, license, delivery order, BL, BL item and lot id to
	// mobileFindCargoLotsToLoadOnTruck. The parameter order puts the delivery order before the BL,
	// unlike the unload search.
	private QueryResult searchCargoLotToLoad(Long inTvGkey, String inTruckLicense, String inDelOrder, String inBLNbr, String inBLItemNbr, String inCargoLotId, List<PropertyKey> inPropertyKeys) {
		FieldChanges fcs = new FieldChanges();
		fcs.setFieldChange(CargoBizMetafield.LOT_TV_GKEY, inTvGkey);
		fcs.setFieldChange(CargoMobileGuiMetafield.MC_TRUCK_LICENSE, inTruckLicense);
		fcs.setFieldChange(CargoMobileGuiMetafield.MC_DELIVERY_ORDER, inDelOrder);
		fcs.setFieldChange(CargoMobileGuiMetafield.MC_BL_NBR, inBLNbr);
		fcs.setFieldChange(CargoMobileGuiMetafield.MC_BL_ITEM_NBR, inBLItemNbr);
		fcs.setFieldChange(CargoMobileGuiMetafield.MC_CARGO_LOT_ID, inCargoLotId);

		BizResponse response = callApi("mobileFindCargoLotsToLoadOnTruck", fcs, inPropertyKeys);
		return response.getQueryResult();
	}

	// Load call that does not include the DB load task.
	private QueryResult loadCargoLot(Long inTvGkey, Long inTranGkey, Long inLotGkey, Double inQty) {
		return loadCargoLot(inTvGkey, inTranGkey, inLotGkey, inQty, null);
	}

	// Includes the DB load task for the yard stage, then loads. The task must be included before
	// the load request is sent.
	private QueryResult loadCargoAtYardStage(Long inTvGkey, Long inTranGkey, Long inLotGkey, Double inQty) {
		includeTranTasksForYardStage(TranSubTypeEnum.DB, "LoadBreakBulkCargoOnTruck");
		return loadCargoLot(inTvGkey, inTranGkey, inLotGkey, inQty, null);
	}

	// Sends transaction, visit, lot gkey and quantity to mobileVanCargoLot. Unlike unloading, no
	// position is sent; the quantity goes as text, so 15d becomes "15.0".
	private QueryResult loadCargoLot(Long inTvGkey, Long inTranGkey, Long inLotGkey, Double inQty, List inPropertyKeys) {
		FieldChanges fcs = new FieldChanges();
		fcs.setFieldChange(CargoBizMetafield.LOT_TRAN_GKEY, inTranGkey);
		fcs.setFieldChange(CargoBizMetafield.LOT_TV_GKEY, inTvGkey);
		fcs.setFieldChange(InventoryCargoField.LOT_GKEY, inLotGkey);
		fcs.setFieldChange(CargoMobileGuiMetafield.MC_CARGO_LOT_QUANTITY, String.valueOf(inQty));

		BizResponse response = callApi("mobileVanCargoLot", fcs, inPropertyKeys);
		return response.getQueryResult();
	}

	// Load-side completion with no expected error keys.
	private QueryResult completeTruckLoad(Long inTvGkey) {
		return completeTruckLoad(inTvGkey, null);
	}

	// Sends only the visit gkey to mobileSubmitCargoTruckVisit, the API also used for unload
	// completion.
	private QueryResult completeTruckLoad(Long inTvGkey, List<PropertyKey> inPropertyKeys) {
		FieldChanges fcs = new FieldChanges();
		fcs.setFieldChange(CargoBizMetafield.LOT_TV_GKEY, inTvGkey);
		BizResponse response = callApi("mobileSubmitCargoTruckVisit", fcs, inPropertyKeys);
		return response.getQueryResult();
	}

	// Load-side counterpart of the unload check: each transaction lot's cargo lot must pass the
	// base class's on-truck check and carry the expected BL number.
	private static void assertLoadedTranCargoLot(String inTestId, Set<TruckTransactionCargoLot> inTranCargoLots) {
		for (Object inTranCargoLot : inTranCargoLots) {
			TruckTransactionCargoLot tranCargoLot = (TruckTransactionCargoLot) inTranCargoLot;
			CargoLot lotOnTruck = tranCargoLot.getTrancargolotCargoLot();
			assertNotNull(lotOnTruck);
			assertLotOnTruck(lotOnTruck);
			GoodsBase goods = lotOnTruck.getLotGoods();
			assertEquals("Unit " + goods.getGdsUnit().getUnitId() + " should be linked to the BL ", inTestId, goods.getGdsBlNbr());
		}
	}

	// Class logger that callApi uses for its per-call trace.
	private static final Logger LOGGER = Logger.getLogger(MobileCargoFacadeTruckUnloadLoadSaTestSuite.class);

}
