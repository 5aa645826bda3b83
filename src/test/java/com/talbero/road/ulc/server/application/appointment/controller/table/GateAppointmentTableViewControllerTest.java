/*
 * Drives the gate and truck visit appointment screens from end to end. Each test starts a
 * HostLauncher that prints into a byte buffer, stores appointments by running example request
 * files, then runs a ULC screen from a script: the screen's id and arguments, then
 * select/set/change/click/answer steps run in list order. It checks both the printed dumps and the
 * entities read back through HibernateApi. Request files run before the screen that reads their
 * entities, and entities are fetched after runScreen so that what a submit stored is visible. The
 * get(0) reads expect the appointment this test stored to come first.
 */
package com.talbero.road.ulc.server.application.appointment.controller.table;

import com.talbero.framework.launch.HostLauncher;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.road.business.appointment.model.GateAppointment;
import com.talbero.services.business.event.NoticeRequest;
import com.talbero.road.business.appointment.model.TruckVisitAppointment;
import com.ulcjava.base.application.ULCDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.util.Arrays;
import java.util.List;

import junit.framework.TestCase;

/**
 * The gate appointments table's ULC update form opened through the launcher ("--ui ulc:gappt") on the appointment
 * of example 01: it is filled from the stored appointment, and its submit stores the changed reference number.
 */
public class GateAppointmentTableViewControllerTest extends TestCase {

    /**
     * The "1" after the form id opens the appointment that then prints as gapptNbr=1. The set step
     * changes only the reference number before submit, so the other fields must come from the
     * store.
     */
    public void testUpdateFormLoadsTheAppointmentAndSubmitsTheChange() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Autoflush is on so each printed line is in the buffer by the time out.toString() reads
        // it after the screen returns.
        HostLauncher launcher = new HostLauncher(new PrintStream(out, true));
        launcher.start();
        // Example 01 stores the gate appointment (truck license TRK001, no reference number) that
        // the update form opens.
        launcher.runRequestFile(new File("examples/appointments/01-create-appointment.xml"));

        // runScreen returns the root component it built, which is checked as a dialog below.
        Object root = launcher.runScreen("ulc:gappt", Arrays.asList("FORM_GATE_APPOINTMENT", "1",
                "set:gapptReferenceNbr=REF-2", "click:submit"));

