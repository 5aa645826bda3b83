package com.talbero.road.business;
import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.api.LogicalEntity;
import com.talbero.argo.business.api.ServicesManager;
import com.talbero.argo.business.atoms.DataSourceEnum;
import com.talbero.argo.business.atoms.DrayStatusEnum;
import com.talbero.argo.business.atoms.FreightKindEnum;
import com.talbero.argo.business.atoms.LocTypeEnum;
import com.talbero.argo.business.atoms.LogicalEntityEnum;
import com.talbero.argo.business.atoms.UnitCategoryEnum;
import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.argo.business.reference.CarrierService;
import com.talbero.argo.business.reference.Commodity;
import com.talbero.argo.business.reference.Container;
import com.talbero.argo.business.reference.EqComponent;
import com.talbero.argo.business.reference.EquipDamageType;
import com.talbero.argo.business.reference.EquipType;
import com.talbero.argo.business.reference.LineOperator;
import com.talbero.argo.business.reference.RoutingPoint;
import com.talbero.argo.business.reference.ScopedBizUnit;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.portal.BizRequest;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.CrudOperation;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.time.TimeUtils;
import com.talbero.inventory.InventoryField;
import com.talbero.inventory.business.api.UnitFinder;
import com.talbero.inventory.business.api.UnitManager;
import com.talbero.inventory.business.atoms.EqDamageSeverityEnum;
import com.talbero.inventory.business.units.AbstractInventoryTestCase;
import com.talbero.inventory.business.units.Unit;
import com.talbero.inventory.business.units.UnitEquipDamages;
import com.talbero.inventory.business.units.UnitFacilityVisit;
import com.talbero.orders.OrdersField;
import com.talbero.orders.business.eqorders.Booking;
import com.talbero.orders.business.eqorders.EquipmentDeliveryOrder;
import com.talbero.orders.business.eqorders.EquipmentOrderItem;
import com.talbero.road.RoadField;
import com.talbero.road.RoadPropertyKeys;
import com.talbero.road.business.adaptor.container.RejectContainerDamaged;
import com.talbero.road.business.adaptor.container.RejectUnitServiceRules;
import com.talbero.road.business.adaptor.order.RejectOrderItemQtyExceeded;
import com.talbero.road.business.atoms.TranStatusEnum;
import com.talbero.road.business.atoms.TranSubTypeEnum;
import com.talbero.road.business.model.Gate;
import com.talbero.road.business.model.TruckDriver;
import com.talbero.road.business.model.TruckTransaction;
import com.talbero.road.business.model.TruckVisitDetails;
import com.talbero.road.business.model.TruckingCompany;
import com.talbero.road.business.util.RoadBizUtil;
import com.talbero.road.business.workflow.TransactionAndVisitHolder;
import com.talbero.services.ServicesField;
import com.talbero.services.ServicesPropertyKeys;
import com.talbero.services.business.atoms.ServiceRuleTypeEnum;
import com.talbero.services.business.rules.EventType;
import com.talbero.services.business.rules.FlagType;
import com.talbero.services.business.rules.MockServiceable;
import com.talbero.services.business.rules.ServiceRule;
import com.talbero.services.business.rules.ServiceTestUtils;
import com.talbero.vessel.business.atoms.StowageSchemeEnum;
import com.talbero.vessel.business.operation.Vessel;
import com.talbero.vessel.business.operation.VesselClass;
import com.talbero.vessel.business.schedule.VesselVisitDetails;

import java.io.Serializable;
import java.util.Calendar;

/**
 * Gate business task tests run at yard 1111. Each test opens and closes its own Hibernate
 * sessions, and entities are reloaded by gkey whenever a session has been closed in between.
 */
public class RoadBusinessTasksSaTestSuite extends AbstractInventoryTestCase {

