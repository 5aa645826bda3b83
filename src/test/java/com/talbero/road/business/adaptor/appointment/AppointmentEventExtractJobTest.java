/*
 * Checks that appointment requests record Event rows and that the launcher's
 * AppointmentEventExtractJob turns them into ChargeableAppointmentEvent rows, stamping each event
 * with a batch id. Each test starts its own HostLauncher, whose output goes to a discarded stream.
 * It runs example request files or a screen action, then reads entities back through HibernateApi.
 * The batch ids are checked on the Event objects fetched before the job ran.
 */
package com.talbero.road.business.adaptor.appointment;

import com.talbero.argo.business.extract.ChargeableAppointmentEvent;
import com.talbero.framework.launch.HostLauncher;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.services.business.event.Event;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import junit.framework.TestCase;

/**
 * Creating and canceling an appointment records its events; the launcher's job AppointmentEventExtractJob extracts
 * them for billing in one batch.
 */
public class AppointmentEventExtractJobTest extends TestCase {

    public void testAppointmentEventsAreRecordedAndExtracted() throws Exception {
        HostLauncher launcher = new HostLauncher(new PrintStream(new ByteArrayOutputStream(), true));
        launcher.start();
        launcher.runRequestFile(new File("examples/appointments/01-create-appointment.xml"));
        launcher.runRequestFile(new File("examples/appointments/04-cancel-appointment.xml"));
        List events = HibernateApi.getInstance().findEntitiesByName("Event");
        assertEquals(2, events.size());
        assertEquals("APPT_CREATE", ((Event) events.get(0)).getEventTypeId());
        assertEquals("APPT_CANCEL", ((Event) events.get(1)).getEventTypeId());
        // Before the job runs, the first event still holds the negative default batch id.
        assertEquals(Event.BILLING_EXTRACT_NEGATIVE_DEFAULT_VALUE, ((Event) events.get(0)).getEvntBillingExtractBatchId());

        // The empty map runs the job with no parameters.
        launcher.runJob("AppointmentEventExtractJob", Collections.<String, Object>emptyMap());

        List extracted = HibernateApi.getInstance().findEntitiesByName("ChargeableAppointmentEvent");
        assertEquals(2, extracted.size());
        for (Object o : extracted) {
            ChargeableAppointmentEvent cae = (ChargeableAppointmentEvent) o;
            assertEquals(1L, cae.getBexaApptNbr());
            assertEquals("GATE1", cae.getBexaGateId());
            // Each extracted row carries the batch id now set on the first event, so both events
            // went into a single batch.
            assertEquals(((Event) events.get(0)).getEvntBillingExtractBatchId(), cae.getBexaBatchId());
        }
        // The second event has also left the default value.
        assertFalse(Event.BILLING_EXTRACT_NEGATIVE_DEFAULT_VALUE.equals(((Event) events.get(1)).getEvntBillingExtractBatchId()));
    }

    /**
     * The event of a truck visit appointment deleted before the run is not charged, but it leaves the events still to
     * extract, so it does not take a place on every later run's page.
     */
    public void testTheEventOfADeletedAppointmentIsNotChargedAndNotSelectedAgain() throws Exception {
        HostLauncher launcher = new HostLauncher(new PrintStream(new ByteArrayOutputStream(), true));
        launcher.start();
        launcher.runRequestFile(new File("examples/appointments/05-create-truck-visit-appointment.xml"));
        // The screen action deletes truck visit appointment 1, so its event no longer has an
        // appointment behind it.
        launcher.runScreen("ulc:tvappt", Arrays.asList("FORM_TRUCK_VISIT_APPOINTMENT", "1", "delete"));
        assertTrue(HibernateApi.getInstance().findEntitiesByName("TruckVisitAppointment").isEmpty());
        // This event was recorded when the appointment was created, and it stays after the delete.
        Event orphan = (Event) HibernateApi.getInstance().findEntitiesByName("Event").get(0);

        launcher.runJob("AppointmentEventExtractJob", Collections.<String, Object>emptyMap());

        // No charge is produced for the deleted appointment.
        assertTrue(HibernateApi.getInstance().findEntitiesByName("ChargeableAppointmentEvent").isEmpty());
        // The orphan still gets a batch id, which takes it out of the events still waiting to be
        // extracted.
        assertFalse(Event.BILLING_EXTRACT_NEGATIVE_DEFAULT_VALUE.equals(orphan.getEvntBillingExtractBatchId()));
    }
}
