package com.talbero.road.business.appointment.model;
import com.talbero.argo.business.atoms.FreightKindEnum;
import com.talbero.argo.business.reference.EquipType;
import com.talbero.argo.business.reference.LineOperator;
import com.talbero.argo.util.XmlUtil;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.message.MessageLevel;
import com.talbero.inventory.business.atoms.DoorDirectionEnum;
import com.talbero.orders.business.eqorders.Booking;
import com.talbero.orders.business.eqorders.EquipmentOrderItem;
import com.talbero.road.RoadApptsPropertyKeys;
import com.talbero.road.business.appointment.BaseAppointmentWebserviceTestCase;
import com.talbero.road.business.appointment.api.AppointmentFinder;
import com.talbero.road.business.atoms.AppointmentStateEnum;
import com.talbero.road.business.atoms.TruckerFriendlyTranSubTypeEnum;
import com.talbero.road.business.model.TruckDriver;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import org.apache.log4j.Logger;
import org.jdom.Element;

/**
 * Tests for gate appointments made through the web service: creating, cancelling and checking
 * appointments, including truck position and door direction.
 */
public class AppointmentWebserviceSaTestSuite extends BaseAppointmentWebserviceTestCase {

	private static final Logger LOGGER = Logger.getLogger(AppointmentWebserviceSaTestSuite.class);

	public void testAppointmentCreationForRETran() throws Exception {

		// Each test uses its own key, so ids, containers and appointments derived from it never
		// collide between tests.
		final Long TEST_KEY = 16627L;
		final String TEST_ID = String.valueOf(TEST_KEY);
		// Container id derived from the key, e.g. APPT16627.1, so the cleanup below removes units
		// left by an earlier run.
		final String CTR_ID = "APPT" + TEST_KEY + ".1";

		startHibernateWithUser(getUserContext());
		// Units are cleared inside a session, but the gate appointments are cleared only after it
		// ends. The session is then reopened for the setup.
		clearAllUnits(CTR_ID);
		endHibernate();
		clearGateAppointments(TEST_KEY);
		startHibernateWithUser(getUserContext());

		LineOperator line = LineOperator.findOrCreateLineOperator("MSC");
		assertNotNull(line);
		TruckDriver driver = createDriver(TEST_ID, TEST_ID, TEST_ID, TEST_ID);
		assertNotNull(driver);
		EquipType type2200 = EquipType.findOrCreateEquipType("2200");
		Booking bkg = createBooking(TEST_KEY, line);
		// The booking needs an order item of type 2200, because the SelectOrderItemForRcvCtr task
		// picks one for the received container.
		EquipmentOrderItem.findOrCreateOrderItem(bkg, 1000L, type2200);
		// The session is closed before the gate config and messages are prepared, so the setup
		// above is committed first.
		endHibernate();
		// Limits the tasks run for this transaction type to the ones listed; other tasks
		// configured for it are left out of the test.
		TestGateAppoinmentConfigHandler apptHandler = new TestGateAppoinmentConfigHandler(TruckerFriendlyTranSubTypeEnum.DOE);
		apptHandler.includeTaskForAppointment("CreateNewContainer").
				includeTaskForAppointment("SelectOrderItemForRcvCtr").
				includeTaskForAppointment("CreateContainerPreadvisedVisit");
		// The log line below records this value as tomorrow's appointment at 09:00.
		Date date = getDate(1, 9, 0, 0, 0).getTime();
		LOGGER.debug("testAppointmentCreationForRETran: Tomorrow's Appointment date and time : " + date);
		List<org.jdom.Element> msgs = getMessages(TEST_ID);
		startHibernateWithUser(getUserContext());
		// The first message from the test data is the create-appointment request.
		String createAppointment = msgs.get(0).getText();
		Long apptNbr = getAppointmentNbr(submitAppointment(createAppointment,date));
		assertNotNull(apptNbr);
		GateAppointment appt = getGateAppointment(apptNbr);
		assertEquals("Appointment tran type should be drop off export", TruckerFriendlyTranSubTypeEnum.DOE, appt.getGapptTranType());
		assertNotNull("Appointment should refer to the booking", appt.getGapptOrder());
		assertEquals("Freight kind should be full for this appointment", FreightKindEnum.FCL, appt.getGapptFreightKind());
		assertEquals("Equipment type should be 2200 for this appointment", type2200, appt.getGapptCtrEquipType());
		assertNotNull(appt.getGapptUnit());
		String externalReferenceNbr = appt.getGapptReferenceNbr();
		assertNotNull(externalReferenceNbr);
		// The reference number in the request is the test id itself, so the stored value must
		// equal it.
		assertEquals("External Reference Nbr is not same as sent in the xml", TEST_ID, externalReferenceNbr);
		// The request asks for an X-ray, so the flag must come back true.
		assertTrue("Xray required should be same as sent in the xml", appt.getGapptIsXrayRequired());
		endHibernate();
	}

