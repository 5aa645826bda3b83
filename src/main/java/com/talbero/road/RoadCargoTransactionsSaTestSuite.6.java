package com.talbero.road;
import com.talbero.argo.business.atoms.LocTypeEnum;
import com.talbero.argo.business.atoms.UnitCategoryEnum;
import com.talbero.argo.business.reference.ScopedBizUnit;
import com.talbero.cargo.CargoBizMetafield;
import com.talbero.cargo.CargoPropertyKeys;
import com.talbero.cargo.InventoryCargoField;
import com.talbero.cargo.business.model.BillOfLading;
import com.talbero.cargo.business.model.BlItem;
import com.talbero.cargo.business.model.CargoLot;
import com.talbero.framework.configuration.Config;
import com.talbero.framework.portal.BizRequest;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.CrudDelegate;
import com.talbero.framework.portal.CrudOperation;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.test.TestUtils;
import com.talbero.framework.util.BizViolation;
import com.talbero.inventory.InventoryConfig;
import com.talbero.orders.OrdersPropertyKeys;
import com.talbero.orders.business.serviceorders.CargoServiceOrder;
import com.talbero.orders.business.serviceorders.CargoServiceOrderItem;
import com.talbero.road.business.RoadBaseTestCase;
import com.talbero.road.business.atoms.TranSubTypeEnum;
import com.talbero.road.business.model.TruckVisitDetails;

import java.io.Serializable;

/**
 * Test Cases for Cargo UI Functionality.
 *
 */

@SuppressWarnings(value = "unchecked")
public class RoadCargoTransactionsSaTestSuite extends RoadBaseTestCase
{
	private static String GEN_CARGO_ID = "GENCARGO";
	private static String GEN_CARGO_CONFIG = "GenCargoGateConfiguration.xml";
	private UserContext _user;

	/**
	 * Loads two BL items onto one truck visit in four partial lots and checks that the vanned
	 * quantity accumulates across both items: 60 + 40 = 100, then 100 + 110 = 210, then 210 + 90 =
	 * 300.
	 */
	public void testMobileLoadTruckMultipleBlItem() throws BizViolation
	{
		BillOfLading bl = createBl(UnitCategoryEnum.IMPORT);
		createGateGenCargo(GEN_CARGO_ID, GEN_CARGO_CONFIG);
		TruckVisitDetails truckVisitDetails = createCargoTruckVisit(GEN_CARGO_ID, "yard");

		// The item's 100 is discharged as two lots of 60 and 40, so vanning both lots should move
		// the full item.
		BlItem blItem1 = createBlItem(bl.getPrimaryKey(), "1", 100.0);
		Serializable manifestedCargoLotGkey1 = manifestCargoLot(blItem1.getPrimaryKey());
		String dischargedCargoLotId1 = dischargeCargoLot(manifestedCargoLotGkey1, "G", 60.0);
		String dischargedCargoLotId2 = dischargeCargoLot(manifestedCargoLotGkey1, "CFS", 40.0);

		// No BL number or delivery order number is passed, so the lots below are found by lot id
		// alone.
		BizResponse findTruckToLoadResponse = testMobileFindTruckToLoad(truckVisitDetails.getTruckLicenseNbr(), null, null);

		// The DO has no items associated.
		// Vanning with blank item.
		BizResponse findLotResponse = mobileFindCargoLotsToLoadOnTruck(findTruckToLoadResponse, dischargedCargoLotId1, null, null);

		TestUtils.assertTrueResponseSuccess(mobileVanCargoLot(findLotResponse, 60.0));
		checkTransCargoLot(truckVisitDetails.getPrimaryKey(), 60.0);

		findLotResponse = mobileFindCargoLotsToLoadOnTruck(findTruckToLoadResponse, dischargedCargoLotId2, null, null);

		TestUtils.assertTrueResponseSuccess(mobileVanCargoLot(findLotResponse, 40.0));
		// This is a running total for the truck visit: 60 from the first lot plus 40 from the
		// second.
		checkTransCargoLot(truckVisitDetails.getPrimaryKey(), 100.0);

		// Checking if the location is updated
		checkLoadedCargoLot(truckVisitDetails.getPrimaryKey(), blItem1.getPrimaryKey());

		// Item 2 has 200, discharged as 110 + 90. It goes onto the same truck visit, so the totals
		// below include item 1's 100.
		BlItem blItem2 = createBlItem(bl.getPrimaryKey(), "2", 200.0);
		Serializable manifestedCargoLotGkey2 = manifestCargoLot(blItem2.getPrimaryKey());
		String dischargedCargoLotId3 = dischargeCargoLot(manifestedCargoLotGkey2, "G", 110.0);
		String dischargedCargoLotId4 = dischargeCargoLot(manifestedCargoLotGkey2, "CFS", 90.0);

		BizResponse findTruckToLoadResponse2 = testMobileFindTruckToLoad(truckVisitDetails.getTruckLicenseNbr(), null, null);

		// The DO has no items associated.
		// Vanning with blank item.
		BizResponse findLotResponse2 = mobileFindCargoLotsToLoadOnTruck(findTruckToLoadResponse2, dischargedCargoLotId3, null, null);

		TestUtils.assertTrueResponseSuccess(mobileVanCargoLot(findLotResponse2, 110.0));
		// 100 from item 1 plus 110.
		checkTransCargoLot(truckVisitDetails.getPrimaryKey(), 210.0);

		BizResponse findLotResponse3 = mobileFindCargoLotsToLoadOnTruck(findTruckToLoadResponse2, dischargedCargoLotId4, null, null);

		TestUtils.assertTrueResponseSuccess(mobileVanCargoLot(findLotResponse3, 90.0));
		// 210 plus 90, which is the whole of both items.
		checkTransCargoLot(truckVisitDetails.getPrimaryKey(), 300.0);

		// Checking if the location is updated
		checkLoadedCargoLot(truckVisitDetails.getPrimaryKey(), blItem2.getPrimaryKey());
	}

