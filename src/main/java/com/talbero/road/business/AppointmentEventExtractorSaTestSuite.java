/*
 * Exercises billing extraction for gate and truck visit appointments. Each test creates an
 * appointment and fills in trucking, driver, equipment and order data. It then records a billable
 * service event against the appointment, finds that event while it still carries the unextracted
 * batch-id default, and runs the extract action. Finally it loads the resulting chargeable
 * appointment event and compares it field by field with the appointment and event. Every helper
 * runs inside its own startHibernateAtYard1111/endHibernate pair and passes gkeys, not entities,
 * to the next step, so each step reloads what the one before it stored.
 */
package com.talbero.road.business;

import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.api.ArgoUtils;
import com.talbero.argo.business.atoms.DataSourceEnum;
import com.talbero.argo.business.atoms.FreightKindEnum;
import com.talbero.argo.business.atoms.LogicalEntityEnum;
import com.talbero.argo.business.extract.ChargeableAppointmentEvent;
import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.argo.business.model.Complex;
import com.talbero.argo.business.model.Facility;
import com.talbero.argo.business.model.Yard;
import com.talbero.argo.business.reference.Chassis;
import com.talbero.argo.business.reference.Container;
import com.talbero.argo.business.reference.EquipType;
import com.talbero.argo.business.reference.Equipment;
import com.talbero.argo.business.reference.LineOperator;
import com.talbero.argo.business.reference.RoutingPoint;
import com.talbero.argo.business.reference.ScopedBizUnit;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.util.BizViolation;
import com.talbero.inventory.InventoryField;
import com.talbero.inventory.business.units.EqBaseOrder;
import com.talbero.inventory.business.units.GoodsBase;
import com.talbero.inventory.business.units.Routing;
import com.talbero.inventory.business.units.Unit;
import com.talbero.orders.business.eqorders.Booking;
import com.talbero.road.RoadApptsField;
import com.talbero.road.business.appointment.model.AppointmentTimeSlot;
import com.talbero.road.business.appointment.model.BaseTruckVisitAppointmentTestCase;
import com.talbero.road.business.appointment.model.GateAppointment;
import com.talbero.road.business.appointment.model.IAppointment;
import com.talbero.road.business.appointment.model.TruckVisitAppointment;
import com.talbero.road.business.atoms.TruckerFriendlyTranSubTypeEnum;
import com.talbero.road.business.model.Gate;
import com.talbero.road.business.model.Truck;
import com.talbero.road.business.model.TruckDriver;
import com.talbero.road.business.model.TruckingCompany;
import com.talbero.services.ServicesField;
import com.talbero.services.business.event.Event;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import junit.framework.Test;
import junit.framework.TestSuite;

import org.jetbrains.annotations.Nullable;
import org.testng.annotations.AfterTest;

public class AppointmentEventExtractorSaTestSuite extends BaseTruckVisitAppointmentTestCase {

	public AppointmentEventExtractorSaTestSuite(String inS) {
		super(inS);
	}

	public static Test suite() {
		return new TestSuite(AppointmentEventExtractorSaTestSuite.class);
	}

	@Override
	@AfterTest
    protected void tearDown() throws Exception {
      super.tearDown();
      // Drops the inherited time slot reference once the base teardown has run.
      _timeSlotBean = null;
    }
  
