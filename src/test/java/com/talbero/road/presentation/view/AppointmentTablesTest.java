/*
 * Opens the appointment tables through a started HostLauncher and checks the rows they print.
 * Appointment data comes from example request files, and the entities are then read back through
 * HibernateApi. Table screens take an optional entity name and a key as arguments. Each result row
 * prints as "row" followed by column=value pairs. One test links a gate appointment to a truck
 * visit appointment through a form and sees the link in the associated table. The other deletes a
 * gate appointment from its table.
 */
package com.talbero.road.presentation.view;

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
 * The appointment tables opened through the launcher ("--ui variform:table:TABLE_ID [ENTITY] KEY"): the truck visit
 * appointments, an appointment's event history, and the gate appointments associated with a truck visit appointment.
 * The gate appointments table's delete ("delete:KEY") removes an appointment through rodDeleteGateAppointment.
 */
public class AppointmentTablesTest extends TestCase {

    /**
     * The two requests create one gate appointment and one truck visit appointment, and those are
     * the only rows read back.
     */
    public void testTheAppointmentTablesShowTheirRows() throws Exception {
        HostLauncher launcher = new HostLauncher(new PrintStream(new ByteArrayOutputStream()));
        launcher.start();
        launcher.runRequestFile(new File("examples/appointments/01-create-appointment.xml"));
        launcher.runRequestFile(new File("examples/appointments/05-create-truck-visit-appointment.xml"));
        GateAppointment gappt = (GateAppointment) HibernateApi.getInstance().findEntitiesByName("GateAppointment").get(0);
        TruckVisitAppointment tva = (TruckVisitAppointment) HibernateApi.getInstance().findEntitiesByName("TruckVisitAppointment").get(0);

        // ARG0176 is the event history and takes the entity name before the key, so one table id
        // serves both kinds of appointment.
        List<String> events = (List<String>) launcher.runScreen("variform:table:ARG0176", Arrays.asList("GateAppointment", gappt.getPrimaryKey().toString()));
        assertEquals(events.toString(), 1, events.size());
        // The event key and the creation time vary between runs, so only their shape is matched.
        assertTrue(events.get(0), events.get(0).matches("row evntGkey=\\d+ eventTypeId=APPT_CREATE evntAppliedToClass=GAPPT evntCreated=.*"));
        events = (List<String>) launcher.runScreen("variform:table:ARG0176", Arrays.asList("TruckVisitAppointment", tva.getPrimaryKey().toString()));
        assertTrue(events.toString(), events.size() == 1 && events.get(0).contains(" eventTypeId=TVAPPT_CREATE evntAppliedToClass=TAPPT "));

        // With no arguments the table lists every truck visit appointment, here the single one
        // created.
        List<String> tvas = (List<String>) launcher.runScreen("variform:table:APT_TABLE_TRUCK_VISIT_APPOINTMENTS", Arrays.<String>asList());
        assertTrue(tvas.toString(), tvas.size() == 1 && tvas.get(0).startsWith("row tvapptGkey=" + tva.getPrimaryKey() + " tvapptNbr=" + tva.getTvapptNbr() + " tvapptState=CREATED "));

        String tvaKey = tva.getPrimaryKey().toString();
        // The associated table starts empty, which proves the later row comes from the form.
        assertEquals(0, ((List<?>) launcher.runScreen("variform:table:APT_TABLE_TRUCK_VISIT_ASSOCIATED_GATE_APPOINTMENTS", Arrays.asList(tvaKey))).size());
        // The truck visit appointment is the form's master, and the gate appointment key set on it
        // makes the link.
        launcher.runScreen("variform:form:APT_FORM_TRUCK_VISIT_ASSOCIATED_GATE_APPOINTMENT", Arrays.asList("master:" + tvaKey,
                "set:tvapptGateAppointment=" + gappt.getPrimaryKey(), "submit"));
        // The row shows the gate appointment from the first request: number 1, DOM, container
        // TCLU1000001.
        assertEquals(Arrays.asList("row gapptGkey=" + gappt.getPrimaryKey() + " gapptNbr=1 gapptTranType=DOM gapptCtrId=TCLU1000001 gapptState=CREATED"),
                launcher.runScreen("variform:table:APT_TABLE_TRUCK_VISIT_ASSOCIATED_GATE_APPOINTMENTS", Arrays.asList(tvaKey)));
    }

    public void testGateAppointmentIsDeletedFromItsTable() throws Exception {
        HostLauncher launcher = new HostLauncher(new PrintStream(new ByteArrayOutputStream()));
        launcher.start();
        // The trucking companies are imported before the appointment request, which depends on
        // them.
        launcher.importSnxFile(new File("examples/snx/trucking-companies.xml"));
        launcher.runRequestFile(new File("examples/appointments/01-create-appointment.xml"));
        GateAppointment gappt = (GateAppointment) HibernateApi.getInstance().findEntitiesByName("GateAppointment").get(0);

        // A "delete:KEY" step removes that row and then lists what is left.
        List<String> shown = (List<String>) launcher.runScreen("variform:table:APT_TABLE_GATE_APPOINTMENTS", Arrays.asList("delete:" + gappt.getPrimaryKey()));

        // Only the done line comes back, so the table has no rows left after the delete.
        assertEquals(Arrays.asList("delete [" + gappt.getPrimaryKey() + "] done, the rows now:"), shown);
        // The entity is gone from storage as well as from the table.
        assertTrue(HibernateApi.getInstance().findEntitiesByName("GateAppointment").isEmpty());
    }
}
