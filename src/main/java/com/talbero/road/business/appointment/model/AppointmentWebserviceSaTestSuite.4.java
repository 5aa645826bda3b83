package com.talbero.road.business.appointment.model;

import com.talbero.argo.business.api.ServicesManager;
import com.talbero.argo.business.atoms.EventEnum;
import com.talbero.argo.business.atoms.FreightKindEnum;
import com.talbero.argo.business.reference.EquipType;
import com.talbero.argo.business.reference.LineOperator;
import com.talbero.argo.util.XmlUtil;
import com.talbero.framework.business.Roastery;
import com.talbero.orders.business.eqorders.Booking;
import com.talbero.orders.business.eqorders.EquipmentOrderItem;
import com.talbero.road.RoadApptsPropertyKeys;
import com.talbero.road.business.appointment.BaseAppointmentWebserviceTestCase;
import com.talbero.road.business.appointment.api.AppointmentFinder;
import com.talbero.road.business.atoms.AppointmentStateEnum;
import com.talbero.road.business.atoms.TruckerFriendlyTranSubTypeEnum;
import com.talbero.road.business.model.ChassisProfile;
import com.talbero.road.business.model.TruckDriver;
import com.talbero.road.business.model.TruckingCompany;
import java.util.Date;
import java.util.Set;

/**
 * Tests that create and associate truck visit and gate appointments through the web service and
 * check the resulting appointment data.
 */
public class AppointmentWebserviceSaTestSuite extends BaseAppointmentWebserviceTestCase {

	/**
	 * Test creation of truck visit appointment using the register Appointments webservice
	 */
	public void testCreateTruckVisitAppointment() {
		// Each test uses its own key, and that key becomes the driver card id, truck license and
		// truck id. This keeps data from one test from matching appointments made in another.
		Long testKey = 16636L;
		String testId = String.valueOf(testKey);

		Long runNbr = 1293L;
		// Appointments left from an earlier run under this key are removed first, so the CREATED
		// state and reference checks only see what this run creates.
		clearGateAppointments(testKey);
		clearTruckVisitAppointments(testKey);

        // Driver and company setup run in their own session, which is closed before the request is
        // submitted.
        startHibernateWithUser(getUserContext());
        TruckDriver driver = createDriver(testId, testId, testId, testId);
        assertNotNull(driver);

        TruckingCompany truckingCompany = TruckingCompany.findOrCreateTruckingCompany("ACME");
        assertNotNull(truckingCompany);
        
        // The asserts below expect chassis profile id "40" and a total TEU of 2 on the
        // appointment. The profile must exist under that id before the request is submitted.
        ChassisProfile chpro = ChassisProfile.findOrCreate("40", 2, null, null, null, null);
        chpro.setChproHasCenterPins(true);
        endHibernate();

        Date date = getDate(1, 9, 0, 0, 0).getTime();

        startHibernateWithUser(getUserContext());
		String truckVisitAppt = getMessageXml(testKey, "create-tv-appointment");
		Long apptNbr = getTruckVisitAppointmentNbr(submitTruckVisitAppointment(truckVisitAppt, date, null));
        
		assertNotNull(apptNbr);
        
        TruckVisitAppointment tvAppt = TruckVisitAppointment.findTruckVisitAppointment(apptNbr);
		assertNotNull(tvAppt);
        
        assertNotNull(tvAppt.getTruckDriver());
        // The driver, truck license and truck id are expected to be resolved from the message
        // using the values created above, all equal to testId.
        assertEquals("Driver cardId is not " + testId, testId, tvAppt.getTruckDriver().getDriverCardId());
        assertEquals("Truck license is not set", testId, tvAppt.getTruckLicenseNbr());
        assertEquals("Truck Id is not set", testId, tvAppt.getTruckId());
        assertEquals("Trucking company is not set", truckingCompany, tvAppt.getTruckingCompany());
        assertEquals("Reference number is not set in the truck visit appointment", testId, tvAppt.getApptRefNbr());
        assertEquals("Appointment State should be in CREATED state", AppointmentStateEnum.CREATED, tvAppt.getApptState());
        
        // The run number is not set up here. It must come from the request message, and 1293 is
        // the value that message is expected to carry.
        assertEquals("Run nbr should be set from the api", runNbr, tvAppt.getTvapptRunNbr());
        
        assertNotNull("Chassis Profile not set from api", tvAppt.getTvapptChassisProfile());
        assertEquals("Chassis Profile ID", "40", tvAppt.getTvapptChassisProfile().getChproId());
        assertEquals("Chassis Total TEU", Integer.valueOf(2), tvAppt.getTvapptChassisTotalTeu());
        
        ServicesManager sm = (ServicesManager) Roastery.getBean("servicesManager");
        sm.hasEventTypeBeenRecorded(EventEnum.TVAPPT_CREATE, tvAppt);
        
		endHibernate();        
	}

