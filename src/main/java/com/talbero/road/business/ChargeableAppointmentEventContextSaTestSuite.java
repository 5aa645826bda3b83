/*
 * Tests a chargeable appointment event row from creation to cancellation: a gate appointment and a
 * billable event are created, the event is extracted into a ChargeableAppointmentEvent, and that
 * row is then edited and cancelled through CrudDelegate requests. The instance fields hold the
 * expected values. getAppointFieldValuesToverifyWithCAE fills them from the appointment and event,
 * and the two update builders overwrite subsets of them before each CRUD call.
 * verifyCAEValuesWithLocalAttributeValues then compares the reread row with whatever the fields
 * hold at that moment. Each helper that reads or writes the database opens its own yard-1111
 * session and closes it with endHibernate.
 */
package com.talbero.road.business;

import com.talbero.argo.ArgoExtractField;
import com.talbero.argo.business.atoms.DataSourceEnum;
import com.talbero.argo.business.atoms.FreightKindEnum;
import com.talbero.argo.business.atoms.LogicalEntityEnum;
import com.talbero.argo.business.extract.ChargeableAppointmentEvent;
import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.argo.business.reference.Chassis;
import com.talbero.argo.business.reference.Container;
import com.talbero.argo.business.reference.EquipType;
import com.talbero.argo.business.reference.LineOperator;
import com.talbero.argo.business.reference.RoutingPoint;
import com.talbero.argo.business.reference.ScopedBizUnit;
import com.talbero.argo.test.BaseArgoTestCase;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.persistence.hibernate.PersistenceTemplate;
import com.talbero.framework.portal.BizRequest;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.CrudDelegate;
import com.talbero.framework.portal.CrudOperation;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.ulc.server.context.UlcContextSaTestBase;
import com.talbero.framework.util.BizViolation;
import com.talbero.inventory.business.units.AbstractInventoryTestCase;
import com.talbero.inventory.business.units.EqBaseOrder;
import com.talbero.inventory.business.units.GoodsBase;
import com.talbero.inventory.business.units.Routing;
import com.talbero.inventory.business.units.Unit;
import com.talbero.orders.business.eqorders.Booking;
import com.talbero.road.business.appointment.model.AppointmentTimeSlot;
import com.talbero.road.business.appointment.model.GateAppointment;
import com.talbero.road.business.appointment.model.TruckVisitAppointment;
import com.talbero.road.business.atoms.AppointmentStateEnum;
import com.talbero.road.business.atoms.TruckerFriendlyTranSubTypeEnum;
import com.talbero.road.business.model.Gate;
import com.talbero.road.business.model.TruckDriver;
import com.talbero.road.business.model.TruckingCompany;
import com.talbero.security.test.AuthenticationUtils;
import com.talbero.services.business.event.Event;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.log4j.Logger;
import org.jetbrains.annotations.Nullable;

/**
 * Test for ChargeableAppointmentEvent, executes for appointment events and provides testing for ULC View, Edit , Cancel CRUD operation.
 *
 */
public class ChargeableAppointmentEventContextSaTestSuite extends UlcContextSaTestBase {

	public ChargeableAppointmentEventContextSaTestSuite(String inName) {
		super(inName);
	}

