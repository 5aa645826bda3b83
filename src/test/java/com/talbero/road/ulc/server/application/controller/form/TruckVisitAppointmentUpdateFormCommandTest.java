/*
 * Runs one stored appointment through load, edit, submit and delete on scripted screens, and reads
 * the results both from the launcher's captured output and from the store through HibernateApi.
 * The appointment request must run first so that key 1 names a stored appointment, and the delete
 * relies on that same key after the submit.
 */
package com.talbero.road.ulc.server.application.controller.form;

import com.talbero.framework.launch.HostLauncher;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.road.business.appointment.model.TruckVisitAppointment;
import com.ulcjava.base.application.ULCDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.util.Arrays;

import junit.framework.TestCase;

/**
 * The ULC truck visit appointment update form opened through the launcher ("--ui ulc:tvappt") on the appointment
 * of example 05: it is filled from the stored appointment, and its submit stores the changed reference number; the
 * table's delete command then removes it.
 */
public class TruckVisitAppointmentUpdateFormCommandTest extends TestCase {

    public void testFormLoadsTheAppointmentAndSubmitsTheChange() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        HostLauncher launcher = new HostLauncher(new PrintStream(out, true));
        launcher.start();
        launcher.runRequestFile(new File("examples/appointments/05-create-truck-visit-appointment.xml"));

        // The script gives the form, the appointment key, one field value and the submit;
        // runScreen returns the screen's root component, here the dialog.
        Object root = launcher.runScreen("ulc:tvappt", Arrays.asList("FORM_TRUCK_VISIT_APPOINTMENT", "1",
                "set:tvapptReferenceNbr=TVA-REF-2", "click:submit"));

        assertTrue(root instanceof ULCDialog);
        String printed = out.toString();
        assertTrue(printed, printed.contains("form: tvapptNbr=1 tvapptTruckLicenseNbr=TRK001 tvapptDriverCardId=DRV001 tvapptReferenceNbr=TVA-REF-1"));
        // Only the output after the submit marker is searched, so the submit itself must print no
        // messages; anything printed while loading does not count.
        assertFalse(printed, printed.substring(printed.indexOf("== click:submit")).contains("messages:"));
        // After a successful submit the dialog is no longer visible.
        assertFalse(((ULCDialog) root).isVisible());
        TruckVisitAppointment tva = (TruckVisitAppointment) HibernateApi.getInstance().findEntitiesByName("TruckVisitAppointment").get(0);
        assertEquals("TVA-REF-2", tva.getTvapptReferenceNbr());

        // the table's delete command on the same appointment
        launcher.runScreen("ulc:tvappt", Arrays.asList("FORM_TRUCK_VISIT_APPOINTMENT", "1", "delete"));
        // The delete step prints the appointment number and stored=false.
        assertTrue(out.toString().contains("deleted: truck visit appointment 1 stored=false"));
        // The store is empty afterwards, so the delete removed the only appointment.
        assertTrue(HibernateApi.getInstance().findEntitiesByName("TruckVisitAppointment").isEmpty());
    }
}