	public void testCheckApptRefNbrInResponse() throws Exception {

		final Long TEST_KEY = 16628L;
		final String TEST_ID = String.valueOf(TEST_KEY);
		final String CTR_ID = "APPT" + TEST_KEY + ".1";

		startHibernateWithUser(getUserContext());
		clearAllUnits(CTR_ID);
		endHibernate();
		clearGateAppointments(TEST_KEY);
		startHibernateWithUser(getUserContext());

		TruckDriver driver = createDriver(TEST_ID, TEST_ID, TEST_ID, TEST_ID);
		assertNotNull(driver);
		endHibernate();
		// A DOM appointment has no booking, so no order item task is included.
		TestGateAppoinmentConfigHandler apptHandler = new TestGateAppoinmentConfigHandler(TruckerFriendlyTranSubTypeEnum.DOM);
		apptHandler.includeTaskForAppointment("CreateNewContainer").
				includeTaskForAppointment("CreateContainerPreadvisedVisit");
		Date dateWithTime = getRequestedDateWithTime(1);

		// Pins the requested time to 10:00:00 so that the slot check below does not depend on when
		// the test runs.
		java.util.Calendar cal = new java.util.GregorianCalendar();
		cal.setTime(dateWithTime);
		cal.set(java.util.Calendar.HOUR_OF_DAY, 10);
		cal.set(java.util.Calendar.MINUTE, 0);
		cal.set(java.util.Calendar.SECOND, 0);
		dateWithTime = cal.getTime();

		// Slots are compared in the user's time zone, while the stored requested date is compared
		// to the unconverted value.
		Date dateInUserTimeZone = getDateInUserTimeZone(dateWithTime);
		String dateStr = XmlUtil.format(dateWithTime);
		// Keeps the text from index 11 on. For a yyyy-MM-ddTHH:mm:ss value this is the time of
		// day, e.g. 10:00:00, which the request sends as a separate field.
		String reqtime = dateStr.substring(11);
		String createAppointment = getMessageXml(TEST_KEY, "create-appointment");
		startHibernateWithUser(getUserContext());
		org.jdom.Element apptNbrElement	= submitAppointmentWithTime(createAppointment, dateWithTime, reqtime);
		apptNbrElement.getNamespace();
		assertNotNull(apptNbrElement);
		Long apptNbr = Long.valueOf(apptNbrElement.getValue());
		// The external reference number comes back as a sibling of the appointment number in the
		// response.
		org.jdom.Element parent = apptNbrElement.getParentElement();
		assertNotNull(parent);
		org.jdom.Element externalRefNbrElement = parent.getChild("external-ref-nbr");
		assertNotNull(externalRefNbrElement);
		String referenceNbr = externalRefNbrElement.getValue();
		GateAppointment appt = getGateAppointment(apptNbr);
		assertNotNull(appt.getGapptUnit());
		assertEquals("External Reference Nbr is not same as sent in the request", TEST_ID, referenceNbr);
		assertEquals("Appointment is not in CREATED State", AppointmentStateEnum.CREATED, appt.getApptState());
		assertEquals("Appointment Requested is for a different date", dateWithTime, appt.getGapptRequestedDate());
		AppointmentTimeSlot slot = appt.getGapptTimeSlot();
		assertNotNull(slot);
		Date startDate = slot.getAtslotStartDate();
		Date endDate = slot.getAtslotEndDate();
		assertNotNull(startDate);
		assertNotNull(endDate);
		// The slot the appointment was booked into must cover the requested time.
		assertTrue("Appointment created is not for the requested time", isWithinTimeSlot(dateInUserTimeZone, slot));
		endHibernate();
	}

