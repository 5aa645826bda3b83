/*
 * Checks how a gate's per-transaction tasks judge a submitted truck transaction: duplicates,
 * unsupported types, TROUBLE holding the visit at its stage, override-errors, failure actions and
 * transaction numbers. Each test imports its own gate with task lists for receive-empty and
 * deliver-import, and makes a visit with createVisit. It then submits transaction XML and reads
 * the result from the response text and from the stored visit and transaction. A refused
 * transaction is still stored with status TROUBLE, so later steps can look it up, hold the stage
 * on it or resubmit it by its key.
 */
package com.talbero.road.business.adaptor.transaction;

import com.talbero.road.business.adaptor.GateTaskTestSupport;
import com.talbero.road.business.atoms.TranStatusEnum;
import com.talbero.road.business.model.TruckTransaction;
import com.talbero.road.business.model.TruckVisitDetails;

import junit.framework.TestCase;

/**
 * A gate whose receive-empty stage runs RejectDuplicateTransaction before making the unit, and whose deliver-import
 * stage stops with StopOnUnsupportedTransactionType: the same empty brought by a second truck is a duplicate, and a
 * delivery is not taken at all.
 */
public class TransactionTasksTest extends TestCase {

    public void testDuplicateAndUnsupportedTransactionsAreRejected() throws Exception {
        GateTaskTestSupport gate = new GateTaskTestSupport();
        // RejectDuplicateTransaction runs before CreateNewContainer, so the second receival is
        // judged against the unit the first one made; the deliver-import list begins with
        // StopOnUnsupportedTransactionType.
        gate.importGate("GTRAN", null, null, "RejectDuplicateTransaction RejectContainerRequired CreateNewContainer",
                null, "StopOnUnsupportedTransactionType RejectContainerRequired", null);
        String rm = "<truck-transaction tran-type=\"RM\" line-id=\"LINE1\"><container eqid=\"TRLU4000001\" type=\"2200\"/></truck-transaction>";

        gate.createVisit("GTRAN", "TRK-G", "51");
        // TRK-G's receival makes unit TRLU4000001 and passes.
        String first = gate.submit("GTRAN", "ingate", "TRK-G", "51", rm);
        assertTrue(first, first.contains("status=\"OK\""));

        gate.createVisit("GTRAN", "TRK-H", "52");
        // Same XML and container, but a different truck and visit: the duplicate check finds the
        // earlier transaction.
        String second = gate.submit("GTRAN", "ingate", "TRK-H", "52", rm);
        assertTrue(second, second.contains("message-id=\"GATE__DUPLICATE_TRANSACTION"));
        // The refused transaction is still stored, in TROUBLE, and can be found by truck and
        // container.
        assertEquals(TranStatusEnum.TROUBLE, GateTaskTestSupport.transaction("TRK-H", "TRLU4000001").getTranStatus());

        String delivery = gate.submit("GTRAN", "ingate", "TRK-G", "51",
                "<truck-transaction tran-type=\"DI\"><container eqid=\"TRLU4000009\"/></truck-transaction>");
        assertTrue(delivery, delivery.contains("message-id=\"GATE__UNSUPPORTED_TRANSACTION_TYPE\""));
        // Only the stop's message comes back, with no error from the RejectContainerRequired
        // listed after it.
        assertFalse(delivery, delivery.contains("GATE__CTR_REQUIRED"));
    }

    /**
     * A transaction in trouble keeps its visit at the stage on stage done; a type the gate takes nowhere can't start
     * here; resubmitting with override-errors lets the failing task's errors pass and the transaction goes on.
     */
    public void testTroubleHoldsTheStageAndOverrideLetsItPass() throws Exception {
        GateTaskTestSupport gate = new GateTaskTestSupport();
        // Only the deliver-import stage has a task, so a DI transaction runs
        // RejectContainerRequired and a DE type has nowhere to run.
        gate.importGate("GWF", null, null, null, null, "RejectContainerRequired", null);
        gate.createVisit("GWF", "TRK-W", "61");
        // A DI with no container fails RejectContainerRequired, leaving one TROUBLE transaction on
        // the visit.
        gate.submit("GWF", "ingate", "TRK-W", "61", "<truck-transaction tran-type=\"DI\"/>");
        TruckVisitDetails visit = GateTaskTestSupport.visit("TRK-W");
        TruckTransaction tran = (TruckTransaction) visit.getActiveTransactions().iterator().next();
        assertEquals(TranStatusEnum.TROUBLE, tran.getTranStatus());

        String done = gate.stageDone("GWF", "ingate", "TRK-W", "61");
        // With a transaction in trouble, stage done sends the visit back to ingate rather than
        // forward.
        assertTrue(done, done.contains("next-stage-id=\"ingate\" status=\"TROUBLE\""));
        assertEquals("ingate", visit.getTvdtlsNextStageId());

        gate.submit("GWF", "ingate", "TRK-W", "61", "<truck-transaction tran-type=\"DE\"/>");
        // The gate takes DE at no stage, so no second transaction is added and the visit keeps its
        // one.
        assertTrue(gate.output(), gate.output().contains("GATE__TRANSACTION_CANT_START_HERE [DE]"));
        assertEquals(1, visit.getActiveTransactions().size());

        // Resubmits the stored transaction by its tran-key instead of a type, so that same
        // transaction is re-run with override-errors set.
        String overridden = gate.request("<gate validate=\"false\"><submit-transaction override-errors=\"true\"><gate-id>GWF</gate-id>"
                + "<stage-id>ingate</stage-id><lane-id>L1</lane-id><truck license-nbr=\"TRK-W\" trucking-co-id=\"TRKC1\"/>"
                + "<truck-visit gos-tv-key=\"61\"/><truck-transaction tran-key=\"" + tran.getTranGkey() + "\"/></submit-transaction></gate>");
        assertFalse(overridden, overridden.contains("message-id=\"GATE__CTR_REQUIRED\""));
        // With the container error let pass, the transaction is OK and moves on to outgate.
        assertEquals(TranStatusEnum.OK, tran.getTranStatus());
        assertEquals("outgate", tran.getTranNextStageId());
    }

