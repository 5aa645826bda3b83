package com.talbero.road.business.appointment.model;

import com.talbero.argo.business.atoms.FreightKindEnum;
import com.talbero.argo.business.atoms.UnitCategoryEnum;
import com.talbero.argo.business.reference.EquipType;
import com.talbero.argo.business.reference.LineOperator;
import com.talbero.argo.business.reference.ScopedBizUnit;
import com.talbero.argo.util.XmlUtil;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.util.BizViolation;
import com.talbero.inventory.business.atoms.UfvTransitStateEnum;
import com.talbero.inventory.business.atoms.UnitVisitStateEnum;
import com.talbero.inventory.business.units.Unit;
import com.talbero.inventory.business.units.UnitFacilityVisit;
import com.talbero.orders.business.eqorders.Booking;
import com.talbero.orders.business.eqorders.EquipmentOrderItem;
import com.talbero.orders.business.eqorders.EquipmentReceiveOrder;
import com.talbero.road.RoadApptsPropertyKeys;
import com.talbero.road.RoadPropertyKeys;
import com.talbero.road.business.appointment.BaseAppointmentWebserviceTestCase;
import com.talbero.road.business.appointment.api.AppointmentFinder;
import com.talbero.road.business.atoms.AppointmentStateEnum;
import com.talbero.road.business.atoms.GeneralTransactionTypeEnum;
import com.talbero.road.business.atoms.TruckerFriendlyTranSubTypeEnum;
import com.talbero.road.business.model.TruckDriver;
import java.util.Date;
import java.util.List;
import org.jdom.Element;

/**
 * Tests of the update-appointment webservice. Each test creates its data in separate hibernate
 * sessions, sends XML messages, and checks the resulting appointments or the error key returned.
 */
public class AppointmentWebserviceSaTestSuite extends BaseAppointmentWebserviceTestCase {

