/*
 * Imports a three-stage gate configuration whose ingate supports callup, a gate GCALL that uses
 * it, and CallUpVipTrucksOnlyInterceptor as the callup extension. It then creates a VIP visit and
 * an ordinary visit and runs the callup job once. The VIP visit ends COMPLETE, while the other
 * visit stays OK, still waiting at ingate.
 */
package com.talbero.road.extension.callup;

import com.talbero.framework.launch.HostLauncher;
import com.talbero.road.business.adaptor.GateTaskTestSupport;
import com.talbero.road.business.atoms.TruckVisitStatusEnum;

import junit.framework.TestCase;

/**
 * The truck callup job (StraddleLaneAssignmentJob) runs the stored TRUCK_CALLUP_INTERCEPTOR extension instead of its
 * own callup: the terminal's CallUpVipTrucksOnlyInterceptor calls up the VIP truck waiting at the callup stage and
 * leaves the other one (no exchange area with room) there; the built-in callup would call up both.
 */
public class TruckCallupInterceptionHandlerTest extends TestCase {

    public void testCallupRunsTheStoredExtension() throws Exception {
        GateTaskTestSupport gate = new GateTaskTestSupport();
        // Every stage has empty biz tasks, so passing a stage only moves the visit on. Nothing
        // here defines an exchange area, so the base rule has no room into which to release TRK-2.
        gate.importSnx("<snx><gateConfiguration name=\"GCALL-CONFIG\"><gateStages>"
                + "<inStage id=\"ingate\" leg=\"in\" order=\"1\" supportsCallup=\"true\"><stagesAllowed/></inStage>"
                + "<inStage id=\"yard\" leg=\"in\" order=\"2\"><stagesAllowed/></inStage>"
                + "<outStage id=\"outgate\" leg=\"out\" order=\"3\"><stagesAllowed/></outStage></gateStages><gateStageSubTypes/>"
                + "<gateStageTruckVisit><inStage id=\"ingate\" leg=\"in\"><bizTasks/><uiForm/></inStage>"
                + "<inStage id=\"yard\" leg=\"in\"><bizTasks/><uiForm/></inStage>"
                + "<outStage id=\"outgate\" leg=\"out\"><bizTasks/><uiForm/></outStage></gateStageTruckVisit></gateConfiguration>"
                + "<gate id=\"GCALL\" description=\"Gate GCALL\" gate-config-id=\"GCALL-CONFIG\"><gate-lanes>"
                + "<gate-lane id=\"L1\" class=\"INOUT\" status=\"OPEN\"/></gate-lanes></gate>"
                + "<extension name=\"CallUpVipTrucksOnly\" type=\"TRUCK_CALLUP_INTERCEPTOR\" class=\""
                + CallUpVipTrucksOnlyInterceptor.class.getName() + "\"/></snx>");
        gate.createVisit("GCALL", "VIP-2", "41");
        gate.createVisit("GCALL", "TRK-2", "42");
        // Both visits start out waiting at ingate, the callup stage.
        assertEquals("ingate", GateTaskTestSupport.visit("VIP-2").getTvdtlsNextStageId());
        assertEquals("ingate", GateTaskTestSupport.visit("TRK-2").getTvdtlsNextStageId());

        // The job is run directly, once, with an empty parameter map.
        launcher(gate).runJob("StraddleLaneAssignmentJob", new java.util.HashMap<String, Object>());
        // called up: the visit (without transactions) passes its callup stage and is complete
        assertEquals(gate.output(), TruckVisitStatusEnum.COMPLETE, GateTaskTestSupport.visit("VIP-2").getTvdtlsStatus());
        assertEquals(gate.output(), TruckVisitStatusEnum.OK, GateTaskTestSupport.visit("TRK-2").getTvdtlsStatus());
        assertEquals(gate.output(), "ingate", GateTaskTestSupport.visit("TRK-2").getTvdtlsNextStageId());
    }

    /**
     * GateTaskTestSupport does not expose its launcher, so it is read from the private _launcher
     * field by reflection; renaming that field breaks this at run time, not at compile time.
     */
    private static HostLauncher launcher(GateTaskTestSupport inGate) throws Exception {
        java.lang.reflect.Field field = GateTaskTestSupport.class.getDeclaredField("_launcher");
        field.setAccessible(true);
        return (HostLauncher) field.get(inGate);
    }
}
