package com.talbero.road.business.appointment.model;

import com.talbero.argo.business.atoms.UnitCategoryEnum;
import com.talbero.argo.business.reference.EquipType;
import com.talbero.argo.business.reference.LineOperator;
import com.talbero.argo.util.XmlUtil;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.inventory.business.atoms.DoorDirectionEnum;
import com.talbero.inventory.business.units.Unit;
import com.talbero.orders.business.eqorders.Booking;
import com.talbero.orders.business.eqorders.EquipmentOrderItem;
import com.talbero.road.RoadApptsPropertyKeys;
import com.talbero.road.business.appointment.BaseAppointmentWebserviceTestCase;
import com.talbero.road.business.atoms.AppointmentStateEnum;
import com.talbero.road.business.atoms.TruckerFriendlyTranSubTypeEnum;
import com.talbero.road.business.model.TruckDriver;
import com.talbero.road.business.model.TruckingCompany;
import java.util.Date;
import java.util.Set;

/**
 * Appointment webservice scenarios. Each test derives its container, driver, truck and booking ids
 * from its own testKey. It clears that key's units and appointments first, so a rerun does not
 * meet leftovers from an earlier run.
 */
public class AppointmentWebserviceSaTestSuite extends BaseAppointmentWebserviceTestCase {

    /**
     * Test Desc: A common scenario is where the available total quota + available truck unit quota is reached
     *            and a PG member creates an appointment even though the available PG quota is left.
     *            This leads to a scenario where a non PG member is unable to book an appointment.
     */

    public void testCreateApptForNonMemberWithNullGuaranteeExpiration() throws Exception {
        // Ids derive from the key. For 16676 the container is "APPT16676.1" and the companies are
        // "TC116676" and "TC216676".
        Long testKey = 16676L;
        String ctrId = "APPT" + testKey + ".1";
        String testId = String.valueOf(testKey);

        String truckingCompany1 = "TC1" + testId;
        String truckingCompany2 = "TC2" + testId;
        startHibernateWithUser(getUserContext());
        clearAllUnits(ctrId);
        endHibernate();

        // Done outside a session, after the unit cleanup has been committed.
        clearGateAppointments(testKey);
        // Removes every priority group, not only this test's group, so membership checks see only
        // the group set up below.
        clearAllPriorityGroups();

        startHibernateWithUser(getUserContext());
        AppointmentPriorityGroup apg = AppointmentPriorityGroup.findOrCreatePriorityGroup(testId);
        // The group's guarantee is saved in the same session that links the first company. Both
        // are committed together at the next endHibernate.
        apg.setApgrpGuarantee(50L);
        HibernateApi.getInstance().saveOrUpdate(apg);

        TruckingCompany tc1 = TruckingCompany.findOrCreateTruckingCompany(truckingCompany1);
        TruckingCompany tc2 = TruckingCompany.findOrCreateTruckingCompany(truckingCompany2);

        assertNotNull(tc1);
        assertNotNull(tc2);
        tc1.getBzuGkey();
        tc2.getBzuGkey();

        // Add the first trucking company to the priority group at this gate.
        TruckCoGatePriorityGroup tcGpg = TruckCoGatePriorityGroup.findOrCreateTruckCoGatePriorityGroup(apg, tc1, _gate);

        assertNotNull(tcGpg);
        endHibernate();

        startHibernateWithUser(getUserContext());
        AppointmentQuotaRuleSet ruleSet = AppointmentQuotaRuleSet.findAppointmentQuotaRuleSetById("BASEAPPTRULESET");
        assertNotNull(ruleSet);
        AppointmentQuotaRule rule = AppointmentQuotaRule.findAppointmentQuotaRuleById(ruleSet.getArulesetGkey(), "BASEAPPTRULE1");
        assertNotNull(rule);
        Long gapptRuleGkey = rule.getAruleGkey();
        GateAppointmentQuotaRule gapptRule = GateAppointmentQuotaRule.hydrate(gapptRuleGkey);
        assertNotNull(gapptRule);

        // Keep the shared BASEAPPTRULE1 values so the finally block can put them back. Without
        // that, later tests would run against a total quota of 2 and the changed priority-group
        // flag.
        Long originalTotalQuota = gapptRule.getAruleTotalQuota();
        Boolean originalPriorityGroupMaxValue = gapptRule.getGarulePriorityGroupMaxValue();

        // A total quota of 2 with the priority-group max flag on is what makes the second booking
        // below hit the quota-reached rule. The second booking comes from a company outside the
        // group.
        gapptRule.setAruleTotalQuota(2L);
        gapptRule.setGarulePriorityGroupMaxValue(true);

        HibernateApi.getInstance().saveOrUpdate(gapptRule);
        endHibernate();

        Date dateWithTime = getDate(4, 9, 30, 0, 0).getTime();
        String dateStr = XmlUtil.format(dateWithTime);
        // Takes the formatted date-time from index 11 on. This assumes the text starts with an
        // 11-character date prefix, leaving the time of day as the requested time.
        String reqtime = dateStr.substring(11);

        // The try only starts once the rule change is committed, so the restore in finally runs
        // even when a submission or assertion fails.
        try {
            startHibernateWithUser(getUserContext());
            // create first appointment.
            String createAppointment = getMessageXml(testKey, "create-appointment-non-pg-tc-1");
            submitAppointmentWithTime(createAppointment, dateWithTime, reqtime);

            String create2Appointment = getMessageXml(testKey, "create-appointment-non-pg-tc-2");
            // The second company is not in the priority group and must be refused with exactly
            // this error key. A successful booking or any other error fails the test.
            submitAppointmentWithErrorMessage(create2Appointment, dateWithTime, reqtime,
                                            RoadApptsPropertyKeys.ERROR_UN_PRIORITY_QUOTA_REACHED_OTHER_TC_NOT_ALLOWED_TO_BOOK_APPOINTMENT);
        } finally {
	        startHibernateWithUser(getUserContext());
	        gapptRule = GateAppointmentQuotaRule.hydrate(gapptRuleGkey);
	        assertNotNull(gapptRule);
	        gapptRule.setAruleTotalQuota(originalTotalQuota);
	        gapptRule.setGarulePriorityGroupMaxValue(originalPriorityGroupMaxValue);

	        HibernateApi.getInstance().saveOrUpdate(gapptRule);
	        endHibernate();
        }
    }

