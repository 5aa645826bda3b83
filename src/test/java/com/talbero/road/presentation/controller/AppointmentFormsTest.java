package com.talbero.road.presentation.controller;

import com.talbero.framework.launch.HostLauncher;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.road.business.appointment.model.GateAppointment;
import com.talbero.road.business.appointment.model.TruckVisitAppointment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.util.Arrays;
import java.util.List;

import junit.framework.TestCase;

/**
 * The appointment forms of the variform screens run through the launcher ("--ui variform:form:FORM_ID [KEY] set:...
 * submit"): a gate appointment is created on its form (the slot chosen among the openings of the date), a truck visit
 * appointment is updated on its form, a gate appointment is associated with a truck visit appointment, and a truck
 * visit appointment is made for a selected gate appointment ("--ui variform:CreateTruckVisitAppointmentForGateAppointments
 * GAPPT"), which refuses one already associated.
 */
public class AppointmentFormsTest extends TestCase {

    public void testCreateUpdateAndAssociateAppointments() throws Exception {
        HostLauncher launcher = new HostLauncher(new PrintStream(new ByteArrayOutputStream()));
        launcher.start();
        launcher.runRequestFile(new File("examples/appointments/05-create-truck-visit-appointment.xml"));
        TruckVisitAppointment tva = (TruckVisitAppointment) HibernateApi.getInstance().findEntitiesByName("TruckVisitAppointment").get(0);
        String gate = String.valueOf(tva.getTvapptGate().getPrimaryKey());

        List<String> shown = (List<String>) launcher.runScreen("variform:form:FORM_GATE_APPOINTMENT", Arrays.asList("set:gapptGate=" + gate,
                "set:gapptTranType=DOM", "set:gapptRequestedDate=2099-06-01", "set:gapptTimeSlotOpenings=" + slot("08:00"),
                "set:gapptTruckLicenseNbr=TRK002", "submit"));
        assertTrue(shown.toString(), shown.contains("  gapptTimeSlotOpenings = null"));
        assertTrue(shown.toString(), shown.contains("form FORM_GATE_APPOINTMENT submitted"));
        GateAppointment gappt = (GateAppointment) HibernateApi.getInstance().findEntitiesByName("GateAppointment").get(0);
        assertEquals("TRK002", gappt.getGapptTruckLicenseNbr());

        shown = (List<String>) launcher.runScreen("variform:form:APT_FORM_TRUCK_VISIT_APPOINTMENT", Arrays.asList(
                tva.getPrimaryKey().toString(), "set:tvapptReferenceNbr=TVA-REF-2", "submit"));
        assertTrue(shown.toString(), shown.contains("  tvapptReferenceNbr = TVA-REF-1"));
        assertEquals("TVA-REF-2", tva.getTvapptReferenceNbr());

        shown = (List<String>) launcher.runScreen("variform:CreateTruckVisitAppointmentForGateAppointments", Arrays.asList(
                gappt.getPrimaryKey().toString(), "set:tvapptGate=" + gate, "set:tvapptRequestedDate=2099-06-01",
                "set:tvapptTimeSlotOpenings=" + slot("11:00"), "set:tvapptTruckLicenseNbr=TRK002", "submit"));
        assertTrue(shown.toString(), shown.contains("form APT_FORM_TRUCK_VISIT_APPOINTMENT submitted"));
        assertNotNull(gappt.getGapptTruckVisitAppointment());
        assertFalse(tva.equals(gappt.getGapptTruckVisitAppointment()));

        shown = (List<String>) launcher.runScreen("variform:CreateTruckVisitAppointmentForGateAppointments", Arrays.asList(gappt.getPrimaryKey().toString()));
        assertTrue(shown.toString(), shown.get(0).startsWith("message dialog SEVERE TRAN_APPOINTMENT_ALREADY_ASSOCIATED"));

        launcher.runRequestFile(new File("examples/appointments/01-create-appointment.xml"));
        GateAppointment other = (GateAppointment) HibernateApi.getInstance().findEntitiesByName("GateAppointment").get(1);
        launcher.runScreen("variform:form:APT_FORM_TRUCK_VISIT_ASSOCIATED_GATE_APPOINTMENT", Arrays.asList("master:" + tva.getPrimaryKey(),
                "set:tvapptGateAppointment=" + other.getPrimaryKey(), "submit"));
        assertEquals(tva, other.getGapptTruckVisitAppointment());
    }

