package com.talbero.road.business.appointment.model;

import com.talbero.framework.launch.HostLauncher;
import com.talbero.framework.persistence.HibernateApi;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;

import junit.framework.TestCase;

/**
 * The gate's quota rule (gate-config.xml) gives the 09:00 slot one RM appointment: a second one for it is refused
 * with the module's message and not stored.
 */
public class AppointmentQuotaRuleTest extends TestCase {

    public void testOneMoreThanTheQuotaIsRefused() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        HostLauncher launcher = new HostLauncher(new PrintStream(out, true));
        launcher.start();
        launcher.runRequestFile(new File("examples/appointments/01-create-appointment.xml"));
        String refused = launcher.runRequestFile(new File("examples/appointments/02-create-appointment-over-quota.xml"));

        assertFalse(refused, refused.contains("appointment-nbr"));
        assertTrue(out.toString(), out.toString().contains("SEVERE ERROR_SLOT_QUOTA_REACHED [DAY, RM,"));
        assertEquals(1, HibernateApi.getInstance().findEntitiesByName("GateAppointment").size());
        GateAppointment stored = (GateAppointment) HibernateApi.getInstance().findEntitiesByName("GateAppointment").get(0);
        assertEquals("TCLU1000001", stored.getGapptCtrId());
        assertEquals(Long.valueOf(1), stored.getGapptTimeSlot().getAtslotQuotaRule().getAruleRcvMtyQuota());
    }
}
