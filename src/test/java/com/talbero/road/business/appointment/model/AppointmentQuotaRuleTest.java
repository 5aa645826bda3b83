/*
 * Tests of the gate quota rule DAY as the host loads it. Each test starts a fresh host, sends
 * example appointment requests through the launcher, and inspects the reply, the logged output and
 * the stored GateAppointment rows. The first example fills the 09:00 slot and the second asks for
 * the same slot, so their order matters. Rule fields are changed in place with setFieldValue
 * before the requests run.
 */
package com.talbero.road.business.appointment.model;

import com.talbero.framework.launch.HostLauncher;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.road.business.appointment.util.ApptRuleEditingValidationUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;

import junit.framework.TestCase;

/**
 * The gate's quota rule (gate-config.xml) gives the 09:00 slot one RM appointment: once it is taken the slot is full
 * and no longer offered, so a second one for it is refused with the module's message (the open slots listed) and not
 * stored.
 */
public class AppointmentQuotaRuleTest extends TestCase {

    public void testOneMoreThanTheQuotaIsRefused() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        HostLauncher launcher = new HostLauncher(new PrintStream(out, true));
        launcher.start();
        // The first appointment takes the one RM place in the 09:00 slot; its reply is not
        // checked.
        launcher.runRequestFile(new File("examples/appointments/01-create-appointment.xml"));
        String refused = launcher.runRequestFile(new File("examples/appointments/02-create-appointment-over-quota.xml"));

        // A reply with no appointment-nbr means no appointment was made for the second request.
        assertFalse(refused, refused.contains("appointment-nbr"));
        assertTrue(out.toString(), out.toString().contains("SEVERE ERROR_NO_SLOTS_FOR_DATE_MESSAGE"));
        // The refusal lists the open slots: 10:00 is still offered and the full 09:00 is not.
        assertTrue(refused, refused.contains("slot-start=\"2099-06-01T10:00:00\"") && !refused.contains("slot-start=\"2099-06-01T09:00:00\""));
        assertEquals(1, HibernateApi.getInstance().findEntitiesByName("GateAppointment").size());
        GateAppointment stored = (GateAppointment) HibernateApi.getInstance().findEntitiesByName("GateAppointment").get(0);
        assertEquals("TCLU1000001", stored.getGapptCtrId());
        // The stored appointment's slot leads back to its quota rule, whose receive-empty quota of
        // 1 made the second request one too many.
        assertEquals(Long.valueOf(1), stored.getGapptTimeSlot().getAtslotQuotaRule().getAruleRcvMtyQuota());
    }

    /**
     * The rule's total quota caps the slot whatever room its transaction type has left: with two RM appointments
     * allowed but one in all, the 09:00 slot is no longer offered, so a second RM appointment for it is refused
     * (the open slots listed, without 09:00) and not stored.
     */
    public void testTheTotalQuotaRefusesWhereTheTypeQuotaHasRoom() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        HostLauncher launcher = new HostLauncher(new PrintStream(out, true));
        launcher.start();
        for (Object o : HibernateApi.getInstance().findEntitiesByName("AppointmentQuotaRule")) {
            AppointmentQuotaRule rule = (AppointmentQuotaRule) o;
            if ("DAY".equals(rule.getAruleId())) {
                // Receive-empty room of 2 but a total of 1: after one booking the type quota still
                // has a place, so only the total can refuse the second.
                rule.setFieldValue("aruleRcvMtyQuota", 2L);
                rule.setFieldValue("aruleTotalQuota", 1L);
            }
        }
        launcher.runRequestFile(new File("examples/appointments/01-create-appointment.xml"));
        String refused = launcher.runRequestFile(new File("examples/appointments/02-create-appointment-over-quota.xml"));

        assertFalse(refused, refused.contains("appointment-nbr"));
        // 08:00 being listed shows open slots are still offered; only 09:00, now at its total, is
        // dropped.
        assertTrue(refused, refused.contains("slot-start=\"2099-06-01T08:00:00\""));
        assertFalse(refused, refused.contains("slot-start=\"2099-06-01T09:00:00\""));
        assertTrue(out.toString(), out.toString().contains("SEVERE ERROR_NO_SLOTS_FOR_DATE_MESSAGE"));
        assertEquals(1, HibernateApi.getInstance().findEntitiesByName("GateAppointment").size());
    }

    /**
     * The rule's appointment window may open any positive number of minutes before the slot (here 30), and a
     * window closing before the slot is checked only against a set slot length: neither is refused.
     */
    public void testAWindowOpeningThirtyMinutesBeforeTheSlotIsValid() throws Exception {
        // Only the validator's results matter here, so the console output is thrown away.
        HostLauncher launcher = new HostLauncher(new PrintStream(new ByteArrayOutputStream(), true));
        launcher.start();
        for (Object o : HibernateApi.getInstance().findEntitiesByName("AppointmentQuotaRule")) {
            AppointmentQuotaRule rule = (AppointmentQuotaRule) o;
            if ("DAY".equals(rule.getAruleId())) {
                // A null result means the validator found no error; the shipped rule must pass
                // before any field changes, so a later failure would come from the change.
                assertNull(ApptRuleEditingValidationUtils.validateGeneralFieldValues(rule));
                rule.setFieldValue("aruleApptWindowOpenHour", 30L);
                assertNull(ApptRuleEditingValidationUtils.validateGeneralFieldValues(rule));
                // With the slot duration cleared as well, a negative close value has no slot
                // length to be checked against, and the result must still be null.
                rule.setFieldValue("aruleApptWindowCloseHour", -10L);
                rule.setFieldValue("aruleSlotDurationMin", null);
                assertNull(ApptRuleEditingValidationUtils.validateGeneralFieldValues(rule));
            }
        }
    }
}