	/**
	 * Test truck visit appointment creation, when appointments exist in CREATED state
	 */
	public void testCreateTruckVisitAppointmentWhenAppointmentsExistsInCreatedState() {
		Long testKey = 16637L;
		String testId = String.valueOf(testKey);

		clearGateAppointments(testKey);
		clearTruckVisitAppointments(testKey);

        startHibernateWithUser(getUserContext());
        TruckDriver driver = createDriver(testId, testId, testId, testId);
        assertNotNull(driver);

        TruckingCompany truckingCompany = TruckingCompany.findOrCreateTruckingCompany("ACME");
        assertNotNull(truckingCompany);

        endHibernate();

        Date date = getDate(2);

        /*
        Create a truck visit appointment with first external reference number
         */
        startHibernateWithUser(getUserContext());
		String truckVisitAppt = getMessageXml(testKey, "create-tv-appointment-1");
		Long apptNbr = getTruckVisitAppointmentNbr(submitTruckVisitAppointment(truckVisitAppt, date, null));
        
		assertNotNull(apptNbr);
        
        TruckVisitAppointment tvAppt = TruckVisitAppointment.findTruckVisitAppointment(apptNbr);
		assertNotNull(tvAppt);
        
        assertNotNull(tvAppt.getTruckDriver());
        assertEquals("Driver cardId is not " + testId, testId, tvAppt.getTruckDriver().getDriverCardId());
        assertEquals("Truck license is not set", testId, tvAppt.getTruckLicenseNbr());
        assertEquals("Truck Id is not set", testId, tvAppt.getTruckId());
        assertEquals("Trucking company is not set", truckingCompany, tvAppt.getTruckingCompany());
        assertEquals("Reference number is not set in the truck visit appointment", testId, tvAppt.getApptRefNbr());
        assertEquals("Appointment State should be in CREATED state", AppointmentStateEnum.CREATED, tvAppt.getApptState());
		endHibernate();

        /*
        Create a truck visit appointment with the same external reference number; this must be rejected
         */
        String create2ndAppointment = getMessageXml(testKey, "create-tv-appt-same-external-number");
        startHibernateWithUser(getUserContext());
        // Reuses the external reference of the appointment created above, so this must fail with
        // the duplicate reference key. The next request differs only in its reference and must
        // succeed, which ties the rejection to the reference number.
        submitTruckVisitAppointmentWithError(create2ndAppointment,
                date, null, RoadApptsPropertyKeys.GATE__APPOINTMENT_EXIST_FOR_EXTERNAL_REF_NBR);
        endHibernate();

        /*
        Create a truck visit appointment with 2nd external reference number
         */
        create2ndAppointment = getMessageXml(testKey, "create-tv-appointment-2");
        startHibernateWithUser(getUserContext());
		apptNbr = getTruckVisitAppointmentNbr(submitTruckVisitAppointment(create2ndAppointment, date, null));
        assertNotNull(apptNbr);
        tvAppt = TruckVisitAppointment.findTruckVisitAppointment(apptNbr);
		assertNotNull(tvAppt);
        String externalReferenceNbr = tvAppt.getTvapptReferenceNbr();
        assertNotNull(externalReferenceNbr);
        // The expected reference is the one sent by the second message, e.g. "16637.2" for this
        // key.
        String newRefNbr = testId + ".2";
        assertEquals("External Reference Nbr is not same as sent in the xml", newRefNbr, externalReferenceNbr);
        endHibernate();
    }

