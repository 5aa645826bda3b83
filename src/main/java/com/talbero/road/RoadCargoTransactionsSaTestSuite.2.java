package com.talbero.road;
import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.api.VesselVisitFinder;
import com.talbero.argo.business.atoms.CarrierVisitPhaseEnum;
import com.talbero.argo.business.atoms.DataSourceEnum;
import com.talbero.argo.business.atoms.LocTypeEnum;
import com.talbero.argo.business.atoms.ServiceOrderStatusEnum;
import com.talbero.argo.business.atoms.UnitCategoryEnum;
import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.argo.business.model.Facility;
import com.talbero.argo.business.model.LocPosition;
import com.talbero.argo.business.model.Yard;
import com.talbero.argo.business.reference.Commodity;
import com.talbero.argo.business.reference.LineOperator;
import com.talbero.argo.business.reference.ScopedBizUnit;
import com.talbero.argo.test.ArgoTestUtil;
import com.talbero.cargo.CargoBizMetafield;
import com.talbero.cargo.InventoryCargoField;
import com.talbero.cargo.business.api.CargoManager;
import com.talbero.cargo.business.model.BillOfLading;
import com.talbero.cargo.business.model.BlItem;
import com.talbero.cargo.business.model.CargoLot;
import com.talbero.cargo.business.model.CargoLotBulk;
import com.talbero.cargo.business.model.PackageType;
import com.talbero.cargo.business.model.ProductType;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.portal.BizRequest;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.CrudDelegate;
import com.talbero.framework.portal.CrudOperation;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.portal.UserContext;
import com.talbero.orders.business.serviceorders.CargoServiceOrder;
import com.talbero.orders.business.serviceorders.CargoServiceOrderItem;
import com.talbero.road.business.RoadBaseTestCase;
import com.talbero.road.business.RoadFacade;
import com.talbero.road.business.RoadTestUtils;
import com.talbero.road.business.atoms.TranSubTypeEnum;
import com.talbero.road.business.model.Gate;
import com.talbero.road.business.model.GateConfiguration;
import com.talbero.road.business.model.TruckVisitDetails;
import com.talbero.road.business.model.TruckingCompany;

import java.io.Serializable;
import java.util.List;

/**
 * Tests a general cargo delivery (DB) through a dedicated gate configuration. The delivery order
 * status must be NEW before the visit, COMPLETED after outgate, and NEW again once the transaction
 * is cancelled.
 */
public class RoadCargoTransactionsSaTestSuite extends RoadBaseTestCase {

	/**
	 * Static and not final because this test points it at its own gate and puts the old value back
	 * in the finally block. Other tests in the class read whatever value it holds.
	 */
	private static String GATE_ID = "CARGOGATE";

	private RoadFacade _roadFacade;
	private UserContext                _user;