	public void testfindObCvOfCargoLot() throws BizViolation
	{
		// The expected result is the carrier visit of this BL, compared by primary key below.
		BillOfLading bl = createBl(UnitCategoryEnum.EXPORT);
		BlItem blItem = createBlItem(bl.getPrimaryKey(), "1", 100.0);
		createGateGenCargo(GEN_CARGO_ID, GEN_CARGO_CONFIG);
		TruckVisitDetails truckVisitDetails = createCargoTruckVisit(GEN_CARGO_ID, "yard");
		// The biz task is set for the same subtype (RB) and gate as the truck transaction created
		// next.
		setBizTaskForBBK(TranSubTypeEnum.RB, GEN_CARGO_ID);
		//Create Truck Transaction
		createTruckTransactionBBK(blItem.getPrimaryKey(), bl.getPrimaryKey(),
				truckVisitDetails.getPrimaryKey(), 100.0, truckVisitDetails.getTvdtlsTruckId(), TranSubTypeEnum.RB, Boolean.FALSE,
				"Ingate", "Ingate",GEN_CARGO_ID);
		Serializable tranGkey = getFirstTranGkeyForTv(truckVisitDetails.getPrimaryKey());
		assertNotNull(tranGkey);
		Serializable cargoLotGkey = getFirstTransLotGkeyForTran(tranGkey);

		FieldChanges fieldChanges = new FieldChanges();
		fieldChanges.setFieldChange(InventoryCargoField.LOT_GKEY , cargoLotGkey);
		BizRequest loadRequest = new BizRequest(_user);
		Serializable[] inCargoLotGkeyArray = new Serializable[1];
		CrudOperation crudOperation = new CrudOperation(null, 2, "CargoLot", fieldChanges ,inCargoLotGkeyArray);
		loadRequest.addCrudOperation(crudOperation);
		// The lot gkey is supplied twice: in the field changes and as a request parameter.
		loadRequest.setParameter(InventoryCargoField.LOT_GKEY.getFieldId(), cargoLotGkey);
		BizResponse bizResponse = CrudDelegate.executeBizRequest(loadRequest, "findObCvOfCargoLot");

		//Assertion will pass if Carrier Visit value correctly picked for  Cargo Lot Ui Field, otherwise fail
		assertTrue("Carrier Visit Mismatch", bl.getBlCarrierVisit().getPrimaryKey().equals(bizResponse.getReturnValue()));
	}