	/**
	 * Test a requested time specific appointment creation
	 */
	public void testCreateTruckVisitAppointmentForSpecificTime() throws Exception {
		Long testKey = 16638L;
		String testId = String.valueOf(testKey);

		clearGateAppointments(testKey);
		clearTruckVisitAppointments(testKey);

        startHibernateWithUser(getUserContext());
        TruckDriver driver = createDriver(testId, testId, testId, testId);
        assertNotNull(driver);

        TruckingCompany truckingCompany = TruckingCompany.findOrCreateTruckingCompany("ACME");
        assertNotNull(truckingCompany);

        endHibernate();

        /*
         * Create a truck visit appointment with given time
         */
        Date dateWithTime = getRequestedDateWithTime(1);
        // The slot check below uses the date converted to the user's time zone, because slot start
        // and end are compared in that zone. The requested date itself is compared unconverted.
        Date dateInUserTimeZone = getDateInUserTimeZone(dateWithTime);
        String dateStr = XmlUtil.format(dateWithTime);
        // Index 11 is where the time of day starts in a date written as yyyy-MM-ddTHH:mm:ss (ten
        // date characters plus the "T"), so reqtime keeps only the time part, e.g. "09:00:00" and
        // anything after it. This relies on XmlUtil.format putting the date first in that layout.
        String reqtime = dateStr.substring(11);
        
        startHibernateWithUser(getUserContext());
		String truckVisitAppt = getMessageXml(testKey, "create-tv-appointment");
		Long apptNbr = getTruckVisitAppointmentNbr(submitTruckVisitAppointment(truckVisitAppt, dateWithTime, reqtime));
        
		assertNotNull(apptNbr);
        
        TruckVisitAppointment tvAppt = TruckVisitAppointment.findTruckVisitAppointment(apptNbr);
		assertNotNull(tvAppt);
        
        assertNotNull(tvAppt.getTruckDriver());
        assertEquals("Driver cardId is not " + testId, testId, tvAppt.getTruckDriver().getDriverCardId());
        assertEquals("Truck license is not set", testId, tvAppt.getTruckLicenseNbr());
        assertEquals("Truck Id is not set", testId, tvAppt.getTruckId());
        assertEquals("Trucking company is not set", truckingCompany, tvAppt.getTruckingCompany());
        assertEquals("Reference number is not set in the truck visit appointment", testId, tvAppt.getApptRefNbr());
        assertEquals("Appointment State should be in CREATED state", AppointmentStateEnum.CREATED, tvAppt.getApptState());

        assertEquals("Appointment Requested is for a different date", dateWithTime, tvAppt.getTvapptRequestedDate());

        AppointmentTimeSlot slot = tvAppt.getTvapptTimeSlot();
        assertNotNull(slot);
        
        Date startDate = slot.getAtslotStartDate();
        Date endDate = slot.getAtslotEndDate();
        assertNotNull(startDate);
        assertNotNull(endDate);

        // The appointment must fall inside a slot that contains the requested time, not just on
        // the requested day.
        assertTrue("Appointment created is not for the requested time", isWithinTimeSlot(dateInUserTimeZone, slot));
		endHibernate();
    }

