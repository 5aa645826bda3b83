package com.talbero.road.zk.view;

import com.talbero.framework.launch.HostLauncher;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.zk.util.ZFrameworkUtils;
import com.talbero.road.business.appointment.model.GateAppointment;
import com.talbero.road.presentation.controller.GateAppointmentFormController;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Arrays;
import java.util.List;

import junit.framework.TestCase;
import org.zkoss.zul.Grid;

/**
 * The ZK appointment form ("--ui zk:appointment") creates a gate appointment: choosing the transaction type puts the
 * field the stored gate configuration adds for it (the container) in the configured panel, the date gives the slot
 * openings of the gate's stored quota rules, and the Save button submits the appointment.
 */
public class AppointmentZFormTest extends TestCase {

    public void testCreatesAnAppointmentWithTheConfiguredField() throws Exception {
        HostLauncher launcher = new HostLauncher(new PrintStream(new ByteArrayOutputStream()));
        launcher.start();
        String slot = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm").parse("2099-06-01 10:00").toString();

        AppointmentZForm form = (AppointmentZForm) launcher.runScreen("zk:appointment", Arrays.asList("change:gapptGate=GATE1",
                "change:gapptTranType=DOM", "change:gapptRequestedDate=2099-06-01", "change:gapptTimeSlotOpenings=" + slot,
                "change:gapptCtrId=TCLU1000009", "change:gapptTruckLicenseNbr=TRK002", "click:SAVE"));

        assertTrue(form.getFormController() instanceof GateAppointmentFormController);
        Grid configured = (Grid) ZFrameworkUtils.getFirstChildByName(form, AppointmentZForm.APPTS_CONFIGURED_PANEL_GRID);
        assertEquals(1, configured.getRows().getChildren().size());
        List stored = HibernateApi.getInstance().findEntitiesByName("GateAppointment");
        assertEquals(1, stored.size());
        GateAppointment appointment = (GateAppointment) stored.get(0);
        assertEquals("TCLU1000009", appointment.getGapptCtrId());
        assertEquals("TRK002", appointment.getGapptTruckLicenseNbr());
        assertEquals("GATE1", appointment.getGapptGate().getGateId());
        assertEquals(slot, appointment.getGapptTimeSlot().getAtslotStartDate().toString());
    }
}
