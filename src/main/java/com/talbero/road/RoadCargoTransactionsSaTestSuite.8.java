package com.talbero.road;
import com.talbero.argo.business.atoms.CarrierVisitPhaseEnum;
import com.talbero.argo.business.atoms.DataSourceEnum;
import com.talbero.argo.business.atoms.LocTypeEnum;
import com.talbero.argo.business.atoms.UnitCategoryEnum;
import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.argo.business.model.LocPosition;
import com.talbero.argo.business.reference.Commodity;
import com.talbero.argo.business.reference.LineOperator;
import com.talbero.cargo.CargoBizMetafield;
import com.talbero.cargo.InventoryCargoField;
import com.talbero.cargo.business.api.CargoManager;
import com.talbero.cargo.business.atoms.CargoDamageSeverityEnum;
import com.talbero.cargo.business.model.BillOfLading;
import com.talbero.cargo.business.model.BlItem;
import com.talbero.cargo.business.model.CargoDamage;
import com.talbero.cargo.business.model.CargoDamageType;
import com.talbero.cargo.business.model.CargoLot;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.portal.BizRequest;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.CrudDelegate;
import com.talbero.framework.portal.CrudOperation;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.test.TestUtils;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.ValueHolder;
import com.talbero.framework.util.ValueObject;
import com.talbero.road.business.RoadBaseTestCase;
import com.talbero.road.business.RoadFacade;
import com.talbero.road.business.RoadTestUtils;
import com.talbero.road.business.api.RoadManager;
import com.talbero.road.business.atoms.GateClientTypeEnum;
import com.talbero.road.business.atoms.TranSubTypeEnum;
import com.talbero.road.business.model.Gate;
import com.talbero.road.business.model.TruckTransaction;
import com.talbero.road.business.model.TruckTransactionCargoLot;
import com.talbero.road.business.model.TruckVisitDetails;
import com.talbero.road.business.model.TruckingCompany;
import com.talbero.road.web.RoadGuiMetafield;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Test to run Truck Cargo Lot business
 * Faciliatates testing of Cargo Lot on Truck
 *
 */
@SuppressWarnings("rawtypes")
public class RoadCargoTransactionsSaTestSuite extends RoadBaseTestCase {

	private static String VES_POS		= "112233";

	private static String GEN_CARGO_ID  = "GENCARGO";
	private static String GEN_CARGO_CONFIG = "GenCargoGateConfiguration.xml";

	private RoadFacade _roadFacade;
	private UserContext _user;
	private Serializable _damageType1Gkey;