	/**
	 * This tests if we are able to replace appointment by creating a new appointment
	 * through update appointment.
	 * <p>
	 *  - create a Booking with an order item
	 *  - Create appointment for this Booking
	 *  - send update Appointment for the same appointment number with new date and time
	 *  - find the new date and time in new appointment
	 *  - verify if new appointment ref Nbr is same as sent in the xml
	 *  - verify if old appointment is in cancelled state
	 * This also tests if transaction type is populated accordingly
	 * @throws Exception
	 */
	public void testUpdateDateAndTimeOfGateAppointment() throws Exception {

		// Each test uses its own key. The key becomes the reference number, the driver ids, the
		// booking and the container id, so tests do not clash. With 16654, ctrId is "APPT16654.1".
		Long testKey = 16654L;
		String testId = String.valueOf(testKey);
		String ctrId = "APPT" + testKey + ".1";

		//clean all up
		startHibernateWithUser(getUserContext());
		// Units and appointments left for this key by an earlier run are removed first. Otherwise
		// the create below would meet existing data and the assertions would not hold.
		clearAllUnits(ctrId);
		endHibernate();

		clearGateAppointments(testKey);
		clearTruckVisitAppointments(testKey);

		//create data
		startHibernateWithUser(getUserContext());
		//create driver
		TruckDriver driver = createDriver(testId,testId, testId, testId);
		assertNotNull(driver);
		endHibernate();

		startHibernateWithUser(getUserContext());
		//create line operator
		LineOperator line = LineOperator.findOrCreateLineOperator("MSC");
		assertNotNull(line);

		EquipType type2200 = EquipType.findOrCreateEquipType("2200");

		Booking bkg = createBooking(testKey, line);
		assertNotNull(bkg);

		EquipmentOrderItem.findOrCreateOrderItem(bkg, 1000L, type2200);

		endHibernate();

		// The tasks listed here determine what the create must produce: a new container, an order
		// item picked from the booking, and a preadvised visit. The unit and order item assertions
		// below depend on them.
		TestGateAppoinmentConfigHandler apptHandler = new TestGateAppoinmentConfigHandler(
				TruckerFriendlyTranSubTypeEnum.DOE);
		apptHandler
				.includeTaskForAppointment("CreateNewContainer")
				.includeTaskForAppointment("SelectOrderItemForRcvCtr")
				.includeTaskForAppointment("CreateContainerPreadvisedVisit");

		// A requested date one day ahead, with a time part. The same Date object is compared with
		// the stored requested date further down.
		Date dateWithTime = getRequestedDateWithTime(1);

		String dateStr = XmlUtil.format(dateWithTime);
		// Keeps everything from index 11 on, which is the part after a 10-character date and one
		// separator. That text is sent as the requested time, alongside the full date.
		String reqtime = dateStr.substring(11);

		startHibernateWithUser(getUserContext());
		//################### Create applintment
		String createAppointment = getMessageXml(testKey, "create-appointment");
		Long apptNbr = getAppointmentNbr(
				submitAppointmentWithTime(createAppointment, dateWithTime, reqtime));

		assertNotNull(apptNbr);

		// Assertions run in the same session as the submit, so the appointment and its related
		// entities can be read directly.
		GateAppointment appt = getGateAppointment(apptNbr);
		assertNotNull(appt.getGapptUnit());
		String externalReferenceNbr = appt.getGapptReferenceNbr();
		assertNotNull(externalReferenceNbr);

		assertEquals("Appointment tran type should be drop off export",
                TruckerFriendlyTranSubTypeEnum.DOE,
				appt.getGapptTranType());
		assertNotNull("Appointment should refer to the booking",
				appt.getGapptOrder());
		assertNotNull("Appointment should refer to the order item",
				appt.getGapptOrderItem());

		assertEquals("Freight kind should be full for this appointment",
				FreightKindEnum.FCL, appt.getGapptFreightKind());

		assertEquals("Equipment type should be 2200 for this appointment", type2200,
				appt.getGapptCtrEquipType());

		assertEquals("External Reference Nbr is not same as sent in the xml",
				testId, externalReferenceNbr);


		assertEquals("Appointment is not in CREATED State", AppointmentStateEnum.CREATED,
				appt.getApptState());

		ScopedBizUnit apptLine = appt.getGapptLineOperator();
		assertNotNull(apptLine);
		assertEquals("Appointment line should be", "MSC", apptLine.getBzuId());

		assertEquals("Container should have been set", "APPT" + testId + ".1", appt.getGapptCtrId());

		assertEquals("Appointment Requested is for a different date",
				dateWithTime, appt.getGapptRequestedDate());

		endHibernate();

		//################UPDATE APPOINTMENT
		startHibernateWithUser(getUserContext());
		// Offset 2 instead of 1, so the new requested date differs from the created one. The date
		// assertion on the new appointment can only pass if the update applied it.
		Date diffDateWithTime = getRequestedDateWithTime(2);

		dateStr = XmlUtil.format(diffDateWithTime);
		reqtime = dateStr.substring(11);

		String updateAppointment = getMessageXml(testKey, "update-appointment");
		
		// String.replaceFirst takes a regular expression; "%apptNbr%" holds no regex
		// metacharacters, so it matches literally, and only its first occurrence in the message is
		// replaced.
		updateAppointment = updateAppointment.replaceFirst("%apptNbr%", String.valueOf(apptNbr));
		
		// A date and time change is expected to produce a new appointment with its own number. The
		// old one is checked for CANCEL at the end of this test.
		Long newApptNbr = getAppointmentNbr(
				updateAppointment(updateAppointment, diffDateWithTime, reqtime));
		assertNotNull(newApptNbr);
		endHibernate();

		startHibernateWithUser(getUserContext());

		GateAppointment newAppt = getGateAppointment(newApptNbr);

		externalReferenceNbr = newAppt.getGapptReferenceNbr();
		assertNotNull(externalReferenceNbr);

		assertEquals("New appointment state should be Created",
				AppointmentStateEnum.CREATED, newAppt.getGapptState());
		
		assertEquals("Appointment tran type should be drop off export",
                TruckerFriendlyTranSubTypeEnum.DOE,
				newAppt.getGapptTranType());

		assertNotNull("Appointment should refer to the booking",
				newAppt.getGapptOrder());

		assertNotNull("Appointment should refer to the order item",
				newAppt.getGapptOrderItem());

		assertEquals("Freight kind should be full for this appointment",
				FreightKindEnum.FCL, newAppt.getGapptFreightKind());

		assertEquals("Equipment type should be 2200 for this appointment", type2200,
				newAppt.getGapptCtrEquipType());

		// The external reference number must carry over unchanged from the replaced appointment to
		// the new one.
		assertEquals("External Reference Nbr is not same as sent in the xml",
				testId, externalReferenceNbr);

		apptLine = newAppt.getGapptLineOperator();
		assertNotNull(apptLine);
		assertEquals("Appointment line should be", "MSC", apptLine.getBzuId());

		assertEquals("Container should have been set", "APPT" + testId + ".1", newAppt.getGapptCtrId());

		assertEquals("Appointment Requested is for a different date",
				diffDateWithTime , newAppt.getGapptRequestedDate());

        // The original appointment is fetched again in this session so that its state reflects the
        // cancel done by the update.
        appt = getGateAppointment(apptNbr);
        assertEquals("Old appointment state should be CANCELED", AppointmentStateEnum.CANCEL, appt.getGapptState());
        endHibernate();
	}

