/*
 * Registers HoldMarkedTrucksWorkflowInterceptor under the name built from gate GATE1, stage ingate
 * and OnSubmit. It then runs the ingate stage for a HOLD- truck and for an ordinary truck and
 * checks whether each truck was stored.
 */
package com.talbero.road.business.workflow;

import com.talbero.road.business.adaptor.GateTaskTestSupport;
import com.talbero.road.business.model.Truck;

import junit.framework.TestCase;

/**
 * The truck visit's workflow at a stage runs the GATE_WORKFLOW_INTERCEPTOR extension named after the gate, stage and
 * timing: the terminal's HoldMarkedTrucksWorkflowInterceptor aborts the ingate workflow of the shipped gate for a
 * HOLD- truck, so its CreateNewTruck task does not store the truck; another truck's is stored.
 */
public class GateWorkflowInterceptorTest extends TestCase {

    public void testWorkflowRunsTheNamedExtension() throws Exception {
        GateTaskTestSupport gate = new GateTaskTestSupport();
        gate.importSnx("<snx><extension name=\"GateWorkflowGATE1ingateOnSubmit\" type=\"GATE_WORKFLOW_INTERCEPTOR\" class=\""
                + HoldMarkedTrucksWorkflowInterceptor.class.getName() + "\"/></snx>");
        gate.createVisit("GATE1", "HOLD-1", "71");
        gate.stageDone("GATE1", "ingate", "HOLD-1", "71");
        // A lookup by license alone returns null because the aborted workflow never stored the
        // truck.
        assertNull(gate.output(), Truck.findTruck("HOLD-1", null, null, null, null));

        gate.createVisit("GATE1", "TRK-7", "72");
        gate.stageDone("GATE1", "ingate", "TRK-7", "72");
        // The second truck shows that the extension aborts only the marked workflow.
        assertNotNull(gate.output(), Truck.findTruck("TRK-7", null, null, null, null));
    }
}
