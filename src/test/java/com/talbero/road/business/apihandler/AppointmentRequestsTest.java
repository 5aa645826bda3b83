/*
 * Drives the gate API's appointment example requests through a HostLauncher and checks both the
 * XML responses and the stored entities. The run helper parses each response into its root
 * element, and gateAppointment and only fetch entities through HibernateApi. Tests hold the
 * fetched entities and check them again after later requests, so changes made by those requests
 * show on the same objects. Refusals are not in the response: they are found as SEVERE lines in
 * the launcher's captured output, given as the assertion message so a failure prints the log.
 */
package com.talbero.road.business.apihandler;

import com.talbero.framework.launch.HostLauncher;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.road.business.appointment.model.GateAppointment;
import com.talbero.road.business.appointment.model.TruckVisitAppointment;
import com.talbero.road.business.atoms.AppointmentStateEnum;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.io.StringReader;
import java.util.List;

import junit.framework.TestCase;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;

/**
 * The appointment requests of the gate API (examples/appointments), run through the launcher: create, update and
 * cancel a gate appointment, then a truck visit appointment, in the time slots of the shipped quota rule set.
 */
public class AppointmentRequestsTest extends TestCase {

    /**
     * Set by each test, or by receiveImportAndAppoint, before run is called; run and the tests
     * share it.
     */
    private HostLauncher _launcher;

    public void testAppointmentsAreCreatedUpdatedAndCanceled() throws Exception {
        _launcher = new HostLauncher(new PrintStream(new ByteArrayOutputStream(), true));
        _launcher.start();

        Element created = run("01-create-appointment.xml").getChild("create-appointment-response");
        assertEquals("1", created.getChildText("appointment-nbr"));
        // The slot comes from the quota rule set; 01 gets the 09:00 slot.
        assertEquals("2099-06-01T09:00:00", created.getChild("slot").getAttributeValue("slot-start"));
        // Later asserts read this same object after the update and cancel requests.
        GateAppointment gappt = gateAppointment(1L);
        assertEquals("TCLU1000001", gappt.getGapptCtrId());
        assertEquals("GATE1", gappt.getGapptGate().getGateId());

        Element updated = run("03-update-appointment.xml").getChild("update-appointment-response");
        assertEquals("TRK003", updated.getChild("truck").getAttributeValue("license-nbr"));
        assertEquals("TRK003", gappt.getGapptTruckLicenseNbr());

        Element canceled = run("04-cancel-appointment.xml").getChild("cancel-appointment-response");
        assertEquals("CANCEL", canceled.getChild("appointments").getChild("appointment").getAttributeValue("state"));
        assertEquals(AppointmentStateEnum.CANCEL, gappt.getGapptState());

        Element tvCreated = run("05-create-truck-visit-appointment.xml").getChild("create-truck-visit-appointment-response");
        // The truck visit appointment gets the 10:00 slot, not the 09:00 one used by 01.
        assertEquals("2099-06-01T10:00:00", tvCreated.getChild("slot").getAttributeValue("slot-start"));
        TruckVisitAppointment tvappt = (TruckVisitAppointment) only("TruckVisitAppointment");
        // The response carries the number as text, so the stored number is turned into a String to
        // compare.
        assertEquals(tvCreated.getChildText("appointment-nbr"), String.valueOf(tvappt.getTvapptNbr()));
        assertEquals("TVA-REF-1", tvappt.getApptRefNbr());

        run("06-update-truck-visit-appointment.xml");
        assertEquals("DRV002", tvappt.getTvapptDriverCardId());

        Element tvCanceled = run("07-cancel-truck-visit-appointment.xml").getChild("cancel-truck-visit-appointment-response");
        assertEquals("CANCEL", tvCanceled.getChild("appointments").getChild("appointment").getAttributeValue("state"));
        assertEquals(AppointmentStateEnum.CANCEL, tvappt.getApptState());
    }