	public void testCancelAppointmentUsingInvalidIds() throws Exception {

		final Long TEST_KEY = 16629L;
		final String TEST_ID = String.valueOf(TEST_KEY);

		startHibernateWithUser(getUserContext());
		// The test key doubles as an appointment number that must not exist, so the cancel below
		// has to fail with "does not exist".
		GateAppointment appt = GateAppointment.findGateAppointment(TEST_KEY);
		assertNull(appt);
		endHibernate();
		String cancelAppointmentById = getMessageXml(TEST_KEY, "cancel-appointment-using-nbr");
		cancelAppointmentUsingNbr(cancelAppointmentById, TEST_ID,RoadApptsPropertyKeys.ERROR_APPOINTMENT_FOR_ID_DOES_NOT_EXIST);
		startHibernateWithUser(getUserContext());
		AppointmentFinder af = (AppointmentFinder) Roastery.getBean("appointmentFinder");
		// No CREATED appointment may carry this reference number either, otherwise the second
		// cancel would succeed.
		appt = af.findGateAppointmentByExternalReferenceNbr(TEST_ID, AppointmentStateEnum.CREATED);
		assertNull(appt);
		endHibernate();
		String cancelAppointmentByRefNbr = getMessageXml(TEST_KEY, "cancel-appointment-using-ref-Nbr");
		cancelAppointmentUsingExternalReferenceNbr(cancelAppointmentByRefNbr, TEST_ID,RoadApptsPropertyKeys.ERROR_APPOINTMENT_IN_CREATED_STATE_FOR_REF_NBR_DOES_NOT_EXIST);
	}

	public void testCancelUsedAppointmentUsingReferenceNbr() {
		final Long TEST_KEY = 16630L;
		final String TEST_ID = String.valueOf(TEST_KEY);
		final String CTR_ID = "APPT" + TEST_KEY + ".1";

		startHibernateWithUser(getUserContext());
		clearAllUnits(CTR_ID);
		endHibernate();
		clearGateAppointments(TEST_KEY);
		startHibernateWithUser(getUserContext());

		LineOperator line = LineOperator.findOrCreateLineOperator("MSC");
		assertNotNull(line);
		TruckDriver driver = createDriver(TEST_ID, TEST_ID, TEST_ID, TEST_ID);
		assertNotNull(driver);
		EquipType type2200 = EquipType.findOrCreateEquipType("2200");
		Booking bkg = createBooking(TEST_KEY, line);
		EquipmentOrderItem.findOrCreateOrderItem(bkg, 1000L, type2200);
		endHibernate();
		TestGateAppoinmentConfigHandler apptHandler = new TestGateAppoinmentConfigHandler(TruckerFriendlyTranSubTypeEnum.DOE);
		apptHandler.includeTaskForAppointment("CreateNewContainer").
				includeTaskForAppointment("SelectOrderItemForRcvCtr").
				includeTaskForAppointment("CreateContainerPreadvisedVisit");
		Date date = getDate(1, 9, 0, 0, 0).getTime();

		List<org.jdom.Element> msgs = getMessages(TEST_ID);
		startHibernateWithUser(getUserContext());
		String createAppointment = msgs.get(0).getText();
		Long apptNbr = getAppointmentNbr(submitAppointment(createAppointment,date));
		assertNotNull(apptNbr);
		GateAppointment appt = getGateAppointment(apptNbr);
		assertEquals("Appointment tran type should be drop off export", TruckerFriendlyTranSubTypeEnum.DOE, appt.getGapptTranType());
		assertNotNull("Appointment should refer to the booking", appt.getGapptOrder());
		// This check relies on the booking's order item being chosen by SelectOrderItemForRcvCtr.
		assertNotNull("Appointment should refer to the order item", appt.getGapptOrderItem());
		assertEquals("Freight king should be full for this appointment", FreightKindEnum.FCL, appt.getGapptFreightKind());
		assertEquals("Equipment type should be 2200 for this appointment", type2200, appt.getGapptCtrEquipType());
		assertNotNull(appt.getGapptUnit());
		String externalReferenceNbr = appt.getGapptReferenceNbr();
		assertNotNull(externalReferenceNbr);
		assertEquals("External Reference Nbr is not same as sent in the xml", TEST_ID, externalReferenceNbr);
		// Marking the appointment used takes it out of CREATED. A cancel by reference number only
		// looks for CREATED appointments, so it must now report that none exists.
		try {
			appt.markUsed();
		}
		catch (BizViolation inBizViolation) {
			failOnException("", inBizViolation);
		}
		endHibernate();
		String cancelAppointment = getMessageXml(TEST_KEY, "cancel-appointment-using-ref-Nbr");
		cancelAppointmentUsingExternalReferenceNbr(cancelAppointment, TEST_ID,RoadApptsPropertyKeys.ERROR_APPOINTMENT_IN_CREATED_STATE_FOR_REF_NBR_DOES_NOT_EXIST);
	}

