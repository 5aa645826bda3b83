/*
 * Each test builds a helper, imports one gate whose RM ingate runs appointment checks and creates
 * appointments at GATE1 through create-appointment requests. It then submits drop-offs on a single
 * TRK-A visit. The first test covers truck matching and a missing number; the second moves the
 * host clock across the appointment's slot.
 */
package com.talbero.road.business.adaptor.appointment;

import com.talbero.framework.persistence.HibernateApi;
import com.talbero.road.business.adaptor.GateTaskTestSupport;
import com.talbero.road.business.appointment.model.GateAppointment;
import com.talbero.road.business.atoms.AppointmentStateEnum;

import java.util.List;

import junit.framework.TestCase;

/**
 * A receive-empty stage running RejectAppointmentNbrRequired, RejectAppointmentForDifferentTruckLicenseNbr and
 * UpdateAppointmentStateToUsed: a drop-off under the truck's own appointment (made at the main gate GATE1) passes and
 * uses the appointment; one under another truck's appointment is rejected, and so is one without an appointment.
 */
public class AppointmentTasksTest extends TestCase {

    public void testOwnAppointmentIsUsedOthersRejected() throws Exception {
        GateTaskTestSupport gate = new GateTaskTestSupport();
        gate.importGate("GAPPT", null, null, "RejectAppointmentNbrRequired RejectAppointmentForDifferentTruckLicenseNbr "
                + "RejectContainerRequired CreateNewContainer UpdateAppointmentStateToUsed", null, null, null);
        // TRK-A's appointment is made first, so it is index 0 in the stored list read below.
        gate.request(appointment("10:00:00", "TRK-A", "APPU8000001"));
        gate.request(appointment("11:00:00", "TRK-B", "APPU8000002"));
        List appts = HibernateApi.getInstance().findEntitiesByName("GateAppointment");
        assertEquals(gate.output(), 2, appts.size());
        GateAppointment own = (GateAppointment) appts.get(0);
        GateAppointment other = (GateAppointment) appts.get(1);

        gate.createVisit("GAPPT", "TRK-A", "111");
        // No tran-type or line-id is sent here. Only the appointment number links this drop-off to
        // its appointment.
        String ok = gate.submit("GAPPT", "ingate", "TRK-A", "111", "<truck-transaction appointment-nbr=\"" + own.getGapptNbr()
                + "\"><container eqid=\"APPU8000001\" type=\"2200\"/></truck-transaction>");
        assertTrue(gate.output(), ok.contains("status=\"OK\""));
        // own is the object loaded before the submit, read again for its state afterwards.
        assertEquals(AppointmentStateEnum.USED, own.getGapptState());

        // Same truck and visit, but this appointment was made for TRK-B, so the license check
        // refuses it.
        String otherTruck = gate.submit("GAPPT", "ingate", "TRK-A", "111", "<truck-transaction appointment-nbr=\"" + other.getGapptNbr()
                + "\"><container eqid=\"APPU8000002\" type=\"2200\"/></truck-transaction>");
        assertTrue(gate.output(), otherTruck.contains("message-id=\"GATE__APPT_TRUCK_LICENSE_NBR_MISMATCH\""));

        // This transaction gives tran-type and line-id but no appointment-nbr, so
        // RejectAppointmentNbrRequired refuses it.
        String none = gate.submit("GAPPT", "ingate", "TRK-A", "111",
                "<truck-transaction tran-type=\"RM\" line-id=\"LINE1\"><container eqid=\"APPU8000003\" type=\"2200\"/></truck-transaction>");
        assertTrue(none, none.contains("message-id=\"GATE__APPT_NBR_REQUIRED\""));
    }

    /**
     * RejectAppointmentNotOnTime on the 10:00 appointment (slot 10:00-11:00, 30 minutes of slack either side, as the
     * shipped quota rule gives): too early at 09:00 and too late at 12:00 it is refused; at 10:15 it passes.
     */
    public void testAppointmentUsedOnlyWithinItsSlot() throws Exception {
        GateTaskTestSupport gate = new GateTaskTestSupport();
        gate.importGate("GTIME", null, null, "RejectAppointmentNotOnTime RejectContainerRequired CreateNewContainer "
                + "UpdateAppointmentStateToUsed", null, null, null);
        gate.request(appointment("10:00:00", "TRK-A", "APPU8000001"));
        GateAppointment appt = (GateAppointment) HibernateApi.getInstance().findEntitiesByName("GateAppointment").get(0);
        String tran = "<truck-transaction appointment-nbr=\"" + appt.getGapptNbr()
                + "\"><container eqid=\"APPU8000001\" type=\"2200\"/></truck-transaction>";
        gate.createVisit("GTIME", "TRK-A", "111");

        // The same transaction string is submitted three times on one visit, with the clock moved
        // before each. With 30 minutes of slack, the earliest accepted time is 10:00 - 0:30 =
        // 09:30, so 09:00 is early. The latest is 11:00 + 0:30 = 11:30, so 12:00 is late.
        gate.setClock("2099-06-01T09:00");
        String early = gate.submit("GTIME", "ingate", "TRK-A", "111", tran);
        assertTrue(early, early.contains("message-id=\"ERROR_APPOINTMENT_TIME_NOT_YET_REACHED\""));
        gate.setClock("2099-06-01T12:00");
        String late = gate.submit("GTIME", "ingate", "TRK-A", "111", tran);
        assertTrue(late, late.contains("message-id=\"ERROR_APPOINTMENT_TIME_PASSED\""));
        gate.setClock("2099-06-01T10:15");
        String onTime = gate.submit("GTIME", "ingate", "TRK-A", "111", tran);
        assertTrue(gate.output(), onTime.contains("status=\"OK\""));
        // The state is checked only after the on-time submit.
        assertEquals(AppointmentStateEnum.USED, appt.getGapptState());
    }

    /**
     * Every appointment is a receive-empty at GATE1 on the same day for line LINE1. Only the time,
     * truck and container vary, and the driver card follows createVisit's DRV-truck pattern.
     */
    private static String appointment(String inTime, String inTruck, String inCtrNbr) {
        return "<gate validate=\"false\"><create-appointment><gate-id>GATE1</gate-id><appointment-date>2099-06-01</appointment-date>"
                + "<appointment-time>" + inTime + "</appointment-time><tran-type>RM</tran-type><truck license-nbr=\"" + inTruck
                + "\" trucking-co-id=\"TRKC1\"/><driver card-id=\"DRV-" + inTruck + "\"/><container eqid=\"" + inCtrNbr
                + "\"/><line-id>LINE1</line-id></create-appointment></gate>";
    }
}