    /** override-errors lets only the overridable (Reject...) tasks' errors pass: an invalid container number stays refused. */
    public void testOverrideLeavesOtherTasksRefused() throws Exception {
        GateTaskTestSupport gate = new GateTaskTestSupport();
        // CreateNewContainer is the only task, and 9090909 is no valid container number, so the
        // refusal comes from it rather than from a Reject task.
        gate.importGate("GOVR", null, null, "CreateNewContainer", null, null, null);
        gate.createVisit("GOVR", "TRK-O", "91");
        String refused = gate.request("<gate validate=\"false\"><submit-transaction override-errors=\"true\"><gate-id>GOVR</gate-id>"
                + "<stage-id>ingate</stage-id><lane-id>L1</lane-id><truck license-nbr=\"TRK-O\" trucking-co-id=\"TRKC1\"/>"
                + "<truck-visit gos-tv-key=\"91\"/><truck-transaction tran-type=\"RM\" line-id=\"LINE1\"><container eqid=\"9090909\"/>"
                + "</truck-transaction></submit-transaction></gate>");
        assertTrue(refused, refused.contains("message-id=\"INVALID_CONAINTER_NUMBER\""));
        // override-errors did not help: the transaction is stored in TROUBLE under the number it
        // was given.
        assertEquals(TranStatusEnum.TROUBLE, GateTaskTestSupport.transaction("TRK-O", "9090909").getTranStatus());
    }

    /**
     * A failing task with a failure action records that action on the transaction, the visit and the response; one
     * without records the default (the stage doesn't open the barrier on trouble: TROUBLE_LANE).
     */
    public void testFailingTaskRecordsItsFailureAction() throws Exception {
        GateTaskTestSupport gate = new GateTaskTestSupport();
        // The text after "!" names the failure action: the deliver-import RejectContainerRequired
        // fails with EXIT, while the receive-empty one carries no suffix.
        gate.importGate("GFA", null, null, "RejectContainerRequired", null, "RejectContainerRequired!EXIT", null);
        gate.createVisit("GFA", "TRK-X", "71");
        // A DI without a container fails the task that carries EXIT.
        String exit = gate.submit("GFA", "ingate", "TRK-X", "71", "<truck-transaction tran-type=\"DI\"/>");
        assertTrue(exit, exit.contains("action=\"EXIT\""));
        TruckVisitDetails visit = GateTaskTestSupport.visit("TRK-X");
        assertEquals("EXIT", ((TruckTransaction) visit.getActiveTransactions().iterator().next()).getTruckActionId());
        // The action is copied from the transaction up to the visit.
        assertEquals("EXIT", visit.getTruckActionId());

        gate.createVisit("GFA", "TRK-Y", "72");
        // An RM without a container fails the task that names no action, so the default
        // TROUBLE_LANE is recorded.
        String lane = gate.submit("GFA", "ingate", "TRK-Y", "72", "<truck-transaction tran-type=\"RM\" line-id=\"LINE1\"/>");
        assertTrue(lane, lane.contains("action=\"TROUBLE_LANE\""));
        visit = GateTaskTestSupport.visit("TRK-Y");
        assertEquals("TROUBLE_LANE", ((TruckTransaction) visit.getActiveTransactions().iterator().next()).getTruckActionId());
        assertEquals("TROUBLE_LANE", visit.getTruckActionId());
    }

    /**
     * A refused transaction is rolled back and kept by the gate API as a TROUBLE transaction with the number it drew:
     * the visit's next transaction gets another number.
     */
    public void testATroubleTransactionKeepsItsOwnNumber() throws Exception {
        GateTaskTestSupport gate = new GateTaskTestSupport();
        // RejectContainerRequired runs first, so a receival with no container is refused before
        // any unit is made.
        gate.importGate("GNBR", null, null, "RejectContainerRequired CreateNewContainer", null, null, null);
        gate.createVisit("GNBR", "TRK-N", "81");
        // This first receival has no container and ends in TROUBLE, but keeps the number it drew.
        gate.submit("GNBR", "ingate", "TRK-N", "81", "<truck-transaction tran-type=\"RM\" line-id=\"LINE1\"/>");
        gate.submit("GNBR", "ingate", "TRK-N", "81",
                "<truck-transaction tran-type=\"RM\" line-id=\"LINE1\"><container eqid=\"NBRU8000001\" type=\"2200\"/></truck-transaction>");
        // Numbers are gathered in a set: if the refused transaction had given its number back,
        // both would share one and the size would be 1.
        java.util.Set<Long> numbers = new java.util.HashSet<Long>();
        for (Object tran : GateTaskTestSupport.visit("TRK-N").getTvdtlsTruckTrans()) {
            numbers.add(((TruckTransaction) tran).getTranNbr());
        }
        assertEquals(gate.output(), 2, numbers.size());
    }
}
