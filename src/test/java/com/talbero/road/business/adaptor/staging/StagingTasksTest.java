/*
 * The whole gate configuration is written in SNX: three stages ordered ingate, staging and
 * outgate, separate stage task lists for the RM and DI sub-types built with tasks(), and
 * truck-visit tasks listed only at ingate. A receive-empty truck brings a 45R1 reefer and calls
 * stage-done at ingate. A second truck then picks up the same container with a DI transaction
 * after it is marked powered, and its stage-done must be refused. The RM half creates the unit
 * that the DI half reads, so the two halves must run in this order.
 */
package com.talbero.road.business.adaptor.staging;

import com.talbero.road.business.adaptor.GateTaskTestSupport;

import junit.framework.TestCase;

/**
 * A gate with a staging stage between ingate and outgate, whose truck visits run RejectReeferNotUnpluggedForDelivery and
 * SetStagingIfRequired (stagingId staging, performCheck NEVER) at ingate: a truck that drops an empty skips the
 * staging stage its transaction goes to; a truck picking up a reefer still plugged in the yard is rejected.
 */
public class StagingTasksTest extends TestCase {

    public void testStagingIsSkippedAndAPluggedReeferRejected() throws Exception {
        GateTaskTestSupport gate = new GateTaskTestSupport();
        // Stage tasks are keyed by sub-type under gateStagesRM and gateStagesDI, while
        // gateStageTruckVisit holds the visit's tasks. In every sub-type, ingate points to staging
        // through nextStageId, and staging and outgate run no tasks.
        gate.importSnx("<snx><gateConfiguration name=\"GSTG-CONFIG\"><gateStages>"
                + "<inStage id=\"ingate\" leg=\"in\" order=\"1\"><stagesAllowed/></inStage>"
                + "<inStage id=\"staging\" leg=\"in\" order=\"2\"><stagesAllowed/></inStage>"
                + "<outStage id=\"outgate\" leg=\"out\" order=\"3\"><stagesAllowed/></outStage></gateStages>"
                + "<gateStageSubTypes><gateStagesRM>"
                + "<inStage id=\"ingate\" leg=\"in\" nextStageId=\"staging\">" + tasks("RejectContainerRequired", "CreateNewContainer",
                        "CreateContainerVisit", "PlaceUnitIntoYard") + "<uiForm/></inStage>"
                + "<inStage id=\"staging\" leg=\"in\" nextStageId=\"outgate\"><bizTasks/><uiForm/></inStage>"
                + "<outStage id=\"outgate\" leg=\"out\"><bizTasks/><uiForm/></outStage></gateStagesRM>"
                + "<gateStagesDI><inStage id=\"ingate\" leg=\"in\" nextStageId=\"staging\">" + tasks("RejectContainerRequired", "ReadContainer",
                        "RejectContainerNotFound", "ReadUnitActive") + "<uiForm/></inStage>"
                + "<inStage id=\"staging\" leg=\"in\" nextStageId=\"outgate\"><bizTasks/><uiForm/></inStage>"
                + "<outStage id=\"outgate\" leg=\"out\"><bizTasks/><uiForm/></outStage></gateStagesDI></gateStageSubTypes>"
                + "<gateStageTruckVisit><inStage id=\"ingate\" leg=\"in\"><bizTasks>"
                + "<bizTask name=\"RejectReeferNotUnpluggedForDelivery\" include=\"true\"/>"
                + "<bizTask name=\"SetStagingIfRequired\" include=\"true\"><parameter id=\"stagingId\" value=\"staging\"/>"
                + "<parameter id=\"performCheck\" value=\"NEVER\"/></bizTask></bizTasks><uiForm/></inStage>"
                + "<inStage id=\"staging\" leg=\"in\"><bizTasks/><uiForm/></inStage>"
                + "<outStage id=\"outgate\" leg=\"out\"><bizTasks/><uiForm/></outStage></gateStageTruckVisit></gateConfiguration>"
                + "<gate id=\"GSTG\" description=\"Gate with staging\" gate-config-id=\"GSTG-CONFIG\"><gate-lanes>"
                + "<gate-lane id=\"L1\" class=\"INOUT\" status=\"OPEN\"/></gate-lanes></gate></snx>");

        gate.createVisit("GSTG", "TRK-H", "71");
        gate.submit("GSTG", "ingate", "TRK-H", "71",
                "<truck-transaction tran-type=\"RM\" line-id=\"LINE1\"><container eqid=\"RFRU7000001\" type=\"45R1\"/></truck-transaction>");
        // The transaction still names staging as its next stage; the skip shows only on the visit
        // after stage-done.
        assertEquals("staging", GateTaskTestSupport.transaction("TRK-H", "RFRU7000001").getTranNextStageId());
        // The visit tasks run at stage-done, so this call is where staging is skipped and the
        // reefer check is made.
        String skipped = gate.stageDone("GSTG", "ingate", "TRK-H", "71");
        assertFalse(skipped, skipped.contains("GATE__REJECT_REEFER_CONTAINER_NOT_UNPLUGGED"));
        // The visit goes straight from ingate to outgate.
        assertEquals(gate.output(), "outgate", GateTaskTestSupport.visit("TRK-H").getTvdtlsNextStageId());

        // the reefer is plugged in the yard
        GateTaskTestSupport.unit("RFRU7000001").setUnitIsPowered(true);
        gate.createVisit("GSTG", "TRK-P", "72");
        gate.submit("GSTG", "ingate", "TRK-P", "72", "<truck-transaction tran-type=\"DI\"><container eqid=\"RFRU7000001\"/></truck-transaction>");
        // The DI submission itself is not checked; the rejection is expected only from stage-done,
        // where the visit tasks run.
        String rejected = gate.stageDone("GSTG", "ingate", "TRK-P", "72");
        assertTrue(gate.output(), rejected.contains("GATE__REJECT_REEFER_CONTAINER_NOT_UNPLUGGED"));
    }

    private static String tasks(String... inNames) {
        // Each name becomes a bizTask element with include="true". For example, tasks("A", "B")
        // gives <bizTasks><bizTask name="A" include="true"/><bizTask name="B"
        // include="true"/></bizTasks>, and no names give an empty bizTasks element.
        StringBuilder tasks = new StringBuilder("<bizTasks>");
        for (String name : inNames) {
            tasks.append("<bizTask name=\"").append(name).append("\" include=\"true\"/>");
        }
        return tasks.append("</bizTasks>").toString();
    }
}
