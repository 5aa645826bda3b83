/*
 * Books truck visit appointments for 2099-06-01 at 10:00 through gate API requests built in book,
 * and reads the slot openings that the truck visit appointment screen prints, through openings.
 * setUp starts a host whose output is kept in _out and imports the trucking companies, since each
 * booking names trucking-co-id TRKC1. Both helpers share the launcher and the output buffer, so
 * openings reads only the most recent screen print.
 */
package com.talbero.road.business.appointment.model;

import com.talbero.framework.launch.HostLauncher;
import com.talbero.framework.persistence.HibernateApi;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.io.StringReader;
import java.util.Arrays;

import junit.framework.TestCase;

import org.jdom.input.SAXBuilder;

/**
 * Truck visit appointments through the gate API on the shipped gate GATE1, whose rule gives the 10:00 slot two of
 * them: the slot's openings go down as they are booked and a third is refused; a refused appointment is not stored.
 */
public class TruckVisitAppointmentSlotTest extends TestCase {

    /**
     * Collects all the host's printed output: openings searches it, and the second test checks
     * logged messages in it.
     */
    private ByteArrayOutputStream _out;
    private HostLauncher _launcher;

    @Override
    protected void setUp() throws Exception {
        _out = new ByteArrayOutputStream();
        _launcher = new HostLauncher(new PrintStream(_out, true));
        _launcher.start();
        _launcher.importSnxFile(new File("examples/snx/trucking-companies.xml"));
    }

    public void testTheSlotFillsAsItsAppointmentsAreBooked() throws Exception {
        // Before any booking the shipped rule leaves two openings in the 10:00 slot.
        assertTrue(openings(), openings().contains("10:00-10:59 (Current Openings: 2)"));
        assertTrue(book("GATE1", "TRK-A", null).contains("appointment-nbr"));
        assertTrue(openings(), openings().contains("10:00-10:59 (Current Openings: 1)"));
        assertTrue(book("GATE1", "TRK-B", null).contains("appointment-nbr"));
        // A full slot is left out of the choices altogether rather than shown with zero openings.
        assertFalse(openings(), openings().contains("10:00-10:59"));

        String refused = book("GATE1", "TRK-C", null);
        // The refusal must neither make an appointment nor offer the 10:00 slot again.
        assertFalse(refused, refused.contains("appointment-nbr") || refused.contains("slot-start=\"2099-06-01T10:00:00\""));
        assertEquals(2, HibernateApi.getInstance().findEntitiesByName("TruckVisitAppointment").size());
    }

    /**
     * A gate appointment of another gate is refused once the truck visit appointment is made: neither it nor the
     * gate appointment's association stays.
     */
    public void testAnAppointmentRefusedAfterItWasMadeIsNotStored() throws Exception {
        // GATE8 uses the same rule set, GATE1-APPT, so it has a 10:00 slot, but gate appointment 1
        // from the example belongs to GATE1.
        _launcher.importSnx(new SAXBuilder().build(new StringReader("<snx><gate id=\"GATE8\" description=\"Back gate\" gate-config-id=\"BASIC\""
                + " app-rule-set-id=\"GATE1-APPT\"/></snx>")).getRootElement());
        _launcher.runRequestFile(new File("examples/appointments/01-create-appointment.xml"));

        String refused = book("GATE8", "TRK-D", "<appointments><appointment appointment-nbr=\"1\"/></appointments>");
        assertFalse(refused, refused.contains("appointment-nbr"));
        // The logged message carries the appointment number and its gate, 1 and GATE1.
        assertTrue(_out.toString(), _out.toString().contains("GATE__ERROR_CANNOT_ASSOCIATE_APPOINTMENT_DIFFERENT_GATE [1, GATE1]"));
        assertTrue(HibernateApi.getInstance().findEntitiesByName("TruckVisitAppointment").isEmpty());
        GateAppointment gappt = (GateAppointment) HibernateApi.getInstance().findEntitiesByName("GateAppointment").get(0);
        // The gate appointment itself stays, but it keeps no link to the refused truck visit
        // appointment.
        assertNull(gappt.getGapptTruckVisitAppointment());
    }

    /**
     * Builds a create-truck-visit-appointment request for the given gate and truck license, always
     * for 2099-06-01 at 10:00 and company TRKC1. inAppointments, when not null, is raw XML
     * inserted into the request as is. The gate element is sent with validate="false", and the
     * launcher's reply text is returned.
     */
    private String book(String inGateId, String inTruck, String inAppointments) throws Exception {
        return _launcher.runRequest(new SAXBuilder().build(new StringReader("<gate validate=\"false\"><create-truck-visit-appointment>"
                + "<gate-id>" + inGateId + "</gate-id><appointment-date>2099-06-01</appointment-date><appointment-time>10:00:00</appointment-time>"
                + "<truck license-nbr=\"" + inTruck + "\" trucking-co-id=\"TRKC1\"/>" + (inAppointments == null ? "" : inAppointments)
                + "</create-truck-visit-appointment></gate>")).getRootElement());
    }

    /**
     * Opens the truck visit appointment form for GATE1 on 2099-06-01 so the screen prints its time
     * slot choices. It returns the output from the last printing of those choices onward; if the
     * marker was never printed, lastIndexOf gives -1 and substring throws.
     */
    private String openings() throws Exception {
        _launcher.runScreen("ulc:tvappt", Arrays.asList("FORM_TRUCK_VISIT_APPOINTMENT", "change:tvapptGate=Gate:GATE1",
                "change:tvapptRequestedDate=2099-06-01"));
        String printed = _out.toString();
        return printed.substring(printed.lastIndexOf("tvapptTimeSlotOpenings=null (choices:"));
    }
}