	/**
	 * A test to check the ChargeableAppointmentEvent List view .
	 */
	public void testCAEListViewActions() {
		// Removes any appointment already stored under APPT_NBR, so the run does not start with an
		// appointment left over under that number.
		_appteventExtractionTestCase.purgeAppointment(APPT_NBR, LogicalEntityEnum.GAPPT);
		Serializable gapptGkey = _appteventExtractionTestCase.createTestGateAppointment(APPT_NBR);
	    // Records a TST_EVNT_04 billable event against the new appointment; the gkey found next is
	    // the key used for every later lookup of the extracted row.
	    _appteventExtractionTestCase.recordBillableServiceEvent("TST_EVNT_04", LogicalEntityEnum.GAPPT, gapptGkey);
		Serializable billableEventGeky = _appteventExtractionTestCase.findBillableEventForAppointment("TST_EVNT_04", gapptGkey, LogicalEntityEnum.GAPPT);
		// This snapshot has to run before extraction because it asserts that the event's billing
		// batch id still equals the negative default.
		getAppointFieldValuesToverifyWithCAE(gapptGkey, billableEventGeky);
		// Extracts the events of this one GAPPT appointment only; the resulting row is then found
		// through the billable event gkey.
		_appteventExtractionTestCase.executeExtractAppointmentEventAction(new Serializable[]{gapptGkey}, LogicalEntityEnum.GAPPT);
		ChargeableAppointmentEvent cae = _appteventExtractionTestCase.findChargeableAppointementEvent(billableEventGeky);
		assertNotNull(cae);

		//After extracting appointment event CAE attributes are verified with Appointment attribute values
		verifyCAEWithAppoinmentEventValues(gapptGkey, billableEventGeky, cae.getBexaGkey());

		//Verifies whether local attributes updated through ULC and the same local values verify with Db CAE attributes
		FieldChanges fcs = updateAppointmentEventAttributes();
		// The request runs under the yard-1111 test user context, and this BizRequest object is
		// reused for the second edit and for the cancel.
		BizRequest bizRequest = new BizRequest(getTestUserContextAtYrd1111());
		// The operation targets the single row gkey on the ChargeableAppointmentEvent entity and
		// carries the changed fields; processCrud applies it, and the row is then read again to
		// compare with the local fields.
		CrudOperation crud = new CrudOperation(null, 2, "ChargeableAppointmentEvent", fcs, new Serializable[]{cae.getBexaGkey()});
		bizRequest.addCrudOperation(crud);
		BizResponse fieldResponse = CrudDelegate.executeBizRequest(bizRequest, "processCrud");
		assertTrueResponseSuccess(fieldResponse);
		cae = _appteventExtractionTestCase.findChargeableAppointementEvent(billableEventGeky);
		assertNotNull(cae);
		// Fields that the edit did not touch, such as unit id and container ISO code, still hold
		// the values taken from the appointment, so this also checks that the edit left them as
		// extracted.
		verifyCAEValuesWithLocalAttributeValues(cae);

		//Set billing batch id for CAE and verify the same batch id after Invoice the CAE
		assertEquals("",_batchId, cae.getBexaBatchId());

		//Verifies whether CAE local attributes are updated through ULC by updating unit event related values and same values verified with Db CAE attributes
		fcs = updateUnitEventAttributes();
		// The second edit changes the unit, equipment, line, vessel visit, order, bill of lading
		// and import release fields, while the values set by the first edit stay expected.
		crud = new CrudOperation(null, 2, "ChargeableAppointmentEvent", fcs, new Serializable[]{cae.getBexaGkey()});
		bizRequest.addCrudOperation(crud);
		fieldResponse = CrudDelegate.executeBizRequest(bizRequest, "processCrud");
		assertTrueResponseSuccess(fieldResponse);
		cae = _appteventExtractionTestCase.findChargeableAppointementEvent(billableEventGeky);
		assertNotNull(cae);
		verifyCAEValuesWithLocalAttributeValues(cae);

		//Puts the CAE back into QUEUED status before cancelling it
		updateCAEStatus("QUEUED",cae.getBexaGkey());

		//The invCancelEvent action is executed on CAE and verified with status CANCELLED in Db and the event's billing batch id reset to the negative default
		crud = new CrudOperation(null, 2, "ChargeableAppointmentEvent", null, new Serializable[]{cae.getBexaGkey()});
		bizRequest.addCrudOperation(crud);
		// The status was put back to QUEUED just before, since the first edit had set it to
		// INVOICED; this request carries no field changes, only the row gkey and the action name.
		fieldResponse = CrudDelegate.executeBizRequest(bizRequest, "invCancelEvent");
		assertTrueResponseSuccess(fieldResponse);
		cae = _appteventExtractionTestCase.findChargeableAppointementEvent(billableEventGeky);
		assertNotNull(cae);
		assertEquals("", "CANCELLED", cae.getBexaStatus());
		verifyAppointmentEventBillingExtractBatchId(billableEventGeky, Event.BILLING_EXTRACT_NEGATIVE_DEFAULT_VALUE);
	}

