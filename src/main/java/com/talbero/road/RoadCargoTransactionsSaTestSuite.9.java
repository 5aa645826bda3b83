package com.talbero.road;
import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.api.ArgoUtils;
import com.talbero.argo.business.atoms.LogicalEntityEnum;
import com.talbero.argo.business.atoms.ServiceOrderStatusEnum;
import com.talbero.argo.business.model.LocPosition;
import com.talbero.argo.business.model.Yard;
import com.talbero.cargo.CargoBizMetafield;
import com.talbero.cargo.InventoryCargoField;
import com.talbero.cargo.business.api.CargoManager;
import com.talbero.cargo.business.model.BillOfLading;
import com.talbero.cargo.business.model.BlItem;
import com.talbero.cargo.business.model.CargoLot;
import com.talbero.cargo.web.CargoMobileGuiMetafield;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.portal.BizRequest;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.CrudDelegate;
import com.talbero.framework.portal.CrudOperation;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.portal.Ordering;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.util.BizViolation;
import com.talbero.inventory.InventoryBizMetafield;
import com.talbero.orders.ServiceOrderField;
import com.talbero.orders.business.serviceorders.CargoWorkOrder;
import com.talbero.orders.business.serviceorders.CargoWorkOrderItem;
import com.talbero.road.business.RoadBaseTestCase;
import com.talbero.road.business.RoadFacade;
import com.talbero.road.business.model.Gate;
import com.talbero.road.business.model.GateConfiguration;
import com.talbero.road.business.model.TruckTransaction;
import com.talbero.road.business.model.TruckTransactionCargoLot;
import com.talbero.road.business.model.TruckVisitDetails;
import com.talbero.services.ServicesField;
import com.talbero.services.business.rules.EventType;
import com.talbero.xpscache.business.atoms.EquipBasicLengthEnum;

import java.io.Serializable;
import java.util.Iterator;
import java.util.List;

import org.apache.log4j.Logger;
import org.jetbrains.annotations.Nullable;