    /**
     * With use-entire-duration on and no total quota, the request must be rejected for lack of
     * slots. The same request must succeed once a quota of 2 is set.
     */
    public void testCreateApptUseEntireDuration() throws Exception {
        Long testKey = 16677L;
        String ctrId = "APPT" + testKey + ".1";
        String testId = String.valueOf(testKey);

        startHibernateWithUser(getUserContext());
        clearAllUnits(ctrId);
        endHibernate();

        clearGateAppointments(testKey);

        startHibernateWithUser(getUserContext());
        createDriver(testId, testId, testId, testId);

        createTruck(testId, testId, testId);

        endHibernate();
        startHibernateWithUser(getUserContext());
        AppointmentQuotaRuleSet ruleSet = AppointmentQuotaRuleSet.findAppointmentQuotaRuleSetById("BASEAPPTRULESET");
        assertNotNull(ruleSet);
        AppointmentQuotaRule rule = AppointmentQuotaRule.findAppointmentQuotaRuleById(ruleSet.getArulesetGkey(), "BASEAPPTRULE1");
        assertNotNull(rule);
        Long gapptRuleGkey = rule.getAruleGkey();
        GateAppointmentQuotaRule gapptRule = GateAppointmentQuotaRule.hydrate(gapptRuleGkey);
        assertNotNull(gapptRule);
        Long originalTotalQuota = gapptRule.getAruleTotalQuota();
        // Both values are restored in finally, including a null total quota, so the rule ends as
        // it was found.
        Boolean originalUseEntireDuration = gapptRule.getGaruleUseEntireDuration();
        // A null total quota is the state that must yield APPT__NO_SLOTS_EXIST_FOR_DATE on the
        // first submission.
        gapptRule.setAruleTotalQuota(null);
        gapptRule.setGaruleUseEntireDuration(true);
        HibernateApi.getInstance().saveOrUpdate(gapptRule);

        endHibernate();

        Date dateWithTime = getRequestedDateWithTime(3);

        String dateStr = XmlUtil.format(dateWithTime);
        String reqtime = dateStr.substring(11);
        try {
            startHibernateWithUser(getUserContext());
            // create first appointment.  But this time the range duration does not have slots
            String createAppointment = getMessageXml(testKey, "create-appointment");
            submitAppointmentWithErrorMessage(createAppointment, dateWithTime, reqtime, RoadApptsPropertyKeys.APPT__NO_SLOTS_EXIST_FOR_DATE);
            gapptRule = GateAppointmentQuotaRule.hydrate(gapptRuleGkey);
            assertNotNull(gapptRule);
            // There is no saveOrUpdate here. The resubmission relies on the quota change on the
            // hydrated rule being committed when the session ends on the next line.
            gapptRule.setAruleTotalQuota(2L);
            endHibernate();
            startHibernateWithUser(getUserContext());
            // appointment now being made with the slots
            Long apptNbr = getAppointmentNbr(submitAppointmentWithTime(createAppointment, dateWithTime, reqtime));
            GateAppointment gappt = GateAppointment.findGateAppointment(apptNbr);
            assertNotNull(gappt);
            assertEquals("Appointment not in created state", AppointmentStateEnum.CREATED, gappt.getGapptState());
            endHibernate();
        } finally {
            startHibernateWithUser(getUserContext());
            gapptRule = GateAppointmentQuotaRule.hydrate(gapptRuleGkey);
            assertNotNull(gapptRule);
            gapptRule.setAruleTotalQuota(originalTotalQuota);
            gapptRule.setGaruleUseEntireDuration(originalUseEntireDuration);
            HibernateApi.getInstance().saveOrUpdate(gapptRule);
            endHibernate();
        }
    }