	/**
	 * Loads the appointment, event and extracted row in one session and hands them to the
	 * extraction suite's comparison, so this check uses appointment values rather than the local
	 * fields.
	 */
	private void verifyCAEWithAppoinmentEventValues(Serializable inGapptGkey, Serializable inEventGkey, Serializable inCaeGkey) {
		_appteventExtractionTestCase.startHibernateAtYard1111();
		GateAppointment gappt = (GateAppointment) _hibernateApi.load(GateAppointment.class, inGapptGkey);
		Event event = (Event) _hibernateApi.load(Event.class, inEventGkey);
		ChargeableAppointmentEvent cae = (ChargeableAppointmentEvent) _hibernateApi.load(ChargeableAppointmentEvent.class, inCaeGkey);
		_appteventExtractionTestCase.verifyCAEValuesWithAppointmentValues(gappt, event, cae);
		_appteventExtractionTestCase.endHibernate();
	}

	/**
	 * Sets the status on the entity loaded in the open session; no explicit save is made here, so
	 * the value is written only if ending the session flushes the loaded entity.
	 */
	private void updateCAEStatus(String inGapptStatus, Serializable inCAEGkey) {
		_inventoryTestCase.startHibernateAtYard1111();
		ChargeableAppointmentEvent cae = (ChargeableAppointmentEvent) _hibernateApi.load(ChargeableAppointmentEvent.class, inCAEGkey);
		cae.setBexaStatus(inGapptStatus);
		_inventoryTestCase.endHibernate();
	}

	/**
	 * Builds a persistence template for the same yard-1111 user context that the CRUD requests
	 * use.
	 */
	protected PersistenceTemplate sessionForYard1111() {
		return new PersistenceTemplate(getTestUserContextAtYrd1111());
	}

	/**
	 * Delegates to the inventory helper, so requests and sessions in this suite take their user
	 * context from it.
	 */
	public UserContext getTestUserContextAtYrd1111() {
		return _inventoryTestCase.getTestUserContextAtYrd1111();
	}

	/**
	 * Reads the event in its own session and compares its billing extract batch id with the
	 * expected value; the test passes the negative default after the cancel.
	 */
	private void verifyAppointmentEventBillingExtractBatchId(Serializable inEventGkey, Long inBatchId) {
		_inventoryTestCase.startHibernateAtYard1111();
		Event event = (Event) HibernateApi.getInstance().load(Event.class, inEventGkey);
		assertEquals("event is updated with batch id", inBatchId, event.getEvntBillingExtractBatchId());
		_inventoryTestCase.endHibernate();
	}

	//Format date values to match whether are same or not
	@Nullable
	private String convertDateInStringFormat(Date inDate) {
		// A null date yields null, so two missing dates compare as equal.
		String datestring = null;
		if (inDate != null) {
			// The pattern stops at whole seconds and adds a zone offset, so dates that differ only
			// in milliseconds compare as equal; for example 10:15:30.120 and 10:15:30.000 give the
			// same string.
			datestring = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss Z", _inventoryTestCase.getTestUserContextAtYrd1111().getUserLocale()).format(inDate);
		}
		return datestring;
	}