   /**
    * The billable event is looked up before extraction because the lookup only matches events
    * whose batch id is still the negative default. The last check in
    * verifyCAEValuesWithAppointmentValues then requires the event's batch id to equal the
    * extracted record's batch id.
    */
   public void testExtractGateAppointmentEvents() {
    	purgeAppointmentsForUser();
    	Serializable gapptGkey = createGateAppointment(getGateApptFcs(TruckerFriendlyTranSubTypeEnum.DOM, getDate(3, 14, 30, 0, 0).getTime()));
    	// The returned entity is not used; only what was set inside that helper's session matters,
    	// and later steps reload the appointment by gkey.
    	updateAppointment(gapptGkey);
		recordBillableServiceEvent("TST_EVNT_03", LogicalEntityEnum.GAPPT, gapptGkey);
		Serializable billableEventGkey = findBillableEventForAppointment("TST_EVNT_03", gapptGkey, LogicalEntityEnum.GAPPT);
    	// Extraction is run for just this one appointment key, so the chargeable event found next
    	// can only come from it.
    	executeExtractAppointmentEventAction(new Serializable[]{gapptGkey}, LogicalEntityEnum.GAPPT);
    	ChargeableAppointmentEvent cae = findChargeableAppointementEvent(billableEventGkey);
    	assertNotNull(cae);
    	verifyCAEWithAppoinmentValues(LogicalEntityEnum.GAPPT, gapptGkey, billableEventGkey, cae.getBexaGkey());
    }
    
    
   	/**
   	 * Same flow as the gate test, but for a truck visit appointment whose number comes from the
   	 * getTruckVisitApptFcs override.
   	 */
   	public void testExtractTruckVisitAppointmentEvents() {
    	purgeAppointmentsForUser();
    	Serializable gapptGkey = createTestTruckvsitAppointment();
    	assertNotNull(gapptGkey);
    	updateTruckVisitAppointment(gapptGkey);
		recordBillableServiceEvent("TST_TVA_EV_03", LogicalEntityEnum.TAPPT, gapptGkey);
		Serializable billableEventGkey = findBillableEventForAppointment("TST_TVA_EV_03", gapptGkey, LogicalEntityEnum.TAPPT);
    	executeExtractAppointmentEventAction(new Serializable[]{gapptGkey}, LogicalEntityEnum.TAPPT);    	
    	ChargeableAppointmentEvent cae = findChargeableAppointementEvent(billableEventGkey);
    	verifyCAEWithAppoinmentValues(LogicalEntityEnum.TAPPT, gapptGkey, billableEventGkey, cae.getBexaGkey());
    }
    
   	/**
   	 * Reloads the event in a fresh session so the batch id is read as stored, not from an entity
   	 * held by the caller.
   	 */
   	public void verifyAppointmentEventBillingExtractBatchId(Serializable inEventGkey, Long inBatchId){
   		startHibernateAtYard1111();
		Event event = (Event) HibernateApi.getInstance().load(Event.class, inEventGkey);
		assertEquals("event is updated with batch id", inBatchId, event.getEvntBillingExtractBatchId());
		endHibernate();
   	}
   	
	
	/**
	 * Attaches a line operator, trucking company, truck, driver, chassis, container type,
	 * preadvised unit with a bill of lading number, and a booking to the gate appointment. This
	 * fills every optional branch that verifyCAEValuesWithAppointmentValues compares for gate
	 * appointments.
	 */
	private GateAppointment updateAppointment(Serializable inGapptGkey){
		String LINE_ID = "TST_LINE";
		String truckLicenseNbr = "TLNbr1";
		String driverLicenseNbr = "DLNbr1";
		String driverCardId = "CRD123";
		String TEST_TRUCKING_CO = "ACME";
		String CHASSIS_ID = "CHS_TST";
		String CTR_ID = "TCTR8765345";
		
		startHibernateAtYard1111();
		GateAppointment gappt = (GateAppointment) _hibernateApi.load(GateAppointment.class, inGapptGkey);
		ScopedBizUnit line = LineOperator.findOrCreateLineOperator(LINE_ID);
		gappt.setGapptLineOperator(line);
		gappt.setGapptImportReleaseNbr("ApptRleaseNbr");
		
        Yard yard = ContextHelper.getThreadYard();
        Facility facility = yard.getYrdFacility();
        Complex complex = facility.getFcyComplex();
		TruckingCompany trkcCmpy = TruckingCompany.findOrCreateTruckingCompany(TEST_TRUCKING_CO);
		trkcCmpy.setBzuName("Trucking company name");
		Truck truck = Truck.findOrCreate(truckLicenseNbr, "TRCK_ID", null,null,null,trkcCmpy);
		TruckDriver trkDriver = TruckDriver.findOrCreate("BOB3", driverLicenseNbr, driverCardId, trkcCmpy, truck, "CLP3");
		gappt.setGapptTruckLicenseNbr(truckLicenseNbr);
		gappt.setGapptTruckDriver(trkDriver);
		gappt.setGapptTruckingCompany(trkcCmpy);
		gappt.setGapptTruckId(truck.getTruckId());
		
		Chassis chs = null;
		Equipment ctr =  null;
		// The booking and the preadvised unit both use the complex's generic truck visit as their
		// carrier visit.
		CarrierVisit truckVisit = CarrierVisit.getGenericTruckVisit(complex);
		RoutingPoint rtg1 = RoutingPoint.findOrCreateRoutingPoint("RTG1", "USLAX");
		RoutingPoint rtg2 = RoutingPoint.findOrCreateRoutingPoint("RTG2", "USLAX");
		RoutingPoint rtg3 = RoutingPoint.findOrCreateRoutingPoint("RTG3", "USLAX");
		Unit unit = null;
		Booking bkg = null;
		// A BizViolation from any of these calls is swallowed. The assertNotNull calls below then
		// fail for whichever of the chassis, container or booking was not created.
		try {
			chs = Chassis.findOrCreateChassis(CHASSIS_ID, "CHS20", DataSourceEnum.TESTING);
			ctr = Container.findOrCreateContainer(CTR_ID, "2200", DataSourceEnum.TESTING);
			bkg = Booking.findOrCreateBooking("ORDER_NBR", line, truckVisit, FreightKindEnum.FCL, rtg1, rtg2, rtg3);
            unit =  findOrCreatePreadvisedRoadUnit(truckVisit, ctr, null, null);
            GoodsBase base = unit.ensureGoods();
            base.setFieldValue(InventoryField.GDS_BL_NBR, "BL_NBR");
		} catch (BizViolation inBizViolation) {
			inBizViolation.getMessage();
		}
		assertNotNull(chs);
		assertNotNull(ctr);
		assertNotNull(bkg);
		// The appointment stores the chassis as its full id string plus its equipment type, not as
		// a Chassis reference.
		gappt.setGapptCtrEquipType(ctr.getEqEquipType());
		gappt.setGapptUnit(unit);
		gappt.setGapptOrder(bkg);
		gappt.setGapptChassisId(chs.getEqIdFull());
		gappt.setGapptChassisEquipType(chs.getEqEquipType());
		endHibernate();
		return gappt;
	}
	
