package com.talbero.road.business.appointment.model;
import com.talbero.argo.business.api.ArgoUtils;
import com.talbero.argo.business.atoms.FreightKindEnum;
import com.talbero.argo.business.reference.EquipType;
import com.talbero.argo.business.reference.LineOperator;
import com.talbero.argo.util.XmlUtil;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.orders.business.eqorders.Booking;
import com.talbero.orders.business.eqorders.EquipmentOrderItem;
import com.talbero.road.RoadApptsPropertyKeys;
import com.talbero.road.RoadField;
import com.talbero.road.business.appointment.BaseAppointmentWebserviceTestCase;
import com.talbero.road.business.appointment.api.AppointmentFinder;
import com.talbero.road.business.atoms.AppointmentStateEnum;
import com.talbero.road.business.atoms.TruckerFriendlyTranSubTypeEnum;
import com.talbero.road.business.model.Gate;
import com.talbero.road.business.model.RoadTestDataManager;
import com.talbero.road.business.model.TruckDriver;
import java.util.Date;
import java.util.Set;
import org.jdom.Element;

/**
 * Tests that exercise gate and truck visit appointment creation and cancellation through the
 * web service, including cases where the appointment is tied to another gate or to
 * an existing truck visit appointment.
 */
public class AppointmentWebserviceSaTestSuite extends BaseAppointmentWebserviceTestCase {

    /**
     * In this test we create a Export Appointment. Using the Gate appointment nbr we create a Truck Visit Appointment
     * against a different gate. This Truck Visit Appointment creation should fail.
     */
    public void testCreateTruckVisitAppointmentWithTransactionAppointmentForADiffGate() throws Exception {
        Long testKey = 16643L;
        String testId = String.valueOf(testKey);
        // Container id built from the test key, e.g. 16643 gives "APPT16643.1". Units with this id
        // are cleared so the appointment can create the container afresh.
        String ctrId = "APPT" + testKey + ".1";
        // Gate and truck visit appointments left over from earlier runs with this key are removed
        // first, so lookups and set sizes below see only this run's data.
        clearGateAppointments(testKey);
        clearTruckVisitAppointments(testKey);

        startHibernateWithUser(getUserContext());

        RoadTestDataManager rtm = RoadTestDataManager.getInstance();
        // This gate is the "different gate" in the test name. It gets the BASEAPPTRULESET quota
        // rule set, and it is deleted again at the end of the test.
        Gate anotherGate = rtm.findOrCreateGateWithDefaultStages("DIFF_GATE", "AppointmentCfg.xml");
        AppointmentQuotaRuleSet ruleSet = AppointmentQuotaRuleSet.findAppointmentQuotaRuleSetById("BASEAPPTRULESET");
        anotherGate.updateGateApptRuleSet(ruleSet);
        assertNotNull(anotherGate);
        // The gkey is kept, not the entity, so that the cleanup session at the end can look the
        // gate up again.
        Long gateGkey = anotherGate.getGateGkey();

        clearAllUnits(ctrId);
        endHibernate();

        startHibernateWithUser(getUserContext());

        LineOperator line = LineOperator.findOrCreateLineOperator("MSC");
        assertNotNull(line);
        
        TruckDriver driver = createDriver(testId, testId, testId, testId);
        assertNotNull(driver);

        EquipType type2200 = EquipType.findOrCreateEquipType("2200");
        Booking bkg = createBooking(testKey, line);
        // Booking item for equipment type 2200. The appointment is later expected to carry this
        // same type, this booking and this order item.
        EquipmentOrderItem.findOrCreateOrderItem(bkg, 1000L, type2200);

        endHibernate();

        // The DOE appointment flow is set up with these three tasks before any appointment is
        // submitted. The order item and unit assertions that follow expect them to be part of it.
        TestGateAppoinmentConfigHandler apptHandler = new TestGateAppoinmentConfigHandler(TruckerFriendlyTranSubTypeEnum.DOE);
        apptHandler.includeTaskForAppointment("CreateNewContainer")
                .includeTaskForAppointment("SelectOrderItemForRcvCtr")
                .includeTaskForAppointment("CreateContainerPreadvisedVisit");

        Date dateWithTime = getRequestedDateWithTime(1);
        String dateStr = XmlUtil.format(dateWithTime);
        // Keeps everything after the first 11 characters of the formatted date. For a value laid
        // out as yyyy-MM-ddTHH:mm:ss that leaves HH:mm:ss, so a change in the format shifts this
        // cut.
        String reqtime = dateStr.substring(11);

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
        // The requested date must match exactly, time of day included, so the date and the reqtime
        // string must both come from dateWithTime.
        assertEquals("Appointment Requested is for a different date", dateWithTime, appt.getGapptRequestedDate());
        endHibernate();

        startHibernateWithUser(getUserContext());
        String truckVisitAppt = getMessageXml(testKey, "create-tv-appointment");
        // replaceFirst takes a regular expression. "%apptNbr%" has no regex metacharacters, so it
        // matches literally, and only its first occurrence in the message is filled in.
        truckVisitAppt = truckVisitAppt.replaceFirst("%apptNbr%", String.valueOf(apptNbr));
        // The gate appointment was created through the create-appointment message. Linking it from
        // this truck visit message must fail with the different-gate error rather than produce a
        // truck visit appointment.
        submitTruckVisitAppointmentWithError(truckVisitAppt, dateWithTime, reqtime, RoadApptsPropertyKeys.GATE__ERROR_CANNOT_ASSOCIATE_APPOINTMENT_DIFFERENT_GATE);
        endHibernate();

        startHibernateWithUser(getUserContext());
        appt = getGateAppointment(apptNbr);
        assertNotNull(appt);

        // A gate appointment in the USED state is left in place. Any other state is deleted, so
        // the appointment number does not carry over into the next run.
        if (!AppointmentStateEnum.USED.equals(appt.getApptState())) {
            HibernateApi.getInstance().delete(appt, true);
        }
        // The gate is fetched again by its gkey because the Gate object loaded earlier belongs to
        // a Hibernate session that has already ended.
        anotherGate = Gate.findGateByGkey(gateGkey);
        assertNotNull(anotherGate);

        // The obsoletable-delete setting is saved, turned off only around the gate delete, and
        // then put back, so later tests see the same setting they started with.
        boolean oldValue = _hibernateApi.getObsoletableDeleteEnabled();
        _hibernateApi.setObsoletableDeleteEnabled(false);
        // Clears the gate's config reference and its yard set so they are not still set when the
        // gate is deleted. A null yard set is skipped rather than cleared.
        anotherGate.setFieldValue(RoadField.GATE_CONFIG, null);
        Set yardSet = anotherGate.getGateYards();
        if (yardSet != null) {
            yardSet.clear();
        }
        ArgoUtils.carefulDelete(anotherGate);
        _hibernateApi.setObsoletableDeleteEnabled(oldValue);

        endHibernate();
    }