	/**
	 * Compares every expected field with the row, with the four date fields going through
	 * convertDateInStringFormat. Boxed values are compared with equals, so a null expected value
	 * passes only when the row value is also null.
	 */
	private void verifyCAEValuesWithLocalAttributeValues(ChargeableAppointmentEvent inCae) {
		assertEquals("_apptDate", convertDateInStringFormat(_apptDate),
				convertDateInStringFormat(inCae.getBexaApptDate()));
		assertEquals("_apptNbr", _apptNbr, inCae.getBexaApptNbr());
		assertEquals("_apptState", _apptState, inCae.getBexaApptState());
		assertEquals("_blNbr", _blNbr, inCae.getBexaBlNbr());
		assertEquals("_chassisId", _chassisId, inCae.getBexaChassisId());
		assertEquals("_chsIsoCode", _chsIsoCode, inCae.getBexaChsIsoCode());
		assertEquals("_complexId", _complexId, inCae.getBexaComplexId());
		assertEquals("_ctrIsoCode", _ctrIsoCode, inCae.getBexaCtrIsoCode());
		assertEquals("_driverCardId", _driverCardId, inCae.getBexaDriverCardId());
		assertEquals("_driverName", _driverName, inCae.getBexaDriverName());
		assertEquals("_eventGkey", _eventGkey, inCae.getBexaEventGkey());
		assertEquals("_eventTypeId", _eventTypeId, inCae.getBexaEventTypeId());
		assertEquals("_facilityId", _facilityId, inCae.getBexaFacilityId());
		assertEquals("_eventQuantity", _eventQuantity, inCae.getBexaQuantity());
		assertEquals("_gateId", _gateId, inCae.getBexaGateId());
		assertEquals("_importReleaseNbr", _importReleaseNbr, inCae.getBexaImportReleaseNbr());
		assertEquals("_lineOperatorId", _lineOperatorId, inCae.getBexaLineOperatorId());
		assertEquals("_orderNbr", _orderNbr, inCae.getBexaOrderNbr());
		assertEquals("_performed", convertDateInStringFormat(_performed),
				convertDateInStringFormat(inCae.getBexaPerformed()));
		assertEquals("_status", _status, inCae.getBexaStatus());
		assertEquals("_timeEndSlot", convertDateInStringFormat(_timeEndSlot),
				convertDateInStringFormat(inCae.getBexaTimeEndSlot()));
		assertEquals("_timeSlotTolerance", _timeSlotTolerance, inCae.getBexaTimeSlotTolerance());
		assertEquals("_timeStartSlot", convertDateInStringFormat(_timeStartSlot),
				convertDateInStringFormat(inCae.getBexaTimeStartSlot()));
		assertEquals("_truckId", _truckId, inCae.getBexaTruckId());
		assertEquals("_truckingCompanyId", _truckingCompanyId, inCae.getBexaTruckingCompanyId());
		assertEquals("_truckingCompanyName", _truckingCompanyName, inCae.getBexaTruckingCompanyName());
		assertEquals("_truckLicenseNbr", _truckLicenseNbr, inCae.getBexaTruckLicenseNbr());
		assertEquals("_truckVisitApptNbr", _truckVisitApptNbr, inCae.getBexaTruckVisitApptNbr());
		assertEquals("_unitId", _unitId, inCae.getBexaUnitId());
		assertEquals("_vvId", _vvId, inCae.getBexaVvId());
		assertEquals("_transactionType", _transactionType, inCae.getBexaTransactionType());
	}