    // Ensures that updating the appointment's container number also updates the appointment's unit.
    public void testUpdateContainerNbr() throws Exception {
        Long testKey = 16678L;
        String testId = String.valueOf(testKey);
        String ctrId = "APPT" + testKey + ".1";
        // The update message switches the appointment to this second container, "APPT16678.2" for
        // this key. Both ids are cleared up front so the update must create a fresh unit.
        String ctrId1 = "APPT" + testKey + ".2";

        String[] ctrs = {ctrId, ctrId1};

        startHibernateWithUser(getUserContext());
        clearAllUnits(ctrs);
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

        EquipmentOrderItem.findOrCreateOrderItem(bkg, 1000L, type2200);
        endHibernate();

        TestGateAppoinmentConfigHandler apptHandler = new TestGateAppoinmentConfigHandler(TruckerFriendlyTranSubTypeEnum.DOE);
        apptHandler.includeTaskForAppointment("CreateNewContainer")
                .includeTaskForAppointment("SelectOrderItemForRcvCtr")
                .includeTaskForAppointment("CreateContainerPreadvisedVisit");

        Date dateWithTime = getRequestedDateWithTime(1);
        String dateStr = XmlUtil.format(dateWithTime);
        String reqtime = dateStr.substring(11);

        startHibernateWithUser(getUserContext());

        String createAppointment = getMessageXml(testKey, "create-appointment");

        Long apptNbr = getAppointmentNbr(submitAppointmentWithTime(createAppointment, dateWithTime, reqtime));

        assertNotNull(apptNbr);
        GateAppointment appt = getGateAppointment(apptNbr);

        String externalReferenceNbr = appt.getGapptReferenceNbr();
        assertNotNull(externalReferenceNbr);
        assertEquals("Appointment tran type should be drop off export", TruckerFriendlyTranSubTypeEnum.DOE, appt.getGapptTranType());
        assertEquals("Appointment is not in CREATED State", AppointmentStateEnum.CREATED, appt.getApptState());
        assertEquals("Container should have been set", ctrId, appt.getGapptCtrId());
        Unit unit = appt.getGapptUnit();
        assertNotNull(unit);
        assertEquals("Unit's category should be EXPORT", UnitCategoryEnum.EXPORT, unit.getUnitCategory());
        assertEquals("Unit id should be same as container id", ctrId, unit.getUnitId());

        endHibernate();
        // The update runs with a task list that leaves out SelectOrderItemForRcvCtr. Only
        // new-container creation and the preadvised visit are kept.
        apptHandler = new TestGateAppoinmentConfigHandler(TruckerFriendlyTranSubTypeEnum.DOE);
        apptHandler.includeTaskForAppointment("CreateNewContainer")
                .includeTaskForAppointment("CreateContainerPreadvisedVisit");

        startHibernateWithUser(getUserContext());

        // Now update the appointment with the different container number.

        String updateAppointment = getMessageXml(testKey, "update-appointment");
        // replaceFirst treats its first argument as a regex. "%" has no special meaning there, so
        // this is a literal match, and only the first occurrence is replaced.
        updateAppointment = updateAppointment.replaceFirst("%apptNbr%",
                String.valueOf(apptNbr));


        updateAppointment(updateAppointment, dateWithTime, reqtime);

        appt = getGateAppointment(apptNbr);
		assertEquals("Container should have be updated", ctrId1, appt.getGapptCtrId());
		unit = appt.getGapptUnit();
		assertNotNull(unit);
		// The unit must follow the new container id, not just the appointment's container field.
		assertEquals("Unit id should be updated with the new container id", ctrId1, unit.getUnitId());
		endHibernate();

    }