	/**
	 * Sets the trucking company and driver by gkey through setFieldValue, and the truck by id and
	 * license number. It uses the same ACME company, truck and driver data as the gate helper, so
	 * the trucking company and driver checks run for truck visit appointments too.
	 */
	private void updateTruckVisitAppointment(Serializable inTvapptGkey){
		String truckLicenseNbr = "TLNbr1";
		String driverLicenseNbr = "DLNbr1";
		String driverCardId = "CRD123";
		String TEST_TRUCKING_CO = "ACME";
		startHibernateAtYard1111();
		TruckVisitAppointment tvappt = (TruckVisitAppointment)_hibernateApi.load(TruckVisitAppointment.class, inTvapptGkey);
		TruckingCompany trkcCmpy = TruckingCompany.findOrCreateTruckingCompany(TEST_TRUCKING_CO);
		trkcCmpy.setBzuName("Trucking company name");
		tvappt.setFieldValue(RoadApptsField.TVAPPT_TRUCKING_COMPANY, trkcCmpy.getBzuGkey());
		Truck truck = Truck.findOrCreate(truckLicenseNbr, "TRCK_ID", null,null,null,trkcCmpy);
		tvappt.setFieldValue(RoadApptsField.TVAPPT_TRUCK_ID, truck.getTruckId());
		tvappt.setFieldValue(RoadApptsField.TVAPPT_TRUCK_LICENSE_NBR, truckLicenseNbr);
		TruckDriver trkDriver = TruckDriver.findOrCreate("BOB3", driverLicenseNbr, driverCardId, trkcCmpy, truck, "CLP3");
		tvappt.setFieldValue(RoadApptsField.TVAPPT_TRUCK_DRIVER, trkDriver.getDriverGkey());
		endHibernate();
	}
	
	 @Override
	 public FieldChanges getTruckVisitApptFcs(Serializable[] inApptGkeys) {
		 FieldChanges changes = super.getTruckVisitApptFcs(inApptGkeys);
		 changes.setFieldChange(RoadApptsField.TVAPPT_NBR, TVAPPT_NBR);
		 return changes;
	 }
	 