    /**
     * In this test we create a Drop Off Appointment. Using the Gate appointment nbr we create a Truck Visit Appointment.
     * Then cancel the Gate Appointment which is associated to Truck Visit Appointment
     */
    public void testCancelGateAppointmentAssociatedToTruckVisit() throws Exception {
        Long testKey = 16644L;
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

        startHibernateWithUser(getUserContext());
        String truckVisitAppt = getMessageXml(testKey, "create-tv-appointment");
        truckVisitAppt = truckVisitAppt.replaceFirst("%apptNbr%", String.valueOf(apptNbr));
        Long tvApptNbr = getTruckVisitAppointmentNbr(submitTruckVisitAppointment(truckVisitAppt, dateWithTime, reqtime));
        assertNotNull(tvApptNbr);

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

        startHibernateWithUser(getUserContext());
        String cancelAppointment = getMessageXml(testKey, "cancel-appointment");
        cancelAppointment = cancelAppointment.replaceFirst("%apptNbr%", String.valueOf(apptNbr));
        // Cancelling a gate appointment that a truck visit appointment holds is expected to be
        // rejected with CANNOT_CANCEL_APPT_ASSOCIATED_TO_TVAPPT.
        cancelMultipleAppointments(cancelAppointment, RoadApptsPropertyKeys.CANNOT_CANCEL_APPT_ASSOCIATED_TO_TVAPPT);
        appt = getGateAppointment(apptNbr);
        gateAppointmentSet = tvAppt.getTvapptGateApptSet();
        // After the rejected cancel, the gate appointment must still belong to the truck visit
        // appointment's set.
        assertTrue("Truck visit should associated to the gate appointment", gateAppointmentSet.contains(appt));
        endHibernate();
    }