    // Ensures that door direction and truck position are copied to the gate appointment when it is associated with a truck visit appointment
    public void testUpdateTruckPosAndDoorDirectionWhileAssociation() throws Exception {
        Long testKey = 16679L;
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

        EquipmentOrderItem.findOrCreateOrderItem(bkg, 1000L, type2200);

        endHibernate();

        TestGateAppoinmentConfigHandler apptHandler = new TestGateAppoinmentConfigHandler(TruckerFriendlyTranSubTypeEnum.DOE);
        apptHandler.includeTaskForAppointment("CreateNewContainer")
                .includeTaskForAppointment("SelectOrderItemForRcvCtr")
                .includeTaskForAppointment("CreateContainerPreadvisedVisit");

        Date dateWithTime = getRequestedDateWithTime(1);
        String dateStr = XmlUtil.format(dateWithTime);
        String reqtime = dateStr.substring(11);

        startHibernateWithUser(getUserContext());

        String createAppointment = getMessageXml(testKey, "create-appointment");

        Long apptNbr = getAppointmentNbr(submitAppointmentWithTime(createAppointment, dateWithTime, reqtime));

        assertNotNull(apptNbr);

        GateAppointment appt = getGateAppointment(apptNbr);
        assertEquals("Appointment tran type should be drop off export", TruckerFriendlyTranSubTypeEnum.DOE, appt.getGapptTranType());

        String externalReferenceNbr = appt.getGapptReferenceNbr();
        assertNotNull(externalReferenceNbr);

        assertEquals("External Reference Nbr is not same as sent in the xml", testId, externalReferenceNbr);
        assertEquals("Appointment Requested is for a different date", dateWithTime, appt.getGapptRequestedDate());

		// Door direction and truck position start empty. They must only be filled when the truck
		// visit appointment links this gate appointment.
		assertNull(appt.getGapptCtrDoorDirection());
		assertNull(appt.getGapptCtrTruckPosition());

        endHibernate();
        startHibernateWithUser(getUserContext());
        String truckVisitAppt = getMessageXml(testKey, "create-tv-appointment");
        // The truck visit message names the gate appointment by its external reference number, and
        // that is how the two get associated.
        truckVisitAppt = truckVisitAppt.replaceFirst("%refNbr%",
                String.valueOf(externalReferenceNbr));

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
        // Exactly one gate appointment must be linked. A duplicate link or a missing link both
        // fail here.
        assertEquals("One appointment should be associated to truck visit appointment", 1, gateAppointmentSet.size());

        // The appointment is reloaded so the door direction and truck position written during
        // association are read, not the values held from before.
        appt = getGateAppointment(apptNbr);
        assertTrue(gateAppointmentSet.contains(appt));

        // "F" and position 1 are the values the truck visit message carries for this container.
        DoorDirectionEnum doorDirection = DoorDirectionEnum.getEnum("F");
        assertNotNull(appt.getGapptCtrDoorDirection());
        assertNotNull(appt.getGapptCtrTruckPosition());

        assertEquals("Door direction in the appointment is not the same as sent in the xml", doorDirection, appt.getGapptCtrDoorDirection());
        assertEquals("Truck position in the appointment is not the same as sent in the xml", Integer.valueOf(1), appt.getGapptCtrTruckPosition());

        endHibernate();
    }