	public void testTruckTwoDmgAndTwoNonDmgLotLoadUi() throws BizViolation {

		//BL and BLItem for Import 100 units
		final BillOfLading bl = createBl(UnitCategoryEnum.IMPORT);
		final BlItem blItem = createBlItem(bl.getPrimaryKey(), "1", 100.0d);
		createGateGenCargo(GEN_CARGO_ID, GEN_CARGO_CONFIG);

		Serializable manifestedCargoLotGkey = manifestCargoLot(blItem.getPrimaryKey());

		final String[] dischLotId = new String[1];
		// Lambdas can only capture effectively final variables, so the four discharged lot keys go
		// into this array, one slot per discharge in the order G, CFS, AMENS, YAR.
		final Serializable[] cargoLotDischGkey = new Serializable[4];
		// The four discharges move 10, 20, 30 and 40, which is 10 + 20 + 30 + 40 = 100, the full
		// quantity of the BL item.
		dischLotId[0] = dischargeCargoLot(manifestedCargoLotGkey,"G", 10.0d);
		sessionForYard1111().invokeRunnable(() -> {
			final CargoLot dischLot = CargoLot.findCargoLotById(dischLotId[0]);
			assertNotNull(dischLot);
			cargoLotDischGkey[0] = dischLot.getPrimaryKey();
		}).throwIfError();

		dischLotId[0] = dischargeCargoLot(manifestedCargoLotGkey,"CFS", 20.0d);
		sessionForYard1111().invokeRunnable(() -> {
			final CargoLot dischLot = CargoLot.findCargoLotById(dischLotId[0]);
			assertNotNull(dischLot);
			cargoLotDischGkey[1] = dischLot.getPrimaryKey();
		}).throwIfError();

		dischLotId[0] = dischargeCargoLot(manifestedCargoLotGkey,"AMENS", 30.0d);
		sessionForYard1111().invokeRunnable(() -> {
			final CargoLot dischLot = CargoLot.findCargoLotById(dischLotId[0]);
			assertNotNull(dischLot);
			cargoLotDischGkey[2] = dischLot.getPrimaryKey();
		}).throwIfError();

		dischLotId[0] = dischargeCargoLot(manifestedCargoLotGkey,"YAR", 40.0d);
		sessionForYard1111().invokeRunnable(() -> {
			final CargoLot dischLot = CargoLot.findCargoLotById(dischLotId[0]);
			assertNotNull(dischLot);
			cargoLotDischGkey[3] = dischLot.getPrimaryKey();
		}).throwIfError();


		//Create Damage Types to be used for Test Cases
		createOrFindTestDamageTypes();

		//Create a damage VAO with one damage meta-field
		ValueHolder[] oneDamageVao = createOneDamageVao();

		//Record a damage on the previously created cargo lot
		cargoLotDischGkey[0] = recordDamagesToLot(cargoLotDischGkey[0], oneDamageVao, 10.0d);
		cargoLotDischGkey[1] = recordDamagesToLot(cargoLotDischGkey[1], oneDamageVao, 20.0d);

		//Ingate creates a truck visit
		TruckVisitDetails truckVisitDetails = createCargoTruckVisit(GEN_CARGO_ID, "yard");
		// The CreateDocument task is excluded at the Ingate, yard and Outgate stages for DB before
		// the transaction is created.
		setBizTaskForBBK(TranSubTypeEnum.DB, GEN_CARGO_ID);
		createTruckTransactionBBK(blItem.getPrimaryKey(), bl.getPrimaryKey(), truckVisitDetails.getPrimaryKey(), 100.0d,
				truckVisitDetails.getTvdtlsTruckId(), TranSubTypeEnum.DB,  Boolean.FALSE, "Ingate", "Ingate", GEN_CARGO_ID);

		// These ids key the request parameters, and cargoLotVan reads them back through
		// getFieldId, so both sides must resolve to the same names.
		final String cvGkey = (InventoryCargoField.POS_LOC_GKEY != null) ? InventoryCargoField.POS_LOC_GKEY.getFieldId() : null;
		final String lotField = (InventoryCargoField.LOT_GKEY != null) ? InventoryCargoField.LOT_GKEY.getFieldId() : null;

		BizRequest req1 = new BizRequest(_user);
		req1.setParameter(lotField, cargoLotDischGkey[0]);
		req1.setParameter(cvGkey, truckVisitDetails.getPrimaryKey());
		TestUtils.assertTrueResponseSuccess(cargoLotVan(req1, 10.0d, Boolean.FALSE, "G"));

		BizRequest req2 = new BizRequest(_user);
		req2.setParameter(lotField, cargoLotDischGkey[1]);
		req2.setParameter(cvGkey, truckVisitDetails.getPrimaryKey());
		TestUtils.assertTrueResponseSuccess(cargoLotVan(req2, 20.0d, Boolean.FALSE, "CFS"));

		new BizRequest(_user);
		req1.setParameter(lotField, cargoLotDischGkey[2]);
		req1.setParameter(cvGkey, truckVisitDetails.getPrimaryKey());
		TestUtils.assertTrueResponseSuccess(cargoLotVan(req1, 30.0d, Boolean.FALSE, "AMENS"));

		new BizRequest(_user);
		req2.setParameter(lotField, cargoLotDischGkey[3]);
		req2.setParameter(cvGkey, truckVisitDetails.getPrimaryKey());
		// Only this last load passes TRUE for truck complete, so it has to stay after the other
		// three.
		TestUtils.assertTrueResponseSuccess(cargoLotVan(req2, 40.0d, Boolean.TRUE, "YAR"));

		// The expected 100 is the sum of the four loaded quantities.
		final Long tranGkey = checkTransCargoLot(truckVisitDetails.getPrimaryKey(), 100.0d);
		sessionForYard1111().invokeRunnable(() -> {
			final BizRequest cancelReq = new BizRequest(_user);
			cancelReq.setParameter(RoadField.TRAN_GKEY.toString(), new Long[]{tranGkey});
			final Boolean isTransferTran = Boolean.TRUE.equals((Boolean) cancelReq.getParameterValue(RoadBizMetafield.T_TRAN_PLAN_TO_YARD.toString()));
			final List<String> message = new ArrayList<>();
			final BizResponse resp = new BizResponse();
			_roadFacade.cancelTransactions(cancelReq, resp);
		}).throwIfError();

		//check the lot quantities after the truck tran was cancelled
		checkDbCancel(tranGkey);

	}