    /**
     * In this test we create a Drop Off Export Appointment. Using the Gate appointment nbr we create a Truck Visit Appointment.
     * Then we create a second truck visit appointment with the same gate appointment, which then holds that gate appointment.
     */
    public void testTruckVisitAppointmentWithGateAppointmentAlreadyAssociated() throws Exception {
        Long testKey = 16645L;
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
        String externalReferenceNbr = appt.getGapptReferenceNbr();
        assertNotNull(externalReferenceNbr);
        assertEquals("External Reference Nbr is not same as sent in the xml", testId, externalReferenceNbr);
        assertEquals("Appointment Requested is for a different date", dateWithTime, appt.getGapptRequestedDate());
        endHibernate();

        startHibernateWithUser(getUserContext());
        // The two truck visit messages use separate templates so that each carries its own
        // reference number. The second one ends in ".2".
        String truckVisitAppt = getMessageXml(testKey, "create-tv-appointment-1");
        truckVisitAppt = truckVisitAppt.replaceFirst("%apptNbr%", String.valueOf(apptNbr));
        Long tvApptNbr = getTruckVisitAppointmentNbr(submitTruckVisitAppointment(truckVisitAppt, dateWithTime, reqtime));
        assertNotNull(tvApptNbr);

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

        startHibernateWithUser(getUserContext());
        String truckVisitAppt2 = getMessageXml(testKey, "create-tv-appointment-2");
        truckVisitAppt2 = truckVisitAppt2.replaceFirst("%apptNbr%", String.valueOf(apptNbr));
        Long tvApptNbr2 = getTruckVisitAppointmentNbr(submitTruckVisitAppointment(truckVisitAppt2, dateWithTime, reqtime));
        assertNotNull(tvApptNbr2);

        TruckVisitAppointment tvAppt2 = TruckVisitAppointment.findTruckVisitAppointment(tvApptNbr2);
        assertNotNull(tvAppt2);
        assertNotNull(tvAppt2.getTvapptReferenceNbr());
        // The second truck visit appointment's reference number is the test id plus ".2", e.g.
        // "16645.2".
        assertEquals("Reference number is not set in the truck visit appointment", (testId + ".2"), tvAppt2.getApptRefNbr());
        assertEquals("Appointment State should be in CREATED state", AppointmentStateEnum.CREATED, tvAppt2.getApptState());
        assertEquals("Appointment Requested is for a different date", dateWithTime, tvAppt2.getTvapptRequestedDate());

        gateAppointmentSet = tvAppt2.getTvapptGateApptSet();
        assertNotNull(gateAppointmentSet);
        // The gate appointment already held by the first truck visit appointment is accepted again
        // and now appears in the second one's set. The first set is not checked after this.
        assertEquals("One appointment should be associated to truck visit appointment", 1, gateAppointmentSet.size());
        appt = getGateAppointment(apptNbr);
        assertTrue(gateAppointmentSet.contains(appt));
        endHibernate();
    }

