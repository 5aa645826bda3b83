package com.talbero.road.business.model;

import com.talbero.framework.launch.HostLauncher;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.road.RoadApptsField;
import com.talbero.road.business.appointment.model.AppointmentTimeSlot;
import com.talbero.road.business.appointment.model.GateAppointment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;

import junit.framework.TestCase;

/**
 * The appointment jobs run by name through the launcher's scheduler on RM appointment 1, which the gate API made
 * for the 09:00 slot (examples/appointments); the slot is then moved to have passed, as time would pass it
 * (the quota rule's end slack is 30 minutes: ended 10 minutes ago is late, 2 hours ago too late).
 */
public class AppointmentJobsTest extends TestCase {

    private static final long MINUTE = 60 * 1000L;
    private static final Map<String, Object> NONE = Collections.emptyMap();

    private HostLauncher _launcher;

    @Override
    protected void setUp() throws Exception {
        _launcher = new HostLauncher(new PrintStream(new ByteArrayOutputStream()));
        _launcher.start();
        _launcher.runRequestFile(new File("examples/appointments/01-create-appointment.xml"));
    }

    public void testAutoLateMarksAnAppointmentPastItsSlotLate() throws Exception {
        assertFalse(_launcher.runJob("AutoLateAppointmentJob", NONE).toString().contains("LATE"));

        slotEndedMinutesAgo(10);
        List<String> changes = _launcher.runJob("AutoLateAppointmentJob", NONE);

        assertTrue(changes.toString(), changes.toString().matches(".*changed GateAppointment \\d+ gapptState: CREATED -> LATE.*"));
    }

    public void testAutoExpireExpiresAnAppointmentPastItsSlackTime() throws Exception {
        assertFalse(_launcher.runJob("AutoExpireAppointmentJob", NONE).toString().contains("EXPIRED"));

        slotEndedMinutesAgo(120);
        List<String> changes = _launcher.runJob("AutoExpireAppointmentJob", NONE);

        assertTrue(changes.toString(), changes.toString().matches(".*changed GateAppointment \\d+ gapptState: CREATED -> EXPIRED.*"));
    }

    public void testAutoCanceledNotReusedMarksACanceledAppointmentNotReused() throws Exception {
        _launcher.runRequestFile(new File("examples/appointments/04-cancel-appointment.xml"));
        assertFalse(_launcher.runJob("AutoCanceledNotReusedAppointmentJob", NONE).toString().contains("gapptIsReused"));

        slotEndedMinutesAgo(10);
        List<String> changes = _launcher.runJob("AutoCanceledNotReusedAppointmentJob", NONE);

        assertTrue(changes.toString(), changes.toString().matches(".*changed GateAppointment \\d+ gapptIsReused: null -> false.*"));
        assertEquals("CANCEL", appointment().getGapptState().getKey());
    }

    private static GateAppointment appointment() {
        return (GateAppointment) HibernateApi.getInstance().findEntitiesByName("GateAppointment").get(0);
    }

    private static void slotEndedMinutesAgo(long inMinutes) {
        AppointmentTimeSlot slot = appointment().getGapptTimeSlot();
        long end = System.currentTimeMillis() - inMinutes * MINUTE;
        slot.setFieldValue(RoadApptsField.ATSLOT_START_DATE, new Date(end - 59 * MINUTE));
        slot.setFieldValue(RoadApptsField.ATSLOT_END_DATE, new Date(end));
    }
}