	/**
	 * Test the linking between the truck visit appointment and the gate appointment using the external reference number 
	 * @throws Exception
	 */
	public void testAssociateAppointmentUsingRefNbr() throws Exception {
		Long testKey = 16639L;
		String testId = String.valueOf(testKey);
        // The container id the gate appointment creates, e.g. "APPT16639.1" for this key. Units
        // with that id are removed first so that creating a new container can succeed again on
        // rerun.
        String ctrId = "APPT" + testKey + ".1";

        startHibernateWithUser(getUserContext());
        // Units are cleared in their own session, before the appointments are cleared.
        clearAllUnits(ctrId);
        endHibernate();

        clearGateAppointments(testKey);
		clearTruckVisitAppointments(testKey);

        startHibernateWithUser(getUserContext());
        LineOperator line = LineOperator.findOrCreateLineOperator("MSC");
        assertNotNull(line);

        TruckDriver driver = createDriver(testId, testId, testId, testId);
        assertNotNull(driver);

        EquipType type2200 = EquipType.findOrCreateEquipType("2200");
        Booking bkg = createBooking(testKey, line);
        // The booking needs an order item of type 2200. The appointment is expected to pick it up
        // and report that equipment type.
        EquipmentOrderItem.findOrCreateOrderItem(bkg, Long.valueOf(1000L), type2200);
        endHibernate();
        
        // The appointment flow is limited to these three tasks for drop off export. The checks
        // below that a unit, an order and an order item are set depend on them.
        TestGateAppoinmentConfigHandler apptHandler = new TestGateAppoinmentConfigHandler(TruckerFriendlyTranSubTypeEnum.DOE);
        apptHandler.
                includeTaskForAppointment("CreateNewContainer").
                includeTaskForAppointment("SelectOrderItemForRcvCtr").
                includeTaskForAppointment("CreateContainerPreadvisedVisit");

        // The gate appointment and the truck visit appointment use the same requested date and
        // time, and both are asserted against it.
        Date dateWithTime = getRequestedDateWithTime(1);
        String dateStr = XmlUtil.format(dateWithTime);
        String reqtime = dateStr.substring(11);

		/*
		send the gate appointment request to web service
		 */
		startHibernateWithUser(getUserContext());
		String createAppointment = getMessageXml(testKey, "create-appointment");
		Long apptNbr = getAppointmentNbr(submitAppointmentWithTime(createAppointment, dateWithTime, reqtime));
		assertNotNull(apptNbr);
		GateAppointment appt = getGateAppointment(apptNbr);

		assertEquals("Appointment tran type should be drop off export", TruckerFriendlyTranSubTypeEnum.DOE, appt.getGapptTranType());
		assertNotNull("Appointment should refer to the booking", appt.getGapptOrder());
		assertNotNull("Appointment should refer to the order item", appt.getGapptOrderItem());
		assertEquals("Freight king should be full for this appointment", FreightKindEnum.FCL, appt.getGapptFreightKind());
		assertEquals("Equipment type should be 2200 for this appointment", type2200, appt.getGapptCtrEquipType());
        assertNotNull(appt.getGapptUnit());
        String externalReferenceNbr = appt.getGapptReferenceNbr();
        assertNotNull(externalReferenceNbr);
        assertEquals("External Reference Nbr is not same as sent in the xml", testId, externalReferenceNbr);

        assertEquals("Appointment Requested is for a different date", dateWithTime, appt.getGapptRequestedDate());

		endHibernate();

		/*
		Send truck visit notification
		 */
		startHibernateWithUser(getUserContext());

		String truckVisitAppt = getMessageXml(testKey, "create-tv-appointment");
        // Puts the gate appointment's external reference into the message, so the truck visit
        // links to it by reference number. replaceFirst reads its pattern as a regex, and
        // "%refNbr%" has no special characters. Only the first placeholder is replaced.
        truckVisitAppt = truckVisitAppt.replaceFirst("%refNbr%", String.valueOf(externalReferenceNbr));
		Long tvApptNbr = getTruckVisitAppointmentNbr(submitTruckVisitAppointment(truckVisitAppt, dateWithTime, reqtime));

		assertNotNull(apptNbr);

        TruckVisitAppointment tvAppt = TruckVisitAppointment.findTruckVisitAppointment(tvApptNbr);
		assertNotNull(tvAppt);
        assertNotNull(tvAppt.getTvapptReferenceNbr());
		// The gate appointment's reference was asserted to be testId as well, so both appointments
		// carry the same reference.
		assertEquals("Reference number is not set in the truck visit appointment", testId, tvAppt.getApptRefNbr());
		assertEquals("Appointment State should be in CREATED state", AppointmentStateEnum.CREATED, tvAppt.getApptState());
        assertEquals("Appointment Requested is for a different date", dateWithTime, tvAppt.getTvapptRequestedDate());

		Set gateAppointmentSet = tvAppt.getTvapptGateApptSet();
        assertNotNull(gateAppointmentSet);
        // Exactly one gate appointment may be linked. More would mean the link matched
        // appointments beyond the one just created.
        assertEquals("One appointment should be associated to truck visit appointment", 1, gateAppointmentSet.size());

        // Fetched again in the current session, because the earlier instance belongs to the
        // session closed above and the set membership check needs this session's object.
        appt = getGateAppointment(apptNbr);
        assertTrue(gateAppointmentSet.contains(appt));

		endHibernate();
	}

