package com.talbero.road.ulc.server.application.appointment.controller.table;

import com.talbero.framework.launch.HostLauncher;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.road.business.appointment.model.GateAppointment;
import com.ulcjava.base.application.ULCDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.util.Arrays;

import junit.framework.TestCase;

/**
 * The gate appointments table's ULC update form opened through the launcher ("--ui ulc:gappt") on the appointment
 * of example 01: it is filled from the stored appointment, and its submit stores the changed reference number.
 */
public class GateAppointmentTableViewControllerTest extends TestCase {

    public void testUpdateFormLoadsTheAppointmentAndSubmitsTheChange() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        HostLauncher launcher = new HostLauncher(new PrintStream(out, true));
        launcher.start();
        launcher.runRequestFile(new File("examples/appointments/01-create-appointment.xml"));

        Object root = launcher.runScreen("ulc:gappt", Arrays.asList("FORM_GATE_APPOINTMENT", "1",
                "set:gapptReferenceNbr=REF-2", "click:submit"));

        assertTrue(root instanceof ULCDialog);
        String printed = out.toString();
        assertTrue(printed, printed.contains("form: gapptNbr=1 gapptGate="));
        assertTrue(printed, printed.contains("gapptTranType=DOM gapptRequestedDate="));
        assertTrue(printed, printed.contains("gapptTruckLicenseNbr=TRK001 gapptReferenceNbr=null"));
        assertFalse(printed, printed.substring(printed.indexOf("== click:submit")).contains("messages:"));
        assertFalse(((ULCDialog) root).isVisible());
        GateAppointment gappt = (GateAppointment) HibernateApi.getInstance().findEntitiesByName("GateAppointment").get(0);
        assertEquals("REF-2", gappt.getGapptReferenceNbr());
    }
}
