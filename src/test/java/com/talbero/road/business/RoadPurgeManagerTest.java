/*
 * Drives a HostLauncher through the purge under different settings and checks the change log that
 * runPurge returns as text. setUp creates one truck visit from an example request. Each test then
 * alters purge settings or the launcher's clock, and tearDown clears the four settings the tests
 * touch so none carries over into the next test.
 */
package com.talbero.road.business;

import com.talbero.framework.launch.HostLauncher;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.road.business.appointment.model.GateAppointment;
import com.talbero.road.business.atoms.AppointmentStateEnum;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.util.List;

import junit.framework.TestCase;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;

/**
 * The launcher's purge runs the road purge manager's queries: a truck visit past its days to retain is
 * archived, then purged.
 */
public class RoadPurgeManagerTest extends TestCase {

    private HostLauncher _launcher;

    @Override
    protected void setUp() throws Exception {
        // Launcher output goes into an in-memory stream that is never read, which keeps test runs
        // quiet.
        _launcher = new HostLauncher(new PrintStream(new ByteArrayOutputStream()));
        _launcher.start();
        // This request creates the truck visit whose licence TRK001 and gate GATE1 the purge
        // assertions look for.
        _launcher.runRequestFile(new File("examples/gate/01-create-truck-visit.xml"));
    }

    @Override
    protected void tearDown() {
        _launcher.setSetting("PURGE_TRUCK_VISITS_DAYS_TO_RETAIN", null);
        _launcher.setSetting("ARCHIVE_TRUCK_VISITS_PRIOR_TO_PURGE", null);
        _launcher.setSetting("PURGE_GATE_APPOINTMENTS", null);
        _launcher.setSetting("PURGE_ARCHIVED_TRUCK_VISITS_DAYS_TO_RETAIN", null);
    }

    public void testAVisitPastItsDaysToRetainIsArchivedAndPurged() throws Exception {
        // With the default settings, the purge does not touch truck visit details.
        assertFalse(_launcher.runPurge().toString().contains("TruckVisitDetails"));

        // Zero days to retain puts the visit created in setUp past retention at once. The archive
        // setting makes the purge create an archive record alongside the deletion.
        _launcher.setSetting("PURGE_TRUCK_VISITS_DAYS_TO_RETAIN", "0");
        _launcher.setSetting("ARCHIVE_TRUCK_VISITS_PRIOR_TO_PURGE", "true");
        String changes = _launcher.runPurge().toString();

        assertTrue(changes, changes.matches(".*deleted TruckVisitDetails \\d+ \\(.*tvdtlsTruckLicenseNbr=TRK001.*"));
        assertTrue(changes, changes.matches(".*created ArchiveTruckVisitDetails \\d+ \\(.*arTvdtlsGateId=GATE1.*"));
    }

    public void testAVisitOlderThanItsRetentionOnTheHostsClockIsArchivedAndPurged() throws Exception {
        _launcher.setSetting("PURGE_TRUCK_VISITS_DAYS_TO_RETAIN", "30");
        _launcher.setSetting("ARCHIVE_TRUCK_VISITS_PRIOR_TO_PURGE", "true");
        _launcher.setSetting("PURGE_ARCHIVED_TRUCK_VISITS_DAYS_TO_RETAIN", "365");
        // A visit created moments ago is inside the 30-day window, so nothing is purged yet.
        assertFalse(_launcher.runPurge().toString().contains("TruckVisitDetails"));

        // Moves the launcher's clock 40 days ahead: 40 × 24 × 3600 × 1000 = 3,456,000,000 ms,
        // which is beyond int range, hence the long literal. Forty days exceed the 30 days to
        // retain.
        _launcher.setClock(new java.text.SimpleDateFormat("yyyy-MM-dd'T'HH:mm").format(new java.util.Date(System.currentTimeMillis() + 40L * 24 * 3600 * 1000)));
        String changes = _launcher.runPurge().toString();
        assertTrue(changes, changes.matches(".*deleted TruckVisitDetails \\d+ \\(.*tvdtlsTruckLicenseNbr=TRK001.*"));
        assertTrue(changes, changes.matches(".*created ArchiveTruckVisitDetails \\d+ \\(.*arTvdtlsGateId=GATE1.*"));
    }

    /**
     * An appointment used at the gate is deleted by the purge once past PURGE_GATE_APPOINTMENTS (its slot, in the
     * future, needs a negative number of days); its time slot goes only in the next run, once nothing uses it.
     */
    public void testAUsedAppointmentPastItsDaysIsPurgedThenItsSlot() throws Exception {
        _launcher.runRequestFile(new File("examples/appointments/08-create-appointment-for-visit.xml"));
        GateAppointment gappt = (GateAppointment) HibernateApi.getInstance().findEntitiesByName("GateAppointment").get(0);
        Element submit = new SAXBuilder().build(new File("examples/appointments/10-submit-transaction-by-appointment.xml")).getRootElement();
        // The submission is pointed at a truck visit key and at the appointment just created, so
        // the transaction uses that appointment.
        submit.getChild("submit-transaction").getChild("truck-visit").setAttribute("gos-tv-key", "1001");
        submit.getChild("submit-transaction").getChild("truck-transaction").setAttribute("appointment-nbr", String.valueOf(gappt.getGapptNbr()));
        _launcher.runRequest(submit);
        assertEquals(AppointmentStateEnum.USED, gappt.getGapptState());
        // Before PURGE_GATE_APPOINTMENTS is set, the used appointment survives a purge.
        assertFalse(_launcher.runPurge().toString().contains("GateAppointment"));

        _launcher.setSetting("PURGE_GATE_APPOINTMENTS", "-40000");
        String changes = _launcher.runPurge().toString();
        assertTrue(changes, changes.matches(".*deleted GateAppointment \\d+ \\(gapptNbr=1,.*"));
        assertFalse(changes, changes.contains("deleted AppointmentTimeSlot"));
        assertTrue(_launcher.runPurge().toString().contains("deleted AppointmentTimeSlot"));
        // The appointment is gone from persistence, not only reported as deleted.
        assertTrue(HibernateApi.getInstance().findEntitiesByName("GateAppointment").isEmpty());
    }
}