	/**
     * This tests that a used appointment cannot be updated.
	 *  - create a Booking with an order item
	 *  - Create appointment for this Booking
     *  - mark used
	 *  - send update Appointment for the number of the used appointment.
     *  - Verify that the GATE__CANNOT_UPDATE_APPOINTMENT_STATUS error was sent.
     */
	public void testUpdateUsedAppointment(){
		Long testKey = 16655L;
		String testId = String.valueOf(testKey);
		String ctrId = "APPT" + testKey + ".1";

		//clean all up
		startHibernateWithUser(getUserContext());
		clearAllUnits(ctrId);
		endHibernate();

		clearGateAppointments(testKey);

		startHibernateWithUser(getUserContext());
		//create line operator
		LineOperator line = LineOperator.findOrCreateLineOperator("MSC");
		assertNotNull(line);


		TruckDriver driver = createDriver(testId,testId, testId, testId);
		assertNotNull(driver);

		EquipType type2200 = EquipType.findOrCreateEquipType("2200");

		Booking bkg = createBooking(testKey, line);
		EquipmentOrderItem.findOrCreateOrderItem(bkg, 1000L, type2200);
		endHibernate();

		TestGateAppoinmentConfigHandler apptHandler = new TestGateAppoinmentConfigHandler(
                TruckerFriendlyTranSubTypeEnum.DOE);
		apptHandler
				.includeTaskForAppointment("CreateNewContainer")
				.includeTaskForAppointment("SelectOrderItemForRcvCtr")
				.includeTaskForAppointment("CreateContainerPreadvisedVisit");


		//########## Create Appointment
		Date date = getDate(1, 9, 0, 0, 0).getTime();
		// This test reads its create message from the first element returned by getMessages, not
		// from getMessageXml.
		List<Element> msgs = getMessages(testId);

		startHibernateWithUser(getUserContext());
		//################### Create applintment
		String createAppointment = msgs.get(0).getText();
		Long apptNbr = getAppointmentNbr(submitAppointment(createAppointment, date));
		assertNotNull(apptNbr);
		GateAppointment appt = getGateAppointment(apptNbr);
		assertEquals("Appointment tran type should be drop off export",
				TruckerFriendlyTranSubTypeEnum.DOE,
				appt.getGapptTranType());
		assertNotNull("Appointment should refer to the booking",
                appt.getGapptOrder());
		assertNotNull("Appointment should refer to the order item",
				appt.getGapptOrderItem());
		assertEquals("Freight king should be full for this appointment",
				FreightKindEnum.FCL, appt.getGapptFreightKind());
		assertEquals("Equipment type should be 2200 for this appointment", type2200,
				appt.getGapptCtrEquipType());

		assertNotNull(appt.getGapptUnit());

		String externalReferenceNbr = appt.getGapptReferenceNbr();
		assertNotNull(externalReferenceNbr);
		assertEquals("External Reference Nbr is not same as sent in the xml",
				testId, externalReferenceNbr);

		//################### appointment markUsed
		try {
			// Marked used inside the session and committed by the endHibernate below, so the
			// update that follows sees the used state and is rejected.
			appt.markUsed();
		} catch (BizViolation inBizViolation) {
			failOnException("", inBizViolation);
		}
 		endHibernate();

		//################### Update Appointment
		String updateAppointment = getMessageXml(testKey, "update-appointment").replaceFirst("%apptNbr%", String.valueOf(apptNbr));
		Date newdate = getDate(2);
		updateAppointmentWithErrorMessage(updateAppointment, newdate, null, RoadApptsPropertyKeys.GATE__CANNOT_UPDATE_APPOINTMENT_STATUS);
                
    }

