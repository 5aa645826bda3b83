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
import com.talbero.framework.persistence.hibernate.CarinaPersistenceCallback;
import com.talbero.framework.persistence.hibernate.PersistenceTemplate;
import com.talbero.framework.portal.BizRequest;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.CrudDelegate;
import com.talbero.framework.portal.CrudOperation;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.util.BizViolation;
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
 * A set of test cases to verify road transactions of general cargo facilities.
 */
@SuppressWarnings("unchecked")
public class RoadCargoTransactionsSaTestSuite extends RoadBaseTestCase {
    /**
     * Not final: the test points this at its own gate while it runs and restores it in the finally
     * block, and later requests read it through the GATE_ID parameter.
     */
    private static String GATE_ID = "CARGOGATE";
    private RoadFacade _roadFacade;
    private UserContext _user;

    /**
     * Drives one delivery order through two partial pickups and then cancels them, checking the
     * status after each step. The order goes NEW, then INPROGRESS, then COMPLETED, and back to
     * INPROGRESS and NEW.
     */
    public void testDeliveryOrderStatusForPartialComplete() throws BizViolation {
        // All steps run inside this one persistence callback under the yard user context, so every
        // later load sees the rows created earlier in it.
        final PersistenceTemplate pt = new PersistenceTemplate(getTestUserContextAtYrd1111());
        pt.invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
        		final String gateConfigFile = "GenCargoGateConfiguration.xml";
        		final String gateName = "GENCARGO";
                final String blId   = ArgoTestUtil.getUniqueId("DOBL", 4);
                
                CargoLot crgLot = null;                
				CargoLot crgLot2 = null;
                CargoServiceOrder crgSO = null;
                BillOfLading bl = null;
                BlItem blItem = null;
                Long tranGkey = null;
                Long tranGkey2 = null;
                String oldGateConfigName = null;
                Gate  cargoGate = null;
                GateConfiguration gateConfig = null;
                Long lotGkey = null;
                String cvId = ArgoTestUtil.getUniqueId("CGVV", 3);
                Serializable truckVisitGkey = null;
                Serializable truckVisitGkey2 = null;
                Serializable cargoSOGkey  = null;
                String trkId = getUniqueId("LGT", 3);
                String trkId2 = getUniqueId("LGC", 3);
                CargoServiceOrder cargoServiceOrder = null;
                CargoServiceOrderItem crgSoItem = null;
                TruckVisitDetails tvd2 = null;
                TruckVisitDetails tvd = null;
                CarrierVisit cv = null;

                // Drop any leftover visit with this id before a new one is created under the same
                // id.
                purgeCarrierVisit(cvId);

				try {
					
					// Load the general cargo gate configuration and gate
					{
						// Keep the previous gate id so the finally block can put it back even when
						// a step fails.
						oldGateConfigName = GATE_ID;
						GATE_ID = gateName;
					    String xmlStr = loadFileAsStringFromClasspath(gateConfigFile);
					    assert (xmlStr != null);
					    gateConfig = GateConfiguration.findOrCreateGateConfigById(GATE_ID, xmlStr);
					    assertNotNull("GateConfiguration not found", gateConfig);
					    cargoGate = Gate.findOrCreateGateById(GATE_ID, GATE_ID, gateConfig);
					    assertNotNull("Gate not found", cargoGate);
					}

                    /*
                     * Find or create TruckingCompany.
                     */
                    TruckingCompany tc = findOrcreateTruckingCompany();
                                         
                	// Create Line Operator and Service Order
                    ScopedBizUnit lp = LineOperator.findOrCreateLineOperator("LGK");
					crgSO = CargoServiceOrder.createCargoServiceOrder(lp, null, LocTypeEnum.TRUCK, null, null, null);
					cargoSOGkey = crgSO.getSrvoGkey();
                     
                    /*
                     * Create a ship and mark it as spotted.
                     */
                    {
                        VesselVisitFinder vvf = (VesselVisitFinder) Roastery.getBean("vesselVisitFinder");
                        cv = vvf.createTestVesselVisit(ContextHelper.getThreadFacility(), "TOS",
                    			getVslService1().getSrvcId(), // carrierService
                    			"LGK", // lloydId
                                cvId,     // ib voyage nbr
                                cvId,    // ob voyage nbr
                                cvId,          // iib voyage nbr
                                cvId,         // oob voyage nbr
                                cvId,          // ce id
                                cvId,              // loc1 id
                                cvId,              // loc2 id
                                null); // cls_symbol

                        assertNotNull("CarrierVisit not found", cv);
                        // Move the visit to INBOUND and arrive it at the facility so the
                        // manifested lot can later be discharged from it.
                        cv.skipToPhase(CarrierVisitPhaseEnum.INBOUND);
                        cv.arriveToFacility(null);
                    }
                    
					/*
					 * Create BL Item, Bill of Lading and Cargo Lot Items.
					 */
					{
						ProductType prdt = ProductType.findOrCreateProductType("WHEAT", "Wheat grains", "GR007");
						bl = BillOfLading.findOrCreateBillOfLading(blId, lp, UnitCategoryEnum.IMPORT, cv, DataSourceEnum.TESTING);
						FieldChanges fc = new FieldChanges();
	                    fc.setFieldChange(InventoryCargoField.BLITEM_QUANTITY, null, 5.0D);
	                    fc.setFieldChange(InventoryCargoField.BLITEM_PRODUCT_TYPE, prdt);
	                    blItem = BlItem.createBlItem(bl, Commodity.findOrCreateCommodity("GRAINS"),
							PackageType.findOrCreatePackageType("PALATTE", "Palette Package"), false, fc);
						// The lot carries the same 5.0 as the BL item quantity above.
						crgLot = CargoLotBulk.createCargoLot(blItem, blItem, 5.0D, true);
						lotGkey = crgLot.getLotGkey();
					}
					 
					/*
					 * Manifest that cargo lot to the vessel.
					 */
					UserContext testUser;
					Serializable[] primaryKeys;
					{
                        FieldChanges changes = new FieldChanges();
                        changes.setFieldChange(CargoBizMetafield.LOT_MANIFEST_TO_VESSEL_ID, cv.getCvGkey());
                        changes.setFieldChange(CargoBizMetafield.LOT_MANIFEST_TO_VESSEL_SLOT, "121212");   
                        testUser = getTestUserContextAtYrd1111();
                        BizRequest request = new BizRequest(testUser);
                        CrudOperation crud = new  CrudOperation(null, 2, "CargoLot", changes, null);
                        // This array is reused by the discharge request and both vanning steps.
                        // Slot 0 is rewritten as the lot moves from vessel to yard.
                        primaryKeys = new Serializable[] {lotGkey};		
                        crud.setPrimaryKeys(primaryKeys);
                        request.addCrudOperation(crud);
                        
                        BizResponse response = CrudDelegate.executeBizRequest(request, "cargoLotManifestVessel");
                        assertTrueResponseSuccess(response);
					}

					/*
					 * Discharge the cargo
					 */
					{
						// Point slot 0 at the lot now on the vessel. If several match, the last
						// one in the list wins, and on an empty list the original lot key stays.
						List cargoLotList = findIdCargoLotsByPosition(blItem);
						if (!cargoLotList.isEmpty()) {
							for (int i = 0; i < cargoLotList.size(); i++) {
								CargoLot cargoLot = (CargoLot) cargoLotList.get(i);
								if (LocTypeEnum.VESSEL.equals(cargoLot.getLocType())) {
									primaryKeys[0] = cargoLot.getPrimaryKey();
								}
							}
						}
						
						FieldChanges changes = new FieldChanges();
						changes.setFieldChange(CargoBizMetafield.LOT_TO_YARD_POS_NAME, "DB95");
						BizRequest request = new BizRequest(testUser);
						CrudOperation crud = new  CrudOperation(null, 2,"CargoLot", changes, null);
						crud.setPrimaryKeys(primaryKeys);
						request.addCrudOperation(crud);
						BizResponse response = CrudDelegate.executeBizRequest(request, "cargoLotDischarge");
						assertTrueResponseSuccess(response);	
					}
					
					/*
					 * Get yard cargo and create and assign cargo items to cargo service order.
					 */
					{
						// Point slot 0 at the lot now in the yard. Both trucks take their share
						// from this lot.
						List cargoLotList = findIdCargoLotsByPosition(blItem);
						if (!cargoLotList.isEmpty()) {
							for (int i = 0; i < cargoLotList.size(); i++) {
								CargoLot cargoLot = (CargoLot) cargoLotList.get(i);
								if (LocTypeEnum.YARD.equals(cargoLot.getLocType())) {
									primaryKeys[0] = cargoLot.getPrimaryKey();
								}
							}
						}	
						// The order item asks for the full 5.0, which is 3 on the first truck plus
						// 2 on the second. So the order can only reach COMPLETED once both lots
						// have left.
						crgSoItem = CargoServiceOrderItem.createCargoServiceOrderItem(crgLot, crgSO, 5.0D);
						cargoServiceOrder = (CargoServiceOrder)HibernateApi.getInstance().load(CargoServiceOrder.class, cargoSOGkey);
						assertNotNull(cargoServiceOrder);
						// Assigning the lot to the order must leave it NEW.
						assertEquals("Delivery order status is not New ", ServiceOrderStatusEnum.NEW, cargoServiceOrder.getSrvoStatus());
					}
					
                    /*
                     * Create a truck and truck transaction (Empty In) for the DB to be picked up from the YARD
                     */
                    {
                        tvd = createTruckVisit(trkId, trkId, trkId, trkId);
                        truckVisitGkey = tvd.getPrimaryKey();
                        FieldChanges fields = new FieldChanges();
                        // "DB" matches TranSubTypeEnum.DB used for the task exclusions below.
                        fields.setFieldChange(RoadField.TRAN_SUB_TYPE, "DB");
                        fields.setFieldChange(RoadField.TRAN_BL, bl.getBlGkey());
                        fields.setFieldChange(RoadField.TRAN_BL_ITEM, blItem.getBlitemGkey());
                        // The first transaction requests the whole 5.0, but only 3 is vanned onto
                        // this truck below.
                        fields.setFieldChange(RoadField.TRAN_BL_ITEM_QTY, 5.0D);
                        String trkcId  = tc.getBzuGkey().toString();
                        fields.setFieldChange(RoadField.TRAN_TRKC_ID, tc.getBzuId());
                        fields.setFieldChange(RoadField.TRAN_CARGO_SERVICE_ORDER, crgSO.getSrvoGkey());
                        fields.setFieldChange(RoadField.TRAN_CARGO_SERVICE_ORDER_ITEM, crgSoItem.getCrgsoiGkey());
                        fields.setFieldChange(RoadField.TRAN_NOTES, "QAPOS#123");
                        fields.setFieldChange(RoadField.TRAN_TRUCK_VISIT, truckVisitGkey);
                        fields.setFieldChange(RoadField.TRAN_CREATED, RoadCargoTransactionsSaTestSuite.getDate());
                        fields.setFieldChange(RoadField.TRAN_CREATOR, _user.getUserId());

                        BizRequest req = new BizRequest(_user);
                        CrudOperation crud = new CrudOperation(null, 1, "TruckTransaction", fields, null);
                        req.addCrudOperation(crud);
                        req.setParameter(RoadField.TRAN_STAGE_ID.getFieldId(), "Ingate");
                        req.setParameter(RoadField.GATE_ID.getFieldId(), GATE_ID);
                        // Each call excludes the named task for DB transactions at the given stage
                        // on this gate.
                        RoadTestUtils.excludeTask(cargoGate, false, "Ingate", TranSubTypeEnum.DB, "CreateDocument");
                        RoadTestUtils.excludeTask(cargoGate, false, "yard", TranSubTypeEnum.DB, "RejectCargoRequestedNotInYard");
                        RoadTestUtils.excludeTask(cargoGate, false, "yard", TranSubTypeEnum.DB, "RejectCargoRequestedNotAtFacility");
                        RoadTestUtils.excludeTask(cargoGate, false, "Outgate", TranSubTypeEnum.DB, "CreateDocument");
                        RoadTestUtils.excludeTask(cargoGate, false, "Outgate", TranSubTypeEnum.DB, "PrintDocument");
                        BizResponse response = new BizResponse();
                        _roadFacade.submitTransaction(req, response);
                        // This key identifies the transaction for the outgate request and the
                        // later cancel.
                        tranGkey = (Long)response.getCreatedPrimaryKey();
                		// Move the transaction past Ingate before any cargo is put on the truck.
                		proceedToNextStage(tranGkey, "Ingate", GATE_ID);
                        displayResponse(response);
                    }
                    
                    {
                    	CargoManager cargoManager = (CargoManager)Roastery.getBean("cargoManager");
                    	Yard yard = ContextHelper.getThreadYard();
                		Facility facility = yard.getYrdFacility();
                    	// Uses the same truck id as the truck visit above, so the cargo lands on
                    	// that truck.
                    	CarrierVisit truckVisit = CarrierVisit.findOrCreateActiveTruckVisit(facility, trkId);
                    	LocPosition pos = LocPosition.createTruckPosition(truckVisit, null, null);
                    	crgLot = (CargoLot)HibernateApi.getInstance().load(CargoLot.class, primaryKeys[0]);
                    	// Van 3 of the 5 units from the yard lot onto the first truck.
                    	CargoLot trckLot = cargoManager.vanCargoLot(pos, crgLot, 3D, false);                    	
                    }

                    /*
                     * Create an Outgate TT for the first lot.
                     */                    
                    {
                        BizRequest req = new BizRequest(_user);
                        FieldChanges fields = new FieldChanges();
                        fields.setFieldChange(RoadField.TRAN_SUB_TYPE, "DB");
                        // Passing TRAN_GKEY makes this request act on the Ingate transaction
                        // instead of a new one.
                        fields.setFieldChange(RoadField.TRAN_GKEY, tranGkey);
                        fields.setFieldChange(RoadField.TRAN_TRUCK_VISIT, truckVisitGkey);
                        CrudOperation crud = new CrudOperation(null, 1, "TruckTransaction", fields, null);
                        req.addCrudOperation(crud);
                        req.setParameter(RoadField.TRAN_STAGE_ID.getFieldId(), "Outgate");
                        req.setParameter(RoadField.GATE_ID.getFieldId(), GATE_ID);
                        BizResponse response = new BizResponse();
                		_roadFacade.submitTransaction(req, response);
                		proceedToNextStage(tranGkey, "Outgate", GATE_ID);
                		cargoServiceOrder = (CargoServiceOrder)HibernateApi.getInstance().load(CargoServiceOrder.class, cargoSOGkey);
						assertNotNull(cargoServiceOrder);
						// With 3 of 5 delivered, the order is expected to be INPROGRESS.
						assertEquals("Delivery order status is not Inprogress ", ServiceOrderStatusEnum.INPROGRESS, cargoServiceOrder.getSrvoStatus());
                    }
                    
                    /*
                     * Verifying that delivery order is still not 'Complete'
                     */
                    {
					// Checks the same object loaded above, without loading it again.
					assertNotNull(cargoServiceOrder);
					assertEquals("Delivery order status is not in Inprogress", ServiceOrderStatusEnum.INPROGRESS, cargoServiceOrder.getSrvoStatus());
                    }
                    
                    /*
                     * Create remaining second lot
                     */
                    {
                    	/**
                    	 * Creating a second truck
                    	 */
                    	tvd2 = createTruckVisit(trkId2, trkId2, trkId2, trkId2);
                        truckVisitGkey2 = tvd2.getPrimaryKey();
                        FieldChanges fields = new FieldChanges();
                        fields.setFieldChange(RoadField.TRAN_SUB_TYPE, "DB");
                        fields.setFieldChange(RoadField.TRAN_BL, bl.getBlGkey());
                        fields.setFieldChange(RoadField.TRAN_BL_ITEM, blItem.getBlitemGkey());
                        String trkcId  = tc.getBzuGkey().toString();
                        fields.setFieldChange(RoadField.TRAN_TRKC_ID, tc.getBzuId());
                        fields.setFieldChange(RoadField.TRAN_CARGO_SERVICE_ORDER, crgSO.getSrvoGkey());
                        fields.setFieldChange(RoadField.TRAN_CARGO_SERVICE_ORDER_ITEM, crgSoItem.getCrgsoiGkey());
                        fields.setFieldChange(RoadField.TRAN_NOTES, "QAPOS#123");
                        fields.setFieldChange(RoadField.TRAN_TRUCK_VISIT, truckVisitGkey2);
                        fields.setFieldChange(RoadField.TRAN_CREATED, RoadCargoTransactionsSaTestSuite.getDate());
                        fields.setFieldChange(RoadField.TRAN_CREATOR, _user.getUserId());
                        BizRequest req = new BizRequest(_user);
                        CrudOperation crud = new CrudOperation(null, 1, "TruckTransaction", fields, null);
                        req.addCrudOperation(crud);
                        req.setParameter(RoadField.TRAN_STAGE_ID.getFieldId(), "Ingate");
                        req.setParameter(RoadField.GATE_ID.getFieldId(), GATE_ID);
                        RoadTestUtils.excludeTask(cargoGate, false, "Ingate", TranSubTypeEnum.DB, "CreateDocument");
                        RoadTestUtils.excludeTask(cargoGate, false, "yard", TranSubTypeEnum.DB, "RejectCargoRequestedNotInYard");
                        RoadTestUtils.excludeTask(cargoGate, false, "yard", TranSubTypeEnum.DB, "RejectCargoRequestedNotAtFacility");
                        RoadTestUtils.excludeTask(cargoGate, false, "Outgate", TranSubTypeEnum.DB, "CreateDocument");
                        RoadTestUtils.excludeTask(cargoGate, false, "Outgate", TranSubTypeEnum.DB, "PrintDocument");
                        BizResponse response = new BizResponse();
                        _roadFacade.submitTransaction(req, response);
                        tranGkey2 = (Long)response.getCreatedPrimaryKey();
                		proceedToNextStage(tranGkey2, "Ingate", GATE_ID);
                        displayResponse(response);
                    }
                    
                    {
                    	CargoManager cargoManager = (CargoManager)Roastery.getBean("cargoManager");
                    	Yard yard = ContextHelper.getThreadYard();
                		Facility facility = yard.getYrdFacility();
                    	// Uses the second truck id, so the remaining lot goes on the second truck.
                    	CarrierVisit truckVisit = CarrierVisit.findOrCreateActiveTruckVisit(facility, trkId2);
                    	LocPosition pos = LocPosition.createTruckPosition(truckVisit, null, null);
                    	crgLot = (CargoLot)HibernateApi.getInstance().load(CargoLot.class, primaryKeys[0]);
                    	// Van the remaining 2 units, so 3 + 2 covers the full 5.0 on the order
                    	// item.
                    	CargoLot trckLot = cargoManager.vanCargoLot(pos, crgLot, 2D, false);                    	
                    }

                    /*
                     * Create an Outgate TT for the second lot.
                     */ 
                    {
                        BizRequest req = new BizRequest(_user);
                        FieldChanges fields = new FieldChanges();
                        fields.setFieldChange(RoadField.TRAN_SUB_TYPE, "DB");
                        fields.setFieldChange(RoadField.TRAN_GKEY, tranGkey2);
                        fields.setFieldChange(RoadField.TRAN_TRUCK_VISIT, truckVisitGkey2);
                        CrudOperation crud = new CrudOperation(null, 1, "TruckTransaction", fields, null);
                        req.addCrudOperation(crud);
                        req.setParameter(RoadField.TRAN_STAGE_ID.getFieldId(), "Outgate");
                        req.setParameter(RoadField.GATE_ID.getFieldId(), GATE_ID);
                        BizResponse response = new BizResponse();
                		_roadFacade.submitTransaction(req, response);
                		proceedToNextStage(tranGkey2, "Outgate", GATE_ID);
                		cargoServiceOrder = (CargoServiceOrder)HibernateApi.getInstance().load(CargoServiceOrder.class, cargoSOGkey);
						assertNotNull(cargoServiceOrder);
						// Only after the second truck leaves is the whole 5.0 out, so the order
						// must be COMPLETED.
						assertEquals("Delivery order status is not Complete ", ServiceOrderStatusEnum.COMPLETED, cargoServiceOrder.getSrvoStatus());
                    }
                    
                    /*
                     * Cancel inbound transaction of the second lot and its corresponding truck visit
                     */                    
                    {
                        // Cancel the second transaction first. Taking its 2 units back leaves 3
                        // delivered, so the order must drop to INPROGRESS.
                        cancelTransaction(tranGkey2);
                        cancelTruckVisitByTruckId(trkId2);
                        cargoServiceOrder = (CargoServiceOrder)HibernateApi.getInstance().load(CargoServiceOrder.class, cargoSOGkey);
						assertNotNull(cargoServiceOrder);
						assertEquals("Delivery order status is not reverted to Inprogress", ServiceOrderStatusEnum.INPROGRESS, cargoServiceOrder.getSrvoStatus());
                    }
  
                	/*
                     * Cancel inbound transaction of first lot and its corresponding truck visit
                     */
                    {
                        // Cancelling the first transaction as well removes all delivered quantity,
                        // so the order must return to NEW.
                        cancelTransaction(tranGkey);
                        cancelTruckVisitByTruckId(trkId);
                        cargoServiceOrder = (CargoServiceOrder)HibernateApi.getInstance().load(CargoServiceOrder.class, cargoSOGkey);
	    				assertNotNull(cargoServiceOrder);
						assertEquals("Delivery order status is not reverted to New", ServiceOrderStatusEnum.NEW, cargoServiceOrder.getSrvoStatus());  
                    }    
                    
                } catch (Exception e) {
                	return;
                } finally {
                    // Restore the gate id whether the steps passed or not.
                    GATE_ID = oldGateConfigName;
                    // Load the visit again by its key so the phase change and purge work on the
                    // current row.
                    cv = (CarrierVisit) CarrierVisit.hydrate(cv.getPrimaryKey());
                    cv.setCvVisitPhase(CarrierVisitPhaseEnum.CREATED);
                    cv.purge();
                }	
            }
        });		
    }
}
