/*
 * Runs the ZK appointment screen through the launcher with scripted steps ("change:field=value"
 * sets a widget, "click:SAVE" presses Save), then checks the form's widgets and the stored
 * GateAppointment. Each test starts its own launcher and loads only the data it needs, from
 * request files or through the form itself. Slot values are compared as Date.toString() text, so
 * the scripted opening and the stored slot start must come from the same local time.
 */
package com.talbero.road.zk.view;

import com.talbero.framework.launch.HostLauncher;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.zk.util.ZFrameworkUtils;
import com.talbero.road.RoadApptsBizMetafield;
import com.talbero.road.RoadApptsField;
import com.talbero.road.business.appointment.model.GateAppointment;
import com.talbero.road.presentation.controller.GateAppointmentFormController;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.util.Arrays;
import java.util.List;

import junit.framework.TestCase;
import org.zkoss.zul.Grid;
import org.zkoss.zul.Menuitem;

/**
 * The ZK appointment form ("--ui zk:appointment") creates a gate appointment: choosing the transaction type puts the
 * field the stored gate configuration adds for it (the container) in the configured panel, the date gives the slot
 * openings of the gate's stored quota rules, and the Save button submits the appointment. Opened on a stored
 * appointment ("key=NBR") it shows the appointment's values, its slot among the openings, and saves a change.
 */
public class AppointmentZFormTest extends TestCase {

    public void testCreatesAnAppointmentWithTheConfiguredField() throws Exception {
        // The output stream is thrown away, since only the form and the store are checked.
        HostLauncher launcher = new HostLauncher(new PrintStream(new ByteArrayOutputStream()));
        launcher.start();
        // The opening is given as the toString of the parsed local time, the same form the stored
        // slot start is compared in at the end.
        String slot = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm").parse("2099-06-01 10:00").toString();

        // Order matters: the gate and type come first so the configured field appears, and the
        // date comes before the opening, since the openings come from the date. Save runs last.
        AppointmentZForm form = (AppointmentZForm) launcher.runScreen("zk:appointment", Arrays.asList("change:gapptGate=GATE1",
                "change:gapptTranType=DOM", "change:gapptRequestedDate=2099-06-01", "change:gapptTimeSlotOpenings=" + slot,
                "change:gapptCtrId=TCLU1000009", "change:gapptTruckLicenseNbr=TRK002", "click:SAVE"));

        assertTrue(form.getFormController() instanceof GateAppointmentFormController);
        Grid configured = (Grid) ZFrameworkUtils.getFirstChildByName(form, AppointmentZForm.APPTS_CONFIGURED_PANEL_GRID);
        // One row in the configured panel: the container field the gate configuration adds for
        // DOM.
        assertEquals(1, configured.getRows().getChildren().size());
        List stored = HibernateApi.getInstance().findEntitiesByName("GateAppointment");
        assertEquals(1, stored.size());
        GateAppointment appointment = (GateAppointment) stored.get(0);
        assertEquals("TCLU1000009", appointment.getGapptCtrId());
        assertEquals("TRK002", appointment.getGapptTruckLicenseNbr());
        assertEquals("GATE1", appointment.getGapptGate().getGateId());
        // The saved appointment holds the slot whose start matches the chosen opening.
        assertEquals(slot, appointment.getGapptTimeSlot().getAtslotStartDate().toString());
    }

    public void testOpensAStoredAppointmentAndSavesAChange() throws Exception {
        HostLauncher launcher = new HostLauncher(new PrintStream(new ByteArrayOutputStream()));
        launcher.start();
        // The trucking companies are loaded before the create-appointment request that refers to
        // them.
        launcher.importSnxFile(new File("examples/snx/trucking-companies.xml"));
        launcher.runRequestFile(new File("examples/appointments/01-create-appointment.xml"));
        GateAppointment stored = (GateAppointment) HibernateApi.getInstance().findEntitiesByName("GateAppointment").get(0);
        // The slot is read from the stored appointment, not typed in, so the check below shows the
        // form selects the stored slot among the openings.
        String slot = stored.getGapptTimeSlot().getAtslotStartDate().toString();

        // key= opens the stored appointment by its number. Only the truck license is changed
        // before saving.
        AppointmentZForm form = (AppointmentZForm) launcher.runScreen("zk:appointment", Arrays.asList("key=" + stored.getGapptNbr(),
                "change:gapptTruckLicenseNbr=TRK002", "click:SAVE"));

        GateAppointmentFormController controller = (GateAppointmentFormController) form.getFormController();
        // The controller's gkey is the stored key, so the form edited the existing appointment
        // rather than starting a new one.
        assertEquals(stored.getPrimaryKey(), controller.getEntityGkey());
        assertEquals(slot, controller.getFormWidget(RoadApptsBizMetafield.GAPPT_TIME_SLOT_OPENINGS).getValue());
        assertEquals("TCLU1000001", controller.getFormWidget(RoadApptsField.GAPPT_CTR_ID).getValue());
        // Still one appointment: the save updated the stored one instead of adding another.
        assertEquals(1, HibernateApi.getInstance().findEntitiesByName("GateAppointment").size());
        assertEquals("TRK002", stored.getGapptTruckLicenseNbr());
        // The slot is unchanged by a save that did not touch it.
        assertEquals(slot, stored.getGapptTimeSlot().getAtslotStartDate().toString());
    }