	public void testCancelMultipleAppointmentsByRefNbr() {

		final Long TEST_KEY = 16631L;
		final String TEST_ID = String.valueOf(TEST_KEY);
		// The second create message carries the test id with a ".2" suffix as its reference
		// number.
		final String TEST_ID1 = TEST_ID + ".2";
		final String CTR_ID = "APPT" + TEST_KEY + ".1";

		startHibernateWithUser(getUserContext());
		clearAllUnits(CTR_ID);
		endHibernate();
		clearGateAppointments(TEST_KEY);

		TestGateAppoinmentConfigHandler apptHandler = new TestGateAppoinmentConfigHandler(TruckerFriendlyTranSubTypeEnum.DOM);
		apptHandler.includeTaskForAppointment("CreateNewContainer").
				includeTaskForAppointment("CreateContainerPreadvisedVisit");
		Date date = getDate(1, 9, 0, 0, 0).getTime();
		String createAppointment = getMessageXml(TEST_KEY, "External-Reference-1");
		startHibernateWithUser(getUserContext());
		Long apptNbr = getAppointmentNbr(submitAppointment(createAppointment, date));
		assertNotNull(apptNbr);
		GateAppointment appt = getGateAppointment(apptNbr);
		assertNotNull(appt.getGapptUnit());
		String externalReferenceNbr = appt.getGapptReferenceNbr();
		assertNotNull(externalReferenceNbr);
		assertEquals("External Reference Nbr is not same as sent in the xml", TEST_ID, externalReferenceNbr);
		assertEquals("Appointment is not in CREATED State", AppointmentStateEnum.CREATED, appt.getApptState());
		endHibernate();

		// The first session is closed before the second appointment is created, so each creation
		// is committed on its own.
		String create2ndAppointment = getMessageXml(TEST_KEY, "External-Reference-2");
		startHibernateWithUser(getUserContext());
		Long apptNbr1 = getAppointmentNbr(submitAppointment(create2ndAppointment, date));
		assertNotNull(apptNbr1);
		GateAppointment appt1 = getGateAppointment(apptNbr1);
		assertNotNull(appt1.getGapptUnit());
		String externalReferenceNbr1 = appt1.getGapptReferenceNbr();
		assertNotNull(externalReferenceNbr1);
		assertEquals("External Reference Nbr is not same as sent in the xml", TEST_ID1, externalReferenceNbr1);
		assertEquals("Appointment is not in CREATED State", AppointmentStateEnum.CREATED, appt1.getApptState());
		endHibernate();
		String cancelAppointment = getMessageXml(TEST_KEY, "cancel-appointment-using-ref-Nbr");
		// Both appointments match the reference numbers in the cancel message, so no error key is
		// expected.
		cancelMultipleAppointments(cancelAppointment, null);
		startHibernateWithUser(getUserContext());
		appt = getGateAppointment(apptNbr);
		appt1 = getGateAppointment(apptNbr1);
		assertEquals("Appointment " + apptNbr + " state should be CANCELED",
		             AppointmentStateEnum.CANCEL, appt.getGapptState());
		assertEquals("Appointment " + apptNbr1 + " state should be CANCELED",
		             AppointmentStateEnum.CANCEL, appt1.getGapptState());
		endHibernate();
	}