	public void testDeliveryOrderStaus() throws Exception {

		//Creating a gate for testing
		final String gateConfigFile = "GenCargoGateConfiguration.xml";
		final String[] gateName = {"GENCARGO"};

		final String blId = ArgoTestUtil.getUniqueId("DOBL", 4);

		// One-element arrays let the lambdas below, which can only capture effectively final
		// locals, pass values from one session to the next.
		final CargoLot[] crgLot = new CargoLot[1];
		final CargoServiceOrder[] crgSo = new CargoServiceOrder[1];
		final BillOfLading[] bl = new BillOfLading[1];
		final Serializable[] blItemGkey = new Serializable[1];
		final Long[] tranGkey = new Long[1];
		final String[] oldGateConfigName = new String[1];
		final Gate[] cargoGate = new Gate[1];
		final Long[] lotGkey = new Long[1];
		final String cvId = ArgoTestUtil.getUniqueId("CGVV", 3);
		final Serializable[] truckVisitGkey = new Serializable[1];
		final Serializable[] cargoSOGkey = new Serializable[1];
		final String trkId = getUniqueId("LGT", 3);
		final Serializable[] cvGkey = new Serializable[1];
		final CarrierVisit[] cv = new CarrierVisit[1];
		try {

			// Each invokeRunnable is its own session. Values are mostly carried forward as primary
			// keys and loaded again in the next session.
			sessionForYard1111().invokeRunnable(() -> {
				//save the old gate config
				oldGateConfigName[0] = GATE_ID;
				//set gate config as gencargo to test
				GATE_ID = gateName[0];
				//Load gate configuration
				String xmlStr = loadFileAsStringFromClasspath(gateConfigFile);
				assert (xmlStr != null);

				GateConfiguration gateConfig = GateConfiguration.findOrCreateGateConfigById(GATE_ID, xmlStr);

				assertNotNull("GateConfiguration not found", gateConfig);

				cargoGate[0] = Gate.findOrCreateGateById(GATE_ID, GATE_ID, gateConfig);
				assertNotNull("Gate not found", cargoGate);

				RoadTestUtils.excludeTask(cargoGate[0], false, "Ingate", TranSubTypeEnum.DB, "CreateDocument");
				RoadTestUtils.excludeTask(cargoGate[0], false, "yard", TranSubTypeEnum.DB, "RejectCargoRequestedNotInYard");
				RoadTestUtils.excludeTask(cargoGate[0], false, "yard", TranSubTypeEnum.DB, "RejectCargoRequestedNotAtFacility");
				RoadTestUtils.excludeTask(cargoGate[0], false, "Outgate", TranSubTypeEnum.DB, "CreateDocument");
				RoadTestUtils.excludeTask(cargoGate[0], false, "Outgate", TranSubTypeEnum.DB, "PrintDocument");

				findOrcreateTruckingCompany();

				ScopedBizUnit lp = LineOperator.findOrCreateLineOperator("LGK");

				//Create service order
				crgSo[0] = CargoServiceOrder.createCargoServiceOrder(lp, null, LocTypeEnum.TRUCK, null, null, null);

				cargoSOGkey[0] = crgSo[0].getSrvoGkey();
				//Create carrier visit
				VesselVisitFinder vvf = (VesselVisitFinder) Roastery.getBean("vesselVisitFinder");
				cv[0] = vvf
						.createTestVesselVisit(ContextHelper.getThreadFacility(), "TOS", getVslService1().getSrvcId(), "LGK", cvId, cvId, cvId,
						                       cvId, cvId, cvId, cvId, null);
				assertNotNull("CarrierVisit not found", cv);

				cvGkey[0] = cv[0].getPrimaryKey();
				// The visit is moved to INBOUND and arrived before the lot is manifested to it and
				// discharged from it below.
				cv[0].skipToPhase(CarrierVisitPhaseEnum.INBOUND);
				cv[0].arriveToFacility(null);
				//Create a product
				ProductType prdt = ProductType.findOrCreateProductType("WHEAT", "Wheat grains", "GR007");
				//BillofLading
				bl[0] = BillOfLading.findOrCreateBillOfLading(blId, lp, UnitCategoryEnum.IMPORT, cv[0], DataSourceEnum.TESTING);
				FieldChanges fc = new FieldChanges();
				// The quantity 5 is repeated for the lot, both move quantities, the order item,
				// the transaction and the vanning. Change them together.
				fc.setFieldChange(InventoryCargoField.BLITEM_QUANTITY, null, 5d);
				fc.setFieldChange(InventoryCargoField.BLITEM_PRODUCT_TYPE, prdt);
				BlItem blItem = BlItem.createBlItem(bl[0], Commodity.findOrCreateCommodity("GRAINS"),
				                                    PackageType.findOrCreatePackageType("PALATTE", "Palette Package"), false, fc);
				blItemGkey[0] = blItem.getPrimaryKey();
			});

			sessionForYard1111().invokeRunnable(() -> {
				BlItem blItem = BlItem.hydrate(blItemGkey[0]);
				// Done in a second session after the BL item from the first one exists, and found
				// again through its key.
				crgLot[0] = CargoLotBulk.createCargoLot(blItem, blItem, 5D, true);
				lotGkey[0] = crgLot[0].getLotGkey();
			});

			FieldChanges changes = new FieldChanges();
			// Only the visit's key is read from the entity kept from the first session.
			changes.setFieldChange(CargoBizMetafield.LOT_MANIFEST_TO_VESSEL_ID, cv[0].getCvGkey());
			changes.setFieldChange(CargoBizMetafield.LOT_MANIFEST_TO_VESSEL_SLOT, "121212");
			changes.setFieldChange(CargoBizMetafield.LOT_MOVE_QUANTITY, 5d);

			UserContext testUser = getTestUserContextAtYrd1111();
			BizRequest request = new BizRequest(testUser);
			CrudOperation crud = new CrudOperation(null, 2, "CargoLot", changes, null);
			Serializable[] primaryKeys = new Serializable[1];
			primaryKeys[0] = lotGkey[0];
			crud.setPrimaryKeys(primaryKeys);
			request.addCrudOperation(crud);

			BizResponse response = CrudDelegate.executeBizRequest(request, "cargoLotManifestVessel");
			assertTrueResponseSuccess(response);

			//Get cargo lot of vessel type
			sessionForYard1111().invokeRunnable(() -> {
				BlItem blItem = BlItem.hydrate(blItemGkey[0]);
				// Manifesting adds lots at other locations for the same BL item. The loop keeps
				// the last lot whose location type is VESSEL. If there is none, primaryKeys still
				// holds the lot from line 147, and the discharge runs against that lot.
				List cargoLotList = findIdCargoLotsByPosition(blItem);
				if (!cargoLotList.isEmpty()) {
					for (int i = 0; i < cargoLotList.size(); i++) {
						CargoLot cargoLot = (CargoLot) cargoLotList.get(i);
						if (LocTypeEnum.VESSEL.equals(cargoLot.getLocType())) {
							primaryKeys[0] = cargoLot.getPrimaryKey();
						}
					}
				}
			});

			//Discharge Cargo Lot to Yard
			changes = new FieldChanges();
			changes.setFieldChange(CargoBizMetafield.LOT_TO_YARD_POS_NAME, "DB95");
			changes.setFieldChange(CargoBizMetafield.LOT_MOVE_QUANTITY, 5d);
			request = new BizRequest(testUser);
			crud = new CrudOperation(null, 2, "CargoLot", changes, null);
			crud.setPrimaryKeys(primaryKeys);
			request.addCrudOperation(crud);
			response = CrudDelegate.executeBizRequest(request, "cargoLotDischarge");
			assertTrueResponseSuccess(response);

			//Get cargo lot of yard type
			sessionForYard1111().invokeRunnable(() -> {
				BlItem blItem = BlItem.hydrate(blItemGkey[0]);
				// Same search after the discharge, now for the YARD lot. That key is used again at
				// line 269 for the vanning.
				List cargoLotList = findIdCargoLotsByPosition(blItem);
				if (!cargoLotList.isEmpty()) {
					for (int i = 0; i < cargoLotList.size(); i++) {
						CargoLot cargoLot = (CargoLot) cargoLotList.get(i);
						if (LocTypeEnum.YARD.equals(cargoLot.getLocType())) {
							primaryKeys[0] = cargoLot.getPrimaryKey();
						}
					}
				}
			});

			//Creation of Service Order Item
			final CargoServiceOrderItem[] crgSoItem = new CargoServiceOrderItem[1];
			final CargoServiceOrder[] cargoServiceOrder = new CargoServiceOrder[1];
			final TruckingCompany[] tc = new TruckingCompany[1];
			sessionForYard1111().invokeRunnable(() -> {
				// The item is built on crgLot[0], the lot created at line 134, not on the YARD lot
				// found above.
				crgSoItem[0] = CargoServiceOrderItem.createCargoServiceOrderItem(crgLot[0], crgSo[0], 5D);
				cargoServiceOrder[0] = (CargoServiceOrder) HibernateApi.getInstance().load(CargoServiceOrder.class, cargoSOGkey[0]);
				assertNotNull(cargoServiceOrder[0]);

				// NEW right after the item is created. This is the state the cancel at the end
				// must return to.
				assertEquals("Delivery order status is not New ", ServiceOrderStatusEnum.NEW, cargoServiceOrder[0].getSrvoStatus());
				//Creates a truck visit detail
				final TruckVisitDetails tvd = createTruckVisit(trkId, trkId, trkId, trkId);

				truckVisitGkey[0] = tvd.getPrimaryKey();

				tc[0] = findOrcreateTruckingCompany();

			});

			sessionForYard1111().invokeRunnable(() -> {
				FieldChanges fields = new FieldChanges();
				// Ingate request for the delivery. It ties the transaction to the BL, its item,
				// the service order and its item, and the truck visit created above.
				fields.setFieldChange(RoadField.TRAN_SUB_TYPE, "DB");
				fields.setFieldChange(RoadField.TRAN_BL, bl[0].getBlGkey());
				fields.setFieldChange(RoadField.TRAN_BL_ITEM, blItemGkey);
				fields.setFieldChange(RoadField.TRAN_BL_ITEM_QTY, 5D);
				fields.setFieldChange(RoadField.TRAN_TRKC_ID, tc[0].getBzuId());
				fields.setFieldChange(RoadField.TRAN_CARGO_SERVICE_ORDER, cargoServiceOrder[0].getSrvoGkey());
				fields.setFieldChange(RoadField.TRAN_CARGO_SERVICE_ORDER_ITEM, crgSoItem[0].getCrgsoiGkey());
				fields.setFieldChange(RoadField.TRAN_NOTES, "QAPOS#123");
				fields.setFieldChange(RoadField.TRAN_TRUCK_VISIT, truckVisitGkey);
				fields.setFieldChange(RoadField.TRAN_CREATED, getDate());
				fields.setFieldChange(RoadField.TRAN_CREATOR, _user.getUserId());

				BizRequest req = new BizRequest(_user);

				CrudOperation crud1 = new CrudOperation(null, 1, "TruckTransaction", fields, null);

				req.addCrudOperation(crud1);
				req.setParameter(RoadField.TRAN_STAGE_ID.getFieldId(), "Ingate");
				// GATE_ID already holds the value of gateName[0] from the first session, so this
				// parameter and the reload below refer to the same gate.
				req.setParameter(RoadField.GATE_ID.getFieldId(), GATE_ID);
				BizResponse response1 = new BizResponse();
				//set gate config as gencargo again
				GATE_ID = gateName[0];
				//Load gate configuration
				String xmlStr = loadFileAsStringFromClasspath(gateConfigFile);
				assert (xmlStr != null);

				GateConfiguration gateConfig = GateConfiguration.findOrCreateGateConfigById(GATE_ID, xmlStr);

				assertNotNull("GateConfiguration not found", gateConfig);

				cargoGate[0] = Gate.findOrCreateGateById(GATE_ID, GATE_ID, gateConfig);
				assertNotNull("Gate not found", cargoGate);

				RoadTestUtils.excludeTask(cargoGate[0], false, "Ingate", TranSubTypeEnum.DB, "CreateDocument");
				RoadTestUtils.excludeTask(cargoGate[0], false, "yard", TranSubTypeEnum.DB, "RejectCargoRequestedNotInYard");
				RoadTestUtils.excludeTask(cargoGate[0], false, "yard", TranSubTypeEnum.DB, "RejectCargoRequestedNotAtFacility");
				RoadTestUtils.excludeTask(cargoGate[0], false, "Outgate", TranSubTypeEnum.DB, "CreateDocument");
				RoadTestUtils.excludeTask(cargoGate[0], false, "Outgate", TranSubTypeEnum.DB, "PrintDocument");

				_roadFacade.submitTransaction(req, response1);
			});

			tranGkey[0] = (Long) response.getCreatedPrimaryKey();

			// The ingate stage has to be passed before the outgate request is sent.
			proceedToNextStage(tranGkey[0], "Ingate", GATE_ID);
			displayResponse(response);

			sessionForYard1111().invokeRunnable(() -> {
				CargoManager cargoManager = (CargoManager) Roastery.getBean("cargoManager");
				Yard yard = ContextHelper.getThreadYard();
				assertNotNull(yard);

				Facility facility = yard.getYrdFacility();
				// The truck visit is found by the same id given to createTruckVisit. Vanning puts
				// the yard lot in a truck position at that visit before outgate.
				CarrierVisit truckVisit = CarrierVisit.findOrCreateActiveTruckVisit(facility, trkId);
				LocPosition pos = LocPosition.createTruckPosition(truckVisit, null, null);
				crgLot[0] = (CargoLot) HibernateApi.getInstance().load(CargoLot.class, primaryKeys[0]);
				cargoManager.vanCargoLot(pos, crgLot[0], 5D, false);
			});

			sessionForYard1111().invokeRunnable(() -> {
				BizRequest req = new BizRequest(_user);
				FieldChanges fields = new FieldChanges();
				fields.setFieldChange(RoadField.TRAN_SUB_TYPE, "DB");
				fields.setFieldChange(RoadField.TRAN_GKEY, tranGkey);
				fields.setFieldChange(RoadField.TRAN_TRUCK_VISIT, truckVisitGkey);

				CrudOperation crud1 = new CrudOperation(null, 1, "TruckTransaction", fields, null);

				req.addCrudOperation(crud1);
				req.setParameter(RoadField.TRAN_STAGE_ID.getFieldId(), "Outgate");
				req.setParameter(RoadField.GATE_ID.getFieldId(), gateName);
				BizResponse response1 = new BizResponse();
				_roadFacade.submitTransaction(req, response1);
			});

			// Completing outgate is what the next check expects to turn the order to COMPLETED.
			proceedToNextStage(tranGkey[0], "Outgate", GATE_ID);

			sessionForYard1111().invokeRunnable(() -> {
				cargoServiceOrder[0] = (CargoServiceOrder) HibernateApi.getInstance().load(CargoServiceOrder.class, cargoSOGkey[0]);
				assertNotNull(cargoServiceOrder);
				assertEquals("Delivery order status is not COMPLETE ", ServiceOrderStatusEnum.COMPLETED, cargoServiceOrder[0].getSrvoStatus());
			});

			// Cancelling the finished transaction must put the delivery order back to NEW, as
			// checked next.
			cancelTransaction(tranGkey[0]);

			sessionForYard1111().invokeRunnable(() -> {
				cargoServiceOrder[0] = (CargoServiceOrder) HibernateApi.getInstance().load(CargoServiceOrder.class, cargoSOGkey[0]);
				assertNotNull(cargoServiceOrder);
				assertEquals("Delivery order status is not reverted to New", ServiceOrderStatusEnum.NEW, cargoServiceOrder[0].getSrvoStatus());
			});

		} finally {
			//Revert to old gate config
			GATE_ID = oldGateConfigName[0];
		}
	}



}