	/**
	 * Asserts, in its own session, that every lot on the cancelled transaction holds the quantity
	 * the transaction carried.
	 */
	private void checkDbCancel(final Serializable inTranGkey) {
		sessionForYard1111().invokeRunnable(() -> {
			TruckTransaction tran = TruckTransaction.hydrate(inTranGkey);
			if (tran != null ) {
				Iterator transLotItr = tran.getTranCargoLots().iterator();
				while (transLotItr.hasNext()) {
					TruckTransactionCargoLot transLot = (TruckTransactionCargoLot) transLotItr.next();
					CargoLot lot = transLot.getTrancargolotCargoLot();
					assertTrue(lot.getLotQuantity().equals(transLot.getTrancargolotQuantity()));
				}
			}
		}).throwIfError();
	}

	/**
	 * Builds a single damage value object with the first damage type and MINOR severity.
	 * createOrFindTestDamageTypes must run first, or the damage type field is set to null.
	 */
	private ValueHolder[] createOneDamageVao() {
		ValueHolder[] vhs = new ValueHolder[1];

		CargoDamage crgDmg = new CargoDamage();
		ValueObject crgDmgVao = crgDmg.getValueObject();
		//Set damage type and severity
		crgDmgVao.setFieldIfNotPresentOrNull(InventoryCargoField.CRGDMG_DMGS, _damageType1Gkey);
		crgDmgVao.setFieldIfNotPresentOrNull(InventoryCargoField.CRGDMG_SEVERITY,CargoDamageSeverityEnum.MINOR);

		vhs[0] = crgDmgVao;
		return vhs;
	}

	/**
	 * Returns the key of the lot that updateCargoLotDamages returns, which may differ from the
	 * input lot. The result stays null if the runnable does not reach the assignment.
	 */
	private Serializable recordDamagesToLot(final Serializable inLotGkey, final ValueHolder[] inDamagesVao,
											final Double inQuantity) {
		final Serializable[] dmgLotGkey = new Serializable[1];
		sessionForYard1111().invokeRunnable(() -> {
			final CargoManager cargoManager = (CargoManager) Roastery.getBean("cargoManager");
			try {
				CargoLot lot = CargoLot.hydrate(inLotGkey);
				assertNotNull(lot);

				final CargoLot dmgLot = cargoManager.updateCargoLotDamages(lot, inDamagesVao, inQuantity);
				dmgLotGkey[0] = dmgLot.getPrimaryKey();
			} catch (BizViolation inBizViolation) {
				failOnException("Damages could not be recorded to the Lot!", inBizViolation);
			}
		});
		return dmgLotGkey[0];
	}

	/**
	 * findOrCreate keeps repeated runs from creating duplicate damage types.
	 */
	private void createOrFindTestDamageTypes() {
		sessionForYard1111().invokeRunnable(() -> {
			final CargoDamageType damageType1 = CargoDamageType.findOrCreateDamageType("BROKEN", "BROKEN");
			// The test needs only the first type's key. It is kept in a field so
			// createOneDamageVao can read it.
			_damageType1Gkey = damageType1.getCrgdmgtypGkey();

			final CargoDamageType damageType2 = CargoDamageType.findOrCreateDamageType("SCRATCHED", "SCRATCHED");
		});
	}

