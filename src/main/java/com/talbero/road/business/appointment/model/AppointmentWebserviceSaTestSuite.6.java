package com.talbero.road.business.appointment.model;
import com.talbero.argo.business.atoms.FreightKindEnum;
import com.talbero.argo.business.reference.EquipType;
import com.talbero.argo.business.reference.LineOperator;
import com.talbero.argo.business.reference.ScopedBizUnit;
import com.talbero.argo.util.XmlUtil;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.inventory.business.atoms.DoorDirectionEnum;
import com.talbero.orders.business.eqorders.Booking;
import com.talbero.orders.business.eqorders.EquipmentOrderItem;
import com.talbero.road.RoadApptsField;
import com.talbero.road.RoadApptsPropertyKeys;
import com.talbero.road.business.appointment.BaseAppointmentWebserviceTestCase;
import com.talbero.road.business.atoms.AppointmentStateEnum;
import com.talbero.road.business.atoms.TruckerFriendlyTranSubTypeEnum;
import com.talbero.road.business.model.TruckDriver;
import com.talbero.road.business.model.TruckingCompany;
import java.util.Date;

/**
 * Tests the appointment webservice for truck visit appointments: cancelling them by reference
 * number or by appointment number, refusing to cancel a USED one, and updating a gate appointment
 * linked to a truck visit appointment. Each test uses a fixed test key, so it clears data left
 * over from earlier runs before it creates anything.
 */
public class AppointmentWebserviceSaTestSuite extends BaseAppointmentWebserviceTestCase {


        /**
     * Creates a gate appointment and a truck visit appointment, then cancels multiple Truck Visit Appointments by
     * reference number: a refNbr that does not exist gives an error and the refNbr that exists is canceled successfully
     */
    public void testCancelMultipleTruckVisitAppointmentsOneErrorAndOneSuccessful() {

        Long testKey = 16649L;
        String testId = String.valueOf(testKey);
        // For test key 16649 this gives container id "APPT16649.1".
        String ctrId = "APPT" + testKey + ".1";
        startHibernateWithUser(getUserContext());
        // Units are cleared inside a session of their own, and the appointment cleanup runs after
        // that session ends.
        clearAllUnits(ctrId);
        endHibernate();
        clearGateAppointments(testKey);
        clearTruckVisitAppointments(testKey);

        // The task configuration must be in place before the appointment is submitted. Without the
        // container-creation tasks the appointment would get no unit, and the getGapptUnit
        // assertion would fail.
        TestGateAppoinmentConfigHandler apptHandler = new TestGateAppoinmentConfigHandler(TruckerFriendlyTranSubTypeEnum.DOM);
        apptHandler.includeTaskForAppointment("CreateNewContainer").includeTaskForAppointment("CreateContainerPreadvisedVisit");

        Date date = getDate(1, 9, 0, 0, 0).getTime();
        String createAppointment = getMessageXml(testKey, "create-appointment");
        startHibernateWithUser(getUserContext());
        Long apptNbr = getAppointmentNbr(submitAppointment(createAppointment, date));
        assertNotNull(apptNbr);
        GateAppointment appt = getGateAppointment(apptNbr);
        assertNotNull(appt.getGapptUnit());
        String externalReferenceNbr = appt.getGapptReferenceNbr();
        assertNotNull(externalReferenceNbr);
        assertEquals("External Reference Nbr is not same as sent in the xml", testId, externalReferenceNbr);
        assertEquals("Appointment is not in CREATED State", AppointmentStateEnum.CREATED, appt.getApptState());
        endHibernate();

        startHibernateWithUser(getUserContext());

        String truckVisitAppt = getMessageXml(testKey, "create-tv-appointment");
        // The gate appointment number goes into the truck visit request, so the new truck visit
        // appointment is linked to this gate appointment.
        truckVisitAppt = truckVisitAppt.replaceFirst("%apptNbr%", String.valueOf(apptNbr));

        Long tvApptNbr = getTruckVisitAppointmentNbr(submitTruckVisitAppointment(truckVisitAppt, date, null));
        assertNotNull(tvApptNbr);

        TruckVisitAppointment tvAppt = TruckVisitAppointment.findTruckVisitAppointment(tvApptNbr);
        assertNotNull(tvAppt);
        assertNotNull(tvAppt.getTvapptReferenceNbr());

        String cancelAppointment = getMessageXml(testKey, "cancel-truck-visit-appointment-using-ref-Nbr");

        // The cancel request names two reference numbers, and only one of them exists. The
        // expected error belongs to the missing one, while the existing one must still be
        // cancelled. One failing item therefore must not stop the others.
        cancelMultipleAppointments(cancelAppointment, RoadApptsPropertyKeys.ERROR_APPOINTMENT_IN_CREATED_STATE_FOR_REF_NBR_DOES_NOT_EXIST);
        startHibernateWithUser(getUserContext());
        tvAppt = TruckVisitAppointment.findTruckVisitAppointment(tvApptNbr);
        assertNotNull(tvAppt);
        assertEquals("TruckVisit Appointment " + tvApptNbr + " state should be CANCELED", AppointmentStateEnum.CANCEL, tvAppt.getTvapptState());
        appt = getGateAppointment(apptNbr);
        // Cancelling the truck visit appointment must also clear the gate appointment's link to
        // it.
        assertNull(appt.getGapptTruckVisitAppointment());
        endHibernate();
    }