    /**
     * This test tries to update nonexistent appointments
     * and verifies if the right errors are sent back: ERROR_APPOINTMENT_FOR_ID_DOES_NOT_EXIST
     * and ERROR_APPOINTMENT_IN_CREATED_STATE_FOR_REF_NBR_DOES_NOT_EXIST
     * For ensuring that, execute the following:
     * - update a nonexistent appointment Nbr
     * - update using a Ref Nbr with no appointment in CREATED state
     * - update a nonexistent truck visit appointment Nbr
     */
    public void testUpdateAppointmentUsingInvalidIds() throws Exception{
        Long testKey = 16656L;
		String testId = String.valueOf(testKey);

        //################# Update nonexistent Appt Nbr
        //verify that gate appointment doesn't exist
        startHibernateWithUser(getUserContext());
        // Precondition: nothing may exist under this key. If a gate or truck visit appointment
        // did, the update below would not return the expected does-not-exist error.
        GateAppointment appt = GateAppointment.findGateAppointment(testKey);
        TruckVisitAppointment tvAppt = TruckVisitAppointment.findTruckVisitAppointment(testKey);
        assertNull(appt);
        assertNull(tvAppt);
        //verify nonexistent appointment, or nonexistent appointment in CREATE status can't be updated

        endHibernate();

        String updateAppointment = getMessageXml(testKey, "update-appointment-using-nbr");
        updateAppointmentWithErrorMessage(updateAppointment, null, null, RoadApptsPropertyKeys.ERROR_APPOINTMENT_FOR_ID_DOES_NOT_EXIST);

        //################# Update appointment using nonexistent Ref Nbr
        startHibernateWithUser(getUserContext());
        AppointmentFinder af = (AppointmentFinder) Roastery.getBean("appointmentFinder");
        // Precondition for the reference number case: no CREATED gate appointment may carry this
        // reference number.
        appt = af.findGateAppointmentByExternalReferenceNbr(testId,AppointmentStateEnum.CREATED);
        assertNull(appt);
        endHibernate();

        String updateAppointmentByRefNbr = getMessageXml(testKey, "update-appointment-using-ref-Nbr");
        updateAppointmentWithErrorMessage(updateAppointmentByRefNbr, null, null, RoadApptsPropertyKeys.ERROR_APPOINTMENT_IN_CREATED_STATE_FOR_REF_NBR_DOES_NOT_EXIST);

        // update a nonexistent truck visit appt
        String updateTVAppointment = getMessageXml(testKey, "update-tv-appointment-using-nbr");
        // A missing truck visit appointment number is expected to return the same error key as a
        // missing gate appointment number.
        updateAppointmentWithErrorMessage(updateTVAppointment, null, null, RoadApptsPropertyKeys.ERROR_APPOINTMENT_FOR_ID_DOES_NOT_EXIST);
    }