    // Checks the appointment's line operator when the appointment is created without and with a booking line.
    public void testAppointmentCreationWithAndWithoutBookingLine() throws Exception {

        Long testKey = 16680L;
        String testId = String.valueOf(testKey);
        String ctrId = "APPT" + testKey + ".1";

        startHibernateWithUser(getUserContext());
        clearAllUnits(ctrId);
        endHibernate();

        clearGateAppointments(testKey);

        startHibernateWithUser(getUserContext());

        LineOperator line = LineOperator.findOrCreateLineOperator("MSC");
        // "APP" is created but not expected on either appointment here. Both must carry the
        // booking's line, "MSC".
        LineOperator appline = LineOperator.findOrCreateLineOperator("APP");

        assertNotNull(line);
        assertNotNull(appline);

        TruckDriver driver = createDriver(testId, testId, testId, testId);

        assertNotNull(driver);

        EquipType type2200 = EquipType.findOrCreateEquipType("2200");


        Booking bkg = createBooking(testKey, line);

        EquipmentOrderItem.findOrCreateOrderItem(bkg, 1000L, type2200);

        endHibernate();

        TestGateAppoinmentConfigHandler apptHandler = new TestGateAppoinmentConfigHandler(TruckerFriendlyTranSubTypeEnum.DOE);

        apptHandler.includeTaskForAppointment("CreateNewContainer")
                .includeTaskForAppointment("SelectOrderItemForRcvCtr")
                .includeTaskForAppointment("CreateContainerPreadvisedVisit");

        Date dateWithTime = getRequestedDateWithTime(1);
        String dateStr = XmlUtil.format(dateWithTime);
        String reqtime = dateStr.substring(11);
        getMessages(testId);

        startHibernateWithUser(getUserContext());

        String createAppointment = getMessageXml(testKey, "create-appointment-without-booking-line");

        Long apptNbr = getAppointmentNbr(submitAppointmentWithTime(createAppointment, dateWithTime, reqtime));

        assertNotNull(apptNbr);

        GateAppointment appt = getGateAppointment(apptNbr);
        // The message without a booking line yields a drop-off-empty appointment. The line then
        // comes from the container.
        assertEquals("Appointment tran type should be drop off empty", TruckerFriendlyTranSubTypeEnum.DOM, appt.getGapptTranType());
        assertEquals("Equipment type should be 2200 for this appointment", type2200, appt.getGapptCtrEquipType());
        assertEquals("Appointment should refer to the line from the container", line, appt.getGapptLineOperator());
        endHibernate();

        startHibernateWithUser(getUserContext());

        // Second appointment with booking line in it.
        String createREAppointment = getMessageXml(testKey, "create-appointment-with-booking-line");

        Long reApptNbr = getAppointmentNbr(submitAppointmentWithTime(createREAppointment, dateWithTime, reqtime));

        assertNotNull(reApptNbr);

        GateAppointment reAppt = getGateAppointment(reApptNbr);
        assertEquals("Appointment tran type should be drop off export", TruckerFriendlyTranSubTypeEnum.DOE, reAppt.getGapptTranType());

        assertNotNull("Appointment should refer to the booking", reAppt.getGapptOrder());
        assertEquals("Equipment type should be 2200 for this appointment", type2200, reAppt.getGapptCtrEquipType());
        assertEquals("Appointment should refer to the line from the booking element", line, reAppt.getGapptLineOperator());
        endHibernate();
    }