    /**
     * The unit tab of the gate appointment inspector ("--ui variform:table:TABLE_GAPPT_UNIT_INSPECTOR GateAppointment KEY"):
     * the inspector's controller (AppointmentInspectorController) adds it only once the appointment has a unit.
     */
    public void testUnitTabOfTheAppointmentInspector() throws Exception {
        HostLauncher launcher = new HostLauncher(new PrintStream(new ByteArrayOutputStream()));
        launcher.start();
        launcher.importSnxFile(new File("examples/snx/line-operators.xml"));
        launcher.runRequestFile(new File("examples/appointments/01-create-appointment.xml"));
        GateAppointment gappt = (GateAppointment) HibernateApi.getInstance().findEntitiesByName("GateAppointment").get(0);
        List<String> tab = Arrays.asList("GateAppointment", gappt.getPrimaryKey().toString());
        assertEquals(Arrays.asList("table TABLE_GAPPT_UNIT_INSPECTOR is no tab of that GateAppointment's inspector (AppointmentInspectorController)"),
                launcher.runScreen("variform:table:TABLE_GAPPT_UNIT_INSPECTOR", tab));

        // the appointment's container received at the gate: its unit is the appointment's
        launcher.runRequestFile(new File("examples/gate/01-create-truck-visit.xml"));
        launcher.runRequestFile(new File("examples/gate/10-submit-transaction.xml"));
        gappt.setGapptUnit((com.talbero.inventory.business.units.Unit) HibernateApi.getInstance().findEntitiesByName("Unit").get(0));
        List<String> rows = (List<String>) launcher.runScreen("variform:table:TABLE_GAPPT_UNIT_INSPECTOR", tab);
        assertEquals(1, rows.size());
        assertTrue(rows.toString(), rows.get(0).contains("ufvUnit.unitId=TCLU1000001"));
    }

    /**
     * A booking number booked for two lines ("--snx-import examples/snx/bookings.xml"), typed on the gate appointment form,
     * opens the duplicate bookings dialog (DUPLICATE_BOOKING_TABLE); "select:2" picks the second (SelectDuplicateBookingCommand)
     * and the form takes that booking's line and vessel visit.
     */
    public void testDuplicateBookingChoice() throws Exception {
        HostLauncher launcher = new HostLauncher(new PrintStream(new ByteArrayOutputStream()));
        launcher.start();
        launcher.importSnxFile(new File("examples/snx/line-operators.xml"));
        launcher.importSnxFile(new File("examples/snx/bookings.xml"));
        List<String> shown = (List<String>) launcher.runScreen("variform:form:FORM_GATE_APPOINTMENT", Arrays.asList("set:gapptEqoNbr=BKG-DUP", "select:2"));
        assertTrue(shown.toString(), shown.contains("  row 2 eqboNbr=BKG-DUP eqoLineId=LINE2 eqoVesselVisitId=VV-DUP2 eqoPod1Id=NLRTM"));
        assertTrue(shown.toString(), shown.contains("dialog DUPLICATE_BOOKING_TABLE closed"));
        com.talbero.orders.business.eqorders.Booking chosen = com.talbero.orders.business.eqorders.Booking.findBookingsByNbr("BKG-DUP").get(1);
        assertTrue(shown.toString(), shown.contains("  gapptLineOperator = " + chosen.getEqoLine().getPrimaryKey()));
        assertTrue(shown.toString(), shown.contains("  gapptVesselVisit = " + chosen.getEqoVesselVisit().getPrimaryKey()));
    }

