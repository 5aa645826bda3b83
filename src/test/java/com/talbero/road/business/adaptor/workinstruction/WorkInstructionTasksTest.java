/*
 * Checks the work-instruction requests sent to the equipment control when gate tasks run.
 * XpsEcHandler keeps a list of sent requests. Each step records the list's size before submitting
 * and reads only the requests added after it, so earlier traffic does not count. A request is
 * matched by its text, which names the action and the transaction's key.
 */
package com.talbero.road.business.adaptor.workinstruction;

import com.talbero.inventory.business.moves.XpsEcHandler;
import com.talbero.road.business.adaptor.GateTaskTestSupport;

import junit.framework.TestCase;

/**
 * A receive-empty stage running QueueAllWorkInstructions asks the equipment control (XPS, bean ecHandler) to queue
 * the transaction's work instruction; on a stage running ReadInternalMove an outside truck has no internal move to
 * read, the transaction is rejected and CancelWorkInstructionIfError asks to cancel its work instruction.
 */
public class WorkInstructionTasksTest extends TestCase {

    public void testWorkInstructionIsQueuedOrCancelledOnRejection() throws Exception {
        GateTaskTestSupport gate = new GateTaskTestSupport();
        gate.importGate("GWI", null, null,
                "RejectContainerRequired CreateNewContainer QueueAllWorkInstruction CancelWorkInstructionIfError", null, null, null);
        gate.createVisit("GWI", "TRK-W", "91");
        int sent = XpsEcHandler.getSentRequests().size();
        String ok = gate.submit("GWI", "ingate", "TRK-W", "91",
                "<truck-transaction tran-type=\"RM\" line-id=\"LINE1\"><container eqid=\"WIQU9000001\" type=\"2200\"/></truck-transaction>");
        assertTrue(gate.output(), ok.contains("status=\"OK\""));
        // subList from the saved size to the end holds just this submit's requests, turned into
        // text for matching.
        String queue = XpsEcHandler.getSentRequests().subList(sent, XpsEcHandler.getSentRequests().size()).toString();
        Long tranGkey = GateTaskTestSupport.transaction("TRK-W", "WIQU9000001").getTranGkey();
        assertTrue(queue, queue.contains("queue") && queue.contains(String.valueOf(tranGkey)) && !queue.contains("cancel"));

        // ReadInternalMove finds no move for this outside truck, so the transaction fails and the
        // cancel task acts.
        gate.importGate("GWIM", null, null, "ReadInternalMove CancelWorkInstructionIfError", null, null, null);
        gate.createVisit("GWIM", "TRK-V", "92");
        sent = XpsEcHandler.getSentRequests().size();
        String rejected = gate.submit("GWIM", "ingate", "TRK-V", "92",
                "<truck-transaction tran-type=\"RM\" line-id=\"LINE1\"><container eqid=\"WIQU9000002\" type=\"2200\"/></truck-transaction>");
        assertTrue(rejected, rejected.contains("status=\"TROUBLE\"") && rejected.contains("message-id=\"GATE__NO_MOVE_FOR_TRUCK"));
        String cancel = XpsEcHandler.getSentRequests().subList(sent, XpsEcHandler.getSentRequests().size()).toString();
        // The refused transaction is still stored, so its key can be read to match the cancel
        // request.
        tranGkey = GateTaskTestSupport.transaction("TRK-V", "WIQU9000002").getTranGkey();
        assertTrue(cancel, cancel.contains("cancel") && cancel.contains(String.valueOf(tranGkey)));
    }
}
