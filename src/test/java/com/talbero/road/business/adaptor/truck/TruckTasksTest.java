/*
 * Checks the truck tasks that run on a truck visit's ingate stage done, looking trucks up by
 * license with Truck.findTruck. The first test relies on its own order: the shipped GATE1 creates
 * TRK-NEW, and only then can the gate running RejectTruckUnknown find it known. The second test
 * loads a company and trucks from SNX before importing its gate, so ReadTruck has a banned and an
 * OK truck to read.
 */
package com.talbero.road.business.adaptor.truck;

import com.talbero.road.business.adaptor.GateTaskTestSupport;
import com.talbero.road.business.model.Truck;

import junit.framework.TestCase;

/**
 * The truck visit's ingate tasks run at stage-done: on the shipped gate CreateNewTruck stores the truck of an unknown
 * license; on a gate running ReadTruck and RejectTruckUnknown a known truck is read and an unknown one rejected; on
 * one running ReadTruck and RejectTruckBanned a banned truck is refused at ingate.
 */
public class TruckTasksTest extends TestCase {

    public void testTruckIsCreatedReadOrRejected() throws Exception {
        GateTaskTestSupport gate = new GateTaskTestSupport();
        gate.createVisit("GATE1", "TRK-NEW", "21");
        // Nothing is stored before stage done, so the later non-null result proves stage done made
        // the truck.
        assertNull(Truck.findTruck("TRK-NEW", null, null, null, null));
        gate.stageDone("GATE1", "ingate", "TRK-NEW", "21");
        Truck created = Truck.findTruck("TRK-NEW", null, null, null, null);
        assertNotNull(created);
        // The truck made is the same object the visit points to.
        assertSame(created, GateTaskTestSupport.visit("TRK-NEW").getTvdtlsTruck());

        gate.importGate("GTRK", "ReadTruck RejectTruckUnknown", null, null, null, null, null);
        gate.createVisit("GTRK", "TRK-NEW", "22");
        // TRK-NEW was created at GATE1 above, so ReadTruck finds it and no rejection appears.
        String known = gate.stageDone("GTRK", "ingate", "TRK-NEW", "22");
        assertFalse(known, known.contains("TRUCK_LICENSE_UNKNOWN"));

        gate.createVisit("GTRK", "TRK-ODD", "23");
        String unknown = gate.stageDone("GTRK", "ingate", "TRK-ODD", "23");
        assertTrue(gate.output(), unknown.contains("GATE__TRUCK_LICENSE_UNKNOWN"));
        // This gate has no CreateNewTruck, so the rejected license stays unstored.
        assertNull(Truck.findTruck("TRK-ODD", null, null, null, null));
    }

    public void testBannedTruckIsRefusedAtIngate() throws Exception {
        GateTaskTestSupport gate = new GateTaskTestSupport();
        gate.importSnx("<snx><trucking-company id=\"TRKC1\" name=\"First\" status=\"OK\"/>"
                + "<truck license-nbr=\"TRK-OK\" id=\"T-OK\" status=\"OK\" trucking-co-id=\"TRKC1\"/>"
                + "<truck license-nbr=\"TRK-BAN\" id=\"T-BAN\" status=\"BANNED\" trucking-co-id=\"TRKC1\"/></snx>");
        gate.importGate("GBAN", "ReadTruck RejectTruckBanned", null, null, null, null, null);
        // Both task names must be known to the gate import; an unknown name would show
        // GATE__UNKNOWN_BIZ_TASK in the output.
        assertFalse(gate.output(), gate.output().contains("GATE__UNKNOWN_BIZ_TASK"));

        gate.createVisit("GBAN", "TRK-BAN", "24");
        String banned = gate.stageDone("GBAN", "ingate", "TRK-BAN", "24");
        assertTrue(banned, banned.contains("status=\"TROUBLE\"") && banned.contains("message-id=\"GATE__TRUCK_BANNED\""));
        // A refused truck is held at ingate instead of moving on.
        assertEquals("ingate", GateTaskTestSupport.visit("TRK-BAN").getTvdtlsNextStageId());

        gate.createVisit("GBAN", "TRK-OK", "25");
        String allowed = gate.stageDone("GBAN", "ingate", "TRK-OK", "25");
        assertFalse(allowed, allowed.contains("GATE__TRUCK_BANNED"));
    }
}
