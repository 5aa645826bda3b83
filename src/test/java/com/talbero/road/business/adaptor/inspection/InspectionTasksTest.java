/*
 * A single test first records an inspection with a plain gate request, before any truck exists. It
 * then submits two receive-empty transactions on separate visits: one for the inspected container
 * and one for a container that was never inspected. The results are checked in the reply XML and
 * by looking up the transaction and the unit afterwards.
 */
package com.talbero.road.business.adaptor.inspection;

import com.talbero.road.business.adaptor.GateTaskTestSupport;
import com.talbero.road.business.model.TruckTransaction;

import junit.framework.TestCase;

/**
 * A gate whose receive-empty stage runs WaitForContainerInspection, RejectInspectionNotFound and ApplyInspectionSeals
 * before the container tasks: an inspected empty (record-inspection) comes in with the seal the inspector saw; an
 * empty not inspected is rejected.
 */
public class InspectionTasksTest extends TestCase {

    public void testInspectionSealsAreAppliedOrInspectionIsRequired() throws Exception {
        GateTaskTestSupport gate = new GateTaskTestSupport();
        // RejectInspectionNotFound gets messageLevel=SEVERE through its bracketed parameter. The
        // second submission expects this rejection to leave no unit, even though
        // CreateNewContainer and PlaceUnitIntoYard follow it.
        gate.importGate("GINS", null, null, "RejectContainerRequired WaitForContainerInspection "
                + "RejectInspectionNotFound[messageLevel=SEVERE] ApplyInspectionSeals CreateNewContainer CreateContainerVisit "
                + "PlaceUnitIntoYard", null, null, null);
        String recorded = gate.request("<gate validate=\"false\"><record-inspection><equipment eqid=\"INSU5000001\">"
                + "<seals seal-1=\"SEAL-77\"/></equipment></record-inspection></gate>");
        // An inspection key in the reply shows that the record was stored, which the later
        // submission depends on.
        assertTrue(gate.output(), recorded.contains("<inspection key="));

        gate.createVisit("GINS", "TRK-I", "81");
        String ok = gate.submit("GINS", "ingate", "TRK-I", "81", "<truck-transaction tran-type=\"RM\" line-id=\"LINE1\">"
                + "<container eqid=\"INSU5000001\" type=\"4500\"/></truck-transaction>");
        assertTrue(gate.output(), ok.contains("status=\"OK\""));
        TruckTransaction tran = GateTaskTestSupport.transaction("TRK-I", "INSU5000001");
        // The request carries no seals, so SEAL-77 can only come from the recorded inspection.
        assertEquals("SEAL-77", tran.getTranSealNbr1());
        assertNotNull(GateTaskTestSupport.unit("INSU5000001"));

        gate.createVisit("GINS", "TRK-U", "82");
        String rejected = gate.submit("GINS", "ingate", "TRK-U", "82", "<truck-transaction tran-type=\"RM\" line-id=\"LINE1\">"
                + "<container eqid=\"INSU5000002\" type=\"4500\"/></truck-transaction>");
        assertTrue(rejected, rejected.contains("message-id=\"GATE__INSPECTION_NOT_FOUND\""));
        assertNull(GateTaskTestSupport.unit("INSU5000002"));
    }
}
