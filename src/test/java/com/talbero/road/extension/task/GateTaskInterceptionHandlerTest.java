/*
 * Registers a GATE_TASK_INTERCEPTOR extension, then a gate configuration whose ingate
 * RejectTruckUnknown task names it by customCode. It then drives one VIP truck and one ordinary
 * truck through the ingate stage of gate GEXT, showing that the extension decides which truck the
 * task rejects.
 */
package com.talbero.road.extension.task;

import com.talbero.road.business.adaptor.GateTaskTestSupport;

import junit.framework.TestCase;

/**
 * A gate task whose customCode names a GATE_TASK_INTERCEPTOR extension runs through that extension: the terminal's
 * LetVipTrucksInInterceptor wraps RejectTruckUnknown at ingate, so an unknown VIP truck passes and another is rejected.
 */
public class GateTaskInterceptionHandlerTest extends TestCase {

    public void testTaskRunsThroughTheNamedExtension() throws Exception {
        GateTaskTestSupport gate = new GateTaskTestSupport();
        // The extension is stored by an import of its own, ahead of the configuration whose
        // customCode refers to it by name.
        gate.importSnx("<snx><extension name=\"LetVipTrucksIn\" type=\"GATE_TASK_INTERCEPTOR\" class=\""
                + LetVipTrucksInInterceptor.class.getName() + "\"/></snx>");
        gate.importSnx("<snx><gateConfiguration name=\"GEXT-CONFIG\"><gateStages>"
                + "<inStage id=\"ingate\" leg=\"in\" order=\"1\"><stagesAllowed/></inStage></gateStages><gateStageSubTypes/>"
                + "<gateStageTruckVisit><inStage id=\"ingate\" leg=\"in\"><bizTasks><bizTask name=\"ReadTruck\" include=\"true\"/>"
                + "<bizTask name=\"RejectTruckUnknown\" include=\"true\" customCode=\"LetVipTrucksIn\"/></bizTasks><uiForm/></inStage>"
                + "</gateStageTruckVisit></gateConfiguration>"
                + "<gate id=\"GEXT\" description=\"Gate GEXT\" gate-config-id=\"GEXT-CONFIG\"><gate-lanes>"
                + "<gate-lane id=\"L1\" class=\"INOUT\" status=\"OPEN\"/></gate-lanes></gate></snx>");

        gate.createVisit("GEXT", "VIP-1", "31");
        String vip = gate.stageDone("GEXT", "ingate", "VIP-1", "31");
        // The VIP truck's stage result carries no unknown-license error, and the whole log stays
        // free of the extension status message; the log is the failure message so a failure shows
        // it.
        assertFalse(gate.output(), vip.contains("TRUCK_LICENSE_UNKNOWN"));
        assertFalse(gate.output(), gate.output().contains("GATE__TASK_EXTENSION_STATUS"));

        gate.createVisit("GEXT", "TRK-ODD", "32");
        String other = gate.stageDone("GEXT", "ingate", "TRK-ODD", "32");
        assertTrue(gate.output(), other.contains("GATE__TRUCK_LICENSE_UNKNOWN"));
    }
}
