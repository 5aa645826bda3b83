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

    /** @return the opening of that hour on 2099-06-01, as the openings list names it */
    private static String slot(String inTime) throws Exception {
        return new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm").parse("2099-06-01 " + inTime).toString();
    }
}