	/**
	 * Unlike testTruckUnloadUi, the transaction is created with Boolean.TRUE, and
	 * isTruckTranDirect is expected to return true.
	 */
	public void testTruckDirectUnloadUi() throws BizViolation
	{
		BillOfLading bl = createBl(UnitCategoryEnum.EXPORT);
		BlItem blItem = createBlItem(bl.getPrimaryKey(), "1", 100.0);
		createGateGenCargo(GEN_CARGO_ID, GEN_CARGO_CONFIG);
		TruckVisitDetails truckVisitDetails = createCargoTruckVisit(GEN_CARGO_ID, "yard");
		setBizTaskForBBK(TranSubTypeEnum.RB, GEN_CARGO_ID);

		//Create Truck Transaction
		createTruckTransactionBBK(blItem.getPrimaryKey(), bl.getPrimaryKey(),
				truckVisitDetails.getPrimaryKey(),
				100.0, truckVisitDetails.getTvdtlsTruckId(), TranSubTypeEnum.RB, Boolean.TRUE,
				"Ingate", "Ingate",GEN_CARGO_ID);

		Serializable tranGkey = getFirstTranGkeyForTv(truckVisitDetails.getPrimaryKey());
		assertNotNull(tranGkey);
		Serializable cargoLotGkey = getFirstTransLotGkeyForTran(tranGkey);

		// This keeps the gkey of the lot the work order is created on. cargoLotGkey is reassigned
		// after the devan, and checkWorkOrder needs the original lot.
		Serializable truckLotGkey = cargoLotGkey;

		assertNotNull(cargoLotGkey);


        // The CARGO_LOAD event type is attached to the work order here and checked by
        // checkWorkOrder further down.
        Serializable loadEventTypeGkey = createEventType("CARGO_LOAD");
		FieldChanges fieldChanges = createFieldChanges(bl);
		fieldChanges.setFieldChange(CargoBizMetafield.CARGO_LOT_EVNT_TYPE_ARRAY, new Serializable[]{loadEventTypeGkey});
		createOrUpdateWorkOrder(fieldChanges, cargoLotGkey);

		// Check for Devan Direct for truck transaction

		BizRequest req = new BizRequest(_user);
		req.setParameter(InventoryCargoField.LOT_GKEY.getFieldId(), cargoLotGkey);
		BizResponse bizres = CrudDelegate.executeBizRequest(req, "isTruckTranDirect");
		Boolean isMoveDirect = (Boolean) bizres.getReturnValue();
		assertTrue(isMoveDirect);

		// Calling cargoLotDevan to check if the move is done directly from the truck (ie truck to truck without going to yard)

		TestUtils.assertTrueResponseSuccess(cargoLotDevan(req, 100.0, "cargoLotDevan"));
		checkTransCargoLot(truckVisitDetails.getPrimaryKey(), 100.0);

		// Checking if the cargolot is not in yard

		checkLoadedCargoLot(truckVisitDetails.getPrimaryKey(), blItem.getPrimaryKey());
		// The first transaction's lot is read again after the devan.
		tranGkey = getFirstTranGkeyForTv(truckVisitDetails.getPrimaryKey());
		assertNotNull(tranGkey);
		cargoLotGkey = getFirstTransLotGkeyForTran(tranGkey);
		assertNotNull(cargoLotGkey);

		checkWorkOrder(loadEventTypeGkey, truckLotGkey);

		req.setParameter(InventoryCargoField.LOT_GKEY.getFieldId(), cargoLotGkey);
		BizResponse responseLocTypeCheck = cargoLotDevan(req, 100.0, "cargoLotDevan");
		// A second devan on the same lot must fail. The check matches the response text, so
		// changing the message wording breaks this test.
		assertTrue(responseLocTypeCheck.toString().contains("Location type should be Truck"));

	}