	@Nullable
	private Serializable createTestTruckvsitAppointment() {
		 
		 // Null appointment gkeys are passed to the base builder, so only the fields it fills by
		 // default plus TVAPPT_NBR are set; the caller asserts the result is not null.
		 return createTruckVisitAppointment(getTruckVisitApptFcs(null));
	 }
	
	/**
	 * Queries events applied to the given entity class and primary key whose billing extract batch
	 * id still equals BILLING_EXTRACT_NEGATIVE_DEFAULT_VALUE. From these it takes the first whose
	 * type id equals inEventId, and fails the test if none matches.
	 */
	public Serializable findBillableEventForAppointment(String inEventId, Serializable inGapptGkey, LogicalEntityEnum inEntityEnum)
	{
		startHibernateAtYard1111();

		DomainQuery dq = QueryUtils.createDomainQuery("Event")
				.addDqPredicate(PredicateFactory.conjunction()
						.add(PredicateFactory.eq(ServicesField.EVNT_APPLIED_TO_CLASS, inEntityEnum))
						.add(PredicateFactory.eq(ServicesField.EVNT_APPLIED_TO_PRIMARY_KEY, inGapptGkey))
						.add(PredicateFactory.eq(ServicesField.EVNT_BILLING_EXTRACT_BATCH_ID, Event.BILLING_EXTRACT_NEGATIVE_DEFAULT_VALUE)));
		List<Event> eventList = _hibernateApi.findEntitiesByDomainQuery(dq);
		Event customEvent = null;
		for (Event event : eventList) {
			 if(inEventId.equals(event.getEventTypeId())) {
				 customEvent = event;
				 break;
			 }
		}
		assertNotNull(customEvent);
		Serializable eventGkey = customEvent.getEvntGkey();
		endHibernate();
		return eventGkey;
	}
	
	/**
	 * Deletes a gate or truck visit appointment by its appointment number. Any entity value other
	 * than GAPPT is treated as a truck visit appointment, and a number with no appointment is
	 * skipped without error.
	 */
	public void purgeAppointment(Long inApptNbr, LogicalEntityEnum inEntityEnum) {
		HibernateApi.getInstance().setObsoletableDeleteEnabled(false);
		try {
			startHibernateAtYard1111();
			if(LogicalEntityEnum.GAPPT.equals(inEntityEnum)) {
				GateAppointment appt = GateAppointment.findGateAppointment(inApptNbr);
				if(appt != null) {
					ArgoUtils.carefulDelete(appt);
				}
			} else {
				TruckVisitAppointment tvappt = TruckVisitAppointment.findTruckVisitAppointment(inApptNbr);
				if(tvappt != null) {
					ArgoUtils.carefulDelete(tvappt);
				}
			}
			
			endHibernate();
		} finally {
			// Obsoletable delete is switched back on here in every case, including when the lookup
			// or delete throws.
			HibernateApi.getInstance().setObsoletableDeleteEnabled(true);
			endHibernate();
		}
	}
	
