/*
 * Runs the appointment jobs by name through the launcher against appointments made from the
 * example requests, moving the host's clock with setClock to put them past their slots. Each test
 * first runs a job at the start-time clock and checks that nothing changed, then moves the clock
 * and reads the change lines the job returns. tearDown resets the current time so a moved clock
 * does not carry into the next test.
 */
package com.talbero.road.business.model;

import com.talbero.framework.launch.HostLauncher;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.road.business.appointment.model.GateAppointment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import junit.framework.TestCase;

/**
 * The appointment jobs run by name through the launcher's scheduler on RM appointment 1, which the gate API made
 * for the 09:00-09:59 slot of 2099-06-01 (examples/appointments); the host's clock is then set past the slot
 * ("--clock"), as time would pass it (the quota rule's end slack is 30 minutes: at 10:10 it is late, at 12:00 too late).
 */
public class AppointmentJobsTest extends TestCase {

    /**
     * Shared empty parameter map; none of the jobs here take parameters.
     */
    private static final Map<String, Object> NONE = Collections.emptyMap();

    private HostLauncher _launcher;

    @Override
    protected void setUp() throws Exception {
        _launcher = new HostLauncher(new PrintStream(new ByteArrayOutputStream()));
        _launcher.start();
        _launcher.runRequestFile(new File("examples/appointments/01-create-appointment.xml"));
    }

    public void testAutoLateMarksAnAppointmentPastItsSlotLate() throws Exception {
        // Before the clock moves the slot has not passed, so the job must report no LATE change.
        assertFalse(_launcher.runJob("AutoLateAppointmentJob", NONE).toString().contains("LATE"));

        // 10:10 is past the 09:59 slot end but within its 30 minutes of end slack, the window in
        // which an appointment counts as late.
        _launcher.setClock("2099-06-01T10:10");
        List<String> changes = _launcher.runJob("AutoLateAppointmentJob", NONE);

        assertTrue(changes.toString(), changes.toString().matches(".*changed GateAppointment \\d+ gapptState: CREATED -> LATE.*"));
    }

    public void testAutoExpireExpiresAnAppointmentPastItsSlackTime() throws Exception {
        assertFalse(_launcher.runJob("AutoExpireAppointmentJob", NONE).toString().contains("EXPIRED"));

        // 12:00 is beyond the slot end plus slack (10:29), so the appointment is due to expire.
        _launcher.setClock("2099-06-01T12:00");
        List<String> changes = _launcher.runJob("AutoExpireAppointmentJob", NONE);

        assertTrue(changes.toString(), changes.toString().matches(".*changed GateAppointment \\d+ gapptState: CREATED -> EXPIRED.*"));
    }

    public void testAutoCanceledNotReusedMarksACanceledAppointmentNotReused() throws Exception {
        _launcher.runRequestFile(new File("examples/appointments/04-cancel-appointment.xml"));
        // Right after the cancel the slot has not passed, so gapptIsReused is not yet set.
        assertFalse(_launcher.runJob("AutoCanceledNotReusedAppointmentJob", NONE).toString().contains("gapptIsReused"));

        _launcher.setClock("2099-06-01T10:10");
        List<String> changes = _launcher.runJob("AutoCanceledNotReusedAppointmentJob", NONE);

        assertTrue(changes.toString(), changes.toString().matches(".*changed GateAppointment \\d+ gapptIsReused: null -> false.*"));
        GateAppointment appointment = (GateAppointment) HibernateApi.getInstance().findEntitiesByName("GateAppointment").get(0);
        // The job sets only the reuse flag; the state stays CANCEL.
        assertEquals("CANCEL", appointment.getGapptState().getKey());
    }

    /**
     * The late and expire jobs take truck visit appointments too, and a late gate appointment on to expired; a
     * canceled appointment is left as it is (appointment 1 canceled, a second one for 11:00, a truck visit
     * appointment for 10:00;
     * each is late only within its slot's end slack).
     */
    public void testLateThenExpiredForBothKindsButNotACanceledOne() throws Exception {
        _launcher.runRequestFile(new File("examples/appointments/04-cancel-appointment.xml"));
        _launcher.runRequestFile(new File("examples/appointments/08-create-appointment-for-visit.xml"));
        _launcher.runRequestFile(new File("examples/appointments/05-create-truck-visit-appointment.xml"));

        // At 11:10 the 10:00 truck visit appointment is within its slack (until 11:29) while the
        // 11:00 gate appointment's slot has not ended. At 12:10 the gate appointment is within its
        // own slack. So each run catches exactly one of them, and the canceled one at neither.
        _launcher.setClock("2099-06-01T11:10");
        String late = _launcher.runJob("AutoLateAppointmentJob", NONE).toString();
        _launcher.setClock("2099-06-01T12:10");
        late += _launcher.runJob("AutoLateAppointmentJob", NONE).toString();
        assertEquals(late, 1, count(late, "gapptState: CREATED -> LATE"));
        assertEquals(late, 1, count(late, "tvapptState: CREATED -> LATE"));

        // At 15:00 both are past their slack and go from LATE to EXPIRED.
        _launcher.setClock("2099-06-01T15:00");
        String expired = _launcher.runJob("AutoExpireAppointmentJob", NONE).toString();
        assertEquals(expired, 1, count(expired, "gapptState: LATE -> EXPIRED"));
        assertEquals(expired, 1, count(expired, "tvapptState: LATE -> EXPIRED"));
        assertFalse(expired, expired.contains("CANCEL ->"));
    }

    private static int count(String inText, String inPart) {
        // Counts occurrences of inPart: Pattern.quote makes it literal, and limit -1 keeps
        // trailing empty pieces, so "axbx" split on "x" gives ["a", "b", ""], three pieces for two
        // occurrences.
        return inText.split(java.util.regex.Pattern.quote(inPart), -1).length - 1;
    }

    @Override
    protected void tearDown() throws Exception {
        // Resets the current time after each test, since several tests move the clock forward.
        com.talbero.framework.util.time.TimeUtils.setCurrentTime(null);
    }
}