    /**
     * Creates three truck visit appointments and cancels them in one request by appointment number.
     *
     * @throws Exception
     */
    public void testMultipleTruckVisitAppointmentsUsingAppointmentNumber() throws Exception {

        Long testKey = 16650L;
        String testId = String.valueOf(testKey);

        //SETUP
        clearGateAppointments(testKey);
        clearTruckVisitAppointments(testKey);
        startHibernateWithUser(getUserContext());
        TruckDriver driver = createDriver(testId, testId, testId, testId);
        assertNotNull(driver);
        endHibernate();

        Date dateWithTime = getRequestedDateWithTime(1);
        String dateStr = XmlUtil.format(dateWithTime);
        // Everything from index 11 onward is kept. For a "YYYY-MM-DDThh:mm:ss" string this is the
        // time part "hh:mm:ss" after the 'T'.
        String reqtime = dateStr.substring(11);

        //Scenario-1
        startHibernateWithUser(getUserContext());
        String truckVisitAppt1 = getMessageXml(testKey, "create-tv-appointment-1");
        Long tvApptNbr1 = getTruckVisitAppointmentNbr(submitTruckVisitAppointment(truckVisitAppt1, dateWithTime, reqtime));
        assertNotNull(tvApptNbr1);
        TruckVisitAppointment tvAppt1 = TruckVisitAppointment.findTruckVisitAppointment(tvApptNbr1);
        assertNotNull(tvAppt1);
        assertEquals("Reference number is not set in the truck visit appointment", testId, tvAppt1.getApptRefNbr());
        assertEquals("Appointment State should be in CREATED state", AppointmentStateEnum.CREATED, tvAppt1.getApptState());
        assertEquals("Appointment Requested is for a different date", dateWithTime, tvAppt1.getTvapptRequestedDate());

        //Scenario-2
        String truckVisitAppt2 = getMessageXml(testKey, "create-tv-appointment-2");
        Long tvApptNbr2 = getTruckVisitAppointmentNbr(submitTruckVisitAppointment(truckVisitAppt2, dateWithTime, reqtime));
        assertNotNull(tvApptNbr2);
        TruckVisitAppointment tvAppt2 = TruckVisitAppointment.findTruckVisitAppointment(tvApptNbr2);
        assertNotNull(tvAppt2);
        // The second template carries its own reference number, testId + ".2", which is "16650.2".
        assertEquals("Reference number is not set in the truck visit appointment", testId + ".2", tvAppt2.getApptRefNbr());
        assertEquals("Appointment State should be in CREATED state", AppointmentStateEnum.CREATED, tvAppt2.getApptState());
        assertEquals("Appointment Requested is for a different date", dateWithTime, tvAppt2.getTvapptRequestedDate());

        //Scenario-3
        String truckVisitAppt3 = getMessageXml(testKey, "create-tv-appointment-3");
        // This one is submitted with no requested time, so its reference number and requested date
        // are not checked.
        Long tvApptNbr3 = getTruckVisitAppointmentNbr(submitTruckVisitAppointment(truckVisitAppt3, dateWithTime, null));
        assertNotNull(tvApptNbr3);
        TruckVisitAppointment tvAppt3 = TruckVisitAppointment.findTruckVisitAppointment(tvApptNbr3);
        assertNotNull(tvAppt3);
        assertEquals("Appointment State should be in CREATED state", AppointmentStateEnum.CREATED, tvAppt3.getApptState());
        endHibernate();

        //EXERCISE
        startHibernateWithUser(getUserContext());

        String cancelAppointment = getMessageXml(testKey, "cancel-tv-appointment");
        // Each replaceFirst fills the next "%apptNbr%" placeholder in document order. The three
        // calls put appointments 1, 2 and 3 into the template in that order. A placeholder left
        // with no call stays as literal text.
        cancelAppointment = cancelAppointment.replaceFirst("%apptNbr%", String.valueOf(tvApptNbr1));
        cancelAppointment = cancelAppointment.replaceFirst("%apptNbr%", String.valueOf(tvApptNbr2));
        cancelAppointment = cancelAppointment.replaceFirst("%apptNbr%", String.valueOf(tvApptNbr3));

        // A null expected error means every appointment in the request must be cancelled without
        // error.
        cancelMultipleAppointments(cancelAppointment, null);
        //VERIFY
        tvAppt1 = TruckVisitAppointment.findTruckVisitAppointment(tvApptNbr1);
        tvAppt2 = TruckVisitAppointment.findTruckVisitAppointment(tvApptNbr2);
        tvAppt3 = TruckVisitAppointment.findTruckVisitAppointment(tvApptNbr3);

        assertNotNull(tvAppt1);
        assertNotNull(tvAppt2);
        assertNotNull(tvAppt3);
        assertEquals("Appointment " + tvApptNbr1 + " State should be in CANCELED state", AppointmentStateEnum.CANCEL, tvAppt1.getApptState());
        assertEquals("Appointment " + tvApptNbr2 + " State should be in CANCELED state", AppointmentStateEnum.CANCEL, tvAppt2.getApptState());
        assertEquals("Appointment " + tvApptNbr3 + " State should be in CANCELED state", AppointmentStateEnum.CANCEL, tvAppt3.getApptState());

        endHibernate();
    }