	/**
	 * Loads the appointment by its entity type, together with the event and the chargeable record,
	 * in one session. This keeps the associations read during the comparison reachable while the
	 * session is open.
	 */
	private void verifyCAEWithAppoinmentValues(LogicalEntityEnum inEntityEnum, Serializable inApptGkey, Serializable inEventGkey, Serializable inCaeGkey) {
		startHibernateAtYard1111();
		IAppointment appt;
		if(LogicalEntityEnum.GAPPT.equals(inEntityEnum)) {
			appt = (GateAppointment) _hibernateApi.load(GateAppointment.class, inApptGkey);
		} else {
			appt = (TruckVisitAppointment) _hibernateApi.load(TruckVisitAppointment.class, inApptGkey);
		}
		Event event = (Event) _hibernateApi.load(Event.class, inEventGkey);
		ChargeableAppointmentEvent cae = (ChargeableAppointmentEvent) _hibernateApi.load(ChargeableAppointmentEvent.class, inCaeGkey);
		verifyCAEValuesWithAppointmentValues(appt, event, cae);
		endHibernate();
	}
	
	
	/**
	 * Creates the quota rule set, gate and transaction/truck visit rules before creating the
	 * appointment. A second session then overrides the appointment number with inGapptNbr, so a
	 * caller can later find or purge it by that number.
	 */
	public Serializable createTestGateAppointment(Long inGapptNbr) {
		startHibernateAtYard1111();
		getQuotaRuleSet();
	    getTvApptGate();
	    createTranAndTruckVisitRules();
	    purgeAppointmentsForUser();
	    Serializable gapptGkey = createGateAppointment(getGateApptFcs(TruckerFriendlyTranSubTypeEnum.DOM, getDate(3, 14, 30, 0, 0).getTime()));
	    endHibernate();
	    startHibernateAtYard1111();
	    GateAppointment gappt = (GateAppointment) _hibernateApi.load(GateAppointment.class, gapptGkey);
	    gappt.setGapptNbr(inGapptNbr);
	    endHibernate();
	    return gapptGkey;
	}
	