	/**
	 * Test the linking between the truck visit appointment and the gate appointment using the appointment number in truck visit appointment
	 * @throws Exception
	 */
	public void testAssociateAppointmentUsingApptNbr() throws Exception {
		Long testKey = 16640L;
        String testId = String.valueOf(testKey);
        String ctrId = "APPT" + testKey + ".1";

        startHibernateWithUser(getUserContext());
        clearAllUnits(ctrId);
        endHibernate();

        clearGateAppointments(testKey);
		clearTruckVisitAppointments(testKey);

        startHibernateWithUser(getUserContext());
        LineOperator line = LineOperator.findOrCreateLineOperator("MSC");
        assertNotNull(line);

        TruckDriver driver = createDriver(testId, testId, testId, testId);
        assertNotNull(driver);

        EquipType type2200 = EquipType.findOrCreateEquipType("2200");
        Booking bkg = createBooking(testKey, line);
        EquipmentOrderItem.findOrCreateOrderItem(bkg, Long.valueOf(1000L), type2200);
        endHibernate();

        TestGateAppoinmentConfigHandler apptHandler = new TestGateAppoinmentConfigHandler(TruckerFriendlyTranSubTypeEnum.DOE);
        apptHandler.
                includeTaskForAppointment("CreateNewContainer").
                includeTaskForAppointment("SelectOrderItemForRcvCtr").
                includeTaskForAppointment("CreateContainerPreadvisedVisit");

        Date dateWithTime = getRequestedDateWithTime(1);
        String dateStr = XmlUtil.format(dateWithTime);
        String reqtime = dateStr.substring(11);

        /*
		send the gate appointment request to web service
		 */
		startHibernateWithUser(getUserContext());
		String createAppointment = getMessageXml(testKey, "create-appointment");
		Long apptNbr = getAppointmentNbr(submitAppointmentWithTime(createAppointment, dateWithTime, reqtime));
		assertNotNull(apptNbr);
		GateAppointment appt = getGateAppointment(apptNbr);

		assertEquals("Appointment tran type should be drop off export", TruckerFriendlyTranSubTypeEnum.DOE, appt.getGapptTranType());
		assertNotNull("Appointment should refer to the booking", appt.getGapptOrder());
		assertNotNull("Appointment should refer to the order item", appt.getGapptOrderItem());
		assertEquals("Freight king should be full for this appointment", FreightKindEnum.FCL, appt.getGapptFreightKind());
		assertEquals("Equipment type should be 2200 for this appointment", type2200, appt.getGapptCtrEquipType());
        assertNotNull(appt.getGapptUnit());
        String externalReferenceNbr = appt.getGapptReferenceNbr();
        assertNotNull(externalReferenceNbr);
        assertEquals("External Reference Nbr is not same as sent in the xml", testId, externalReferenceNbr);
        assertEquals("Appointment Requested is for a different date", dateWithTime, appt.getGapptRequestedDate());
		endHibernate();

		/*
		Send truck visit notification
		 */
		startHibernateWithUser(getUserContext());
		String truckVisitAppt = getMessageXml(testKey, "create-tv-appointment");
        // Puts the gate appointment number into the message, so the link is made by appointment
        // number instead of by reference.
        truckVisitAppt = truckVisitAppt.replaceFirst("%apptNbr%", String.valueOf(apptNbr));
		Long tvApptNbr = getTruckVisitAppointmentNbr(submitTruckVisitAppointment(truckVisitAppt, dateWithTime, reqtime));
		assertNotNull(apptNbr);

        TruckVisitAppointment tvAppt = TruckVisitAppointment.findTruckVisitAppointment(tvApptNbr);
		assertNotNull(tvAppt);
        assertNotNull(tvAppt.getTvapptReferenceNbr());
		assertEquals("Reference number is not set in the truck visit appointment", testId, tvAppt.getApptRefNbr());
		assertEquals("Appointment State should be in CREATED state", AppointmentStateEnum.CREATED, tvAppt.getApptState());
        assertEquals("Appointment Requested is for a different date", dateWithTime, tvAppt.getTvapptRequestedDate());

		Set gateAppointmentSet = tvAppt.getTvapptGateApptSet();
        assertNotNull(gateAppointmentSet);
        assertEquals("One appointment should be associated to truck visit appointment", 1, gateAppointmentSet.size());

        appt = getGateAppointment(apptNbr);
        assertTrue(gateAppointmentSet.contains(appt));

		endHibernate();
	}