    /** A save the module refuses (a second appointment of the same reference number) prints its message and stores nothing. */
    public void testRefusedSavePrintsTheModulesMessage() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // This output is kept, because the refusal appears only as a printed message dialog.
        HostLauncher launcher = new HostLauncher(new PrintStream(out));
        launcher.start();
        // Two saves at different slots (10:00 and 11:00) with the same reference number REF-1. The
        // second must be refused.
        for (String time : new String[]{"10:00", "11:00"}) {
            String slot = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm").parse("2099-06-01 " + time).toString();
            // The stream is reset before each save, so the check below sees only the second save's
            // output.
            out.reset();
            launcher.runScreen("zk:appointment", Arrays.asList("change:gapptGate=GATE1", "change:gapptTranType=DOM",
                    "change:gapptRequestedDate=2099-06-01", "change:gapptTimeSlotOpenings=" + slot, "change:gapptReferenceNbr=REF-1", "click:SAVE"));
        }

        assertTrue(out.toString(), out.toString().contains("message dialog SEVERE GATE__APPOINTMENT_EXIST_FOR_EXTERNAL_REF_NBR [1, REF-1]"));
        // Only the first appointment is stored.
        assertEquals(1, HibernateApi.getInstance().findEntitiesByName("GateAppointment").size());
    }

    /** The inspectors ("--ui zk:appointmentInspector key=NBR", "zk:truckVisitAppointmentInspector") enable cancel and close until cancelled. */
    public void testInspectorsEnableCancelAndCloseUntilCancelled() throws Exception {
        HostLauncher launcher = new HostLauncher(new PrintStream(new ByteArrayOutputStream()));
        launcher.start();
        launcher.runRequestFile(new File("examples/appointments/01-create-appointment.xml"));
        launcher.runRequestFile(new File("examples/appointments/05-create-truck-visit-appointment.xml"));
        // Keys 1 and 2 are the appointment and the truck visit appointment made by the two request
        // files. Menu index 0 is checked on the first inspector and index 1 on the second.
        assertFalse(inspectorAction(launcher, "zk:appointmentInspector", "key=1", 0).isDisabled());
        assertFalse(inspectorAction(launcher, "zk:truckVisitAppointmentInspector", "key=2", 1).isDisabled());

        // Both are cancelled, after which the same menu items must be disabled.
        launcher.runRequestFile(new File("examples/appointments/04-cancel-appointment.xml"));
        launcher.runRequestFile(new File("examples/appointments/07-cancel-truck-visit-appointment.xml"));
        assertTrue(inspectorAction(launcher, "zk:appointmentInspector", "key=1", 0).isDisabled());
        Menuitem close = inspectorAction(launcher, "zk:truckVisitAppointmentInspector", "key=2", 1);
        // The label shows that index 1 of the truck visit inspector is its close action.
        assertEquals("ROD_CLOSE_TRUCK_VISIT_APPOINTMENT", close.getLabel());
        assertTrue(close.isDisabled());
    }

    private static Menuitem inspectorAction(HostLauncher inLauncher, String inScreen, String inKey, int inIndex) throws Exception {
        // Opens the inspector with only the key step and returns the menu item at the index among
        // the children of the "actions" fellow. A wrong index fails on the cast or the list
        // lookup.
        AppointmentZForm form = (AppointmentZForm) inLauncher.runScreen(inScreen, Arrays.asList(inKey));
        return (Menuitem) form.getFellow("actions").getChildren().get(inIndex);
    }
}