	/**
	 * This tests if we are able to change the transaction type
	 * through update appointment. If old transaction type was drop off export and
	 * the updated appointment has to be drop off empty, then the appointment
	 * should refer to the ERO.
	 *
	 *  - create a Booking and an empty ERO with order items
	 *  - Create appointment for this Booking
	 *  - send update Appointment for the same appointment number, but with transaction type as DOM
	 *  - verify that the appointment refers to the ERO and the unit is an empty storage unit.
	 * @throws Exception
	 */
	public void testUpdateTranType() throws Exception {

		Long testKey = 16657L;
		String testId = String.valueOf(testKey);
		String ctrId = "APPT" + testKey + ".1";

		//clean all up
		startHibernateWithUser(getUserContext());
		clearAllUnits(ctrId);
		endHibernate();

		clearGateAppointments(testKey);
		clearTruckVisitAppointments(testKey);

		//create data
		startHibernateWithUser(getUserContext());
		//create driver
		TruckDriver driver = createDriver(testId,testId, testId, testId);
		assertNotNull(driver);
		endHibernate();

		startHibernateWithUser(getUserContext());
		//create line operator
		LineOperator line = LineOperator.findOrCreateLineOperator("MSC");
		assertNotNull(line);

		EquipType type2200 = EquipType.findOrCreateEquipType("2200");

		Booking bkg = createBooking(testKey, line);
		assertNotNull(bkg);
		EquipmentOrderItem.findOrCreateOrderItem(bkg, 1000L, type2200);

		EquipmentReceiveOrder ero = EquipmentReceiveOrder.findOrCreateEquipmentReceiveOrder(
                "ERO" + testId, line, FreightKindEnum.MTY);
		// Only the key is kept because the entity belongs to the session that ends below. It is
		// hydrated again in the next session so that it can be compared with the appointment's
		// order.
		Long eroGkey = ero.getEqboGkey();
		EquipmentOrderItem.findOrCreateOrderItem(ero, 1000L, type2200);

		endHibernate();

		TestGateAppoinmentConfigHandler apptHandler = new TestGateAppoinmentConfigHandler(TruckerFriendlyTranSubTypeEnum.DOE);
		apptHandler
				.includeTaskForAppointment("CreateNewContainer")
				.includeTaskForAppointment("SelectOrderItemForRcvCtr")
				.includeTaskForAppointment("CreateContainerPreadvisedVisit");

		Date dateWithTime = getRequestedDateWithTime(1);

		String dateStr = XmlUtil.format(dateWithTime);
		String reqtime = dateStr.substring(11);

		startHibernateWithUser(getUserContext());
		//################### Create applintment
		String createAppointment = getMessageXml(testKey, "create-appointment");
		Long apptNbr = getAppointmentNbr(
				submitAppointmentWithTime(createAppointment, dateWithTime, reqtime));

		assertNotNull(apptNbr);

		GateAppointment appt = getGateAppointment(apptNbr);
		String externalReferenceNbr = appt.getGapptReferenceNbr();
		assertNotNull(externalReferenceNbr);

		assertEquals("Appointment tran type should be drop off export",
                TruckerFriendlyTranSubTypeEnum.DOE,
				appt.getGapptTranType());
		assertNotNull("Appointment should refer to the booking",
				appt.getGapptOrder());
		assertNotNull("Appointment should refer to the order item",
				appt.getGapptOrderItem());

		assertEquals("Freight kind should be full for this appointment",
				FreightKindEnum.FCL, appt.getGapptFreightKind());

		assertEquals("Equipment type should be 2200 for this appointment", type2200,
				appt.getGapptCtrEquipType());

		assertEquals("External Reference Nbr is not same as sent in the xml",
				testId, externalReferenceNbr);


		assertEquals("Appointment is not in CREATED State", AppointmentStateEnum.CREATED,
				appt.getApptState());

		ScopedBizUnit apptLine = appt.getGapptLineOperator();
		assertNotNull(apptLine);
		assertEquals("Appointment line should be", "MSC", apptLine.getBzuId());

		assertEquals("Container should have been set", "APPT" + testId + ".1", appt.getGapptCtrId());

		Unit unit = appt.getGapptUnit();
		assertNotNull(unit);

		UnitFacilityVisit ufv = unit.getUnitActiveUfvNowActive();
		assertEquals("Unit's category should be EXPORT", UnitCategoryEnum.EXPORT, unit.getUnitCategory());
		assertEquals("UFV's transit state should be ", UfvTransitStateEnum.S20_INBOUND, ufv.getUfvTransitState());
		assertEquals("UFV's unit state should be ", UnitVisitStateEnum.ACTIVE, ufv.getUfvVisitState());

		endHibernate();

		//change transaction  type
		apptHandler = new TestGateAppoinmentConfigHandler(TruckerFriendlyTranSubTypeEnum.DOM);
		apptHandler
				.includeTaskForAppointment("CreateNewContainer")
				.includeTaskForAppointment("CreateContainerPreadvisedVisit");


		//Update transaction type
		startHibernateWithUser(getUserContext());
		// Reloaded in the current session so that the assertEquals against appt.getGapptOrder()
		// compares entities from the same session.
		ero = EquipmentReceiveOrder.hydrate(eroGkey);
		String updateAppointment = getMessageXml(testKey, "update-appointment");
		
		updateAppointment = updateAppointment.replaceFirst("%apptNbr%", String.valueOf(apptNbr));

		updateAppointment(updateAppointment, dateWithTime, reqtime);

		// The same apptNbr is reloaded after the update, so this test requires a transaction-type
		// change to keep the appointment number. A date change, as in
		// testUpdateDateAndTimeOfGateAppointment, yields a new number instead.
		appt = getGateAppointment(apptNbr);
		assertEquals("Appointment tran type should be drop off empty",
				TruckerFriendlyTranSubTypeEnum.DOM,
				appt.getGapptTranType());

		assertEquals("Appointment should refer to the ERO ", ero, appt.getGapptOrder());

		unit = appt.getGapptUnit();
		assertNotNull(unit);
		ufv = unit.getUnitActiveUfvNowActive();
		assertNotNull(ufv);

		// Switching to drop off empty turns the unit into an empty STORAGE unit. The UFV stays
		// inbound and active, as it was for the export unit.
		assertEquals("Unit's category should be Storage", UnitCategoryEnum.STORAGE, unit.getUnitCategory());
		assertEquals("Unit's freight king should be EMPTY", FreightKindEnum.MTY, unit.getUnitFreightKind());
		assertEquals("Appointment freight kind should be MTY", FreightKindEnum.MTY, appt.getGapptFreightKind());
		assertEquals("UFV's transit state should be ", UfvTransitStateEnum.S20_INBOUND, ufv.getUfvTransitState());
		assertEquals("UFV's unit state should be ", UnitVisitStateEnum.ACTIVE, ufv.getUfvVisitState());

		// After the type change, the time slot must be one for the appointment's new general
		// transaction type, not the old one.
		AppointmentTimeSlot slot = appt.getGapptTimeSlot();
		assertNotNull(slot);
		GeneralTransactionTypeEnum tranType = appt.getGeneralTransactionTypeEnum();
		assertEquals("Appointment time slot should be pointing to the right transaction type"
				, tranType, slot.getAtslotTransactionType());

		endHibernate();
	}