	/**
	 * Test that a used gate appointment cannot be associated to a truck visit appointment through its appointment number
	 * @throws Exception
	 */
	public void testAssociateUsedAppointment() throws Exception {
		Long testKey = 16641L;
        String testId = String.valueOf(testKey);
        String ctrId = "APPT" + testKey + ".1";

        startHibernateWithUser(getUserContext());
        clearAllUnits(ctrId);
        endHibernate();

        clearGateAppointments(testKey);
		clearTruckVisitAppointments(testKey);

        startHibernateWithUser(getUserContext());
        LineOperator line = LineOperator.findOrCreateLineOperator("MSC");
        assertNotNull(line);

        TruckDriver driver = createDriver(testId, testId, testId, testId);
        assertNotNull(driver);

        EquipType type2200 = EquipType.findOrCreateEquipType("2200");
        Booking bkg = createBooking(testKey, line);
        EquipmentOrderItem.findOrCreateOrderItem(bkg, Long.valueOf(1000L), type2200);
        endHibernate();

        TestGateAppoinmentConfigHandler apptHandler = new TestGateAppoinmentConfigHandler(TruckerFriendlyTranSubTypeEnum.DOE);
        apptHandler.
                includeTaskForAppointment("CreateNewContainer").
                includeTaskForAppointment("SelectOrderItemForRcvCtr").
                includeTaskForAppointment("CreateContainerPreadvisedVisit");

        Date dateWithTime = getRequestedDateWithTime(1);
        String dateStr = XmlUtil.format(dateWithTime);
        String reqtime = dateStr.substring(11);

        /*
		send the gate appointment request to web service
		 */
		startHibernateWithUser(getUserContext());
		String createAppointment = getMessageXml(testKey, "create-appointment");
		Long apptNbr = getAppointmentNbr(submitAppointmentWithTime(createAppointment, dateWithTime, reqtime));
		assertNotNull(apptNbr);
		GateAppointment appt = getGateAppointment(apptNbr);
        assertNotNull(appt);

		assertEquals("Appointment tran type should be drop off export", TruckerFriendlyTranSubTypeEnum.DOE, appt.getGapptTranType());
		assertNotNull("Appointment should refer to the booking", appt.getGapptOrder());
		assertNotNull("Appointment should refer to the order item", appt.getGapptOrderItem());
		assertEquals("Freight king should be full for this appointment", FreightKindEnum.FCL, appt.getGapptFreightKind());
		assertEquals("Equipment type should be 2200 for this appointment", type2200, appt.getGapptCtrEquipType());
        assertNotNull(appt.getGapptUnit());
        String externalReferenceNbr = appt.getGapptReferenceNbr();
        assertNotNull(externalReferenceNbr);
        assertEquals("External Reference Nbr is not same as sent in the xml", testId, externalReferenceNbr);
        assertEquals("Appointment Requested is for a different date", dateWithTime, appt.getGapptRequestedDate());

        // The used mark must be in place before this session ends, so the truck visit request in
        // the next session sees the gate appointment as used and is rejected with the invalid
        // state key.
        appt.markUsed();

        endHibernate();

        startHibernateWithUser(getUserContext());
		String truckVisitAppt = getMessageXml(testKey, "create-tv-appointment");
        truckVisitAppt = truckVisitAppt.replaceFirst("%apptNbr%", String.valueOf(apptNbr));
		
        // The gate appointment number points to a used appointment, so creating the truck visit
        // appointment must fail with this key.
        submitTruckVisitAppointmentWithError(truckVisitAppt, dateWithTime, reqtime, RoadApptsPropertyKeys.CANNOT_ASSOCIATE_APPT_INVALID_STATE);

		endHibernate();
	}

    /**
     * Test creation of truck visit appointment using the register Appointments webservice
     * When Transaction Appointment Reference number is specified, but no appointments are found to get associated,
     * Truck Visit Appointment creation should fail
     */
    public void testCreateTruckVisitAppointmentWithUnknownTransactionAppointment() {
		Long testKey = 16642L;
		String testId = String.valueOf(testKey);
        String refNbr = "UNKNOWNNUMBER";
        
		clearGateAppointments(testKey);
		clearTruckVisitAppointments(testKey);

        startHibernateWithUser(getUserContext());
        TruckDriver driver = createDriver(testId, testId, testId, testId);
        assertNotNull(driver);

        TruckingCompany truckingCompany = TruckingCompany.findOrCreateTruckingCompany("ACME");
        assertNotNull(truckingCompany);

        endHibernate();

        Date date = getDate(1, 9, 0, 0, 0).getTime();

        startHibernateWithUser(getUserContext());
        AppointmentFinder af = (AppointmentFinder) Roastery.getBean("appointmentFinder");
        // Precondition for the error case: no CREATED gate appointment may carry this reference.
        // If one existed, the truck visit appointment could link to it instead of failing.
        GateAppointment appt = af.findGateAppointmentByExternalReferenceNbr(refNbr, AppointmentStateEnum.CREATED);
        assertNull(appt);
        
		String truckVisitAppt = getMessageXml(testKey, "create-tv-appointment");
        truckVisitAppt = truckVisitAppt.replaceFirst("%refNbr%", refNbr);
		
        // The placeholder holds a reference with no matching CREATED gate appointment, so creation
        // must fail with this key and no truck visit appointment is returned.
        submitTruckVisitAppointmentWithError(truckVisitAppt,
                date, null, RoadApptsPropertyKeys.ERROR_APPOINTMENT_IN_CREATED_STATE_FOR_REF_NBR_DOES_NOT_EXIST);
        
        endHibernate();
	}

}
