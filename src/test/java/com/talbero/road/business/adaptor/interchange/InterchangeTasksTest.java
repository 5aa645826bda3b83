/*
 * Two tests exercise exchange areas. The first imports two gates that differ only in whether
 * SetDefaultExchangeArea is in the task string, submits the same kind of receive-empty transaction
 * to each, and reads getTranExchangeAreaId back. The second builds area EA7 with one active lane
 * through SNX, imports gate GWI, and then adds its lane and ingate delay with a second SNX import.
 * After a submission and stage-done, it runs the job named after the transaction's gkey and checks
 * the message that the job sent. The job can only be run after stage-done has scheduled it.
 */
package com.talbero.road.business.adaptor.interchange;

import com.talbero.argo.business.model.ExchangeArea;
import com.talbero.road.business.adaptor.GateTaskTestSupport;

import junit.framework.TestCase;

/**
 * A receive-empty stage running SetDefaultExchangeArea (parameter exchangeAreaId) and RejectNoExchangeArea gives the
 * transaction the gate's exchange area; a gate that sets none rejects the transaction for lack of one. With a lane
 * assigned (AssignExchangeLane) and a delay for trucks coming from ingate, the visit's ActivateAllWorkInstruction
 * schedules at stage-done the activation of the work instruction at the lane (ActivateWorkInstructionJob).
 */
public class InterchangeTasksTest extends TestCase {

    public void testDefaultExchangeAreaIsSetOrItsLackRejected() throws Exception {
        GateTaskTestSupport gate = new GateTaskTestSupport();
        // EA1 has to exist before the task parameter exchangeAreaId=EA1 can refer to it.
        ExchangeArea.findOrCreate("EA1");
        gate.importGate("GXCH", null, null,
                "RejectContainerRequired CreateNewContainer SetDefaultExchangeArea[exchangeAreaId=EA1] RejectNoExchangeArea",
                null, null, null);
        gate.createVisit("GXCH", "TRK-X", "61");
        String ok = gate.submit("GXCH", "ingate", "TRK-X", "61",
                "<truck-transaction tran-type=\"RM\" line-id=\"LINE1\"><container eqid=\"XCHU6000001\" type=\"2200\"/></truck-transaction>");
        assertTrue(gate.output(), ok.contains("status=\"OK\""));
        assertEquals("EA1", GateTaskTestSupport.transaction("TRK-X", "XCHU6000001").getTranExchangeAreaId());

        // The task list is the same minus SetDefaultExchangeArea, so the missing area is the only
        // difference from GXCH.
        gate.importGate("GXNO", null, null, "RejectContainerRequired CreateNewContainer RejectNoExchangeArea", null, null, null);
        gate.createVisit("GXNO", "TRK-Y", "62");
        String rejected = gate.submit("GXNO", "ingate", "TRK-Y", "62",
                "<truck-transaction tran-type=\"RM\" line-id=\"LINE1\"><container eqid=\"XCHU6000002\" type=\"2200\"/></truck-transaction>");
        assertTrue(rejected, rejected.contains("status=\"TROUBLE\"") && rejected.contains("message-id=\"GATE__NO_EXCHANGE_AREA\""));
        // The rejected transaction is still stored and can be looked up; its exchange area stays
        // null.
        assertNull(GateTaskTestSupport.transaction("TRK-Y", "XCHU6000002").getTranExchangeAreaId());
    }

    public void testWorkInstructionIsActivatedAtTheLaneAfterTheAreaDelay() throws Exception {
        GateTaskTestSupport gate = new GateTaskTestSupport();
        gate.importSnx("<snx><exchange-area xchareaId=\"EA7\" xchareaTransferZoneTranstainerBlock=\"false\"><xchareaLanes>"
                + "<exchange-lane laneId=\"EA7-L1\" laneLifeCycleState=\"ACTIVE\"/></xchareaLanes></exchange-area></snx>");
        // The second argument holds the visit-level task ActivateAllWorkInstruction, and the
        // fourth holds the stage tasks that assign the area and lane.
        gate.importGate("GWI", "ActivateAllWorkInstruction", null, "RejectContainerRequired CreateNewContainer CreateContainerVisit "
                + "SetDefaultExchangeArea[exchangeAreaId=EA7] AssignExchangeLane", null, null, null);
        // This import uses the gate id from importGate and adds lane L1 plus a delay of 90 for
        // trucks whose origin stage is ingate.
        gate.importSnx("<snx><gate id=\"GWI\" description=\"Gate GWI\" gate-config-id=\"GWI-CONFIG\"><gate-lanes>"
                + "<gate-lane id=\"L1\" class=\"INOUT\" status=\"OPEN\"/></gate-lanes><gate-exchange-areas><gate-exchange-area id=\"EA7\">"
                + "<exchange-area-delays><exchange-area-delay origin-gate-stage=\"ingate\" delay=\"90\"/></exchange-area-delays>"
                + "</gate-exchange-area></gate-exchange-areas></gate></snx>");
        // If any task name in this gate were not recognised, the output would name
        // GATE__UNKNOWN_BIZ_TASK.
        assertFalse(gate.output(), gate.output().contains("GATE__UNKNOWN_BIZ_TASK"));

        gate.createVisit("GWI", "TRK-W", "71");
        gate.submit("GWI", "ingate", "TRK-W", "71",
                "<truck-transaction tran-type=\"RM\" line-id=\"LINE1\"><container eqid=\"WIXU7000001\" type=\"2200\"/></truck-transaction>");
        // The gkey is kept because both the job name and the expected message are built from it.
        Long tranGkey = GateTaskTestSupport.transaction("TRK-W", "WIXU7000001").getTranGkey();
        assertEquals("EA7-L1", GateTaskTestSupport.transaction("TRK-W", "WIXU7000001").getTranExchangeLane().getLaneId());

        // the delay of trucks coming from ingate: stage-done schedules the activation, the host's scheduler runs it
        String done = gate.stageDone("GWI", "ingate", "TRK-W", "71");
        assertTrue(done, done.contains("status=\"OK\""));
        // The job name is the prefix plus the gkey: a gkey of 42 gives
        // ActivateWorkInstructionJob_42. The returned list holds what the job sent.
        java.util.List<String> sent = gate.runJob("ActivateWorkInstructionJob_" + tranGkey);
        // For a gkey of 42 the expected text is
        // tranGkey=42L;wiAction="activate";yardBlockId="EA7-L1". The L comes from the Long
        // literal, and the yard block is the lane id.
        assertTrue(gate.output(), sent.toString().contains("tranGkey=" + tranGkey + "L;wiAction=\"activate\";yardBlockId=\"EA7-L1\""));
    }
}