    /**
     * Cancelling a truck visit appointment that is in USED state is rejected.
     *
     * @throws Exception
     */
    public void testCancelUsedTruckVisitAppointments() throws Exception {

        Long testKey = 16651L;
        String testId = String.valueOf(testKey);

        //SETUP
        clearGateAppointments(testKey);
        clearTruckVisitAppointments(testKey);
        startHibernateWithUser(getUserContext());
        TruckDriver driver = createDriver(testId, testId, testId, testId);
        assertNotNull(driver);
        endHibernate();

        Date dateWithTime = getRequestedDateWithTime(1);
        String dateStr = XmlUtil.format(dateWithTime);
        String reqtime = dateStr.substring(11);

        //Scenario-1
        startHibernateWithUser(getUserContext());
        String truckVisitAppt1 = getMessageXml(testKey, "create-tv-appointment");
        Long tvApptNbr1 = getTruckVisitAppointmentNbr(submitTruckVisitAppointment(truckVisitAppt1, dateWithTime, reqtime));
        assertNotNull(tvApptNbr1);
        TruckVisitAppointment tvAppt1 = TruckVisitAppointment.findTruckVisitAppointment(tvApptNbr1);
        assertNotNull(tvAppt1);
        assertEquals("Reference number is not set in the truck visit appointment", testId, tvAppt1.getApptRefNbr());
        assertEquals("Appointment State should be in CREATED state", AppointmentStateEnum.CREATED, tvAppt1.getApptState());
        assertEquals("Appointment Requested is for a different date", dateWithTime, tvAppt1.getTvapptRequestedDate());
        // The state is forced straight to USED. The change must be saved before this session ends,
        // so that the cancel request in the next session sees a used appointment.
        tvAppt1.setFieldValue(RoadApptsField.TVAPPT_STATE, AppointmentStateEnum.USED);
        endHibernate();

        //EXERCISE
        startHibernateWithUser(getUserContext());

        String cancelAppointment = getMessageXml(testKey, "cancel-tv-appointment");
        cancelAppointment = cancelAppointment.replaceFirst("%apptNbr%", String.valueOf(tvApptNbr1));

        // A USED truck visit appointment cannot be cancelled, so this status error is expected.
        cancelMultipleAppointments(cancelAppointment, RoadApptsPropertyKeys.GATE__CANNOT_CANCEL_APPOINTMENT_STATUS);
        endHibernate();
    }