	/**
	 * Reads the lot key and truck visit key from the request under the InventoryCargoField ids. It
	 * then sends one CargoLot CRUD operation that sets the move quantity and the MC lot quantity
	 * to the same value.
	 */
	private BizResponse cargoLotVan(final BizRequest inBizRequest, Double inQty,
									Boolean inIsTruckComplete, String inYardPos) throws BizViolation {
		final Serializable cargoLotGkey = inBizRequest.getParameterValue(InventoryCargoField.LOT_GKEY.getFieldId());
		final Serializable inPosLocGkey = inBizRequest.getParameterValue(InventoryCargoField.POS_LOC_GKEY.getFieldId());

		FieldChanges fieldChanges = new FieldChanges();
		fieldChanges.setFieldChange(CargoBizMetafield.LOT_MOVE_QUANTITY, inQty);
		fieldChanges.setFieldChange(CargoBizMetafield.MC_CARGO_LOT_QUANTITY, inQty);
		fieldChanges.setFieldChange(CargoBizMetafield.IS_TRUCK_COMPLETE, inIsTruckComplete);
		fieldChanges.setFieldChange(CargoBizMetafield.LOT_TO_YARD_POS_NAME, inYardPos);
		fieldChanges.setFieldChange(CargoBizMetafield.LOT_TO_TRUCK_VISIT, inPosLocGkey);

		BizRequest loadRequest = new BizRequest(_user);
		// A one-element key array, so the operation applies to exactly one lot.
		Serializable[] cargoLotGkeyArray = new Serializable[1];
		cargoLotGkeyArray[0] = cargoLotGkey;
		CrudOperation crudOperation = new CrudOperation(null, 2, "CargoLot", fieldChanges, cargoLotGkeyArray);
		loadRequest.addCrudOperation(crudOperation);
		BizResponse loadResponse = CrudDelegate.executeBizRequest(loadRequest, "cargoLotVan");
		return loadResponse;
	}



	private void setBizTaskForBBK(final TranSubTypeEnum inTranSubTypeEnum, String inGateId) {
		sessionForYard1111().invokeRunnable(() -> {
			final Gate gate = Gate.findGateById(inGateId);
			RoadTestUtils.excludeTask(gate, false, "Ingate", inTranSubTypeEnum, "CreateDocument");
			RoadTestUtils.excludeTask(gate, false, "yard", inTranSubTypeEnum, "CreateDocument");
			RoadTestUtils.excludeTask(gate, false, "Outgate", inTranSubTypeEnum, "CreateDocument");
		}).throwIfError();
	}


	/**
	 * Returns the discharged lot's id rather than its key. Callers look up the key in a separate
	 * session.
	 */
	private String dischargeCargoLot(final Serializable inManifestedCargoLotGkey,
									 final String inYardPosStr, final Double inMoveQty) throws BizViolation {
		final String[] dischargedCargoLotId = new String[1];
		sessionForYard1111().invokeRunnable(() -> {
			final LocPosition yardPos = createYardPosition(inYardPosStr);
			final CargoLot manifestedCargoLot = (CargoLot) HibernateApi.getInstance().load(CargoLot.class,
					inManifestedCargoLotGkey);
			dischargedCargoLotId[0] = getCargoMngr()
					.dischargeCargoLot(yardPos, manifestedCargoLot, inMoveQty).getLotId();
		}).throwIfError();
		return dischargedCargoLotId[0];
	}

	/**
	 * One generated id fills the truck, trucking company and other identifier arguments. The next
	 * stage is set after the visit is created at Ingate.
	 */
	private TruckVisitDetails createCargoTruckVisit(final String inGateId, final String inNextStageId) throws BizViolation {
		final TruckVisitDetails[] truckVisitDetails = new TruckVisitDetails[1];
		sessionForYard1111().invokeRunnable(() -> {
			String trkId = getUniqueId("ADHOC", 3);
			final TruckingCompany trkCmpny = TruckingCompany.findOrCreateTruckingCompany(trkId);
			Gate gate = Gate.findGateById(inGateId);

			final RoadManager roadMgr = (RoadManager) Roastery.getBean("roadManager");
			final TruckVisitDetails visit = roadMgr.createTruckVisit(gate.getGateId(), "Ingate", null, null,
					(Long) null, trkId, (String) null, trkId, trkId, null, trkId, trkId, null, trkId, null,
					GateClientTypeEnum.CLERK, null);
			visit.setFieldValue(RoadGuiMetafield.TVDTLS_NEXT_STAGE_ID, inNextStageId);

			truckVisitDetails[0] = visit;
		}).throwIfError();
		return truckVisitDetails[0];
	}

