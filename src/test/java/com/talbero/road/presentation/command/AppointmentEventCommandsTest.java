/*
 * Creates a truck visit appointment and a gate appointment from example requests. The extract,
 * cancel and disassociate table actions then run through runScreen, each selection passed as a
 * list of primary-key strings. Both the printed lines and the stored entities are checked. The
 * link that the disassociate step removes is first made through the truck visit appointment's
 * associated gate appointment form.
 */
package com.talbero.road.presentation.command;

import com.talbero.argo.business.extract.ChargeableAppointmentEvent;
import com.talbero.framework.launch.HostLauncher;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.road.business.appointment.model.GateAppointment;
import com.talbero.road.business.appointment.model.TruckVisitAppointment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import junit.framework.TestCase;

/**
 * The appointment table actions run through the launcher: "--ui variform:ExtractAppointmentEvents GAPPT" extracts the
 * selected appointment's billable events, "CancelChargeableAppointmentEvent EVENT" asks, then cancels an extracted
 * event, and "DisassociateTruckVisitAppointment GAPPT" asks, then takes the gate appointment off its truck visit
 * appointment; an empty selection answers with the module's message.
 */
public class AppointmentEventCommandsTest extends TestCase {

    public void testExtractCancelEventAndDisassociate() throws Exception {
        HostLauncher launcher = new HostLauncher(new PrintStream(new ByteArrayOutputStream()));
        launcher.start();
        launcher.runRequestFile(new File("examples/appointments/05-create-truck-visit-appointment.xml"));
        launcher.runRequestFile(new File("examples/appointments/01-create-appointment.xml"));
        TruckVisitAppointment tva = (TruckVisitAppointment) HibernateApi.getInstance().findEntitiesByName("TruckVisitAppointment").get(0);
        GateAppointment gappt = (GateAppointment) HibernateApi.getInstance().findEntitiesByName("GateAppointment").get(0);
        // The gate appointment's key as a one-row selection, reused for extract and for
        // disassociate.
        List<String> gapptKey = Arrays.asList(gappt.getPrimaryKey().toString());

        List<String> shown = (List<String>) launcher.runScreen("variform:ExtractAppointmentEvents", gapptKey);
        assertTrue(shown.toString(), shown.get(0).startsWith("message INFO GAPPT_EVENT_EXTRACT_SUCCESS"));
        // Extraction stored an event for the appointment's creation, and the cancel step below
        // selects that event.
        ChargeableAppointmentEvent event = (ChargeableAppointmentEvent) HibernateApi.getInstance().findEntitiesByName("ChargeableAppointmentEvent").get(0);
        assertEquals("APPT_CREATE", event.getBexaEventTypeId());
        // An empty selection still reports success, with zero in both counts.
        assertEquals(Arrays.asList("message INFO GAPPT_EVENT_EXTRACT_SUCCESS [0, 0]"),
                launcher.runScreen("variform:ExtractAppointmentEvents", Collections.<String>emptyList()));

        shown = (List<String>) launcher.runScreen("variform:CancelChargeableAppointmentEvent", Arrays.asList(event.getPrimaryKey().toString()));
        // The printed lines show the yes/no question and its YES answer.
        assertEquals(Arrays.asList("dialog questionMessage \"PROMPT__DELETE_ITEMS\" [yesNo]", "answered YES"), shown);
        // The event read before the cancel reports the new status, so the command changed the
        // instance this test holds.
        assertEquals("CANCELLED", event.getBexaStatus());

        launcher.runScreen("variform:form:APT_FORM_TRUCK_VISIT_ASSOCIATED_GATE_APPOINTMENT", Arrays.asList("master:" + tva.getPrimaryKey(),
                "set:tvapptGateAppointment=" + gappt.getPrimaryKey(), "submit"));
        // The link is checked first, so the null after disassociation shows a change rather than a
        // link that never existed.
        assertEquals(tva, gappt.getGapptTruckVisitAppointment());
        shown = (List<String>) launcher.runScreen("variform:DisassociateTruckVisitAppointment", gapptKey);
        assertEquals(Arrays.asList("dialog questionMessage \"PROMPT__DISASSOCIATE_APPOINTMENTS\" [yesNo]", "answered YES"), shown);
        assertNull(gappt.getGapptTruckVisitAppointment());
        // With no selection the command answers with just the message.
        assertEquals(Arrays.asList("message DISASSOCIATE_TRUCK_VISIT_APPOINTMENT"),
                launcher.runScreen("variform:DisassociateTruckVisitAppointment", Collections.<String>emptyList()));
    }
}
