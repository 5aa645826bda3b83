/*
 * Starts a host launcher that writes to a buffer, stores the appointment interceptor from its SNX
 * file and creates one appointment. It then submits the appointment form with a padded lowercase
 * reference and reads the stored reference back.
 */
package com.talbero.road.extension.ui;

import com.talbero.framework.launch.HostLauncher;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.road.business.appointment.model.GateAppointment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.util.Arrays;

import junit.framework.TestCase;

/**
 * The gate appointment form's submit ("--ui ulc:gappt ... click:submit") runs the stored CustomGateAppointmentInterceptor
 * before submitting: the terminal's UpperCaseReferenceInterceptor stores the typed reference " ref-2 " as "REF-2".
 */
public class GateAppointmentInterceptionHandlerTest extends TestCase {

    public void testSubmitRunsTheTerminalsInterceptor() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        HostLauncher launcher = new HostLauncher(new PrintStream(out, true));
        launcher.start();
        launcher.importSnxFile(new File("examples/extensions/appointment-interceptor.xml"));
        launcher.runRequestFile(new File("examples/appointments/01-create-appointment.xml"));

        // The typed value keeps a space on each side, so the expected "REF-2" shows that both
        // trimming and upper-casing happened.
        launcher.runScreen("ulc:gappt", Arrays.asList("FORM_GATE_APPOINTMENT", "1", "set:gapptReferenceNbr= ref-2 ", "click:submit"));

        GateAppointment gappt = (GateAppointment) HibernateApi.getInstance().findEntitiesByName("GateAppointment").get(0);
        // The launcher's output is the failure message, so a failed submit shows what the screen
        // printed.
        assertEquals(out.toString(), "REF-2", gappt.getGapptReferenceNbr());
    }
}