	private FieldChanges  updateUnitEventAttributes() {
		// Inside a yard-1111 session, this finds or creates the container, chassis, line operator,
		// vessel visit, three routing points and FCL booking named by the new ids before the
		// change set is built.
		_inventoryTestCase.startHibernateAtYard1111();
		_unitId = "TSTU98706543";
		_ctrIsoCode = "2100";
		_chassisId = "CHS32123456";
		_chsIsoCode = "CHS321";
		_lineOperatorId = "TST_LINE";
		_vvId = "VV_ID";
		_orderNbr = "BKG_NBR1";
		_blNbr = "BL_NBR_1";
		_importReleaseNbr = "Import_release_nbr";
		try {
			Container.findOrCreateContainer(_unitId, _ctrIsoCode, DataSourceEnum.TESTING);
			Chassis.findOrCreateChassis(_chassisId, _chsIsoCode, DataSourceEnum.TESTING);
			LineOperator line = LineOperator.findOrCreateLineOperator(_lineOperatorId);
			CarrierVisit cv = CarrierVisit.findOrCreateVesselVisit(_inventoryTestCase.getFcy111(), _vvId);
			RoutingPoint rtg1 = RoutingPoint.findOrCreateRoutingPoint("RTG11", "USLAX");
			RoutingPoint rtg2 = RoutingPoint.findOrCreateRoutingPoint("RTG12", "USLAX");
			RoutingPoint rtg3 = RoutingPoint.findOrCreateRoutingPoint("RTG13", "USLAX");
			Booking.findOrCreateBooking(_orderNbr, line, cv, FreightKindEnum.FCL, rtg1, rtg2, rtg3);
		} catch (BizViolation inBizViolation) {
			// A BizViolation from these lookups is only logged, so endHibernate below still runs
			// and the test goes on to send the changes.
			LOGGER.error(inBizViolation);
		}
		_inventoryTestCase.endHibernate();

		// The change set carries the same nine values just stored in the fields, which are the
		// values the row is compared with after processCrud.
		FieldChanges fcs = new FieldChanges();
		fcs.setFieldChange(ArgoExtractField.BEXA_UNIT_ID, _unitId);
		fcs.setFieldChange(ArgoExtractField.BEXA_CTR_ISO_CODE, _ctrIsoCode);
		fcs.setFieldChange(ArgoExtractField.BEXA_CHASSIS_ID, _chassisId);
		fcs.setFieldChange(ArgoExtractField.BEXA_CHS_ISO_CODE, _chsIsoCode);
		fcs.setFieldChange(ArgoExtractField.BEXA_LINE_OPERATOR_ID, _lineOperatorId);
		fcs.setFieldChange(ArgoExtractField.BEXA_VV_ID, _vvId);
		fcs.setFieldChange(ArgoExtractField.BEXA_ORDER_NBR, _orderNbr);
		fcs.setFieldChange(ArgoExtractField.BEXA_BL_NBR, _blNbr);
		fcs.setFieldChange(ArgoExtractField.BEXA_IMPORT_RELEASE_NBR, _importReleaseNbr);
		return fcs;
	}

	/**
	 * Overwrites fourteen expected fields and builds a change set with exactly those fourteen
	 * values; no session is opened because nothing here touches the database.
	 */
	private FieldChanges updateAppointmentEventAttributes() {
		// After the edit, the list-view test asserts that the row's batch id equals this value,
		// 13456.
		_batchId = 13456L;
		_eventTypeId = "APPT_LATE";
		_status = "INVOICED";
		_apptNbr = 222222L;
		// Enum keys are stored because the row's appointment state and transaction type are
		// compared as strings.
		_apptState = AppointmentStateEnum.LATE.getKey();
		_timeSlotTolerance = 20L;
		_gateId = "GATE_ID1";
		_transactionType = TruckerFriendlyTranSubTypeEnum.DOI.getKey();
		_truckingCompanyId = "TRKC_ID1";
		_truckingCompanyName = "Trucking Company Name";
		_truckId = "Truck_id1";
		_truckLicenseNbr = "TruckLicenseNbr2";
		_driverCardId = "DriverCardId";
		_driverName = "DriverCardName";
		FieldChanges fcs = new FieldChanges();
		fcs.setFieldChange(ArgoExtractField.BEXA_BATCH_ID, _batchId);
		fcs.setFieldChange(ArgoExtractField.BEXA_EVENT_TYPE_ID, _eventTypeId);
		fcs.setFieldChange(ArgoExtractField.BEXA_STATUS, _status);
		fcs.setFieldChange(ArgoExtractField.BEXA_APPT_NBR, _apptNbr);
		fcs.setFieldChange(ArgoExtractField.BEXA_APPT_STATE, _apptState);
		fcs.setFieldChange(ArgoExtractField.BEXA_TIME_SLOT_TOLERANCE, _timeSlotTolerance);
		fcs.setFieldChange(ArgoExtractField.BEXA_GATE_ID, _gateId);
		fcs.setFieldChange(ArgoExtractField.BEXA_TRANSACTION_TYPE, _transactionType);
		fcs.setFieldChange(ArgoExtractField.BEXA_TRUCKING_COMPANY_ID, _truckingCompanyId);
		fcs.setFieldChange(ArgoExtractField.BEXA_TRUCKING_COMPANY_NAME, _truckingCompanyName);
		fcs.setFieldChange(ArgoExtractField.BEXA_TRUCK_ID, _truckId);
		fcs.setFieldChange(ArgoExtractField.BEXA_TRUCK_LICENSE_NBR, _truckLicenseNbr);
		fcs.setFieldChange(ArgoExtractField.BEXA_DRIVER_CARD_ID, _driverCardId);
		fcs.setFieldChange(ArgoExtractField.BEXA_DRIVER_NAME, _driverName);
		return fcs;
	}