    /**
     * Refused changes answer with the module's message and leave the appointment as it was: a cancel of a gate
     * appointment tied to a truck visit appointment, a second cancel, an update of the canceled appointment.
     */
    public void testRefusedCancelAndUpdateLeaveTheAppointment() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        _launcher = new HostLauncher(new PrintStream(out, true));
        _launcher.start();
        run("01-create-appointment.xml");
        run("05-create-truck-visit-appointment.xml");
        GateAppointment gappt = gateAppointment(1L);
        TruckVisitAppointment tvappt = (TruckVisitAppointment) only("TruckVisitAppointment");

        // The tie is set directly on the entity so that the cancel meets a gate appointment bound
        // to a truck visit appointment.
        gappt.setFieldValue("gapptTruckVisitAppointment", tvappt);
        run("04-cancel-appointment.xml");
        // The message holds two parameter lists: gate appointment 1, then the number of the truck
        // visit appointment.
        assertTrue(out.toString(), out.toString().contains("SEVERE CANNOT_CANCEL_APPT_ASSOCIATED_TO_TVAPPT [[1], [" + tvappt.getTvapptNbr() + "]]"));
        // After the refused cancel, the appointment is still CREATED.
        assertEquals(AppointmentStateEnum.CREATED, gappt.getGapptState());

        // Once the tie is cleared, the first cancel goes through and the second meets an
        // appointment that is already canceled.
        gappt.setFieldValue("gapptTruckVisitAppointment", null);
        run("04-cancel-appointment.xml");
        Element again = run("04-cancel-appointment.xml").getChild("cancel-appointment-response");
        // A refused cancel lists no appointments in the response.
        assertEquals(0, again.getChild("appointments").getChildren().size());
        assertTrue(out.toString(), out.toString().contains("SEVERE GATE__CANNOT_CANCEL_APPOINTMENT_STATUS [[1], CANCEL]"));