	/**
	 * Scalar fields are compared directly, enum-valued fields by their key, and dates as formatted
	 * strings. Optional associations (time slot, trucking company, driver, gate, unit, equipment
	 * types, line operator, order) are compared only when the appointment side is not null. The
	 * chargeable record's status must be QUEUED.
	 */
	public void verifyCAEValuesWithAppointmentValues(IAppointment inAppt, Event inEvent, ChargeableAppointmentEvent inCae) {
		assertEquals("_apptNbr", inAppt.getApptNbr(), inCae.getBexaApptNbr());
		assertEquals("_apptState", inAppt.getApptState().getKey(), inCae.getBexaApptState());
		assertEquals("_complexId", inEvent.getEventComplexId(), inCae.getBexaComplexId());
		assertEquals("_eventGkey", inEvent.getEventGKey(), inCae.getBexaEventGkey());
		assertEquals("_eventTypeId",inEvent.getEventTypeId(), inCae.getBexaEventTypeId());
		assertEquals("_facilityId", inEvent.getEventFacilityId(), inCae.getBexaFacilityId());
		assertEquals("_eventQuantity", inEvent.getEventQuantity(), inCae.getBexaQuantity());
		assertEquals("_quantityUnit", inEvent.getEventQuantityUnit().getKey(), inCae.getBexaQuantityUnit());
		// When both dates are null, both strings are null and the assertion passes.
		assertEquals("_performed", convertDateInStringFormat(inEvent.getEvntAppliedDate()), convertDateInStringFormat(inCae.getBexaPerformed()));
		assertEquals("_status", "QUEUED", inCae.getBexaStatus());
		assertEquals("_truckLicenseNbr", inAppt.getTruckLicenseNbr(), inCae.getBexaTruckLicenseNbr());
		assertEquals("_timeEndSlot", convertDateInStringFormat(inAppt.getSlotEndDate()), convertDateInStringFormat(inCae.getBexaTimeEndSlot()));
		assertEquals("_timeStartSlot", convertDateInStringFormat(inAppt.getSlotStartDate()), convertDateInStringFormat(inCae.getBexaTimeStartSlot()));
		assertEquals("_truckId", inAppt.getTruckId(), inCae.getBexaTruckId());
		
		AppointmentTimeSlot gapptTimeSlot =  inAppt.getTimeSlot();
		if(gapptTimeSlot != null) {
			// The record's time slot tolerance is the slot's start slack time in minutes.
			assertEquals("_timeSlotTolerance", gapptTimeSlot.getStartSlackTimeMin(), inCae.getBexaTimeSlotTolerance());
		}
		
		TruckingCompany trkc = inAppt.getTruckingCompany();
		if(trkc != null) {
			assertEquals("_truckingCompanyId", trkc.getBzuId(), inCae.getBexaTruckingCompanyId());
			assertEquals("_truckingCompanyName", trkc.getBzuName(), inCae.getBexaTruckingCompanyName());
		}
		
		TruckDriver truckDriver = inAppt.getTruckDriver();
		if(truckDriver != null) {
			assertEquals("_driverCardId", truckDriver.getDriverCardId(), inCae.getBexaDriverCardId());
			assertEquals("_driverName", truckDriver.getDriverName(), inCae.getBexaDriverName());
		}
		
		Gate gapptGate = inAppt.getGate();
		if(gapptGate != null) {
			assertEquals("_gateId", gapptGate.getGateId(), inCae.getBexaGateId());
		}
		
		boolean isGateAppointment;
		LogicalEntityEnum entityEnum = inAppt.getLogicalEntityEnum();
		isGateAppointment = LogicalEntityEnum.GAPPT.equals(entityEnum);
		// Gate-only fields: requested date, chassis, unit, bill of lading, declared carrier visit,
		// ISO codes, line operator, order, import release number and transaction type. A truck
		// visit appointment instead checks its requested date and its own appointment number.
		if(isGateAppointment) {
			GateAppointment gappt = (GateAppointment) inAppt;
			
			assertEquals("_apptDate", 
					convertDateInStringFormat(gappt.getGapptRequestedDate()), 
					convertDateInStringFormat(inCae.getBexaApptDate()));
			
			assertEquals("_chassisId", gappt.getGapptChassisId(), inCae.getBexaChassisId());
			
			Unit unit = gappt.getGapptUnit();
			if(unit != null) {
				assertEquals("_unitId", unit.getUnitId(), inCae.getBexaUnitId());
				
				GoodsBase goods = (GoodsBase) unit.getGoods();
				if(goods != null) {
					assertEquals("_blNbr", goods.getGdsBlNbr(), inCae.getBexaBlNbr());
				}
				
				Routing rtg = unit.getUnitRouting();
				if(rtg != null) {
					// The vessel visit id is taken from the unit routing's declared carrier visit,
					// reached only when unit, routing and visit are all present.
					CarrierVisit cv =  rtg.getRtgDeclaredCv();
					if(cv != null) {
						assertEquals("_vvId", cv.getCvId(), inCae.getBexaVvId());
					}
					
				}
			}
			
			EquipType chassisEqType = gappt.getGapptChassisEquipType();
			if(chassisEqType != null)
				assertEquals("_chsIsoCode", chassisEqType.getEqtypId(), inCae.getBexaChsIsoCode());
			
			EquipType ctrEquipType = gappt.getGapptCtrEquipType();
			if(ctrEquipType != null)
				assertEquals("_ctrIsoCode", ctrEquipType.getEqtypId(), inCae.getBexaCtrIsoCode());
			
			ScopedBizUnit lineOp = gappt.getGapptLineOperator();
			if(lineOp != null) {
				assertEquals("_lineOperatorId", lineOp.getBzuId(), inCae.getBexaLineOperatorId());
			}

			EqBaseOrder order = gappt.getGapptOrder();
			if(order != null) {
				assertEquals("_orderNbr", order.getEqboNbr(), inCae.getBexaOrderNbr());
			}
			assertEquals("_importReleaseNbr", gappt.getGapptImportReleaseNbr(), inCae.getBexaImportReleaseNbr());
			assertEquals("_transactionType", gappt.getGapptTranType().getKey(), inCae.getBexaTransactionType());
			
		} else {
			TruckVisitAppointment tvappt = (TruckVisitAppointment) inAppt;
			assertEquals("_apptDate", 
					convertDateInStringFormat(tvappt.getTvapptRequestedDate()), 
					convertDateInStringFormat(inCae.getBexaApptDate()));
			assertEquals("_truckVisitApptNbr", tvappt.getTvapptNbr(), inCae.getBexaTruckVisitApptNbr());
		}
		// Ties the extracted record to the event: the event, loaded after extraction, must carry
		// the same batch id as the chargeable record.
		assertEquals("event is updated with batch id", inCae.getBexaBatchId(), inEvent.getEvntBillingExtractBatchId());
	}
	
	@Nullable
	private String convertDateInStringFormat(Date inDate ) {
		String datestring = null;
		if(inDate != null) {
			datestring = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss Z", 
			                            getTestUserContextAtYrd1111().getUserLocale() ).format(inDate);
		}
		return datestring;
	}
	
	private static final Long TVAPPT_NBR = 33333l;
   
}