public class RoadCargoTransactionsSaTestSuite
		extends RoadBaseTestCase {

	/**
	 * Sums the quantity of every cargo lot on every transaction of the truck visit and asserts the
	 * total equals inQty. Returns the gkey of the last non-null transaction iterated, or null when
	 * the visit has none.
	 */
	private Long checkTransCargoLot(final Serializable inTruckVisitGkey, final Double inQty) {
		// One-slot array so the lambda can hand a result back, since captured locals must be
		// effectively final.
		final Long[] tranGkey = new Long[1];

		sessionForYard1111().invokeRunnable(() -> {
				TruckVisitDetails tvdtls = (TruckVisitDetails) HibernateApi.getInstance().load(TruckVisitDetails.class, inTruckVisitGkey);
				Iterator tvTransitr = tvdtls.getTvdtlsTruckTrans().iterator();
				Double sum = 0.0;
				while (tvTransitr.hasNext()) {
					TruckTransaction tran = (TruckTransaction)tvTransitr.next();
					if (tran != null) {
						tranGkey[0] = tran.getTranGkey();
						Iterator transLotItr = tran.getTranCargoLots().iterator();
						while (transLotItr.hasNext()) {
							TruckTransactionCargoLot transLot = (TruckTransactionCargoLot)transLotItr.next();
							sum += transLot.getTrancargolotQuantity();
						}
					} 
				}
				// Compares Double objects, so inQty must be non-null; a visit with no lots sums to
				// 0.0.
				assertEquals("Tran Lot Qty Mismatch", inQty, sum);
		}).throwIfError();

		return tranGkey[0];    	
	}
	
	/**
	 * Gets a tran gkey for a given truck visit; when the visit has several trans, the last one iterated wins.
	 * @param inTruckVisitGkey
	 */
	private Serializable getFirstTranGkeyForTv(final Serializable inTruckVisitGkey) {
		final Serializable[] tranGkey = new Serializable[1];

		sessionForYard1111().invokeRunnable(() -> {
				TruckVisitDetails tvdtls = TruckVisitDetails.hydrate(inTruckVisitGkey);
				Iterator tvTransitr = tvdtls.getTvdtlsTruckTrans().iterator();
				while (tvTransitr.hasNext()) {
					TruckTransaction tran = (TruckTransaction)tvTransitr.next();
					tranGkey[0] = tran.getPrimaryKey();
				}
		}).throwIfError();

		// Stays null when the visit has no transactions.
		return tranGkey[0];

	}
	
	/**
	 * Gets the gkey of the cargo lot whose id is the unit id of an existing tran.
	 * @param inTranGkey
	 */
	private Serializable getFirstTransLotGkeyForTran(final Serializable inTranGkey) {
		final Serializable[] transLotGkey = new Serializable[1];

		sessionForYard1111().invokeRunnable(() -> {
				TruckTransaction tran = TruckTransaction.hydrate(inTranGkey);
				assertNotNull(tran);
				// The lot is looked up by the transaction's unit id, so a lot with that exact id
				// must already exist or the assertion fails.
				CargoLot cargoLot = CargoLot.findCargoLotById(tran.getTranUnitId());
				assertNotNull(cargoLot);
				transLotGkey[0] = cargoLot.getPrimaryKey();
		}).throwIfError();

		return transLotGkey[0];

	}

	/**
	 * Creates Yard position.
	 *
	 * @param inYardSlot
	 */
	@Nullable
	private LocPosition createYardPosition(String inYardSlot) {
		// The position is built in the thread's current yard with a 20-foot basic length.
		Yard yard = ContextHelper.getThreadYard();
		LocPosition yardPos = null;
		try {
			yardPos = LocPosition.createYardPosition(yard, inYardSlot, null, EquipBasicLengthEnum.BASIC20, true);
		} catch (BizViolation bv) {
			failOnException("Could not create yard position", bv);
		}
		// Stays null if createYardPosition throws, which is why the method is marked @Nullable.
		return yardPos;
	}


	/**
	 * Executes a mobile-findCargoLotsToLoadOnTruck
	 * @param inBizRePonse
	 * @param inCargoLotId
	 * @param inBlNbr
	 * @param inBlItemNbr
	 * @throws BizViolation
	 */
	private BizResponse mobileFindCargoLotsToLoadOnTruck(BizResponse inBizRePonse,
												  String inCargoLotId,
												  String inBlNbr,
			                                      String inBlItemNbr) throws BizViolation {

		// Every value is taken from row 0 of the earlier response, so that response must hold at
		// least one row.
		Serializable tvGkey = (Serializable)inBizRePonse.getQueryResult().getValue(0, CargoBizMetafield.LOT_TV_GKEY);
		String truckLicenseNbr = (String)inBizRePonse.getQueryResult().
				getValue(0, CargoMobileGuiMetafield.MC_TRUCK_LICENSE);
		String cargoLotId = null;
		// An explicit lot id wins over the one in the response.
		if (inCargoLotId == null) {
			cargoLotId = (String) inBizRePonse.getQueryResult().
					getValue(0, CargoMobileGuiMetafield.MC_CARGO_LOT_ID);
		} else {
			cargoLotId = inCargoLotId;
		}

		String doNbr = (String)inBizRePonse.getQueryResult().
				getValue(0,CargoMobileGuiMetafield.MC_DELIVERY_ORDER);


		FieldChanges fieldChanges = new FieldChanges();
		fieldChanges.setFieldChange(CargoMobileGuiMetafield.MC_TRUCK_LICENSE, truckLicenseNbr);
		fieldChanges.setFieldChange(CargoBizMetafield.LOT_TV_GKEY, tvGkey);
		fieldChanges.setFieldChange(CargoBizMetafield.MC_CARGO_LOT_ID, cargoLotId);
		fieldChanges.setFieldChange(CargoBizMetafield.MC_BL_NBR, inBlNbr);
		fieldChanges.setFieldChange(CargoBizMetafield.MC_DELIVERY_ORDER, doNbr);
		fieldChanges.setFieldChange(CargoBizMetafield.MC_BL_ITEM_NBR, inBlItemNbr);

		BizRequest loadRequest = new BizRequest(_user);
		Serializable[] inCargoLotGkeyArray = new Serializable[1];
		CrudOperation crudOperation = new CrudOperation(null, 2, "CargoLot", fieldChanges, inCargoLotGkeyArray);
		loadRequest.addCrudOperation(crudOperation);


		return CrudDelegate.executeBizRequest(loadRequest, "mobileFindCargoLotsToLoadOnTruck");

	}


	/**
	 * Invokes mobileFindTruckToLoad
	 * @param inTruckLicenseNbr
	 * @param inBlNbr
	 * @param inDeliveryOrderNbr
	 * @throws BizViolation
	 */
	private BizResponse testMobileFindTruckToLoad(String inTruckLicenseNbr,
												  String inBlNbr,
												  String inDeliveryOrderNbr) throws BizViolation {
		FieldChanges fieldChanges = new FieldChanges();
		fieldChanges.setFieldChange(CargoMobileGuiMetafield.MC_TRUCK_LICENSE, inTruckLicenseNbr);
		fieldChanges.setFieldChange(CargoBizMetafield.MC_BL_NBR, inBlNbr);
		fieldChanges.setFieldChange(CargoBizMetafield.MC_DELIVERY_ORDER, inDeliveryOrderNbr);

		BizRequest loadRequest = new BizRequest(_user);
		Serializable[] inCargoLotGkeyArray = new Serializable[1];
		CrudOperation crudOperation = new CrudOperation(null, 2, "CargoLot", fieldChanges, inCargoLotGkeyArray);
		loadRequest.addCrudOperation(crudOperation);


		return CrudDelegate.executeBizRequest(loadRequest, "mobileFindTruckToLoad");
	}



	/**
	 * Invokes the mobileVanCargoLot action.
	 * @param inBizResponse
	 * @param inQty
	 * @throws BizViolation
	 */
	private BizResponse mobileVanCargoLot(BizResponse inBizResponse, Double inQty) throws BizViolation {

		// All four values come from row 0 of the response of the previous mobile step.
		Serializable tvGkey = (Serializable)inBizResponse.getQueryResult().getValue(0, CargoBizMetafield.LOT_TV_GKEY);
		Serializable dischargedCargoLotGkey = (Serializable)inBizResponse.getQueryResult().
											getValue(0, InventoryCargoField.LOT_GKEY);
		Serializable lotTranGkey = (Serializable)inBizResponse.getQueryResult().
											getValue(0, CargoBizMetafield.LOT_TRAN_GKEY);
		String doNbr = (String)inBizResponse.getQueryResult().
							getValue(0,CargoBizMetafield.MC_DELIVERY_ORDER);


		FieldChanges fieldChanges = new FieldChanges();
		// The same quantity feeds both the move quantity and the lot quantity, and the truck visit
		// gkey fills both the destination visit and LOT_TV_GKEY.
		fieldChanges.setFieldChange(CargoBizMetafield.LOT_MOVE_QUANTITY, inQty);
		fieldChanges.setFieldChange(CargoBizMetafield.MC_CARGO_LOT_QUANTITY, inQty);
		fieldChanges.setFieldChange(CargoBizMetafield.LOT_TO_TRUCK_VISIT, tvGkey);
		fieldChanges.setFieldChange(CargoBizMetafield.LOT_TV_GKEY, tvGkey);
		fieldChanges.setFieldChange(CargoBizMetafield.IS_TRUCK_COMPLETE, Boolean.valueOf(true));
		fieldChanges.setFieldChange(InventoryCargoField.LOT_GKEY, dischargedCargoLotGkey);
		fieldChanges.setFieldChange(CargoBizMetafield.LOT_TRAN_GKEY, lotTranGkey);
		fieldChanges.setFieldChange(CargoBizMetafield.MC_DELIVERY_ORDER, doNbr);

		BizRequest loadRequest = new BizRequest(_user);

		// The LOT_GKEY request parameter is given the transaction gkey, not the discharged lot
		// gkey set in the field changes.
		loadRequest.setParameter(InventoryCargoField.LOT_GKEY.getFieldId(),lotTranGkey );

		Serializable[] inCargoLotGkeyArray = new Serializable[1];
		// The key array likewise carries the transaction gkey from the response.
		inCargoLotGkeyArray[0] = lotTranGkey;
		CrudOperation crudOperation = new CrudOperation(null, 2, "CargoLot", fieldChanges, inCargoLotGkeyArray);
		loadRequest.addCrudOperation(crudOperation);


		BizResponse loadResponse = CrudDelegate.executeBizRequest(loadRequest, "mobileVanCargoLot");


		return loadResponse;
	}


	/**
	 * Creates gate Cargo
	 *
	 * @param inGateId
	 * @param inConfigFile
	 */
	private Gate createGateGenCargo(final String inGateId, String inConfigFile) {

		final GateConfiguration[] gateConfig = new GateConfiguration[1];
		final Gate[] gate = new Gate[1];

		// create gate config
		sessionForYard1111().invokeRunnable(() -> {

				String gateConfigFile = inConfigFile;
				String xmlStr = loadFileAsStringFromClasspath(gateConfigFile);
				assert (xmlStr != null);
				// Find-or-create, so a rerun with the same gate id reuses the stored
				// configuration.
				gateConfig[0] = GateConfiguration.findOrCreateGateConfigById(inGateId, xmlStr);

				assertNotNull("GateConfiguration not found", gateConfig);

		}).throwIfError();


		// create gate
		sessionForYard1111().invokeRunnable(() -> {
				// Runs in its own session after the configuration session has finished, and reuses
				// the configuration found or created there.
				gate[0] = Gate.findOrCreateGateById(inGateId, inGateId, gateConfig[0]);
				assertNotNull("Gate not found", gate[0]);
		}).throwIfError();

		return gate[0];

	}


	/**
	 * Manifests a cargo lot on a vessel visit.
	 * @param inVvId
	 * @param inLocPosition
	 * @param inLotGkey
	 * @param inQuantity
	 */
	private Serializable[] manifestCargoLotOnVessel( final String inVvId, final String inLocPosition,
									final Serializable inLotGkey, final Double inQuantity) {
		final Serializable[] manifestedLotGkey = new Serializable[1];

		sessionForYard1111().invokeRunnable(() -> {
				CargoLot cargoLot = CargoLot.hydrate(inLotGkey);
				CargoLot cargoLotManifested = getCargoMngr().manifestCargoLotOnVessel(inVvId,
						inLocPosition, cargoLot, inQuantity);
				manifestedLotGkey[0] = cargoLotManifested.getLotGkey();
		}).throwIfError();

		// Returns the holder array itself; callers read the manifested lot gkey at index 0.
		return manifestedLotGkey;
	}

	private void createOrUpdateWorkOrder(FieldChanges inFieldChanges, Serializable inEntityKey)throws BizViolation {
		// Replaces _user with the yard-1111 test context, so later requests built from _user also
		// use it.
		_user = getTestUserContextAtYrd1111();
		BizRequest bizRequest = new BizRequest(_user);
		CrudOperation crudOperation = new CrudOperation(null, 4, "CargoLot", inFieldChanges, new Serializable[]{inEntityKey});
		bizRequest.addCrudOperation(crudOperation);

		BizResponse bizResponse = CrudDelegate.executeBizRequest(bizRequest, "createUpdateWorkOrderForCargoLotKeys");
		// Fails the test unless the work order request succeeds.
		assertTrueResponseSuccess(bizResponse);

	}


	/**
	 * Asserts that the newest work order item for the event type and lot is COMPLETED. Returns
	 * without checking anything when the event type gkey does not hydrate.
	 */
	private void checkWorkOrder(final Serializable inEventTypeGkey, final Serializable inCargoLotGkey) {
		final Serializable[] workOrderGkeys = new Serializable[1];
		sessionForYard1111().invokeRunnable(() -> {
				EventType eventType = EventType.hydrate(inEventTypeGkey);
				if (eventType == null) {
					return;
				}
				CargoWorkOrderItem crgWoi = new CargoWorkOrderItem();
				CargoLot cargoLot = CargoLot.hydrate(inCargoLotGkey);
				crgWoi  = findCWoi(null, eventType, null, cargoLot);
				crgWoi.getCrgwoiQtyCompleted().equals(crgWoi.getCrgwoiQtyOrdered());
				assertTrue(ServiceOrderStatusEnum.COMPLETED.equals(crgWoi.getCrgwoiStatus()));
		}).throwIfError();
	}

    /*
      * Finds the latest Cargo Work Order item matching the given bl item, event type, work order and lot.
      * @param inBlItem
      * @param inEvntTyp
      * @param inWrkOrd
      * @param inLot
      * @throws BizViolation
      */
	private CargoWorkOrderItem findCWoi(BlItem inBlItem, EventType inEvntTyp, CargoWorkOrder inWrkOrd,
										CargoLot inLot) throws BizViolation {
		// Ordered newest first by creation time, so get(0) is the latest match. Returns null when
		// nothing matches.
		DomainQuery dq = QueryUtils.createDomainQuery("CargoWorkOrderItem").addDqOrdering(
				Ordering.desc(ServiceOrderField.CRGWOI_CREATED));
		if (null != inBlItem) {
			dq.addDqPredicate(PredicateFactory.eq(ServiceOrderField.CRGWOI_BL_ITEM, inBlItem.getBlitemGkey()));
		}
		if (inEvntTyp != null) {
			dq.addDqPredicate(PredicateFactory.eq(ServiceOrderField.CRGWOI_EVNT_TYP, inEvntTyp.getEvnttypeGkey()));
		}
		// A null lot does not drop the filter; it limits the search to items with no lot. The
		// other null arguments drop their filters.
		if (inLot == null){
			dq.addDqPredicate(PredicateFactory.isNull(ServiceOrderField.CRGWOI_LOT));
		}
		else {
			dq.addDqPredicate(PredicateFactory.eq(ServiceOrderField.CRGWOI_LOT, inLot.getLotGkey()));
		}
		if (inWrkOrd != null) {
			dq.addDqPredicate(PredicateFactory.eq(ServiceOrderField.CRGWOI_ORDER, inWrkOrd.getSrvoGkey()));
		}

		List wois = HibernateApi.getInstance().findEntitiesByDomainQuery(dq);
		CargoWorkOrderItem cwoi = null;
		if ((wois != null) && !wois.isEmpty()) {
			cwoi = (CargoWorkOrderItem) wois.get(0);
		}
		return cwoi;
	}
	private void checkLotEventType(final Serializable inCargoWorkOrderGkey, final
	Serializable inEventTypeGkey, final Serializable inCargoLotGkey){
		sessionForYard1111().invokeRunnable(() -> {
				CargoWorkOrder cargoWorkOrder = CargoWorkOrder.hydrate(inCargoWorkOrderGkey);
				EventType eventType = EventType.hydrate(inEventTypeGkey);
				CargoLot cargoLot = CargoLot.hydrate(inCargoLotGkey);
				CargoWorkOrderItem cargoWorkOrderItem = CargoWorkOrderItem.findUniqueActiveWorkOrderItem(
						null, eventType, cargoWorkOrder, cargoLot);
				Double crgwoiQtyOrdered = cargoWorkOrderItem.getCrgwoiQtyOrdered();
				assertNotNull(crgwoiQtyOrdered);
				// CARGO_DISCH items must order twice the lot quantity, e.g. a lot of 100.0 expects
				// 200.0 ordered. Other event types must order exactly the lot quantity. Both
				// checks compare doubles exactly.
				if ("CARGO_DISCH".equals(eventType.getEvnttypeId())) {
					assertTrue(crgwoiQtyOrdered.doubleValue() == cargoLot.getLotQuantity().doubleValue() * 2);
				} else {
					assertTrue(crgwoiQtyOrdered.doubleValue() == cargoLot.getLotQuantity().doubleValue());
				}
		}).throwIfError();

	}
	/**
	 * Find-or-create on the id, so a second call returns the existing CARGOLOT event type. It is
	 * marked orderable on every call, so work orders can be raised against it.
	 */
	private Serializable createEventType(final String inEventTypeId) throws BizViolation {
		final Serializable[] eventTypeGkeys = new Serializable[1];
		sessionForYard1111().invokeRunnable(() -> {
				String inEvntDesc = "Work Order Creation: TEST EVENT CREATED ";

				EventType testEvntTyp = EventType.findOrCreateEventType(inEventTypeId, inEvntDesc,
						LogicalEntityEnum.CARGOLOT, null);
				testEvntTyp.setFieldValue(ServicesField.EVNTTYPE_IS_ORDERABLE, Boolean.TRUE);
				eventTypeGkeys[0] = testEvntTyp.getPrimaryKey();
		}).throwIfError();
		return eventTypeGkeys[0];

	}
	private FieldChanges createFieldChanges(BillOfLading inBl) {
		FieldChanges fieldChanges = new FieldChanges();
		// The BL's line operator key fills both the billing party and the line. The completion
		// date is the current time.
		fieldChanges.setFieldChange(InventoryBizMetafield.SRVO_BILLING_PARTY, inBl.getBlLineOperator().getPrimaryKey());
		fieldChanges.setFieldChange(InventoryBizMetafield.SRVO_LINE, inBl.getBlLineOperator().getPrimaryKey());
		fieldChanges.setFieldChange(InventoryBizMetafield.SRVO_COMPLETION_DATE, ArgoUtils.timeNow());
		fieldChanges.setFieldChange(InventoryBizMetafield.SRVO_NOTES, WORK_ORDER_NOTES);
		return fieldChanges;
	}



	private CargoManager getCargoMngr() {
		// Fetched by bean name on every call rather than cached.
		return (CargoManager) Roastery.getBean("cargoManager");
	}

	private static String WORK_ORDER_NOTES = "Work Order Created JUnit";
	private static final double DEFAULT_QUANTITY = 100.00;
	private static String VES_POS = "112233";
	private static String YARD_POS = "G";
	private static String GATE_ID = "CARGOGATE";
	private static String GEN_CARGO_ID = "GENCARGO";
	private static String GEN_CARGO_CONFIG = "GenCargoGateConfiguration.xml";
	private static final String TRUCK_LICENSE_NBR = "LICNBR111";
	private static final String GATE_LANE_ID = "LN1";
	private static final String	TRUCKING_COMPANY_ID = "ACME";
	private static final String	LINE_OPERATOR_ID = "NYK";
	private static final String TXN_BUNDLE_TYPE_ID = "TDR20";
	private static final String TXN_CTR_TYPE_ID = "2016";

	private static final String SPECIAL_STOW = "LTD";

	private RoadFacade _roadFacade;
	private UserContext _user;

	private TruckVisitDetails _tvd;
	private TruckTransaction _tTran;
	private TruckTransaction _tTran2;
	private Serializable _damageType1Gkey;
	private static final Logger LOGGER = Logger.getLogger(RoadCargoTransactionsSaTestSuite.class.getName());

}
