/*
 * Sends a troubled and a clean receive-empty to gate GDOC and checks the trouble ticket in two
 * places: the answer text and the stored DocumentMessage and Document rows. The troubled case's
 * stored check reads the first TruckTransaction found by entity name. That works only because it
 * is the sole stored transaction at that point, so the check must run before the second truck is
 * submitted.
 */
package com.talbero.road.business.adaptor.document;

import com.talbero.road.business.adaptor.GateTaskTestSupport;
import com.talbero.road.business.model.Document;
import com.talbero.road.business.model.DocumentMessage;
import com.talbero.road.business.model.TruckTransaction;

import java.util.List;

import junit.framework.TestCase;

/**
 * The trouble tasks of a receive-empty stage: when RejectContainerRequired rejects the transaction, CreateDocument
 * stores its trouble ticket (document type TROUBLE, shipped) with the rejection's message; the answer carries the
 * ticket and the message. A transaction without trouble gets no ticket.
 */
public class DocumentTasksTest extends TestCase {

    public void testTroubleTicketIsCreatedOnlyForTrouble() throws Exception {
        GateTaskTestSupport gate = new GateTaskTestSupport();
        gate.importGate("GDOC", null, null, "RejectContainerRequired CreateNewContainer", null, null, null);

        gate.createVisit("GDOC", "TRK-T", "121");
        String trouble = gate.submit("GDOC", "ingate", "TRK-T", "121",
                "<truck-transaction tran-type=\"RM\" line-id=\"LINE1\"><container type=\"2200\"/></truck-transaction>");
        // The answer is expected to carry both the ticket (type TROUBLE) and the rejection's
        // message id.
        assertTrue(trouble, trouble.contains("type=\"TROUBLE\"") && trouble.contains("message-id=\"GATE__CTR_REQUIRED\""));
        TruckTransaction tran = (TruckTransaction) com.talbero.framework.persistence.HibernateApi.getInstance()
                .findEntitiesByName("TruckTransaction").get(0);
        List<DocumentMessage> messages = DocumentMessage.findByTransaction(tran);
        // Exactly one message is stored for the transaction, matching the single rejection raised
        // by RejectContainerRequired.
        assertEquals(1, messages.size());
        assertEquals("GATE__CTR_REQUIRED", messages.get(0).getDocmsgMsgId());

        gate.createVisit("GDOC", "TRK-K", "122");
        String ok = gate.submit("GDOC", "ingate", "TRK-K", "122",
                "<truck-transaction tran-type=\"RM\" line-id=\"LINE1\"><container eqid=\"DOCU1100001\" type=\"2200\"/></truck-transaction>");
        // A clean transaction's answer has no documents element, and no Document is stored under
        // its gkey.
        assertTrue(ok, ok.contains("status=\"OK\"") && !ok.contains("<documents>"));
        assertTrue(Document.findByTransaction(GateTaskTestSupport.transaction("TRK-K", "DOCU1100001").getTranGkey()).isEmpty());
    }
}