	/**
	 * This tests that updating an appointment whose driver was removed
	 * is rejected with the driver required error.
	 * @throws Exception
	 */
	public void testUpdateDriverDetails() throws Exception {

		Long testKey = 16658L;
		String testId = String.valueOf(testKey);
		String ctrId = "APPT" + testKey + ".1";
		// Expected chassis id of the created appointment. Unlike ctrId it is not built from
		// testKey, so it has to be kept in step with the test data by hand.
		String chsId = "APPTCH658.1";

		//clean all up
		startHibernateWithUser(getUserContext());
        clearAllUnits(ctrId);
		endHibernate();

		clearGateAppointments(testKey);

		//create data
		startHibernateWithUser(getUserContext());
		//create driver
		TruckDriver driver = createDriver(testId,testId, testId, testId);
		assertNotNull(driver);
		//create line operator
		LineOperator line = LineOperator.findOrCreateLineOperator("MSC");
		assertNotNull(line);

		EquipType.findOrCreateEquipType("2200");
		EquipType c20 = EquipType.findOrCreateEquipType("C20");

		endHibernate();

		// RejectDriverNotProvided is what makes the driverless update below fail with
		// GATE__DRIVER_REQUIRED.
		TestGateAppoinmentConfigHandler apptHandler = new TestGateAppoinmentConfigHandler(TruckerFriendlyTranSubTypeEnum.DOM);
		apptHandler
				.includeTaskForAppointment("CreateNewContainer")
				.includeTaskForAppointment("RejectDriverNotProvided")
				.includeTaskForAppointment("CreateContainerPreadvisedVisit");

		Date dateWithTime = getRequestedDateWithTime(1);

		String dateStr = XmlUtil.format(dateWithTime);
		String reqtime = dateStr.substring(11);

		startHibernateWithUser(getUserContext());
		//################### Create applintment
		String createAppointment = getMessageXml(testKey, "create-appointment");
		Long apptNbr = getAppointmentNbr(
				submitAppointmentWithTime(createAppointment, dateWithTime, reqtime));

		assertNotNull(apptNbr);

		GateAppointment appt = getGateAppointment(apptNbr);
		String externalReferenceNbr = appt.getGapptReferenceNbr();
		assertNotNull(externalReferenceNbr);
		assertEquals("Appointment tran type should be drop off empty",
                TruckerFriendlyTranSubTypeEnum.DOM,
				appt.getGapptTranType());

		assertEquals("External Reference Nbr is not same as sent in the xml",
				testId, externalReferenceNbr);


		assertEquals("Appointment is not in CREATED State", AppointmentStateEnum.CREATED,
				appt.getApptState());

		ScopedBizUnit apptLine = appt.getGapptLineOperator();
		assertNotNull("Line is null", apptLine);
		assertEquals("Appointment line should be", "MSC", apptLine.getBzuId());
		assertEquals("Container should have been set", "APPT" + testId + ".1", appt.getGapptCtrId());

		// The driver is looked up again by card id in this session so that it can be compared with
		// the appointment's driver.
		driver = TruckDriver.findDriverByCardId(testId);
		assertNotNull(driver);
		assertEquals("Driver should be set in the appointment", driver, appt.getGapptTruckDriver());

		Unit unit = appt.getGapptUnit();
		assertNotNull(unit);
		assertEquals("Chassis id should be set int the appointment", chsId, appt.getGapptChassisId());
		assertEquals("Chassis type should be set int the appointment", c20, appt.getGapptChassisEquipType());

		//remove driver
		appt.setGapptDriverCardId(null);

		// The cleared driver card id is committed here, before the update is sent, so the update
		// sees an appointment without a driver.
		endHibernate();

		//update without driver
		startHibernateWithUser(getUserContext());
		String updateAppointment = getMessageXml(testKey, "update-appointment");
		updateAppointmentWithErrorMessage(updateAppointment, dateWithTime, null, RoadPropertyKeys.GATE__DRIVER_REQUIRED);
		endHibernate();
	}

}
