package com.talbero.road.business.adaptor.transaction;

import com.talbero.road.business.adaptor.GateTaskTestSupport;
import com.talbero.road.business.atoms.TranStatusEnum;

import junit.framework.TestCase;

/**
 * A gate whose receive-empty stage runs RejectDuplicateTransaction before making the unit, and whose deliver-import
 * stage stops with StopOnUnsupportedTransactionType: the same empty brought by a second truck is a duplicate, and a
 * delivery is not taken at all.
 */
public class TransactionTasksTest extends TestCase {

    public void testDuplicateAndUnsupportedTransactionsAreRejected() throws Exception {
        GateTaskTestSupport gate = new GateTaskTestSupport();
        gate.importGate("GTRAN", null, null, "RejectDuplicateTransaction RejectContainerRequired CreateNewContainer",
                null, "StopOnUnsupportedTransactionType RejectContainerRequired", null);
        String rm = "<truck-transaction tran-type=\"RM\" line-id=\"LINE1\"><container eqid=\"TRLU4000001\" type=\"2200\"/></truck-transaction>";

        gate.createVisit("GTRAN", "TRK-G", "51");
        String first = gate.submit("GTRAN", "ingate", "TRK-G", "51", rm);
        assertTrue(first, first.contains("status=\"OK\""));

        gate.createVisit("GTRAN", "TRK-H", "52");
        String second = gate.submit("GTRAN", "ingate", "TRK-H", "52", rm);
        assertTrue(second, second.contains("message-id=\"GATE__DUPLICATE_TRANSACTION"));
        assertEquals(TranStatusEnum.TROUBLE, GateTaskTestSupport.transaction("TRK-H", "TRLU4000001").getTranStatus());

        String delivery = gate.submit("GTRAN", "ingate", "TRK-G", "51",
                "<truck-transaction tran-type=\"DI\"><container eqid=\"TRLU4000009\"/></truck-transaction>");
        assertTrue(delivery, delivery.contains("message-id=\"GATE__UNSUPPORTED_TRANSACTION_TYPE\""));
        assertFalse(delivery, delivery.contains("GATE__CTR_REQUIRED"));
    }
}
