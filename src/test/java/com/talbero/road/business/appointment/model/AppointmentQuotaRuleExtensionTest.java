/*
 * Shows a quota rule routing its check through an extension. The test registers
 * AcceptAllEmptiesRule as an extension by SNX import, attaches it to the rule DAY, then books the
 * two example appointments and expects both to be stored. The import must come before the lookup
 * by name, and the rule must be changed before the requests run.
 */
package com.talbero.road.business.appointment.model;

import com.talbero.extension.business.Extension;
import com.talbero.framework.launch.HostLauncher;
import com.talbero.framework.persistence.HibernateApi;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.io.StringReader;

import junit.framework.TestCase;

import org.jdom.input.SAXBuilder;

/**
 * A quota rule with an APPT_QUOTA_RULE_EXTENSION extension checks an appointment's quota through it: with the
 * terminal's AcceptAllEmptiesRule on the gate's rule DAY, the example's second RM appointment for the full 09:00 slot
 * is taken (without it, it is refused: AppointmentQuotaRuleTest).
 */
public class AppointmentQuotaRuleExtensionTest extends TestCase {

    public void testQuotaCheckRunsThroughTheRulesExtension() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        HostLauncher launcher = new HostLauncher(new PrintStream(out, true));
        launcher.start();
        launcher.importSnx(new SAXBuilder().build(new StringReader("<snx><extension name=\"AcceptAllEmpties\""
                + " type=\"APPT_QUOTA_RULE_EXTENSION\" class=\"" + AcceptAllEmptiesRule.class.getName() + "\"/></snx>")).getRootElement());
        for (Object o : HibernateApi.getInstance().findEntitiesByName("AppointmentQuotaRule")) {
            AppointmentQuotaRule rule = (AppointmentQuotaRule) o;
            if ("DAY".equals(rule.getAruleId())) {
                // The extension is found under the name given in the SNX element just imported;
                // the second argument is passed as null.
                rule.setFieldValue("aruleQuotaRuleExtension", Extension.findExtension("AcceptAllEmpties", null));
            }
        }

        launcher.runRequestFile(new File("examples/appointments/01-create-appointment.xml"));
        // Without the extension this second request for the full 09:00 slot would be refused, so
        // an appointment-nbr in the reply shows the extension decided.
        String taken = launcher.runRequestFile(new File("examples/appointments/02-create-appointment-over-quota.xml"));
        assertTrue(taken, taken.contains("appointment-nbr"));
        assertFalse(out.toString(), out.toString().contains("ERROR_SLOT_QUOTA_REACHED"));
        // Two stored appointments: the first example's and the one the extension let into the full
        // slot.
        assertEquals(2, HibernateApi.getInstance().findEntitiesByName("GateAppointment").size());
    }
}