    /**
     * In this test we create a Export Appointment. Using the Gate appointment nbr we create a Truck Visit Appointment.
     * Then we cancel this truck visit appointment and check that it no longer holds the gate appointment.
     */
    public void testCancelTruckVisitAppointmentAssociatedToGateAppointment() throws Exception {
        Long testKey = 16646L;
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
        assertEquals("Appointment Requested is for a different date", dateWithTime, appt.getGapptRequestedDate());
        endHibernate();

        startHibernateWithUser(getUserContext());
        String truckVisitAppt = getMessageXml(testKey, "create-tv-appointment");
        truckVisitAppt = truckVisitAppt.replaceFirst("%apptNbr%", String.valueOf(apptNbr));
        Long tvApptNbr = getTruckVisitAppointmentNbr(submitTruckVisitAppointment(truckVisitAppt, dateWithTime, reqtime));
        assertNotNull(tvApptNbr);

        TruckVisitAppointment tvAppt = TruckVisitAppointment.findTruckVisitAppointment(tvApptNbr);
        assertNotNull(tvAppt);
        assertNotNull(tvAppt.getTvapptReferenceNbr());

        Set gateAppointmentSet = tvAppt.getTvapptGateApptSet();
        assertNotNull(gateAppointmentSet);
        assertEquals("One appointment should be associated to truck visit appointment", 1, gateAppointmentSet.size());
        appt = getGateAppointment(apptNbr);
        assertTrue(gateAppointmentSet.contains(appt));
        endHibernate();

        // The cancel is sent outside any Hibernate session. Passing null as the expected error
        // means the cancel must succeed.
        String cancelAppointment = getMessageXml(testKey, "cancel-tv-appointment");
        cancelAppointment = cancelAppointment.replaceFirst("%apptNbr%", String.valueOf(tvApptNbr));
        cancelMultipleAppointments(cancelAppointment, null);

        startHibernateWithUser(getUserContext());
        tvAppt = TruckVisitAppointment.findTruckVisitAppointment(tvApptNbr);
        assertNotNull(tvAppt);
        // The state is read in a fresh session so that it reflects what the cancel stored.
        assertEquals("Appointment " + tvApptNbr + " state should be CANCELED", AppointmentStateEnum.CANCEL, tvAppt.getTvapptState());
        gateAppointmentSet = tvAppt.getTvapptGateApptSet();
        // A cancelled truck visit appointment may return either a null set or an empty one. Both
        // count as no longer holding the gate appointment.
        if (gateAppointmentSet != null) {
            assertTrue(gateAppointmentSet.isEmpty());
        }
        endHibernate();
    }

    /**
     * In this test we send cancel appointment messages missing either the appointments element or the
     * appointment element. It should not throw any error.
     */
    public void testCancelTruckVisitAppointment() {
        Long testKey = 16647L;
        String ctrId = "APPT" + testKey + ".1";

        startHibernateWithUser(getUserContext());
        clearAllUnits(ctrId);
        endHibernate();
        clearGateAppointments(testKey);
        clearTruckVisitAppointments(testKey);

        String cancelAppointment = getMessageXml(testKey, "cancel-appointment-without-appointments-element");
        // Both messages are missing part of the appointment structure but must still be answered
        // normally. The only check is that the reply's root element is gate-response.
        Element eResponse = invokeBasicWSOk(getUserContext(), _scopeIds, cancelAppointment);
        assertEquals("gate-response", eResponse.getName());

        cancelAppointment = getMessageXml(testKey, "cancel-appointment-without-appointment-element");
        eResponse = invokeBasicWSOk(getUserContext(), _scopeIds, cancelAppointment);
        assertEquals("gate-response", eResponse.getName());
    }

    /**
     * This tests that calls cancelappointment webservice using wrong reference number and wrong appointment nbr. It
     * should throw appropriate error message.
     */
    public void testCancelTruckVisitAppointmentUsingInvalidIds() throws Exception {
        Long testKey = 16648L;
        String testId = String.valueOf(testKey);

        startHibernateWithUser(getUserContext());
        // Precondition: no gate appointment with number 16648 may exist. Otherwise the "does not
        // exist" error expected below would not apply.
        GateAppointment appt = GateAppointment.findGateAppointment(testKey);
        assertNull(appt);
        endHibernate();

        String cancelAppointmentById = getMessageXml(testKey, "cancel-appointment-using-nbr");
        cancelAppointmentUsingNbr(cancelAppointmentById, testId, RoadApptsPropertyKeys.ERROR_APPOINTMENT_FOR_ID_DOES_NOT_EXIST);

        startHibernateWithUser(getUserContext());
        AppointmentFinder af = (AppointmentFinder) Roastery.getBean("appointmentFinder");
        // Only appointments in the CREATED state are searched, which matches the error key
        // expected for the cancel by reference number.
        appt = af.findGateAppointmentByExternalReferenceNbr(testId, AppointmentStateEnum.CREATED);
        assertNull(appt);
        endHibernate();

        String cancelAppointmentByRefNbr = getMessageXml(testKey, "cancel-appointment-using-ref-Nbr");
        cancelAppointmentUsingExternalReferenceNbr(cancelAppointmentByRefNbr, testId, RoadApptsPropertyKeys.ERROR_APPOINTMENT_IN_CREATED_STATE_FOR_REF_NBR_DOES_NOT_EXIST);
    }
}