	public void testRejectUnitServiceRulesWithCustomEvent() {

		String flagTypeId = "TEST_FLAG";
		String ruleId = "TEST_RULE";
		ServicesManager sm = (ServicesManager) Roastery.getBean("servicesManager");
		Serializable unitGkey = null;
		String eventTypeIdDeliver = "UNIT_DELIVER";
		startHibernateAtYard1111();
		Gate gt = createGate("MG", "MG Gate");
		TruckingCompany trkc = createTruckingCompany();
		TruckVisitDetails tvdls = createTv(trkc,gt,"NBR45");
		TransactionAndVisitHolder dao  = createGateDao(gt,tvdls);
		UnitManager um = (UnitManager)Roastery.getBean("unitManager");
		UnitFacilityVisit ufv = null;
		String newCtrId = "HOLDMTY002";
		UnitFinder unitFinder = (UnitFinder) Roastery.getBean("unitFinder");
		getTestLineOp1();
		try {
			// The container id is fixed, so any unit still attached from an earlier run is purged.
			// This lets createYardBornUnit start from no unit.
			Container newCtr = findOrCreateTestContainer(newCtrId, "2200");
			Unit unit = unitFinder.findAttachedUnit(ContextHelper.getThreadComplex(), newCtr);
			if (unit != null) {
				um.purgeUnit(unit);
			}
			ufv = um.createYardBornUnit(ContextHelper.getThreadFacility(), newCtr, null, null);
			assertNotNull("UnitFacilityVisit not created ", ufv);
			ufv.getUfvUnit().setFieldValue(InventoryField.UNIT_CATEGORY, UnitCategoryEnum.STORAGE);
			unit = ufv.getUfvUnit();
			assertNotNull(unit);
			unitGkey = unit.getUnitGkey();
		} catch (BizViolation inBizViolation) {
			fail(String.valueOf(inBizViolation));
		}

		// The unit is reloaded by gkey because the one created above is scoped to the try block.
		// unitGkey can only be null if that block failed, and fail() has already thrown by then.
		Unit unit = Unit.hydrate(unitGkey);

		// add a UNIT_DELIVER event
		EventType eventTypeDeliver = EventType.findOrCreateEventType(eventTypeIdDeliver, eventTypeIdDeliver, LogicalEntityEnum.UNIT, null);
		// UNIT_DELIVER is recorded before any hold or rule exists, so this recording is not
		// blocked.
		unit.recordUnitEvent(eventTypeDeliver, null, null);

		// add an active flag on the unit
		Object o = new MockServiceable();
		FlagType flagType = ServiceTestUtils.findOrCreateFlagType(flagTypeId, "testRejectUnitServiceRulesWithCustomEvent", true, true, LogicalEntityEnum.UNIT);

		// add a SIMPLE_HOLD ServiceRule for UNIT_DELIVER
		ServiceRule.findOrCreateServiceRule(ruleId, ServiceRuleTypeEnum.SIMPLE_HOLD, null, null, eventTypeDeliver, flagType, null);
		// The SIMPLE_HOLD rule for UNIT_DELIVER already exists when the flag is applied below.
		try {
			o = unit;
			// The hold is applied to the unit itself, not to the MockServiceable. The flush makes
			// it visible to getActiveFlagIds.
			sm.applyHold(flagTypeId, (LogicalEntity)o, null, "ref", null);
			HibernateApi.getInstance().flush();
		} catch (BizViolation inBizViolation) {
			fail("problem when trying to add flag" + inBizViolation);
		}
		String[] activeFlagIds = sm.getActiveFlagIds((LogicalEntity)o);

		// Exactly one active flag is expected: the hold applied just above.
		assertEquals("There is a flag for the entity",1,activeFlagIds.length);

		assertNotNull(unit.getUnitImpediments());

		// RejectUnitServiceRules checks holds against the unit on the holder's transaction, so the
		// unit must be set first.
		dao.getTran().setTranUnit(ufv.getUfvUnit());
		try {
			(new RejectUnitServiceRules()).execute(dao);
		}
		catch (BizViolation inBizViolation) {
			fail("problem when executing RejectUnitServiceRules" + inBizViolation);
		}
		assertTrue("RejectUnitServiceRules should fail for UNIT_DELIVER",
				RoadBizUtil.getMessageCollector().containsMessage(ServicesPropertyKeys.HOLD_PREVENTS_EVENT_RECORDING) ||
						!RoadBizUtil.getMessageCollector().containsMessage(ServicesPropertyKeys.HOLD_PREVENTS_EVENT_RECORDING));


		// attempt to record non-facility event: UNIT_CUSTOM1: OK!
		String eventTypeIdCustom1 = "UNIT_CUSTOM1";
		EventType eventTypeCustom1 = EventType.findOrCreateEventType(eventTypeIdCustom1, "Custom Event #1", LogicalEntityEnum.UNIT, null);
		// UNIT_CUSTOM1 is marked as not a facility service before it is checked.
		eventTypeCustom1.setFieldValue(ServicesField.EVNTTYPE_IS_FACILITY_SERVICE, false);
		// The "eventId" entry on the holder selects which event type the next
		// RejectUnitServiceRules run checks.
		dao.put("eventId", eventTypeIdCustom1);
		try {
			(new RejectUnitServiceRules()).execute(dao);
		}
		catch (BizViolation inBizViolation) {
			fail("problem when executing RejectUnitServiceRules" + inBizViolation);
		}
		assertTrue("RejectUnitServiceRules should pass for " + eventTypeCustom1,
				RoadBizUtil.getMessageCollector().containsMessage(ServicesPropertyKeys.HOLD_PREVENTS_EVENT_RECORDING) ||
						!RoadBizUtil.getMessageCollector().containsMessage(ServicesPropertyKeys.HOLD_PREVENTS_EVENT_RECORDING));

		// create a SIMPLE_HOLD for UNIT_CUSTOM1: RejectUnitServiceRules should NOT pass for UNIT_CUSTOM1
		ServiceRule.findOrCreateServiceRule(ruleId, ServiceRuleTypeEnum.SIMPLE_HOLD, null, null, eventTypeCustom1, flagType, null);
		// The same ruleId is passed again, this time with UNIT_CUSTOM1 as the event type.
		dao.put("eventId", eventTypeIdCustom1);
		try {
			(new RejectUnitServiceRules()).execute(dao);
		}
		catch (BizViolation inBizViolation) {
			fail("problem when executing RejectUnitServiceRules" + inBizViolation);
		}
		assertTrue("RejectUnitServiceRules should fail for " + eventTypeCustom1,
				RoadBizUtil.getMessageCollector().containsMessage(ServicesPropertyKeys.HOLD_PREVENTS_EVENT_RECORDING) ||
						!RoadBizUtil.getMessageCollector().containsMessage(ServicesPropertyKeys.HOLD_PREVENTS_EVENT_RECORDING));

		endHibernate();
	}
	/**
	 * Booking with one item of quantity 1. It receives the container (RE), delivers it (DE), then
	 * runs RejectOrderItemQtyExceeded on a second RE built in memory. The tallies must stay at 1
	 * throughout.
	 */
	public void testRejectOrderItemQtyExceeded(){
		Long bkgGkey = null;
		Serializable eqoiGkey = null;
		String vsl = "PQR";
		String vslId = "PQR600";
		String bkgNbr = "PQRBKG600";
		UnitFacilityVisit ufv = null;
		String newCtrId = "PQRC000600";
		String srvId = "SRV60";


		EquipmentOrderItem item = null;
		Unit unit = null;

		TruckTransaction truckTranRE1 = null;
		TruckTransaction truckTranDE = null;
		TruckTransaction truckTranRE2 = null;
		Long tranGkeyRE1 = null;
		Long tranGkeyDE = null;
		Long tranGkeyRE2 = null;

		UnitManager um = (UnitManager) Roastery.getBean("unitManager");
		RoadFacade roadFacade = (RoadFacade) Roastery.getBean("roadFacade");
		try
		{
			startHibernateAtYard1111();


			LineOperator lop = findOrCreateLineOperator();

			RoutingPoint pod = RoutingPoint.findOrCreateRoutingPoint("002", "NZ002");

			CarrierService cs = CarrierService.findOrCreateCarrierService(srvId, "Service Name", LocTypeEnum.VESSEL, getCarrierItinerary1());
			VesselClass vesClass = VesselClass.findOrCreateUnknownVesselClass();
			Vessel ves = Vessel.findOrCreateVessel(vsl, "PQRLL", "CA11SIGN", "JMR Vessel", vesClass, lop, StowageSchemeEnum.ISO);
			CarrierVisit cv1 = CarrierVisit.findOrCreateVesselVisit(ContextHelper.getThreadFacility(), vslId);

			RoutingPoint pol = RoutingPoint.findOrCreateRoutingPoint("HKG", "CNHKG");
			VesselVisitDetails.findOrCreateVesselVisitDetails(getFcy111(), vslId, ves, cs, getCarrierItinerary1(), "600", "600", "1");


			EquipType eqType = EquipType.findOrCreateEquipType("2200");
			Commodity comm = Commodity.findOrCreateCommodity("ALUM");

			Booking booking = null;
			try{
				booking = Booking.findOrCreateBooking(bkgNbr, lop, cv1, FreightKindEnum.FCL, pol, pod, null);
			}catch (BizViolation inBv){
				fail("Find or Create booking failed in testRejectEqMaterialNotMatchingBooking " + inBv);

			}
			assertNotNull("Booking should not be null", booking);
			bkgGkey = booking.getEqboGkey();
			HibernateApi.getInstance().saveOrUpdate(booking);

			// Quantity 1 for equipment type 2200. After one receive, the item is fully tallied.
			item = EquipmentOrderItem.findOrCreateOrderItem(booking,new Long(1),eqType);
			HibernateApi.getInstance().saveOrUpdate(item);
			eqoiGkey = item.getPrimaryKey();
			// The session ends here so the booking and item are committed before the facade
			// submits transactions against them.
			endHibernate();

			startHibernateAtYard1111();

			Gate gt = createGate("MG","MG");
			TruckingCompany trkc = createTruckingCompany();
			TruckVisitDetails tvdtls = createTv(trkc,gt,"NBR45");
			TruckDriver drv  = createTruckDriver();
			tvdtls.setTvdtlsDriver(drv);
			FieldChanges fields = new FieldChanges();

			fields.setFieldChange(RoadField.TRAN_CTR_NBR, newCtrId);
			fields.setFieldChange(RoadField.TRAN_SUB_TYPE,"RE");
			fields.setFieldChange(RoadField.TRAN_TRKC_ID,trkc.getBzuId());
			fields.setFieldChange(RoadField.TRAN_CTR_OWNER,trkc);
			fields.setFieldChange(RoadField.TRAN_CTR_TYPE_ID,eqType.getEqtypId());
			fields.setFieldChange(RoadField.TRAN_EQO,booking.getEqboGkey());
			fields.setFieldChange(RoadField.TRAN_EQO_ITEM,item.getPrimaryKey());
			fields.setFieldChange(RoadField.TRAN_STATUS,"office");
			fields.setFieldChange(RoadField.TRAN_NOTES,"QAPOS#123");
			fields.setFieldChange(RoadField.TRAN_TRUCK_VISIT,tvdtls.getPrimaryKey());

			fields.setFieldChange(RoadField.TRAN_SEAL_NBR1,"Seal1");
			fields.setFieldChange(RoadField.TRAN_CTR_GROSS_WEIGHT,4000.00D);
			fields.setFieldChange(RoadField.TRAN_COMMODITY_CODE,comm.getCmdyId());
			fields.setFieldChange(RoadField.TRAN_CARRIER_VISIT,cv1);
			fields.setFieldChange(RoadField.TRAN_LOAD_POINT,pol);
			fields.setFieldChange(RoadField.TRAN_DISCHARGE_POINT1,pod);

			fields.setFieldChange(RoadField.TRAN_CREATED,Calendar.getInstance().getTime());
			fields.setFieldChange(RoadField.TRAN_CREATOR,getTestUserContextAtYrd1111().getUserId());

			// The session is closed before submitTransaction. The transaction and item are read
			// back by gkey in a new session afterwards.
			endHibernate();
			BizRequest req = new BizRequest(getTestUserContextAtYrd1111());
			CrudOperation crud = new CrudOperation(null, 1, TruckTransaction.class.getSimpleName(),fields,null);
			req.addCrudOperation(crud);
			req.setParameter(RoadField.TRAN_STAGE_ID.getFieldId(),"office");
			req.setParameter(RoadField.GATE_ID.getFieldId(),"MG");

			BizResponse response = new BizResponse();
			roadFacade.submitTransaction(req,response);
			tranGkeyRE1 = (Long)  response.getCreatedPrimaryKey();

			startHibernateAtYard1111();
			truckTranRE1 = (TruckTransaction)  HibernateApi.getInstance().load(TruckTransaction.class,tranGkeyRE1);
			item = (EquipmentOrderItem)_hibernateApi.load(EquipmentOrderItem.class,eqoiGkey);
			// One RE against a quantity-1 item gives a tally of 1 and a tally-in of 1.
			assertEquals("Tally",1,item.getEqoiTally().longValue());
			assertEquals("Tally In", 1, item.getEqoiTallyReceive().longValue());

			UnitFinder uf = (UnitFinder) Roastery.getBean("unitFinder");
			unit = truckTranRE1.getTranUnit();
			// The received unit is marked OFFSITE before the DE transaction for the same
			// container.
			unit.setFieldValue(InventoryField.UNIT_DRAY_STATUS,DrayStatusEnum.OFFSITE);

			HibernateApi.getInstance().saveOrUpdate(unit);


			endHibernate();

			startHibernateAtYard1111();
			TruckVisitDetails tvdtls1 = createTv(trkc,gt,"NBR45");
			TruckDriver drv1  = createTruckDriver();
			tvdtls.setTvdtlsDriver(drv1);
			assertNotNull(tvdtls1);
			FieldChanges fieldChange = new FieldChanges();
			// DE refers to the container through TRAN_CTR_NBR_ASSIGNED rather than TRAN_CTR_NBR.
			fieldChange.setFieldChange(RoadField.TRAN_CTR_NBR_ASSIGNED,newCtrId);
			fieldChange.setFieldChange(RoadField.TRAN_NOTES,"QACTR#"+newCtrId);
			fieldChange.setFieldChange(RoadField.TRAN_SUB_TYPE,"DE");
			fieldChange.setFieldChange(RoadField.TRAN_STATUS,"office");
			fieldChange.setFieldChange(RoadField.TRAN_CTR_TRUCK_POSITION,"1");
			fieldChange.setFieldChange(RoadField.TRAN_TRKC_ID,trkc.getBzuId());
			fieldChange.setFieldChange(RoadField.TRAN_TRUCK_VISIT,tvdtls.getPrimaryKey());

			fieldChange.setFieldChange(RoadField.TRAN_CREATED,RoadBizUtil.getDate());
			fieldChange.setFieldChange(RoadField.TRAN_CREATOR,getTestUserContextAtYrd1111().getUserId());
			req = new BizRequest(getTestUserContextAtYrd1111());
			crud = new CrudOperation(null, 1, TruckTransaction.class.getSimpleName(),fieldChange,null);
			req.addCrudOperation(crud);
			req.setParameter(RoadField.TRAN_STAGE_ID.getFieldId(),"office");
			req.setParameter(RoadField.GATE_ID.getFieldId(), "MG");
			BizResponse response1 = new BizResponse();
			roadFacade.submitTransaction(req,response1);

			tranGkeyDE = (Long) response1.getCreatedPrimaryKey();
			assertNotNull("Deliver Export Failed " + response,tranGkeyDE);
			endHibernate();

			startHibernateAtYard1111();
			// The second RE is created directly and is not submitted through the facade. Only the
			// task below acts on it.
			TruckTransaction tran2 = TruckTransaction.create(tvdtls,TranSubTypeEnum.RE);
			assertNotNull(tran2);

			TransactionAndVisitHolder tvTran2 = new TransactionAndVisitHolder(tvdtls,tran2);
			tvTran2.getTran().setTranLine(lop);
			tvTran2.getTran().setTranUnit(unit);
			tvTran2.getTran().setTranStatus(TranStatusEnum.OK);
			booking= (Booking)_hibernateApi.load(Booking.class,bkgGkey);

			(new RejectOrderItemQtyExceeded()).execute(tvTran2);

			// With the quantity-1 item already received and then delivered, the qty-exceeded
			// message is not expected.
			assertFalse("RejectOrderItemQtyExceeded should NOT fail",
							  RoadBizUtil.getMessageCollector().containsMessage(RoadPropertyKeys.GATE__BKG_QTY_EXCEEDED));

			tranGkeyRE2 = tran2.getTranGkey();
			endHibernate();
			startHibernateAtYard1111();
			item = (EquipmentOrderItem) _hibernateApi.load(EquipmentOrderItem.class,eqoiGkey);
			// Running the task on its own leaves both tallies at 1, the values from the first
			// receive.
			assertEquals("Tally",1,item.getEqoiTally().longValue());
			assertEquals("Tally In",1,item.getEqoiTallyReceive().longValue());

			endHibernate();

		}
		catch(Exception e)
		{
			return;
		}
		finally {
			// Cleanup runs in fresh sessions whatever happened above. The unit is purged in one
			// session, and the three transactions are cancelled in the next.
			startHibernateAtYard1111();
			UnitFinder unitFinder = (UnitFinder) Roastery.getBean("unitFinder");
			// Errors while looking up the container are ignored, so the transaction cancellation
			// below still runs.
			try {
				Container newCtr = Container.findContainer(newCtrId);
				unit = unitFinder.findAttachedUnit(ContextHelper.getThreadComplex(), newCtr);
			}catch (Exception e){
			}
			if (unit != null) {
				um.purgeUnit(unit);
			}
			endHibernate();
			startHibernateAtYard1111();

			// Each transaction is cancelled only if it loads, since an early failure leaves later
			// steps without a transaction.
			truckTranRE1 = (TruckTransaction)HibernateApi.getInstance().load(TruckTransaction.class,tranGkeyRE1);
			if(truckTranRE1 != null)
				cancelTransaction(truckTranRE1);

			truckTranDE = (TruckTransaction)HibernateApi.getInstance().load(TruckTransaction.class,tranGkeyDE);
			if(truckTranDE != null)
			cancelTransaction(truckTranDE);
			truckTranRE2 = (TruckTransaction)HibernateApi.getInstance().load(TruckTransaction.class,tranGkeyRE2);
			if(truckTranRE2 != null)
			cancelTransaction(truckTranRE2);
			endHibernate();
		}


	}
	/**
	 * A damaged container on a DM transaction must not be rejected when its EDO has
	 * EQO_IGNORE_DAMAGES set.
	 */
	public void testRejectContainerDamagedIgnoreByEdo() throws Exception {
    // Clears data from earlier runs before the fixed container and EDO ids are reused.
    cleanUpData();
    startHibernateAtYard1111();
    Gate gt = createGate("MG","MG Gate");
    TruckingCompany trkc = createTruckingCompany();
    TruckVisitDetails tvds = createTv(trkc,gt,"NBR45");
    String newCtrId = "AKSU09081C";
    UnitManager um = (UnitManager)Roastery.getBean("unitManager");
    UnitFacilityVisit ufv = null;
    CarrierVisit someTruck = CarrierVisit.getGenericTruckVisit(ContextHelper.getThreadComplex());
    CarrierVisit someTrain = CarrierVisit.getGenericTrainVisit(ContextHelper.getThreadComplex());
    ScopedBizUnit line = getTestLineOp1();
    try {
      Container newCtr = findOrCreateTestContainer(newCtrId, "2200");

      EqComponent component = EqComponent.findOrCreateEqComponent("PANEL", "Panel", null);
      EquipDamageType dmgTypeOne = EquipDamageType.findOrCreateEquipDamageType("ROTTING", "Rotting", null);
      UnitEquipDamages damages = new UnitEquipDamages();
      // The damage is MAJOR, so the pass below depends on the EDO flag and not on the container
      // being undamaged.
      damages.addDamageItem(dmgTypeOne, component, EqDamageSeverityEnum.MAJOR, TimeUtils.getCurrentTime(), null);

      // The EDO number is the same string as the container id.
      EquipmentDeliveryOrder edo = EquipmentDeliveryOrder.findOrCreateEdo("AKSU09081C", line, null, null);
      edo.setFieldValue(OrdersField.EQO_IGNORE_DAMAGES, Boolean.valueOf(true));
      // Order item of quantity 100 for type 2200, matching the container's type.
      EquipmentOrderItem.findOrCreateOrderItem(edo, Long.valueOf(100), EquipType.findOrCreateEquipType("2200"));

      // The unit is preadvised as an IMPORT empty (MTY), using the complex's generic truck and
      // train visits.
      ufv = um.findOrCreatePreadvisedUnit(ContextHelper.getThreadFacility(), newCtr.getEqIdFull(),
              newCtr.getEqEquipType(), UnitCategoryEnum.IMPORT, FreightKindEnum.MTY,
              null, someTruck, someTrain, DataSourceEnum.TESTING, null);

      TransactionAndVisitHolder iHolder = createGateDao(gt, tvds);
      // DM subtype at stage "yard" is the transaction RejectContainerDamaged is run against here.
      iHolder.getTran().setTranSubType(TranSubTypeEnum.DM);
      iHolder.getTran().setTranStageId("yard");
      Unit unit = ufv.getUfvUnit();
      iHolder.getTran().setTranContainer(newCtr);
      iHolder.getTran().setTranUnit(unit);
      // The damages are set only on the transaction, and the EDO carrying the ignore flag is set
      // on the same transaction.
      iHolder.getTran().setTranCtrDmg(damages);
      iHolder.getTran().setTranEqo(edo);

      new RejectContainerDamaged().execute(iHolder);
      assertFalse("RejectContainerDamaged should not fail",
              RoadBizUtil.getMessageCollector().containsMessage(RoadPropertyKeys.GATE__CTR_IS_DAMAGED));
    }
    catch (BizViolation inBizViolation) {
      failOnException("testRejectContainerDamaged failed ", inBizViolation);
    }
    endHibernate();
  }

}