    /**
     * A yard block quota of an appointment quota rule ("--ui variform:form:APT_FORM_YARD_BLOCK_QUOTA", its submit
     * GateApptYardBlockQuotaSubmitFormCommand) is stored with its block's name; a second one for that block is refused.
     */
    public void testYardBlockQuota() throws Exception {
        HostLauncher launcher = new HostLauncher(new PrintStream(new ByteArrayOutputStream()));
        launcher.start();
        launcher.importSnxFile(new File("examples/snx/yard-blocks.xml"));
        Object rule = ((com.talbero.framework.persistence.Entity) HibernateApi.getInstance().findEntitiesByName("GateAppointmentQuotaRule").get(0)).getPrimaryKey();
        Object block = ((com.talbero.framework.persistence.Entity) HibernateApi.getInstance().findEntitiesByName("AbstractBin").get(1)).getPrimaryKey();
        List<String> quota = Arrays.asList("set:gapptybqQuotaRule=" + rule, "set:gapptybqYrdBlock=" + block, "set:gapptybqQuota=5", "submit");
        launcher.runScreen("variform:form:APT_FORM_YARD_BLOCK_QUOTA", quota);
        List<Object> stored = HibernateApi.getInstance().findEntitiesByName("GateApptYardBlockQuota");
        assertEquals(1, stored.size());
        assertEquals("B2", ((com.talbero.road.business.appointment.model.GateApptYardBlockQuota) stored.get(0)).getGapptybqYardBlockName());
        List<String> shown = (List<String>) launcher.runScreen("variform:form:APT_FORM_YARD_BLOCK_QUOTA", quota);
        assertTrue(shown.toString(), shown.contains("message SEVERE YARD_BLOCK_QUOTA_ALREADY_EXISTS"));
        assertEquals(1, HibernateApi.getInstance().findEntitiesByName("GateApptYardBlockQuota").size());
    }

    /**
     * Container notices for a receival appointment ("--ui variform:form:APT_FORM_CNTR_NOTICE_REQUEST GAPPT ... submit"): its
     * container advised on the ULC preadvise form, one request is stored per event type; asked again, both are refused as
     * duplicates (NOTICE_DUPLICATE, reported as INFO_NOTIFICATIONS_NOT_CREATED).
     */
    public void testContainerNoticeRequests() throws Exception {
        HostLauncher launcher = new HostLauncher(new PrintStream(new ByteArrayOutputStream()));
        launcher.start();
        launcher.importSnxFile(new File("examples/snx/line-operators.xml"));
        launcher.importSnxFile(new File("examples/snx/event-types.xml"));
        launcher.runRequestFile(new File("examples/gate/01-create-truck-visit.xml"));
        launcher.runRequestFile(new File("examples/gate/10-submit-transaction.xml"));
        launcher.runScreen("ulc:preadvise", Arrays.asList("GATE1", "preadvise", "PREADVVES", "select:transactionTypeDropdown=1",
                "set:unitPrimaryEqIdFull=MSCU1234566", "set:unitPrimaryEqtype=EquipType:2200", "click:SAVE_TRANSACTION"));
        String gate = null;
        for (Object g : HibernateApi.getInstance().findEntitiesByName("Gate")) {
            gate = "GATE1".equals(((com.talbero.road.business.model.Gate) g).getGateId()) ? String.valueOf(((com.talbero.road.business.model.Gate) g).getPrimaryKey()) : gate;
        }
        launcher.runScreen("variform:form:FORM_GATE_APPOINTMENT", Arrays.asList("set:gapptGate=" + gate, "set:gapptTranType=DOM",
                "set:gapptRequestedDate=2099-06-01", "set:gapptTimeSlotOpenings=" + slot("08:00"), "set:gapptCtrId=MSCU1234566", "submit"));
        GateAppointment gappt = (GateAppointment) HibernateApi.getInstance().findEntitiesByName("GateAppointment").get(0);
        List<String> notice = Arrays.asList(gappt.getPrimaryKey().toString(), "set:cntrNoticeEventType=EventType:UNIT_IN_GATE,EventType:UNIT_DELIVER",
                "set:cntrNoticeAction=EMAIL", "submit");
        List<String> shown = (List<String>) launcher.runScreen("variform:form:APT_FORM_CNTR_NOTICE_REQUEST", notice);
        assertTrue(shown.toString(), shown.contains("message INFO INFO_NOTIFICATIONS_CREATED [2]"));
        assertEquals(2, HibernateApi.getInstance().findEntitiesByName("NoticeRequest").size());
        shown = (List<String>) launcher.runScreen("variform:form:APT_FORM_CNTR_NOTICE_REQUEST", notice);
        assertTrue(shown.toString(), shown.contains("message INFO INFO_NO_NOTIFICATIONS_CREATED"));
        assertEquals(2, HibernateApi.getInstance().findEntitiesByName("NoticeRequest").size());
    }

