/*
 * Uses the example requests on a new launcher. It creates an appointment and checks that it starts
 * CREATED, then creates the truck visit. It then loads the submit example, rewrites its
 * appointment number to the stored one, and expects the response to report that number with status
 * OK and the appointment to become USED.
 */
package com.talbero.road.business.adaptor.appointment;

import com.talbero.framework.launch.HostLauncher;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.road.business.appointment.model.GateAppointment;
import com.talbero.road.business.atoms.AppointmentStateEnum;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;

import junit.framework.TestCase;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;

/**
 * A drop-off submitted with its appointment's number is made from the appointment, and the shipped gate's ingate
 * task UpdateAppointmentStateToUsed marks the appointment used.
 */
public class UpdateAppointmentStateToUsedTest extends TestCase {

    public void testTheTransactionUsesItsAppointment() throws Exception {
        HostLauncher launcher = new HostLauncher(new PrintStream(new ByteArrayOutputStream(), true));
        launcher.start();
        launcher.runRequestFile(new File("examples/appointments/08-create-appointment-for-visit.xml"));
        // Only one appointment exists at this point, so index 0 is the one just created.
        GateAppointment gappt = (GateAppointment) HibernateApi.getInstance().findEntitiesByName("GateAppointment").get(0);
        assertEquals(AppointmentStateEnum.CREATED, gappt.getGapptState());

        launcher.runRequestFile(new File("examples/appointments/09-create-truck-visit.xml"));
        // the example names appointment 3, its number after examples 01 to 07; made first, it is appointment 1
        Element request = new SAXBuilder().build(new File("examples/appointments/10-submit-transaction-by-appointment.xml")).getRootElement();
        // The attribute must be rewritten before runRequest, because the example's own number
        // names no stored appointment here.
        request.getChild("submit-transaction").getChild("truck-transaction").setAttribute("appointment-nbr", String.valueOf(gappt.getGapptNbr()));
        String response = launcher.runRequest(request);

        // The check pins the attribute order: appointment-nbr must come directly before status in
        // the response.
        assertTrue(response, response.contains("appointment-nbr=\"" + gappt.getGapptNbr() + "\" status=\"OK\""));
        assertEquals(AppointmentStateEnum.USED, gappt.getGapptState());
    }
}