	/**
	 * Fills the expected fields from the stored appointment and its event in one session. Each
	 * related object is null-checked separately; when one is absent, the fields it would supply
	 * keep their previous value, which is null on a fresh instance.
	 */
	private void getAppointFieldValuesToverifyWithCAE(Serializable inGapptGkey, Serializable inEventGkey) {
		_inventoryTestCase.startHibernateAtYard1111();

		GateAppointment inGappt = (GateAppointment) _hibernateApi.load(GateAppointment.class, inGapptGkey);
		assertNotNull(inGappt);
		Event event = (Event) _hibernateApi.load(Event.class, inEventGkey);
		assertNotNull(event);
		// The assertion requires that the event has not been given a billing extract batch id yet.
		assertEquals("wrong value for billing extract id", Event.BILLING_EXTRACT_NEGATIVE_DEFAULT_VALUE, event.getEvntBillingExtractBatchId());

		// QUEUED stays the expected status only until updateAppointmentEventAttributes replaces it
		// with INVOICED.
		_status = "QUEUED";
		_performed = event.getEvntAppliedDate();
		_eventTypeId = event.getEventTypeId();
		_eventGkey = event.getEvntGkey();
		_complexId = event.getEventComplexId();
		_facilityId = event.getEventFacilityId();
		_eventQuantity = event.getEvntQuantity();
		_apptNbr = inGappt.getApptNbr();
		_apptState = inGappt.getApptState().getKey();
		_apptDate = inGappt.getGapptRequestedDate();
		_importReleaseNbr = inGappt.getGapptImportReleaseNbr();
		_transactionType = inGappt.getGapptTranType().getKey();
		_truckId = inGappt.getGapptTruckId();
		_truckLicenseNbr = inGappt.getGapptTruckLicenseNbr();
		_chassisId = inGappt.getGapptChassisId();
		// The trucking company id and name both come from this one object, so either both are set
		// or neither is.
		TruckingCompany trkco = inGappt.getGapptTruckingCompany();
		if (trkco != null) {
			_truckingCompanyId = trkco.getBzuId();
			_truckingCompanyName = trkco.getBzuName();
		}
		TruckDriver truckDriver = inGappt.getGapptTruckDriver();
		if (truckDriver != null) {
			_driverCardId = truckDriver.getDriverCardId();
			_driverName = truckDriver.getDriverName();
		}
		AppointmentTimeSlot gapptTimeSlot = inGappt.getGapptTimeSlot();
		if (gapptTimeSlot != null) {
			_timeEndSlot = gapptTimeSlot.getAtslotEndDate();
			_timeStartSlot = gapptTimeSlot.getAtslotStartDate();
			// The tolerance is the slot's start slack in minutes; start and end dates come from
			// the same slot.
			_timeSlotTolerance = gapptTimeSlot.getStartSlackTimeMin();
		}
		Gate gapptGate = inGappt.getGapptGate();
		if (gapptGate != null) {
			_gateId = gapptGate.getGateId();
		}
		TruckVisitAppointment tvappt = inGappt.getGapptTruckVisitAppointment();
		if (tvappt != null) {
			_truckVisitApptNbr = tvappt.getTvapptNbr();
		}
		Unit unit = inGappt.getGapptUnit();
		if (unit != null) {
			_unitId = unit.getUnitId();
			// The goods are cast to GoodsBase to read the bill of lading number. The vessel visit
			// id is set only when both the routing and its declared carrier visit exist.
			GoodsBase goods = (GoodsBase) unit.getGoods();
			if (goods != null) {
				_blNbr = goods.getGdsBlNbr();
			}
			Routing rtg = unit.getUnitRouting();
			if (rtg != null) {
				CarrierVisit cv = rtg.getRtgDeclaredCv();
				if (cv != null) {
					_vvId = cv.getCvId();
				}
			}
		}
		EquipType ctrEquipType = inGappt.getGapptCtrEquipType();
		if (ctrEquipType != null) {
			// The container ISO code is the id of the appointment's container equipment type, and
			// the chassis ISO code below is taken the same way.
			_ctrIsoCode = ctrEquipType.getEqtypId();
		}
		EquipType chassisEqType = inGappt.getGapptChassisEquipType();
		if (chassisEqType != null) {
			_chsIsoCode = chassisEqType.getEqtypId();
		}
		ScopedBizUnit lineOp = inGappt.getGapptLineOperator();
		if (lineOp != null) {
			_lineOperatorId = lineOp.getBzuId();
		}
		EqBaseOrder order = inGappt.getGapptOrder();
		if (order != null) {
			_orderNbr = order.getEqboNbr();
		}
		_inventoryTestCase.endHibernate();
	}