    /**
     * An external reference number is held by one appointment only: a second appointment with it, submitted on the gate
     * appointment form, is refused (GATE__APPOINTMENT_EXIST_FOR_EXTERNAL_REF_NBR with the holder's number) and not stored.
     */
    public void testSecondAppointmentWithTheSameReferenceIsRefused() throws Exception {
        HostLauncher launcher = new HostLauncher(new PrintStream(new ByteArrayOutputStream()));
        launcher.start();
        String gate = null;
        for (Object g : HibernateApi.getInstance().findEntitiesByName("Gate")) {
            gate = "GATE1".equals(((com.talbero.road.business.model.Gate) g).getGateId()) ? String.valueOf(((com.talbero.road.business.model.Gate) g).getPrimaryKey()) : gate;
        }
        for (String time : new String[]{"08:00", "09:00"}) {
            launcher.runScreen("variform:form:FORM_GATE_APPOINTMENT", Arrays.asList("set:gapptGate=" + gate, "set:gapptTranType=DOM",
                    "set:gapptRequestedDate=2099-06-01", "set:gapptTimeSlotOpenings=" + slot(time), "set:gapptReferenceNbr=REF-1", "submit"));
        }
        List<String> shown = (List<String>) launcher.runScreen("variform:form:FORM_GATE_APPOINTMENT", Arrays.asList("set:gapptGate=" + gate,
                "set:gapptTranType=DOM", "set:gapptRequestedDate=2099-06-01", "set:gapptTimeSlotOpenings=" + slot("10:00"),
                "set:gapptReferenceNbr=REF-1", "submit"));
        assertTrue(shown.toString(), shown.contains("message SEVERE GATE__APPOINTMENT_EXIST_FOR_EXTERNAL_REF_NBR [1, REF-1]"));
        List<Object> stored = HibernateApi.getInstance().findEntitiesByName("GateAppointment");
        assertEquals(1, stored.size());
        assertEquals(slot("08:00"), ((GateAppointment) stored.get(0)).getGapptTimeSlot().getAtslotStartDate().toString());
    }

    /**
     * A gate appointment form submitted with a field its variform requires left empty (the requested date) answers the
     * host's required-field message naming the field and stores nothing: the variform, ULC and ZK forms alike.
     */
    public void testFormWithARequiredFieldEmptyStoresNothing() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        HostLauncher launcher = new HostLauncher(new PrintStream(out, true));
        launcher.start();

        List<String> shown = (List<String>) launcher.runScreen("variform:form:FORM_GATE_APPOINTMENT", Arrays.asList("set:gapptGate=Gate:GATE1",
                "set:gapptTranType=DOM", "set:gapptTruckLicenseNbr=TRK005", "submit"));
        launcher.runScreen("ulc:gappt", Arrays.asList("FORM_GATE_APPOINTMENT", "change:gapptGate=Gate:GATE1", "change:gapptTranType=DOM",
                "change:gapptTruckLicenseNbr=TRK005", "click:submit"));
        launcher.runScreen("zk:appointment", Arrays.asList("change:gapptGate=GATE1", "change:gapptTranType=DOM",
                "change:gapptTruckLicenseNbr=TRK005", "click:SAVE"));