        run("03-update-appointment.xml");
        assertTrue(out.toString(), out.toString().contains("SEVERE GATE__CANNOT_UPDATE_APPOINTMENT_STATUS [[1], CANCEL]"));
        // The update is refused, so the license stays TRK001, the value from 01, and the state
        // stays CANCEL.
        assertEquals("TRK001", gappt.getGapptTruckLicenseNbr());
        assertEquals(AppointmentStateEnum.CANCEL, gappt.getGapptState());
    }

    /**
     * A truck visit appointment canceled already, named by its number, is refused with the module's message and
     * stays canceled; the cancel request first detaches a gate appointment tied to a created one, then cancels it.
     */
    public void testTruckVisitAppointmentCancelByNumber() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        _launcher = new HostLauncher(new PrintStream(out, true));
        _launcher.start();
        run("01-create-appointment.xml");
        run("05-create-truck-visit-appointment.xml");
        GateAppointment gappt = gateAppointment(1L);
        TruckVisitAppointment tvappt = (TruckVisitAppointment) only("TruckVisitAppointment");
        // Both sides of the association are set: the gate appointment points at the visit
        // appointment, and the visit appointment's set holds the gate appointment.
        gappt.setFieldValue("gapptTruckVisitAppointment", tvappt);
        tvappt.setFieldValue("tvapptGateApptSet", new java.util.HashSet<GateAppointment>(java.util.Arrays.asList(gappt)));
        // The request names the appointment by its number and is sent twice.
        String byNumber = "<gate validate=\"false\"><cancel-truck-visit-appointment><appointments><appointment appointment-nbr=\""
                + tvappt.getTvapptNbr() + "\"/></appointments></cancel-truck-visit-appointment></gate>";

        _launcher.runRequest(new SAXBuilder().build(new StringReader(byNumber)).getRootElement());
        assertEquals(AppointmentStateEnum.CANCEL, tvappt.getApptState());
        // The cancel detached the gate appointment but did not cancel it.
        assertNull(gappt.getGapptTruckVisitAppointment());
        assertEquals(AppointmentStateEnum.CREATED, gappt.getGapptState());

        String again = _launcher.runRequest(new SAXBuilder().build(new StringReader(byNumber)).getRootElement());
        // The second response has no state attribute, because no appointment was canceled.
        assertFalse(again, again.contains("state="));
        assertTrue(out.toString(), out.toString().contains("SEVERE GATE__CANNOT_CANCEL_APPOINTMENT_STATUS [[" + tvappt.getTvapptNbr() + "], CANCEL]"));
        assertEquals(AppointmentStateEnum.CANCEL, tvappt.getApptState());
    }

    /**
     * The examples in the README's order: the over-quota request is refused before it draws a number, so the drop-off
     * of 10 names appointment 3 (made by 08) and uses it, and 11 can no longer change it.
     */
    public void testTheExamplesInOrderDropOffByTheirAppointment() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        _launcher = new HostLauncher(new PrintStream(out, true));
        _launcher.start();
        // Examples 01 to 09 run in order. Example 02 is refused for quota and draws no number, so
        // the gate appointment made by 08 is number 3.
        for (String example : new String[]{"01-create-appointment.xml", "02-create-appointment-over-quota.xml", "03-update-appointment.xml",
                "04-cancel-appointment.xml", "05-create-truck-visit-appointment.xml", "06-update-truck-visit-appointment.xml",
                "07-cancel-truck-visit-appointment.xml", "08-create-appointment-for-visit.xml", "09-create-truck-visit.xml"}) {
            run(example);
        }
        // Called on the launcher directly, not through run, so the raw response text can be
        // searched.
        String dropOff = _launcher.runRequestFile(new File("examples/appointments/10-submit-transaction-by-appointment.xml"));
        assertTrue(dropOff, dropOff.contains("appointment-nbr=\"3\" status=\"OK\""));
        // The drop-off marks appointment 3 as USED.
        assertEquals(AppointmentStateEnum.USED, gateAppointment(3L).getGapptState());
        run("11-update-used-appointment.xml");
        // An update of a USED appointment is refused with that state in the message.
        assertTrue(out.toString(), out.toString().contains("SEVERE GATE__CANNOT_UPDATE_APPOINTMENT_STATUS [[3], USED]"));
    }

    /**
     * A delivery appointment for an import container in the yard (examples/ift) gives the container's unit the
     * appointment's trucking company and its visit the appointment's time; the truck's visit lists it for pickup,
     * with the container's length.
     */
    public void testADeliveryAppointmentIsKeptOnTheUnit() throws Exception {
        // Sets up a new launcher holding the delivery appointment, numbered 1.
        receiveImportAndAppoint();
        GateAppointment gappt = gateAppointment(1L);
        assertEquals("TRKC1", gappt.getGapptTruckingCompany().getBzuId());
        // The unit is looked up as the active unit of equipment IMPU1000001 in the thread's
        // complex.
        com.talbero.inventory.business.units.Unit unit = new com.talbero.inventory.business.api.UnitFinder().findActiveUnit(
                com.talbero.argo.ContextHelper.getThreadComplex(), com.talbero.argo.business.reference.Equipment.findEquipment("IMPU1000001"));
        // assertSame: the unit holds the appointment's trucking company entity itself.
        assertSame(gappt.getGapptTruckingCompany(), unit.getUnitRtgTruckingCompany());
        // The unit's active visit takes the start of the appointment's time slot as its delivery
        // appointment time.
        assertEquals(gappt.getTimeSlot().getAtslotStartDate(), unit.getUnitActiveUfv().getUfvDlvTimeAppntmnt());
    }

    /**
     * A validation-only create at a gate whose configuration has no appointment stage answers with the refusal that
     * the same create without validation-only gets, not as if the appointment were valid.
     */
    public void testAValidationOnlyCreateThatTheSubmitRefusesAnswersWithTheRefusal() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        _launcher = new HostLauncher(new PrintStream(out, true));
        _launcher.start();
        // Loads a gate configuration, then adds GATE9, which uses configuration SPARE with the
        // GATE1-APPT rule set.
        _launcher.importSnxFile(new File("examples/snx/gate-config-unused.xml"));
        _launcher.importSnx(new SAXBuilder().build(new StringReader("<snx><gate id=\"GATE9\" description=\"Spare gate\" gate-config-id=\"SPARE\""
                + " app-rule-set-id=\"GATE1-APPT\"/></snx>")).getRootElement());

        String validated = _launcher.runRequest(new SAXBuilder().build(new StringReader("<gate validate=\"false\"><create-appointment>"
                + "<appointment validation-only=\"true\"/><gate-id>GATE9</gate-id><appointment-date>2099-06-01</appointment-date>"
                + "<appointment-time>09:00:00</appointment-time><tran-type>RM</tran-type><truck license-nbr=\"TRK001\" trucking-co-id=\"TRKC1\"/>"
                + "<container eqid=\"TCLU1000001\"/></create-appointment></gate>")).getRootElement());
        // The refusal is logged even though the request asked for validation only.
        assertTrue(out.toString(), out.toString().contains("SEVERE GATE__NO_APPOINTMENT_STAGE [GATE9]"));
        // A refused create answers without a slot.
        assertFalse(validated, validated.contains("<slot"));
    }

    /**
     * Creates a truck visit after the delivery appointment, then checks that the pickup listing
     * shows appointment 1 as PUI with its container's type and length.
     */
    public void testAPickupAppointmentIsListedWithItsContainersLength() throws Exception {
        receiveImportAndAppoint();
        _launcher.runRequestFile(new File("examples/gate/01-create-truck-visit.xml"));

        String listed = _launcher.runRequestFile(new File("examples/ift/04-request-pickup-appointments.xml"));
        assertTrue(listed, listed.contains("<appointment appointment-nbr=\"1\" tran-type=\"PUI\">"));
        assertTrue(listed, listed.contains("<container eqid=\"IMPU1000001\" type=\"2200\" length=\"20\" />"));
    }

    /**
     * Starts a new launcher with its output discarded. It imports line operators, trucking
     * companies and the import gate, then runs the three ift requests in order: the truck visit,
     * the import receipt, then the delivery appointment.
     */
    private void receiveImportAndAppoint() throws Exception {
        _launcher = new HostLauncher(new PrintStream(new ByteArrayOutputStream(), true));
        _launcher.start();
        for (String snx : new String[]{"examples/snx/line-operators.xml", "examples/snx/trucking-companies.xml", "examples/ift/import-gate.xml"}) {
            _launcher.importSnxFile(new File(snx));
        }
        for (String request : new String[]{"01-create-truck-visit.xml", "02-receive-import.xml", "03-create-delivery-appointment.xml"}) {
            _launcher.runRequestFile(new File("examples/ift", request));
        }
    }

    /**
     * Looks up the example by name under examples/appointments, runs it and returns the parsed
     * root element of the response.
     */
    private Element run(String inExample) throws Exception {
        String response = _launcher.runRequestFile(new File("examples/appointments", inExample));
        return new SAXBuilder().build(new StringReader(response)).getRootElement();
    }

    /**
     * Scans every GateAppointment and compares numbers with equals, since both values are Long.
     * fail throws, so the final return is never reached.
     */
    private static GateAppointment gateAppointment(Long inNbr) {
        for (Object o : HibernateApi.getInstance().findEntitiesByName("GateAppointment")) {
            if (inNbr.equals(((GateAppointment) o).getGapptNbr())) {
                return (GateAppointment) o;
            }
        }
        fail("no gate appointment " + inNbr);
        return null;
    }

    /**
     * Asserts that exactly one entity of the type exists and returns it.
     */
    private static Object only(String inEntityName) {
        List found = HibernateApi.getInstance().findEntitiesByName(inEntityName);
        assertEquals(1, found.size());
        return found.get(0);
    }
}