	/**
	 * Expected values for the extracted row, first filled from the appointment and event and then
	 * partly overwritten by the two update builders.
	 */
	private String _eventTypeId;
	private Long _eventGkey;
	private String _complexId;
	private String _facilityId;
	private Double _eventQuantity;

	private String _status;
	private Date _performed;

	private Long _apptNbr;
	private Long _truckVisitApptNbr;
	private String _apptState;
	private Date _apptDate;
	private Date _timeStartSlot;
	private Date _timeEndSlot;
	private Long _timeSlotTolerance;

	private String _gateId;

	private String _transactionType;

	private String _truckingCompanyId;
	private String _truckingCompanyName;
	private String _truckId;
	private String _truckLicenseNbr;
	private String _driverCardId;
	private String _driverName;

	private String _unitId;
	private String _ctrIsoCode;

	private String _chassisId;
	private String _chsIsoCode;
	private String _lineOperatorId;

	private String _vvId;
	private String _orderNbr;
	private String _blNbr;
	private String _importReleaseNbr;
	/**
	 * Expected batch id, set only by updateAppointmentEventAttributes and null before that.
	 */
	private Long _batchId;
	private static final String TST_USER1 = "User1";
	private static final String USER1_PASS = "user1pass";
	/**
	 * Gives the suite an AbstractInventoryTestCase instance whose session and user-context helpers
	 * it borrows; the override only exposes sessionForYard1111 as public and delegates to the
	 * parent.
	 */
	private static class InventoryTestCase extends AbstractInventoryTestCase {

		InventoryTestCase(String inS) {
			super(inS);
		}

		@Override
		public PersistenceTemplate sessionForYard1111() {
			return super.sessionForYard1111();
		}
	}

	/**
	 * Creates a BaseArgoTestCase only to read the yard-1111 scope coordinate, then returns an
	 * authenticated admin user context for that scope.
	 */
	protected UserContext createUserContext() {
		BaseArgoTestCase baseArgoTestCase = new BaseArgoTestCase("name");
		UserContext testUserContextAtYrd1111 = baseArgoTestCase.getTestUserContextAtYrd1111();
		return AuthenticationUtils.getAuthenticatedUserContext("admin", "admin",
				testUserContextAtYrd1111.getScopeCoordinate());
	}

	protected boolean shouldClearContext() {
		return true;
	}
	/**
	 * The same HibernateApi instance that verifyAppointmentEventBillingExtractBatchId fetches
	 * directly; loads through it take part in whichever helper session is open.
	 */
	protected HibernateApi _hibernateApi = HibernateApi.getInstance();
	private static final String MAT_LINE_ID = "MAT";
	private static final Long APPT_NBR = 56789L;
	/**
	 * Source of the yard-1111 sessions and user context used by most helpers here.
	 */
	private AbstractInventoryTestCase _inventoryTestCase = new InventoryTestCase("testing inspector");
	private static final Logger LOGGER = Logger.getLogger(ChargeableAppointmentEventContextSaTestSuite.class);
	/**
	 * Extraction suite that creates the appointment, records the billable event, runs extraction
	 * and finds the extracted row.
	 */
	private AppointmentEventExtractorSaTestSuite _appteventExtractionTestCase = new AppointmentEventExtractorSaTestSuite("testing extraction");

}