        assertTrue(shown.toString(), shown.contains("message SEVERE VALIDATION__REQUIRED_FIELD [gapptRequestedDate]"));
        assertTrue(out.toString(), out.toString().contains("dialog: errorMessage VALIDATION__REQUIRED_FIELD [gapptRequestedDate] (ok)"));
        assertTrue(out.toString(), out.toString().contains("message dialog SEVERE VALIDATION__REQUIRED_FIELD [gapptRequestedDate]"));
        assertTrue(HibernateApi.getInstance().findEntitiesByName("GateAppointment").isEmpty());
    }

    /**
     * The requested date is disabled until a transaction type is chosen (choosing one clears it): a date entered before
     * the type is refused, and one entered after it is kept.
     */
    public void testRequestedDateIsEnteredAfterTheType() throws Exception {
        HostLauncher launcher = new HostLauncher(new PrintStream(new ByteArrayOutputStream()));
        launcher.start();

        List<String> shown = (List<String>) launcher.runScreen("variform:form:FORM_GATE_APPOINTMENT", Arrays.asList(
                "set:gapptRequestedDate=2099-06-01", "set:gapptGate=Gate:GATE1", "set:gapptTranType=DOM", "set:gapptRequestedDate=2099-06-01",
                "set:gapptTimeSlotOpenings=" + slot("09:00"), "submit"));

        assertTrue(shown.toString(), shown.contains("form FORM_GATE_APPOINTMENT: field gapptRequestedDate is disabled"));
        GateAppointment gappt = (GateAppointment) HibernateApi.getInstance().findEntitiesByName("GateAppointment").get(0);
        assertEquals(slot("09:00"), gappt.getGapptTimeSlot().getAtslotStartDate().toString());
    }

    /**
     * A slot that is full is no longer among the openings: choosing it is refused and the form, its slot empty, stores
     * nothing (the variform, ULC and ZK forms alike), so the slot keeps its one receive-empty appointment.
     */
    public void testFullSlotIsNotChosen() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        HostLauncher launcher = new HostLauncher(new PrintStream(out, true));
        launcher.start();
        launcher.runRequestFile(new File("examples/appointments/01-create-appointment.xml"));

        List<String> shown = (List<String>) launcher.runScreen("variform:form:FORM_GATE_APPOINTMENT", Arrays.asList("set:gapptGate=Gate:GATE1",
                "set:gapptTranType=DOM", "set:gapptRequestedDate=2099-06-01", "set:gapptTimeSlotOpenings=" + slot("09:00"), "submit"));
        launcher.runScreen("ulc:gappt", Arrays.asList("FORM_GATE_APPOINTMENT", "change:gapptGate=Gate:GATE1", "change:gapptTranType=DOM",
                "change:gapptRequestedDate=2099-06-01", "change:gapptTimeSlotOpenings=09:00", "click:submit"));
        launcher.runScreen("zk:appointment", Arrays.asList("change:gapptGate=GATE1", "change:gapptTranType=DOM",
                "change:gapptRequestedDate=2099-06-01", "change:gapptTimeSlotOpenings=" + slot("09:00"), "click:SAVE"));

        assertTrue(shown.toString(), shown.contains("message SEVERE VALIDATION__REQUIRED_FIELD [gapptTimeSlotOpenings]"));
        assertTrue(out.toString(), out.toString().contains("dialog: errorMessage VALIDATION__REQUIRED_FIELD [gapptTimeSlotOpenings] (ok)"));
        assertTrue(out.toString(), out.toString().contains("message dialog SEVERE VALIDATION__REQUIRED_FIELD [gapptTimeSlotOpenings]"));
        assertEquals(1, HibernateApi.getInstance().findEntitiesByName("GateAppointment").size());
    }

    /** @return the opening of that hour on 2099-06-01, as the openings list names it */
    private static String slot(String inTime) throws Exception {
        return new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm").parse("2099-06-01 " + inTime).toString();
    }
}
