package com.talbero.road.business.adaptor.truck;

import com.talbero.road.business.adaptor.GateTaskTestSupport;
import com.talbero.road.business.model.Truck;

import junit.framework.TestCase;

/**
 * The truck visit's ingate tasks run at stage-done: on the shipped gate CreateNewTruck stores the truck of an unknown
 * license; on a gate running ReadTruck and RejectTruckUnknown a known truck is read and an unknown one rejected.
 */
public class TruckTasksTest extends TestCase {

    public void testTruckIsCreatedReadOrRejected() throws Exception {
        GateTaskTestSupport gate = new GateTaskTestSupport();
        gate.createVisit("GATE1", "TRK-NEW", "21");
        assertNull(Truck.findTruck("TRK-NEW", null, null, null, null));
        gate.stageDone("GATE1", "ingate", "TRK-NEW", "21");
        Truck created = Truck.findTruck("TRK-NEW", null, null, null, null);
        assertNotNull(created);
        assertSame(created, GateTaskTestSupport.visit("TRK-NEW").getTvdtlsTruck());

        gate.importGate("GTRK", "ReadTruck RejectTruckUnknown", null, null, null, null, null);
        gate.createVisit("GTRK", "TRK-NEW", "22");
        String known = gate.stageDone("GTRK", "ingate", "TRK-NEW", "22");
        assertFalse(known, known.contains("TRUCK_LICENSE_UNKNOWN"));

        gate.createVisit("GTRK", "TRK-ODD", "23");
        String unknown = gate.stageDone("GTRK", "ingate", "TRK-ODD", "23");
        assertTrue(gate.output(), unknown.contains("GATE__TRUCK_LICENSE_UNKNOWN"));
        assertNull(Truck.findTruck("TRK-ODD", null, null, null, null));
    }
}