	public void testCancelMultipleAppointmentsOneErrorAndOneSuccessful() {

		final Long TEST_KEY = 16632L;
		final String TEST_ID = String.valueOf(TEST_KEY);
		final String CTR_ID = "APPT" + TEST_KEY + ".1";

		startHibernateWithUser(getUserContext());
		clearAllUnits(CTR_ID);
		endHibernate();
		clearGateAppointments(TEST_KEY);

		TestGateAppoinmentConfigHandler apptHandler = new TestGateAppoinmentConfigHandler(TruckerFriendlyTranSubTypeEnum.DOM);
		apptHandler.includeTaskForAppointment("CreateNewContainer").
				includeTaskForAppointment("CreateContainerPreadvisedVisit");
		Date date = getDate(1, 9, 0, 0, 0).getTime();
		String createAppointment = getMessageXml(TEST_KEY, "External-Reference-1");
		startHibernateWithUser(getUserContext());
		Long apptNbr = getAppointmentNbr(submitAppointment(createAppointment, date));
		assertNotNull(apptNbr);
		GateAppointment appt = getGateAppointment(apptNbr);
		assertNotNull(appt.getGapptUnit());
		String externalReferenceNbr = appt.getGapptReferenceNbr();
		assertNotNull(externalReferenceNbr);
		assertEquals("External Reference Nbr is not same as sent in the xml", TEST_ID, externalReferenceNbr);
		assertEquals("Appointment is not in CREATED State", AppointmentStateEnum.CREATED, appt.getApptState());
		endHibernate();
		String cancelAppointment = getMessageXml(TEST_KEY, "cancel-appointment-using-ref-Nbr");
		// The cancel message also names a reference number with no CREATED appointment, which
		// raises this error. The appointment that does exist must still be cancelled.
		cancelMultipleAppointments(cancelAppointment,RoadApptsPropertyKeys.ERROR_APPOINTMENT_IN_CREATED_STATE_FOR_REF_NBR_DOES_NOT_EXIST);
		startHibernateWithUser(getUserContext());
		appt = getGateAppointment(apptNbr);
		assertEquals("Appointment " + apptNbr + " state should be CANCELED",
		             AppointmentStateEnum.CANCEL, appt.getGapptState());
		endHibernate();
	}

	public void testCancelMultipleAppointmentsUsingAppointmentNbr() {

		final Long TEST_KEY = 16633L;
		final String TEST_ID = String.valueOf(TEST_KEY);
		// The second appointment's reference number is the test id with a ".2" suffix.
		final String TEST_ID2 = TEST_ID + ".2";
		final String CTR_ID = "APPT" + TEST_KEY + ".1";

		startHibernateWithUser(getUserContext());
		clearAllUnits(CTR_ID);
		endHibernate();
		clearGateAppointments(TEST_KEY);

		TestGateAppoinmentConfigHandler apptHandler = new TestGateAppoinmentConfigHandler(TruckerFriendlyTranSubTypeEnum.DOM);
		apptHandler.includeTaskForAppointment("CreateNewContainer").
				includeTaskForAppointment("CreateContainerPreadvisedVisit");
		Date date = getDate(1, 9, 0, 0, 0).getTime();
		String createAppointment = getMessageXml(TEST_KEY, "create-appointment-1");
		startHibernateWithUser(getUserContext());

		Long apptNbr = getAppointmentNbr(submitAppointment(createAppointment, date));
		assertNotNull(apptNbr);
		GateAppointment appt = getGateAppointment(apptNbr);
		assertNotNull(appt.getGapptUnit());
		String externalReferenceNbr = appt.getGapptReferenceNbr();
		assertNotNull(externalReferenceNbr);
		assertEquals("External Reference Nbr is not same as sent in the xml", TEST_ID, externalReferenceNbr);
		assertEquals("Appointment is not in CREATED State", AppointmentStateEnum.CREATED, appt.getApptState());
		String create2ndAppointment = getMessageXml(TEST_KEY, "create-appointment-2");

		Long apptNbr2 = getAppointmentNbr(submitAppointment(create2ndAppointment, date));
		assertNotNull(apptNbr2);
		GateAppointment appt2 = getGateAppointment(apptNbr2);
		assertNotNull(appt2.getGapptUnit());
		String externalReferenceNbr2 = appt2.getGapptReferenceNbr();
		assertNotNull(externalReferenceNbr2);
		assertEquals("External Reference Nbr is not same as sent in the xml", TEST_ID2, externalReferenceNbr2);
		assertEquals("Appointment is not in CREATED State", AppointmentStateEnum.CREATED, appt2.getApptState());
		// Only the second appointment is marked used; the first stays CREATED and remains
		// cancellable.
		try {
			appt2.markUsed();
		}
		catch (BizViolation inBizViolation) {
			failOnException("", inBizViolation);
		}
		endHibernate();
		String cancelAppointment = getMessageXml(TEST_KEY, "cancel-appointments");
		// The three placeholders are filled in document order, so the first listed appointment
		// gets the number 123456 (absent), the second gets the used appointment and the third gets
		// the open one. Reordering these calls changes which message each entry should raise.
		cancelAppointment = cancelAppointment.replaceFirst("%apptNbr%", "123456");
		cancelAppointment = cancelAppointment.replaceFirst("%apptNbr%", String.valueOf(apptNbr2));
		cancelAppointment = cancelAppointment.replaceFirst("%apptNbr%", String.valueOf(apptNbr));
		LOGGER.debug(cancelAppointment);
		// The response carries a mix of errors and warnings, so this call does not insist on an OK
		// reply.
		org.jdom.Element eResponse = invokeBasicWS(getUserContext(), _scopeIds, cancelAppointment, false, null);
		assertEquals("gate-response", eResponse.getName());
		// The messages hang off the enclosing argo-response, not the gate-response itself.
		org.jdom.Element eParent = eResponse.getParentElement();
		assertNotNull(eParent);
		assertEquals("argo-response", eParent.getName());
		// The used appointment should give a severe message, while the unknown number 123456 only
		// gives a warning.
		assertHasMessage(eParent, RoadApptsPropertyKeys.GATE__CANNOT_CANCEL_APPOINTMENT_STATUS, MessageLevel.SEVERE);
		assertHasMessage(eParent, RoadApptsPropertyKeys.ERROR_APPOINTMENT_FOR_ID_DOES_NOT_EXIST, MessageLevel.WARNING);
		startHibernateWithUser(getUserContext());
		// One entry failing does not roll back the others; the open appointment must still end up
		// cancelled.
		appt = getGateAppointment(apptNbr);
		assertEquals("Appointment " + apptNbr + " state should be CANCELED",
		             AppointmentStateEnum.CANCEL, appt.getGapptState());
		endHibernate();
	}