    /**
     * Tests a Gate Appointment associated to a Truck Visit Appointment can be updated. The test passes in the appointmentNbr in the update.
     * The method does the following,
     * 1. create a booking
     * 2. create an order item from that booking
     * 3. configure the gate appointment tasks to allow the selection of the order item during gate appiontment
     * 4. create an appointment
     * 5. create a truck visit appointemnt and asscociate with gate appointment
     * 6. update that appointment with an appointemnt number that is passed in the xml
     * 7. verify that the appointment is  updated with the new values sent in the xml
     *
     * @throws Exception
     */
    public void testUpdateGateAppointmentAssociatedToTruckVisit() throws Exception {

        // The two ids below, the booking ids and the container ids are all built from this key.
        Long testKey = getTestKey(52);
        // Values ending "-1" are used when the appointment is created, and values ending "-2" are
        // used by the update. Each assertion after the update checks that a value moved from the
        // first set to the second.
        String testId = String.valueOf(testKey) + "-1";
        String anotherTestId = String.valueOf(testKey) + "-2";
        // Two container ids: the first for the created appointment, the second for the update.
        String[] ctrIds = getCtrIds(testKey, 2);
        clearGateAppointments(testKey);
        clearTruckVisitAppointments(testKey);

        //Setup
        startHibernateWithUser(getUserContext());
        clearAllUnits(ctrIds);
        endHibernate();
        // Cleanup runs in finally, so the units and appointments are removed even if an assertion
        // fails.
        try {
            startHibernateWithUser(getUserContext());
            TruckDriver driver = createDriver(testId, testId, testId, testId);
            TruckDriver driver1 = createDriver(anotherTestId, anotherTestId, anotherTestId, anotherTestId);
            assertNotNull(driver);
            assertNotNull(driver1);
            endHibernate();
            startHibernateWithUser(getUserContext());

            LineOperator line = LineOperator.findOrCreateLineOperator("MSC");
            LineOperator line1 = LineOperator.findOrCreateLineOperator("APP");
            assertNotNull(line);
            EquipType type2200 = EquipType.findOrCreateEquipType("2200");
            EquipType type2000 = EquipType.findOrCreateEquipType("2000");
            Booking bkg = createBooking(testId, line);
            Booking bkg1 = createBooking(anotherTestId, line1);
            assertNotNull(bkg);
            assertNotNull(bkg1);

            bkg.getEqboGkey();
            // The gkey is kept so the booking can be loaded again in a later session. The update's
            // order reference is compared against the booking loaded that way.
            Long bkgGkey1 = bkg1.getEqboGkey();

            // Each booking gets an order item for a different equipment type: 2200 for the first
            // booking, 2000 for the second. The update moves the appointment from the first item
            // to the second.
            EquipmentOrderItem.findOrCreateOrderItem(bkg, Long.valueOf(1000l), type2200);
            EquipmentOrderItem.findOrCreateOrderItem(bkg1, Long.valueOf(1000l), type2000);
            endHibernate();

            // DOE with SelectOrderItemForRcvCtr lets the appointment choose an order item from a
            // booking. The order and order-item assertions depend on this.
            TestGateAppoinmentConfigHandler apptHandler = new TestGateAppoinmentConfigHandler(TruckerFriendlyTranSubTypeEnum.DOE);
            apptHandler.includeTaskForAppointment("CreateNewContainer").includeTaskForAppointment("SelectOrderItemForRcvCtr")
                    .includeTaskForAppointment("CreateContainerPreadvisedVisit");

            Date dateWithTime = getRequestedDateWithTime(1);
            String dateStr = XmlUtil.format(dateWithTime);
            String reqtime = dateStr.substring(11);
            startHibernateWithUser(getUserContext());
            String createAppointment = getMessageXml(testKey, "create-appointment");
            Long apptNbr = getAppointmentNbr(submitAppointmentWithTime(createAppointment, dateWithTime, reqtime));

            assertNotNull(apptNbr);
            GateAppointment appt = getGateAppointment(apptNbr);
            assertNotNull(appt.getGapptUnit());
            String externalReferenceNbr = appt.getGapptReferenceNbr();
            assertNotNull(externalReferenceNbr);
            assertEquals("Appointment tran type should be drop off export", TruckerFriendlyTranSubTypeEnum.DOE, appt.getGapptTranType());
            assertNotNull("Appointment should refer to the booking", appt.getGapptOrder());
            assertNotNull("Appointment should refer to the order item", appt.getGapptOrderItem());
            assertEquals("Freight kind should be full for this appointment", FreightKindEnum.FCL, appt.getGapptFreightKind());
            assertEquals("Equipment type should be 2200 for this appointment", type2200, appt.getGapptCtrEquipType());
            assertEquals("External Reference Nbr is not same as sent in the xml", testId, externalReferenceNbr);
            assertEquals("Appointment is not in CREATED State", AppointmentStateEnum.CREATED, appt.getApptState());
            ScopedBizUnit apptLine = appt.getGapptLineOperator();
            assertNotNull(apptLine);
            // The first booking's line is MSC, and after the update it must become APP.
            assertEquals("Appointment line should be ", "MSC", apptLine.getBzuId());
            assertEquals("Container should have been set", ctrIds[0], appt.getGapptCtrId());
            endHibernate();

            startHibernateWithUser(getUserContext());

            String truckVisitAppt = getMessageXml(testKey, "create-tv-appointment");
            truckVisitAppt = truckVisitAppt.replaceFirst("%apptNbr%", String.valueOf(apptNbr));

            Long tvApptNbr = getTruckVisitAppointmentNbr(submitTruckVisitAppointment(truckVisitAppt, dateWithTime, reqtime));
            assertNotNull(tvApptNbr);

            TruckVisitAppointment tvAppt = TruckVisitAppointment.findTruckVisitAppointment(tvApptNbr);
            appt = getGateAppointment(apptNbr);
            assertNotNull(tvAppt);
            // The link must exist before the update. This test checks that a gate appointment tied
            // to a truck visit can still be updated.
            assertEquals("Gate Appointment is not associated to the truck visit appointment", appt.getGapptTruckVisitAppointment(), tvAppt);
            endHibernate();

            startHibernateWithUser(getUserContext());
            // This must match the door direction in the update XML.
            DoorDirectionEnum doorDirection = DoorDirectionEnum.FWD;
            String updateAppointment = getMessageXml(testKey, "update-appointment");
            updateAppointment = updateAppointment.replaceFirst("%apptNbr%", String.valueOf(apptNbr));

            // apptNbr is replaced with the number the update returns, and every later check loads
            // the appointment by that number.
            apptNbr = getAppointmentNbr(updateAppointment(updateAppointment, dateWithTime, reqtime));
            assertNotNull(apptNbr);

            appt = getGateAppointment(apptNbr);
            assertNotNull(appt.getGapptUnit());
            externalReferenceNbr = appt.getGapptReferenceNbr();
            assertNotNull(externalReferenceNbr);
            assertEquals("Appointment tran type should be drop off export", TruckerFriendlyTranSubTypeEnum.DOE, appt.getGapptTranType());
            bkg1 = (Booking) HibernateApi.getInstance().load(Booking.class, bkgGkey1);
            assertEquals("Appointment should refer to the booking", bkg1, appt.getGapptOrder());
            assertNotNull("Appointment should refer to the order item", appt.getGapptOrderItem());
            assertEquals("Freight kind should be full for this appointment", FreightKindEnum.FCL, appt.getGapptFreightKind());
            assertEquals("Equipment type should be 2000 for this appointment", type2000, appt.getGapptCtrEquipType());
            assertEquals("External Reference Nbr is not same as sent in the xml", anotherTestId, externalReferenceNbr);
            assertEquals("Appointment is not in CREATED State", AppointmentStateEnum.CREATED, appt.getApptState());
            apptLine = appt.getGapptLineOperator();
            assertNotNull(apptLine);
            assertEquals("Appointment line should be ", "APP", apptLine.getBzuId());
            assertEquals("TruckId should have been updated", anotherTestId, appt.getGapptTruckId());
            assertEquals("TruckLicense should have been updated", anotherTestId, appt.getGapptTruckLicenseNbr());
            TruckingCompany cmp = appt.getGapptTruckingCompany();
            assertNotNull(cmp);
            assertEquals("Trucking company should have been updated", anotherTestId, cmp.getBzuId());
            assertEquals("Door direction in the appointment is not the same as sent in the xml", doorDirection, appt.getGapptCtrDoorDirection());
            // The truck position sent in the update XML is 1.
            assertEquals("Truck position in the appointment is not the same as sent in the xml", Integer.valueOf(1), appt.getGapptCtrTruckPosition());
            assertEquals("Container should have been updated", ctrIds[1], appt.getGapptCtrId());
            endHibernate();
        } finally {
            clearGateAppointments(testKey);
            clearTruckVisitAppointments(testKey);
            startHibernateWithUser(getUserContext());
            clearAllUnits(ctrIds);
            endHibernate();
        }
    }