	/**
	 * Manifests the BL item's default lot onto the BL's vessel visit with the full BL item
	 * quantity.
	 */
	private Serializable manifestCargoLot(final Serializable inBlItemGkey) {
		final Serializable[] manifestedCargoLotGkey = new Serializable[1];
		sessionForYard1111().invokeRunnable(() -> {
			final BlItem blItem = BlItem.hydrate(inBlItemGkey);
			assertNotNull(blItem);
			final BillOfLading bl = blItem.getBlitemBl();
			Serializable defaultCargoLotGkey = getDefaultCargoLotForBlItem(blItem.getPrimaryKey());
			final Serializable[] gkey = manifestCargoLotOnVessel(bl.getBlCarrierVisit()
					.getCvId(), "123456", defaultCargoLotGkey, blItem.getBlitemQuantity());
			manifestedCargoLotGkey[0] = gkey[0];
		}).throwIfError();
		return manifestedCargoLotGkey[0];
	}

	/**
	 * Fails if the BL item has no cargo lots. If several lots are default, the last one wins. It
	 * returns null when none is default.
	 */
	private Serializable getDefaultCargoLotForBlItem(final Serializable inBlItemGkey) {
		final Serializable[] defaultCargoLotGkey = new Serializable[1];
		sessionForYard1111().invokeRunnable(() -> {
			final BlItem blItem = BlItem.hydrate(inBlItemGkey);
			final List<CargoLot> cargoLots = blItem.getCargoLotsForBlItem();
			assertTrue("Default cargo lot is not created for" + blItem.getBlitemBl()
					.getBlNbr(), !cargoLots.isEmpty());
			for (final CargoLot cargoLot : cargoLots) {
				if (cargoLot.isDefaultLot()) defaultCargoLotGkey[0] = cargoLot.getPrimaryKey();
			}
		}).throwIfError();
		return defaultCargoLotGkey[0];
	}

	/**
	 * The vessel visit is put in the WORKING phase. The BL category comes from the parameter.
	 */
	private BillOfLading createBl(final UnitCategoryEnum inUnitCategoryEnum)  throws BizViolation {
		final BillOfLading[] bl = new BillOfLading[1];
		sessionForYard1111().invokeRunnable(() -> {
			final String vvId = "ADHOCVV1";
			final String lineOpId = "ADHOC";
			final String blNbr = getUniqueId("ADHOCBL", 3);

			final LineOperator lineOp = LineOperator.findOrCreateLineOperator(lineOpId);
			final CarrierVisit cv = createTestVesselVisit(vvId, lineOpId, getFcy111());
			cv.setCvVisitPhase(CarrierVisitPhaseEnum.WORKING);

			final UnitCategoryEnum categoryEnum = UnitCategoryEnum.IMPORT;
			bl[0] =  BillOfLading.findOrCreateBillOfLading(blNbr, lineOp, inUnitCategoryEnum, cv, DataSourceEnum.TESTING);
		}).throwIfError();
		return bl[0];
	}

