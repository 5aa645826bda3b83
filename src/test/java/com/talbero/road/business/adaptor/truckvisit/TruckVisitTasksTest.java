/*
 * Runs a truck visit through both gate stages: RejectTruckHasNoTransactions at ingate stage done
 * and DepartTruckVisit at outgate stage done. On submit, the receive-empty tasks make the
 * container and its visit and place it in the yard. The visit records an exit from the yard only
 * after outgate.
 */
package com.talbero.road.business.adaptor.truckvisit;

import com.talbero.road.business.adaptor.GateTaskTestSupport;
import com.talbero.road.business.model.TruckVisitDetails;

import junit.framework.TestCase;

/**
 * A gate whose truck visits run RejectTruckHasNoTransactions at ingate and DepartTruckVisit at outgate: a truck that
 * brings nothing is stopped at ingate; one that brings an empty leaves the yard at outgate.
 */
public class TruckVisitTasksTest extends TestCase {

    public void testEmptyVisitIsRejectedAndAVisitWithATransactionDeparts() throws Exception {
        GateTaskTestSupport gate = new GateTaskTestSupport();
        gate.importGate("GTV", "RejectTruckHasNoTransactions", "DepartTruckVisit",
                "RejectContainerRequired CreateNewContainer CreateContainerVisit PlaceUnitIntoYard", null, null, null);

        gate.createVisit("GTV", "TRK-E", "41");
        // TRK-E has had no transaction submitted, so the ingate check fails.
        String rejected = gate.stageDone("GTV", "ingate", "TRK-E", "41");
        assertTrue(rejected, rejected.contains("GATE__TRUCK_HAS_NO_TRANSACTIONS"));

        gate.createVisit("GTV", "TRK-F", "42");
        String rm = "<truck-transaction tran-type=\"RM\" line-id=\"LINE1\"><container eqid=\"TGHU3000001\" type=\"2200\"/></truck-transaction>";
        gate.submit("GTV", "ingate", "TRK-F", "42", rm);
        String in = gate.stageDone("GTV", "ingate", "TRK-F", "42");
        assertFalse(in, in.contains("GATE__TRUCK_HAS_NO_TRANSACTIONS"));
        TruckVisitDetails visit = GateTaskTestSupport.visit("TRK-F");
        assertEquals("outgate", visit.getTvdtlsNextStageId());
        // After ingate the visit points to outgate but has not yet left.
        assertNull(visit.getTvdtlsExitedYard());
        // The same receival XML is resubmitted at outgate before that stage is done;
        // DepartTruckVisit then sets the exit.
        gate.submit("GTV", "outgate", "TRK-F", "42", rm);
        gate.stageDone("GTV", "outgate", "TRK-F", "42");
        assertNotNull(gate.output(), visit.getTvdtlsExitedYard());
    }
}