    /**
     * The Date and Time of a Gate Appointment associated to a Truck Visit Appointment cannot be updated. The method does the following,
     * 1. create a booking
     * 2. create an order item from that booking
     * 3. configure the gate appointment tasks to allow the selection of the order item during gate appiontment
     * 4. create an appointment
     * 5. create a truck visit appointemnt and asscociate with gate appointment
     * 6. update Date and Time of gate appointment
     * 7. verify that the update is rejected with an error
     *
     * @throws Exception
     */
    public void testUpdateDateAndTimeOfGateAppointmentAssociatedToTruckVisit() throws Exception {

        Long testKey = 16653L;
        String testId = String.valueOf(testKey);

        // For test key 16653 this gives "APPT16653.1", the same id checked against the appointment
        // further down.
        String ctrId = "APPT" + testKey + ".1";

        //Setup
        startHibernateWithUser(getUserContext());
        clearAllUnits(ctrId);
        endHibernate();
        clearGateAppointments(testKey);
        clearTruckVisitAppointments(testKey);
        startHibernateWithUser(getUserContext());
        TruckDriver driver = createDriver(testId, testId, testId, testId);
        assertNotNull(driver);
        endHibernate();

        startHibernateWithUser(getUserContext());

        LineOperator line = LineOperator.findOrCreateLineOperator("MSC");
        assertNotNull(line);
        EquipType type2200 = EquipType.findOrCreateEquipType("2200");
        Booking bkg = createBooking(testKey, line);
        assertNotNull(bkg);

        EquipmentOrderItem.findOrCreateOrderItem(bkg, Long.valueOf(1000l), type2200);
        endHibernate();

        TestGateAppoinmentConfigHandler apptHandler = new TestGateAppoinmentConfigHandler(TruckerFriendlyTranSubTypeEnum.DOE);
        apptHandler.includeTaskForAppointment("CreateNewContainer").includeTaskForAppointment("SelectOrderItemForRcvCtr")
                .includeTaskForAppointment("CreateContainerPreadvisedVisit");


        Date dateWithTime = getRequestedDateWithTime(1);
        String dateStr = XmlUtil.format(dateWithTime);
        String reqtime = dateStr.substring(11);
        startHibernateWithUser(getUserContext());
        String createAppointment = getMessageXml(testKey, "create-appointment");
        Long apptNbr = getAppointmentNbr(submitAppointmentWithTime(createAppointment, dateWithTime, reqtime));

        assertNotNull(apptNbr);
        GateAppointment appt = getGateAppointment(apptNbr);
        assertNotNull(appt.getGapptUnit());
        String externalReferenceNbr = appt.getGapptReferenceNbr();
        assertNotNull(externalReferenceNbr);
        assertEquals("Appointment tran type should be drop off export", TruckerFriendlyTranSubTypeEnum.DOE, appt.getGapptTranType());
        assertNotNull("Appointment should refer to the booking", appt.getGapptOrder());
        assertNotNull("Appointment should refer to the order item", appt.getGapptOrderItem());
        assertEquals("Freight kind should be full for this appointment", FreightKindEnum.FCL, appt.getGapptFreightKind());
        assertEquals("Equipment type should be 2200 for this appointment", type2200, appt.getGapptCtrEquipType());
        assertEquals("External Reference Nbr is not same as sent in the xml", testId, externalReferenceNbr);
        assertEquals("Appointment is not in CREATED State", AppointmentStateEnum.CREATED, appt.getApptState());
        ScopedBizUnit apptLine = appt.getGapptLineOperator();
        assertNotNull(apptLine);
        assertEquals("Appointment line should be", "MSC", apptLine.getBzuId());
        assertEquals("Container should have been set", "APPT" + testId + ".1", appt.getGapptCtrId());
        endHibernate();

        startHibernateWithUser(getUserContext());

        String truckVisitAppt = getMessageXml(testKey, "create-tv-appointment");
        truckVisitAppt = truckVisitAppt.replaceFirst("%apptNbr%", String.valueOf(apptNbr));

        Long tvApptNbr = getTruckVisitAppointmentNbr(submitTruckVisitAppointment(truckVisitAppt, dateWithTime, reqtime));
        assertNotNull(tvApptNbr);

        TruckVisitAppointment tvAppt = TruckVisitAppointment.findTruckVisitAppointment(tvApptNbr);
        appt = getGateAppointment(apptNbr);
        assertNotNull(tvAppt);
        assertEquals("Gate Appointment is not associated to the truck visit appointment", appt.getGapptTruckVisitAppointment(), tvAppt);
        endHibernate();

        startHibernateWithUser(getUserContext());
        // A day offset of 2 instead of 1 gives a different requested date, so the update tries to
        // move the appointment.
        Date diffDateWithTime = getRequestedDateWithTime(2);
        dateStr = XmlUtil.format(diffDateWithTime);
        reqtime = dateStr.substring(11);
        String updateAppointment = getMessageXml(testKey, "update-appointment");
        updateAppointment = updateAppointment.replaceFirst("%apptNbr%", String.valueOf(apptNbr));
        // The gate appointment is linked to a truck visit appointment, so changing its date and
        // time must be refused with this error.
        submitAppointmentWithErrorMessage(updateAppointment, diffDateWithTime, reqtime, RoadApptsPropertyKeys.GATE__CANNOT_UPDATE_APPT_TIME);
        endHibernate();
    }

}