        assertTrue(root instanceof ULCDialog);
        String printed = out.toString();
        // These dumps are printed when the form opens. gapptReferenceNbr=null (checked below)
        // proves the fields were filled from the stored appointment and not from the script.
        assertTrue(printed, printed.contains("form: gapptNbr=1 gapptGate="));
        assertTrue(printed, printed.contains("gapptTranType=DOM gapptRequestedDate="));
        assertTrue(printed, printed.contains("gapptTruckLicenseNbr=TRK001") && printed.contains("gapptReferenceNbr=null"));
        // Only the output from the "== click:submit" marker on is searched, so messages printed
        // while the form opened don't count. If the marker is missing, indexOf gives -1 and
        // substring throws instead of failing the assertion.
        assertFalse(printed, printed.substring(printed.indexOf("== click:submit")).contains("messages:"));
        // A submit that went through leaves the dialog hidden.
        assertFalse(((ULCDialog) root).isVisible());
        // Read back from the store after the screen has run, so the value checked is the one
        // submit stored.
        GateAppointment gappt = (GateAppointment) HibernateApi.getInstance().findEntitiesByName("GateAppointment").get(0);
        assertEquals("REF-2", gappt.getGapptReferenceNbr());
    }

    /**
     * The truck visit appointments table ("--ui ulc:table APT_TABLE_TRUCK_VISIT_APPOINTMENTS") after examples 01, 05 and
     * 07: it lists the cancelled appointment, selecting it disables cancel and close, and its inspect action opens the
     * appointment's inspector; the gate appointment's inspector ("--ui ulc:inspect GateAppointment KEY") shows it too.
     */
    public void testTruckVisitAppointmentsTableAndInspectors() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        HostLauncher launcher = new HostLauncher(new PrintStream(out, true));
        launcher.start();
        // Example 05 creates the truck visit appointment and 07 cancels it, so the table must be
        // read after both. The gate appointment from 01 took number 1, which is why the truck
        // visit one prints as tvapptNbr=2.
        for (String request : new String[]{"01-create-appointment", "05-create-truck-visit-appointment", "07-cancel-truck-visit-appointment"}) {
            launcher.runRequestFile(new File("examples/appointments/" + request + ".xml"));
        }
        // The key is read before the screens run; String.valueOf turns it into the inspector's
        // script argument.
        Object gapptKey = ((GateAppointment) HibernateApi.getInstance().findEntitiesByName("GateAppointment").get(0)).getPrimaryKey();

        // "select:1" selects the first (here the only) row before the inspect action, which acts
        // on the selection.
        launcher.runScreen("ulc:table", Arrays.asList("APT_TABLE_TRUCK_VISIT_APPOINTMENTS", "select:1", "click:ROD_INSPECT_TRUCK_VISIT_APPOINTMENT"));
        launcher.runScreen("ulc:inspect", Arrays.asList("GateAppointment", String.valueOf(gapptKey)));

        String printed = out.toString();
        // No SEVERE message anywhere in the output, for either screen.
        assertFalse(printed, printed.contains("SEVERE"));
        assertTrue(printed, printed.contains("(TruckVisitAppointmentTableViewController): 1 rows"));
        assertTrue(printed, printed.contains("tvapptNbr=2 tvapptState=CANCEL"));
        // The selected row is CANCEL, so both state-changing actions print as disabled.
        assertTrue(printed, printed.contains("[ROD_CANCEL_TRUCK_VISIT_APPOINTMENT (disabled)] [ROD_CLOSE_TRUCK_VISIT_APPOINTMENT (disabled)]"));
        assertTrue(printed, printed.contains("TVAPPT_APPOINTMENT: tvapptNbr=2 tvapptState=CANCEL"));
        assertTrue(printed, printed.contains("tvapptGate.gateId=GATE1"));
        assertTrue(printed, printed.contains("GAPPT_APPOINTMENT: gapptNbr=1 gapptState=CREATED gapptTranType=DOM"));
        assertTrue(printed, printed.contains("gapptCtrId=TCLU1000001"));
        // each inspector's event history holds its own appointment's events
        assertTrue(printed, printed.contains("table ARG0176 2 rows") && printed.contains("eventTypeId=TVAPPT_CANCEL evntAppliedToClass=TAPPT"));
        // The one-row event history is the other inspector's: it holds only the gate appointment's
        // events.
        assertTrue(printed, printed.contains("table ARG0176 1 rows"));
    }

    /** The truck visit appointments table's cancel action (the host's command for it) cancels the selected appointment. */
    public void testCancelActionCancelsTheSelectedAppointment() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        HostLauncher launcher = new HostLauncher(new PrintStream(out, true));
        launcher.start();
        // Only example 05 runs, so the appointment is still created and the cancel action is
        // enabled on it.
        launcher.runRequestFile(new File("examples/appointments/05-create-truck-visit-appointment.xml"));

        launcher.runScreen("ulc:table", Arrays.asList("APT_TABLE_TRUCK_VISIT_APPOINTMENTS", "select:1", "click:ROD_CANCEL_TRUCK_VISIT_APPOINTMENT"));

        String printed = out.toString();
        // The host's command logs which command ran and on which entity type, which proves the
        // click reached it.
        assertTrue(printed, printed.contains("rodCancelAppointment on TruckVisitAppointment"));
        assertTrue(printed, printed.contains("tvapptState=CANCEL"));
        TruckVisitAppointment tva = (TruckVisitAppointment) HibernateApi.getInstance().findEntitiesByName("TruckVisitAppointment").get(0);
        // The state is checked in the store as well as on screen: "CANCEL" is the key of the
        // appointment state.
        assertEquals("CANCEL", tva.getApptState().getKey());
    }

    /**
     * A truck visit appointment holding a gate appointment is neither canceled nor closed by the table's actions:
     * each answers with the module's message and the appointment stays created.
     */
    public void testCancelAndCloseRefuseAnAppointmentHoldingGateAppointments() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        HostLauncher launcher = new HostLauncher(new PrintStream(out, true));
        launcher.start();
        launcher.runRequestFile(new File("examples/appointments/01-create-appointment.xml"));
        launcher.runRequestFile(new File("examples/appointments/05-create-truck-visit-appointment.xml"));
        GateAppointment gappt = (GateAppointment) HibernateApi.getInstance().findEntitiesByName("GateAppointment").get(0);
        TruckVisitAppointment tva = (TruckVisitAppointment) HibernateApi.getInstance().findEntitiesByName("TruckVisitAppointment").get(0);
        // The gate appointment is linked to the truck visit appointment in memory, with no request
        // file. Both sides are set (the reference on the gate appointment, the set on the truck
        // visit) so that the check sees the link from either side.
        gappt.setFieldValue("gapptTruckVisitAppointment", tva);
        tva.setFieldValue("tvapptGateApptSet", new java.util.HashSet<GateAppointment>(Arrays.asList(gappt)));

        // Cancel and close each run in a screen of their own, so each refusal is printed on its
        // own.
        launcher.runScreen("ulc:table", Arrays.asList("APT_TABLE_TRUCK_VISIT_APPOINTMENTS", "select:1", "click:ROD_CANCEL_TRUCK_VISIT_APPOINTMENT"));
        launcher.runScreen("ulc:table", Arrays.asList("APT_TABLE_TRUCK_VISIT_APPOINTMENTS", "select:1", "click:ROD_CLOSE_TRUCK_VISIT_APPOINTMENT"));

        String printed = out.toString();
        // Each refusal is a SEVERE message whose argument is the truck visit appointment's number.
        assertTrue(printed, printed.contains("message SEVERE CANNOT_CANCEL_TVAPPT_HAS_APPTS [" + tva.getTvapptNbr() + "]"));
        assertTrue(printed, printed.contains("message SEVERE CANNOT_CLOSE_TVAPPT_HAS_APPTS [" + tva.getTvapptNbr() + "]"));
        // Neither action changed the state or broke the link to the gate appointment.
        assertEquals("CREATED", tva.getApptState().getKey());
        assertSame(tva, gappt.getGapptTruckVisitAppointment());
    }

    /**
     * The appointment create forms ("--ui ulc:gappt FORM" of the gate appointments table, "--ui ulc:tvappt FORM" of
     * the truck visit appointments table): the requested date offers the gate's open slots, the slot chosen fills
     * the slot fields, and submit stores the appointment.
     */
    public void testCreateFormsStoreTheAppointments() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        HostLauncher launcher = new HostLauncher(new PrintStream(out, true));
        launcher.start();

        // No request file runs, so these forms create the appointments. Gate and requested date
        // are changed before the time slot, because the slot choices printed below are offered
        // only once the date is set. "Gate:GATE1" names the gate as type and id.
        launcher.runScreen("ulc:gappt", Arrays.asList("FORM_GATE_APPOINTMENT", "change:gapptGate=Gate:GATE1", "change:gapptTranType=DOM",
                "change:gapptRequestedDate=2099-06-01", "change:gapptTimeSlotOpenings=09:00", "change:gapptTruckLicenseNbr=TRK009",
                "change:gapptCtrId=TCLU1000009", "change:gapptReferenceNbr=GA-NEW", "click:submit"));
        launcher.runScreen("ulc:tvappt", Arrays.asList("FORM_TRUCK_VISIT_APPOINTMENT", "change:tvapptGate=Gate:GATE1",
                "change:tvapptRequestedDate=2099-06-01", "change:tvapptTimeSlotOpenings=10:00", "change:tvapptTruckLicenseNbr=TRK009",
                "click:submit"));

        String printed = out.toString();
        // After the date change the openings field is still empty and lists the gate's hourly
        // slots with how many openings each has.
        assertTrue(printed, printed.contains("gapptTimeSlotOpenings=null (choices: [08:00-08:59 (Current Openings: 1), 09:00-09:59"));
        // Choosing 09:00 fills the slot start date from that slot.
        assertTrue(printed, printed.contains("gapptSlotStartDate=Mon Jun 01 09:00:00 UTC 2099"));
        // Each submit answers with an information dialog carrying the new appointment's number: 1
        // for the gate appointment, then 2 for the truck visit appointment.
        assertTrue(printed, printed.contains("dialog: informationMessage INFO_APPOINTMENT_ID 1 (ok)"));
        assertTrue(printed, printed.contains("dialog: informationMessage INFO_TV_APPOINTMENT_ID 2 (ok)"));
        GateAppointment gappt = (GateAppointment) HibernateApi.getInstance().findEntitiesByName("GateAppointment").get(0);
        assertEquals("GA-NEW", gappt.getGapptReferenceNbr());
        assertEquals("GATE1", gappt.getGapptGate().getGateId());
        // Date.getHours reads the default time zone, the one the printed date also shows (UTC), so
        // 9 matches the 09:00 slot chosen.
        assertEquals(9, gappt.getGapptTimeSlot().getAtslotStartDate().getHours());
        TruckVisitAppointment tva = (TruckVisitAppointment) HibernateApi.getInstance().findEntitiesByName("TruckVisitAppointment").get(0);
        assertEquals("TRK009", tva.getTvapptTruckLicenseNbr());
        assertEquals(10, tva.getTvapptTimeSlot().getAtslotStartDate().getHours());
    }

    /**
     * The container notice request form with one event type typed as "EventType:ID" (the list allows several): the
     * request for the appointment's advised container is stored.
     */
    public void testNoticeRequestWithOneEventType() throws Exception {
        // The output is thrown away; this test checks only the store.
        HostLauncher launcher = new HostLauncher(new PrintStream(new ByteArrayOutputStream()));
        launcher.start();
        // Event and equipment types are imported first so "EventType:UNIT_DELIVER" and
        // "EquipType:2200" in the scripts below can be resolved.
        launcher.importSnxFile(new File("examples/snx/event-types.xml"));
        launcher.importSnxFile(new File("examples/snx/equip-types.xml"));
        launcher.runRequestFile(new File("examples/appointments/01-create-appointment.xml"));
        // The preadvise screen at GATE1's preadvise stage stores container TCLU1000001, the
        // container the appointment from example 01 advises.
        launcher.runScreen("ulc:preadvise", Arrays.asList("GATE1", "preadvise", "PREADVVES", "select:transactionTypeDropdown=1",
                "set:unitPrimaryEqIdFull=TCLU1000001", "set:unitPrimaryEqtype=EquipType:2200", "click:SAVE_TRANSACTION"));

        // "1" opens the notice request form for the appointment numbered 1; one event type is
        // typed where the field accepts a list.
        launcher.runScreen("ulc:noticereq", Arrays.asList("APT_FORM_GAPPT_NOTICE_REQUEST", "1", "set:gapptNoticeEventType=EventType:UNIT_DELIVER",
                "set:gapptNoticeEmailAddress=ops@example.com", "click:submit"));

        List requests = HibernateApi.getInstance().findEntitiesByName("NoticeRequest");
        assertEquals(1, requests.size());
        // The stored request applies to the container by its natural id, which shows it was made
        // for the advised container.
        assertEquals("TCLU1000001", ((NoticeRequest) requests.get(0)).getNoticeAppliedToNaturalId());
    }

    /** A dialog one screen showed (a refused submit) is not printed again under the next table's or tree's first event. */
    public void testDialogOfAnEarlierScreenIsNotPrintedAgain() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        HostLauncher launcher = new HostLauncher(new PrintStream(out, true));
        launcher.start();
        // A submit on an empty create form is refused with a required-field error dialog.
        launcher.runScreen("ulc:gappt", Arrays.asList("FORM_GATE_APPOINTMENT", "click:submit"));
        // The buffer's size at this point splits this screen's output from the output of the
        // screens that follow.
        int shown = out.size();

        // A table screen and a gate tree screen run next, each with a first selection event;
        // either of these could reprint the earlier dialog.
        launcher.runScreen("ulc:table", Arrays.asList("ROD037", "select:1"));
        launcher.runScreen("ulc:gatetree", Arrays.asList("select:OPR"));

        assertTrue(out.toString(), out.toString().substring(0, shown).contains("dialog: errorMessage VALIDATION__REQUIRED_FIELD"));
        // After the split no dialog of any kind is printed, while before it the refused submit's
        // dialog is.
        assertFalse(out.toString(), out.toString().substring(shown).contains("dialog:"));
    }
}