    /**
     * A drop-off-export appointment tied to a booking is updated to drop-off-empty without a
     * booking. The order reference must be dropped and the line must switch to the container's
     * line, "APP".
     */
    public void testCreateREApptWithBookingLineAndUpdateItToRMWithoutBooking() throws Exception {
        Long testKey = 16681L;
        String testId = String.valueOf(testKey);
        String ctrId = "APPT" + testKey + ".1";

        startHibernateWithUser(getUserContext());
        clearAllUnits(ctrId);
        endHibernate();

        clearGateAppointments(testKey);

        startHibernateWithUser(getUserContext());

        LineOperator line = LineOperator.findOrCreateLineOperator("MSC");
        // "APP" must exist before the update so the container's line can be resolved to it.
        LineOperator appline = LineOperator.findOrCreateLineOperator("APP");

        assertNotNull(line);
        assertNotNull(appline);

        TruckDriver driver = createDriver(testId, testId, testId, testId);

        assertNotNull(driver);

        EquipType type2200 = EquipType.findOrCreateEquipType("2200");


        Booking bkg = createBooking(testKey, line);

        EquipmentOrderItem.findOrCreateOrderItem(bkg, 1000L, type2200);

        endHibernate();

        TestGateAppoinmentConfigHandler apptHandler = new TestGateAppoinmentConfigHandler(TruckerFriendlyTranSubTypeEnum.DOE);

        apptHandler.includeTaskForAppointment("CreateNewContainer")
                .includeTaskForAppointment("SelectOrderItemForRcvCtr")
                .includeTaskForAppointment("CreateContainerPreadvisedVisit");

        Date dateWithTime = getRequestedDateWithTime(1);
        String dateStr = XmlUtil.format(dateWithTime);
        String reqtime = dateStr.substring(11);


        startHibernateWithUser(getUserContext());

        String createAppointment = getMessageXml(testKey, "create-re-appointment");

        Long reApptNbr = getAppointmentNbr(submitAppointmentWithTime(createAppointment, dateWithTime, reqtime));

        assertNotNull(reApptNbr);

        GateAppointment reAppt = getGateAppointment(reApptNbr);
        assertEquals("Appointment tran type should be drop off export", TruckerFriendlyTranSubTypeEnum.DOE, reAppt.getGapptTranType());

        assertNotNull("Appointment should refer to the booking", reAppt.getGapptOrder());
        assertEquals("Equipment type should be 2200 for this appointment", type2200, reAppt.getGapptCtrEquipType());
        assertEquals("Appointment should refer to the line from the booking element", line, reAppt.getGapptLineOperator());
        endHibernate();

        // Now change appointment type to RM without booking now. This would change line operator to the appts line.
        TestGateAppoinmentConfigHandler rmApptHandler = new TestGateAppoinmentConfigHandler(TruckerFriendlyTranSubTypeEnum.DOM);

        // The drop-off-empty update uses no order-item selection task, in line with the booking
        // being removed.
        rmApptHandler.includeTaskForAppointment("CreateNewContainer")
                .includeTaskForAppointment("CreateContainerPreadvisedVisit");


        startHibernateWithUser(getUserContext());

        String createRMAppointment = getMessageXml(testKey, "update-appointment-to-rm");

        Long rmApptNbr = getAppointmentNbr(updateAppointment(createRMAppointment, dateWithTime, reqtime));

        assertNotNull(rmApptNbr);

        GateAppointment rmAppt = getGateAppointment(rmApptNbr);
        assertEquals("Appointment tran type should be drop off empty", TruckerFriendlyTranSubTypeEnum.DOM, rmAppt.getGapptTranType());

        // After the update the booking reference must be cleared, not kept from the earlier export
        // appointment.
        assertNull("Appointment should not be refer to the booking", rmAppt.getGapptOrder());
        assertEquals("Appointment should refer to the line from the container", appline, rmAppt.getGapptLineOperator());
        endHibernate();

    }

}