	/**
	 * Testing mobileVanCargoLot: a discharged cargo lot is loaded to a truck with partial quantities
	 * against a delivery order, after checking the BL and BL item filtering on the mobile UI.
	 * @throws BizViolation
	 */
	public void testMobileAdhocLoadTruckPartialQtyWithDo() throws BizViolation
	{
		// Storage creation for billing is switched on for this test before any BL is created.
		setStorageCueCpx("PRIMARY", new Config[]{InventoryConfig.BILLING_CREATE_STORAGE});
		// cargo lot UNFOUND bl
		BillOfLading bl = createBl(UnitCategoryEnum.IMPORT);
		assertNotNull(bl);
		BlItem blItem = createBlItem(bl.getPrimaryKey(), "1", 100.0);
		assertNotNull(blItem);

		// Item 12 belongs to the right BL, but it never gets a delivery order item. It is used
		// below to check the item filter.
		BlItem blItem12 = createBlItem(bl.getPrimaryKey(), "12", 100.0);
		assertNotNull(blItem12);
		Serializable manifestedCargoLotGkey12 = manifestCargoLot(blItem12.getPrimaryKey());
		assertNotNull(manifestedCargoLotGkey12);
		String dischargedCargoLotId12 = dischargeCargoLot(manifestedCargoLotGkey12, "G", 100.0);
		assertNotNull(dischargedCargoLotId12);


		// cargo lot UNKNOWN bl
		BillOfLading bl2 = createBl(UnitCategoryEnum.IMPORT);
		assertNotNull(bl2);
		BlItem blItem2 = createBlItem(bl2.getPrimaryKey(), "1", 100.0);
		assertNotNull(blItem2);
		Serializable manifestedCargoLotGkey2 = manifestCargoLot(blItem2.getPrimaryKey());
		assertNotNull(manifestedCargoLotGkey2);
		String dischargedCargoLotId2 = dischargeCargoLot(manifestedCargoLotGkey2, "G", 100.0);
		assertNotNull(dischargedCargoLotId2);

		createGateGenCargo(GEN_CARGO_ID, GEN_CARGO_CONFIG);
		Serializable manifestedCargoLotGkey = manifestCargoLot(blItem.getPrimaryKey());
		assertNotNull(manifestedCargoLotGkey);

		TruckVisitDetails truckVisitDetails = createCargoTruckVisit(GEN_CARGO_ID, "yard");
		assertNotNull("Truck Visit Null", truckVisitDetails);
		String dischargedCargoLotId = dischargeCargoLot(manifestedCargoLotGkey, "G", 100.0);
		assertNotNull(dischargedCargoLotId);

        // The delivery order has one item only, for blItem. Its quantity of 100 is fixed inside
        // createCargoServiceOrderAndItem.
        CargoServiceOrder cargoServiceOrder = createCargoServiceOrderAndItem(bl.getBlLineOperator().getPrimaryKey(), blItem.getPrimaryKey());

		// Vanning with wrong BL
		BizResponse findTruckToLoadResponse3 = testMobileFindTruckToLoad(truckVisitDetails.getTruckLicenseNbr(), bl2.getBlNbr(),
                cargoServiceOrder.getSrvoNbr());
		TestUtils.assertResponseFailed(findTruckToLoadResponse3, OrdersPropertyKeys.DELIVERY_ORDER_NOT_ASSOCIATED_WITH_BL);

		// Vanning with incorrect active DO
		BizResponse findTruckToLoadResponse1 = testMobileFindTruckToLoad(truckVisitDetails.getTruckLicenseNbr(),
                null, cargoServiceOrder.getSrvoNbr() + "1");
		// Appending "1" to the order number gives a number with no active delivery order.
		TestUtils.assertResponseFailed(findTruckToLoadResponse1, CargoPropertyKeys.ACTIVE_DELIVERY_ORDER_NOT_FOUND);

		BizResponse findTruckToLoadResponse = testMobileFindTruckToLoad(truckVisitDetails.getTruckLicenseNbr(),
                null, cargoServiceOrder.getSrvoNbr());
		TestUtils.assertTrueResponseSuccess(findTruckToLoadResponse);

		// bl passed doesn't exist
		BizResponse findLotResponse1 = mobileFindCargoLotsToLoadOnTruck(findTruckToLoadResponse, null, bl.getBlNbr() + 1, blItem.getBlitemNbr());
		// Appending 1 to the BL number (string concatenation) gives a BL number that does not
		// exist.
		TestUtils.assertResponseFailed(findLotResponse1, CargoPropertyKeys.BL_NOT_FOUND);

		// incorrect bl
		BizResponse findLotResponse2 = mobileFindCargoLotsToLoadOnTruck(findTruckToLoadResponse, null, bl2.getBlNbr(), null);
		TestUtils.assertResponseFailed(findLotResponse2, OrdersPropertyKeys.DELIVERY_ORDER_NOT_ASSOCIATED_WITH_BL);

		// incorrect bl item
		BizResponse findLotResponse3 = mobileFindCargoLotsToLoadOnTruck(findTruckToLoadResponse, null, bl2.getBlNbr(), blItem.getBlitemNbr());
		TestUtils.assertResponseFailed(findLotResponse3, OrdersPropertyKeys.DELIVERY_ORDER_NOT_ASSOCIATED_WITH_BL_AND_ITEM);

		// incorrect bl item
		BizResponse findLotResponse4 = mobileFindCargoLotsToLoadOnTruck(findTruckToLoadResponse, null, bl.getBlNbr(), blItem.getBlitemNbr() + "1");
		TestUtils.assertResponseFailed(findLotResponse4, CargoPropertyKeys.BL_ITEM_NOT_FOUND);

		// incorrect bl item
		BizResponse findLotResponse5 = mobileFindCargoLotsToLoadOnTruck(findTruckToLoadResponse, null, bl.getBlNbr(), blItem12.getBlitemNbr());
		// The BL is right, but item 12 has no item on the delivery order.
		TestUtils.assertResponseFailed(findLotResponse5, OrdersPropertyKeys.DELIVERY_ORDER_NOT_ASSOCIATED_WITH_BL_AND_ITEM);

		// Finding existing red tag with correct bl
		BizResponse findLotResponse6 = mobileFindCargoLotsToLoadOnTruck(findTruckToLoadResponse, dischargedCargoLotId, bl.getBlNbr(), blItem.getBlitemNbr());
		// Only 60 of the lot's 100 is vanned here. The remaining 40 is vanned below without naming
		// a BL.
		TestUtils.assertTrueResponseSuccess(mobileVanCargoLot(findLotResponse6, 60.0));

		// Finding existing red tag without BL
		BizResponse findLotResponse7 = mobileFindCargoLotsToLoadOnTruck(findTruckToLoadResponse, dischargedCargoLotId, null, null);
		TestUtils.assertTrueResponseSuccess(mobileVanCargoLot(findLotResponse7, 40.0));

		// Checking if the location is updated
		checkTransCargoLot(truckVisitDetails.getPrimaryKey(), 100.0);
		checkLoadedCargoLot(truckVisitDetails.getPrimaryKey(), blItem.getPrimaryKey());
	}

