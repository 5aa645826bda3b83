/*
 * Records one clean and one troubled inspection through the same support object before any truck
 * arrives. It then submits each container on its own visit of gate GEQP. Only the has-trouble flag
 * differs between the two recorded inspections, so the opposite outcomes rest on that flag alone.
 */
package com.talbero.road.business.adaptor.equipment;

import com.talbero.road.business.adaptor.GateTaskTestSupport;

import junit.framework.TestCase;

/**
 * A gate whose receive-empty stage runs RejectInspectorSentToTrouble before the container tasks: the empties are
 * inspected first (record-inspection); the one whose inspection went to trouble is rejected, the other comes in.
 */
public class EquipmentTasksTest extends TestCase {

    public void testContainerInspectedWithTroubleIsRejected() throws Exception {
        GateTaskTestSupport gate = new GateTaskTestSupport();
        gate.importGate("GEQP", null, null, "RejectContainerRequired RejectInspectorSentToTrouble CreateNewContainer "
                + "CreateContainerVisit PlaceUnitIntoYard", null, null, null);
        inspect(gate, "EQPU5000001", false);
        // EQPU5000002's inspection is marked as having trouble, and it is the only container
        // expected to be rejected.
        inspect(gate, "EQPU5000002", true);

        gate.createVisit("GEQP", "TRK-E", "71");
        String ok = gate.submit("GEQP", "ingate", "TRK-E", "71", "<truck-transaction tran-type=\"RM\" line-id=\"LINE1\">"
                + "<container eqid=\"EQPU5000001\" type=\"4500\"/></truck-transaction>");
        assertTrue(gate.output(), ok.contains("status=\"OK\""));
        assertNotNull(GateTaskTestSupport.unit("EQPU5000001"));

        gate.createVisit("GEQP", "TRK-T", "72");
        String rejected = gate.submit("GEQP", "ingate", "TRK-T", "72", "<truck-transaction tran-type=\"RM\" line-id=\"LINE1\">"
                + "<container eqid=\"EQPU5000002\" type=\"4500\"/></truck-transaction>");
        assertTrue(rejected, rejected.contains("message-id=\"GATE__INSPECTION_SENT_TO_TROUBLE\""));
        // The rejection leaves no unit for the troubled container, although CreateContainerVisit
        // is in the stage.
        assertNull(GateTaskTestSupport.unit("EQPU5000002"));
    }

    /**
     * Sends has-trouble as the text of the boolean, "true" or "false", with an equipment element
     * that carries only the id and no type. An inspection key in the answer shows that the
     * inspection was stored.
     */
    private static void inspect(GateTaskTestSupport inGate, String inEqId, boolean inHadTrouble) throws Exception {
        String recorded = inGate.request("<gate validate=\"false\"><record-inspection has-trouble=\"" + inHadTrouble
                + "\"><equipment eqid=\"" + inEqId + "\"/></record-inspection></gate>");
        assertTrue(inGate.output(), recorded.contains("<inspection key="));
    }
}