	public void testTruckPositionAndDoorDirectionInGateAppointment() {
		final Long TEST_KEY = 16634L;
		final String CTR_ID = "APPT" + TEST_KEY + ".1";

		startHibernateWithUser(getUserContext());
		clearAllUnits(CTR_ID);
		endHibernate();
		clearGateAppointments(TEST_KEY);
		// This test also clears truck visit appointments for the key, so earlier runs leave no
		// truck visit data behind.
		clearTruckVisitAppointments(TEST_KEY);

		TestGateAppoinmentConfigHandler apptHandler = new TestGateAppoinmentConfigHandler(TruckerFriendlyTranSubTypeEnum.DOM);
		apptHandler.includeTaskForAppointment("CreateNewContainer").
				includeTaskForAppointment("CreateContainerPreadvisedVisit");
		Date date = getDate(1, 9, 0, 0, 0).getTime();
		startHibernateWithUser(getUserContext());
		String createAppointment = getMessageXml(TEST_KEY, "create-appointment-1");
		Long apptNbr = getAppointmentNbr(submitAppointment(createAppointment, date));
		assertNotNull(apptNbr);
		GateAppointment appt = getGateAppointment(apptNbr);
		assertNotNull(appt.getGapptUnit());
		// The create message sends door direction F and truck position 1, and the stored
		// appointment must keep both.
		DoorDirectionEnum doorDirection = DoorDirectionEnum.getEnum("F");
		assertNotNull(appt.getGapptCtrDoorDirection());
		assertNotNull(appt.getGapptCtrTruckPosition());
		assertEquals("Door direction in the appointment is not the same as sent in the xml", doorDirection, appt.getGapptCtrDoorDirection());
		assertEquals("Truck position in the appointment is not the same as sent in the xml", Integer.valueOf(1), appt.getGapptCtrTruckPosition());
		endHibernate();
	}

	/**
	 * Cancel requests with no appointments element, or no appointment element, must still come
	 * back as a plain gate-response.
	 */
	public void testCancelAppointment() {
		final Long TEST_KEY = 16635L;
		final String CTR_ID = "APPT" + TEST_KEY + ".1";

		startHibernateWithUser(getUserContext());
		clearAllUnits(CTR_ID);
		endHibernate();
		clearGateAppointments(TEST_KEY);

		String cancelAppointment = getMessageXml(TEST_KEY, "cancel-appointment-without-appointments-element");
		org.jdom.Element eResponse = invokeBasicWSOk(getUserContext(), _scopeIds, cancelAppointment);
		assertEquals("gate-response", eResponse.getName());

		cancelAppointment = getMessageXml(TEST_KEY, "cancel-appointment-without-appointment-element");
		eResponse = invokeBasicWSOk(getUserContext(), _scopeIds, cancelAppointment);
		assertEquals("gate-response", eResponse.getName());
	}

}