    /**
     * Creates the delivery order on the yard session. A one-element array carries the result out
     * of the lambda, because the lambda can only capture effectively final locals.
     */
    private CargoServiceOrder createCargoServiceOrderAndItem(final Serializable inScopedBizUnitGkey, final Serializable inBlItemGkey) {
        final CargoServiceOrder[] cargoServiceOrder = new CargoServiceOrder[1];
        sessionForYard1111().invokeRunnable(() -> {
		ScopedBizUnit scopedBizUnit = ScopedBizUnit.hydrate(inScopedBizUnitGkey);
		BlItem blItem = BlItem.hydrate(inBlItemGkey);
            Serializable cargoServiceOrderGkey = CargoServiceOrder
                    .createCargoServiceOrder(scopedBizUnit, null, LocTypeEnum.TRUCK, null, null, null).getPrimaryKey();
            // The order is looked up again by gkey and that instance is returned.
            cargoServiceOrder[0] = CargoServiceOrder.hydrate(cargoServiceOrderGkey);
		// An item is added only when a BL item gkey is given, and always for a quantity of 100.
		if (inBlItemGkey != null)
		{
                CargoServiceOrderItem.createCargoServiceOrderItem(cargoServiceOrder[0], blItem, 100.0);
		}
	});
        return cargoServiceOrder[0];
    }