	/**
	 * The commodity is created in its own session, then found again by id in the second session
	 * that builds the item.
	 */
	private BlItem createBlItem(final Serializable inBlGkey, final String inBlItemNbr,
			final Double inItemQty) throws BizViolation {
		final BlItem[] blItem = new BlItem[1];
		final String[] commodityId = new String[1];
		sessionForYard1111().invokeRunnable(() -> {
			commodityId[0] = getUniqueId("COMM", 3);
			Commodity.findOrCreateCommodity(commodityId[0]);
		}).throwIfError();
		sessionForYard1111().invokeRunnable(() -> {
			final FieldChanges fcs = new FieldChanges();
			fcs.setFieldChange(InventoryCargoField.BLITEM_NBR, inBlItemNbr);
			fcs.setFieldChange(InventoryCargoField.BLITEM_QUANTITY, inItemQty);
			// With quantity 100, this fixed 15000 kg total works out to 150 kg per unit.
			fcs.setFieldChange(InventoryCargoField.BLITEM_WEIGHT_TOTAL_KG, 15000.0d);
			final BillOfLading bl = BillOfLading.hydrate(inBlGkey);
			final Commodity commodity = Commodity.findOrCreateCommodity(commodityId[0]);
			blItem[0] = getCargoMngr().createBlItem(bl, commodity, null, false, fcs);
		}).throwIfError();
		return blItem[0];
	}

	/**
	 * The lot id is the BL gid plus "-1-1". The lot must be in the yard and hold the whole BL item
	 * quantity.
	 */
	private void checkLoadedCargoLotYard(Serializable inTruckVisitGkey, Serializable inBlItemGkey) {
		sessionForYard1111().invokeRunnable(() -> {
			final BlItem blItem = BlItem.hydrate(inBlItemGkey);
			assertNotNull(blItem);
			final BillOfLading bl = blItem.getBlitemBl();
			assertNotNull(bl);

			final String cargoLotId = bl.getBlGid().toString() + "-1-1";
			final CargoLot cargoLot = CargoLot.findCargoLotById(cargoLotId);
			assertNotNull(cargoLot);
			assertTrue(LocTypeEnum.YARD.equals(cargoLot.getLocType()));

			assertEquals("Loaded Qty MisMimatch", blItem.getBlitemQuantity(),
							Double.valueOf(cargoLot.getQuantity()));
		}).throwIfError();
	}

	/**
	 * Import BLs are checked at the truck position of the visit's carrier. Other BLs are checked
	 * at vessel position VES_POS on the BL's carrier visit.
	 */
	private void checkLoadedCargoLot(Serializable inTruckVisitGkey, Serializable inBlItemGkey) {
		sessionForYard1111().invokeRunnable(() -> {
			final TruckVisitDetails tvdtls = (TruckVisitDetails) HibernateApi.getInstance()
					.load(TruckVisitDetails.class, inTruckVisitGkey);
			final CarrierVisit cv = tvdtls.getCvdCv();
			final BlItem blItem = BlItem.hydrate(inBlItemGkey);
			assertNotNull(blItem);
			final BillOfLading bl = blItem.getBlitemBl();
			assertNotNull(bl);
			LocPosition locPos = null;
			CargoLot cargoLot = null;
			if (UnitCategoryEnum.IMPORT.equals(bl.getBlCategory())) {
				locPos = LocPosition.createTruckPosition(cv, null, null);
				List<CargoLot> cargoLots = CargoLot.findCargoLotsOnTruck(locPos, blItem);
				assertNotNull("Error getting the Loaded CargoLot", cargoLots);
				// Only the first lot found on the truck is compared. An empty list ends here with
				// NoSuchElementException, not an assertion message.
				CargoLot lot = cargoLots.iterator().next();
				assertNotNull(lot);
				cargoLot = (CargoLot) HibernateApi.getInstance().load(CargoLot.class, lot.getPrimaryKey());
			} else {
				CargoLot genericLot = CargoLot.findDefaultCargoLot(blItem);
				BlItem ibItem = genericLot.getLotBlitemInbound();
				BlItem obItem = genericLot.getLotBlitemOutbound();
				locPos = LocPosition.createVesselPosition(bl.getBlCarrierVisit(), VES_POS, null);
				cargoLot = CargoLot.findCargoLot(genericLot.getEntityName(), ibItem, obItem, locPos);

			}
			assertNotNull(cargoLot);
			assertEquals("Loaded Qty MisMimatch", blItem.getBlitemQuantity(),
					Double.valueOf(cargoLot.getQuantity()));

		}).throwIfError();
	}


}