	public void testTruckUnloadUi() throws BizViolation
	{
		BillOfLading bl = createBl(UnitCategoryEnum.EXPORT);
		BlItem blItem = createBlItem(bl.getPrimaryKey(), "1", 100.0);
		createGateGenCargo(GEN_CARGO_ID, GEN_CARGO_CONFIG);
		TruckVisitDetails truckVisitDetails = createCargoTruckVisit(GEN_CARGO_ID, "yard");
		setBizTaskForBBK(TranSubTypeEnum.RB, GEN_CARGO_ID);

		//Create Truck Transaction
		createTruckTransactionBBK(blItem.getPrimaryKey(), bl.getPrimaryKey(),
				truckVisitDetails.getPrimaryKey(),
				100.0, truckVisitDetails.getTvdtlsTruckId(), TranSubTypeEnum.RB, Boolean.FALSE,
				"Ingate", "Ingate",GEN_CARGO_ID);

		String lotField = InventoryCargoField.LOT_GKEY.getFieldId();
		// Check for Devan for unkown lotField
		BizRequest req = new BizRequest(_user);
		// Gkey 999 is expected to match no lot. isTruckTranDirect must then answer false rather
		// than fail.
		Serializable unknownGkey = new Long(999l);
		req.setParameter(lotField, unknownGkey);
		BizResponse bizresUnknown = CrudDelegate.executeBizRequest(req, "isTruckTranDirect");
		Boolean isMoveDirectUnknown = (Boolean) bizresUnknown.getReturnValue();
		assertFalse(isMoveDirectUnknown);

		// Check for Devan for known lotField

		final CargoLot[] cargoLot = new CargoLot[1];
		// The lot is looked up by the BL gid plus "-1-1". throwIfError stops the test here if the
		// lookup fails, instead of at getPrimaryKey on a null lot.
		sessionForYard1111().invokeRunnable(() -> cargoLot[0] = CargoLot.findCargoLotById(bl.getBlGid() + "-1-1"))
				.throwIfError();
		req.setParameter(lotField, cargoLot[0].getPrimaryKey());
		BizResponse bizres = CrudDelegate.executeBizRequest(req, "isTruckTranDirect");
		Boolean isMoveDirect = (Boolean) bizres.getReturnValue();
		// This transaction is not direct, yet the devan below must still succeed. The lot then
		// ends up in the yard, not loaded.
		assertFalse(isMoveDirect);

		// Check for Devan Direct for Single truck transaction
		TestUtils.assertTrueResponseSuccess(cargoLotDevan(req, 100.0, "cargoLotDevan"));
		checkTransCargoLot(truckVisitDetails.getPrimaryKey(), 100.0);

		// Checking if the cargolot is not in yard
		checkLoadedCargoLotYard(truckVisitDetails.getPrimaryKey(), blItem.getPrimaryKey());
	}
}
