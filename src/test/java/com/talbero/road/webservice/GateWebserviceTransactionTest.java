/*
 * Drives the gate transaction requests end to end through a real launcher, then checks both the
 * XML answer and the stored entities. setUp starts a fresh launcher, loads the line operators and
 * runs the create-visit example, so every test begins with one visit (truck TRK001, key 1001) for
 * its requests to name. The run and request helpers send requests. run returns the parsed answer
 * root and request only writes messages to _out, which tests search for SEVERE lines.
 * onlyTransaction and onlyVisit fail unless the store holds exactly one entity of their kind.
 */
package com.talbero.road.webservice;

import com.talbero.framework.launch.HostLauncher;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.road.business.atoms.TranStatusEnum;
import com.talbero.road.business.atoms.TranSubTypeEnum;
import com.talbero.road.business.atoms.TruckVisitStatusEnum;
import com.talbero.road.business.model.TruckTransaction;
import com.talbero.road.business.model.TruckVisitDetails;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.io.StringReader;
import java.util.List;

import junit.framework.TestCase;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;

/**
 * The transaction requests of the gate API (examples/gate), run through the launcher on the visit of
 * 01-create-truck-visit.xml: submit a transaction, stage done, process the truck, cancel a transaction and
 * the visit; the module's answers to a cancel of a completed transaction or its visit, and to an unknown
 * transaction type, stage or transaction key. The line of the receive-empty transaction comes from
 * examples/snx/line-operators.xml.
 */
public class GateWebserviceTransactionTest extends TestCase {

    /**
     * Collects everything the launcher prints, including the module's SEVERE messages, which tests
     * match with contains and pass as the assertion message so a failure shows the whole log.
     */
    private ByteArrayOutputStream _out;
    private HostLauncher _launcher;

    @Override
    protected void setUp() throws Exception {
        _out = new ByteArrayOutputStream();
        // Autoflush makes each println reach _out at once, so _out.toString() already holds a
        // request's messages when the next line reads it.
        _launcher = new HostLauncher(new PrintStream(_out, true));
        _launcher.start();
        // Loads the line operators before any submit, because the receive-empty transactions name
        // LINE1 as their line.
        _launcher.importSnxFile(new File("examples/snx/line-operators.xml"));
        // The visit this creates is the one every later request names by gos-tv-key 1001, and the
        // one onlyVisit expects to find alone.
        run("01-create-truck-visit.xml");
    }

    public void testSubmitTransactionReceivesTheEmptyIntoTheYard() throws Exception {
        // The answer reports the type as DOM, while the stored sub type checked below is RM, so
        // the answer and the entity are checked separately.
        Element tran = transaction(run("10-submit-transaction.xml"), "submit-transaction-response");
        assertEquals("DOM", tran.getAttributeValue("tran-type"));
        assertEquals("OK", tran.getAttributeValue("status"));
        assertEquals("outgate", tran.getAttributeValue("next-stage-id"));
        assertEquals("TCLU1000001", tran.getChild("container").getAttributeValue("eqid"));

        TruckTransaction stored = onlyTransaction();
        assertEquals(TranSubTypeEnum.RM, stored.getTranSubType());
        assertEquals(TranStatusEnum.OK, stored.getTranStatus());
        assertEquals("TCLU1000001", stored.getTranUnit().getUnitId());
        // assertSame checks identity: the transaction must point at the very visit object the
        // store returns, not at an equal copy.
        assertSame(onlyVisit(), stored.getTranTruckVisit());
    }

    public void testStageDoneAndProcessTruckTakeTheTruckToTheOutgate() throws Exception {
        run("10-submit-transaction.xml");
        // The visit was created with next stage ingate, so outgate here shows stage done moved it
        // on by one stage, in both the answer and the stored visit.
        Element visit = run("21-stage-done.xml").getChild("stage-done-response").getChild("truck-visit");
        assertEquals("outgate", visit.getAttributeValue("next-stage-id"));
        assertEquals("outgate", onlyVisit().getTvdtlsNextStageId());

        // process-truck runs after stage done, so it acts on the truck at the outgate and
        // completes the transaction.
        Element tran = transaction(run("23-process-truck.xml"), "process-truck-response");
        assertEquals("COMPLETE", tran.getAttributeValue("status"));
        assertEquals(TranStatusEnum.COMPLETE, onlyTransaction().getTranStatus());
    }

    public void testCancelTransactionThenCancelTruckVisit() throws Exception {
        run("10-submit-transaction.xml");
        // The cancel finds the transaction by container number (ctr-nbr) rather than tran-key.
        // validate="false" skips the request schema, as in the helper.
        _launcher.runRequest(new SAXBuilder().build(new StringReader("<gate validate=\"false\"><cancel-transaction>"
                + "<truck-transaction ctr-nbr=\"TCLU1000001\"/></cancel-transaction></gate>")).getRootElement());
        assertEquals(TranStatusEnum.CANCEL, onlyTransaction().getTranStatus());

        // The visit cancel runs only after its one transaction is cancelled. Compare the completed
        // case below, where the visit cancel is refused.
        Element visit = run("27-cancel-truck-visit.xml").getChild("cancel-truck-visit-response").getChild("truck-visit");
        assertEquals("CANCEL", visit.getAttributeValue("status"));
        assertEquals(TruckVisitStatusEnum.CANCEL, onlyVisit().getTvdtlsStatus());
    }

    public void testCancelTransactionCancelsTheDeliveryOfTheExample() throws Exception {
        run("11-submit-multiple-transactions.xml");
        run("17-cancel-transaction.xml");
        // The multiple-transactions example stores several transactions, so the delivery is picked
        // out by sub type DI and the first one found is checked.
        for (Object o : HibernateApi.getInstance().findEntitiesByName("TruckTransaction")) {
            TruckTransaction tran = (TruckTransaction) o;
            // the delivery's container is the one assigned to it (it is not in the yard: a trouble transaction)
            if (TranSubTypeEnum.DI.equals(tran.getTranSubType())) {
                assertEquals("TCLU1000002", tran.getTranCtrNbrAssigned());
                assertEquals(TranStatusEnum.CANCEL, tran.getTranStatus());
                return;
            }
        }
        // Reached only if no DI transaction was stored. The launcher log is appended to help find
        // out why.
        fail("no delivery transaction: " + _out);
    }

    public void testAnEmptyTransactionTypeAnswersTheMessage() throws Exception {
        _launcher.runRequest(new SAXBuilder().build(new StringReader(
                "<gate validate=\"false\"><submit-transaction><gate-id>GATE1</gate-id><stage-id>ingate</stage-id>"
                        + "<lane-id>L1</lane-id><truck license-nbr=\"TRK001\"/><truck-visit gos-tv-key=\"1001\"/>"
                        + "<truck-transaction tran-type=\"\" line-id=\"LINE1\"><container eqid=\"TCLU1000001\" type=\"2200\"/>"
                        + "</truck-transaction></submit-transaction></gate>")).getRootElement());
        // An empty tran-type is reported as a missing mandatory attribute, not as an unknown type
        // like ZZ below.
        assertTrue(_out.toString(), _out.toString().contains("SEVERE MANDATORY_ATTRIBUTE_FOR_API [tran-type]"));
        // The refusal must not leave a partly built transaction behind.
        assertTrue(HibernateApi.getInstance().findEntitiesByName("TruckTransaction").isEmpty());
    }

    public void testACompletedTransactionAndItsVisitAreNotCanceled() throws Exception {
        run("10-submit-transaction.xml");
        run("21-stage-done.xml");
        run("23-process-truck.xml");
        // By now the transaction is COMPLETE, so the cancel is refused and the status must not
        // move.
        request("<cancel-transaction><truck-transaction ctr-nbr=\"TCLU1000001\"/></cancel-transaction>");
        assertTrue(_out.toString(), _out.toString().contains("SEVERE GATE__TRANSACTION_ALREADY_HANDLED"));
        assertEquals(TranStatusEnum.COMPLETE, onlyTransaction().getTranStatus());

        run("27-cancel-truck-visit.xml");
        // The visit cannot be cancelled while it has transactions, so its status stays OK.
        assertTrue(_out.toString(), _out.toString().contains("SEVERE TRUCK_VISIT_HAS_TRANSACTIONS_CANNOT_CANCEL"));
        assertEquals(TruckVisitStatusEnum.OK, onlyVisit().getTvdtlsStatus());
    }

    public void testAnUnknownTypeStageOrTransactionKeyIsAnswered() throws Exception {
        request("<submit-transaction><gate-id>GATE1</gate-id><stage-id>ingate</stage-id><lane-id>L1</lane-id>"
                + "<truck license-nbr=\"TRK001\"/><truck-visit gos-tv-key=\"1001\"/><truck-transaction tran-type=\"ZZ\" line-id=\"LINE1\">"
                + "<container eqid=\"TCLU1000001\" type=\"2200\"/></truck-transaction></submit-transaction>");
        // An unknown type gets NO_IMPLEMENTATION and, as the next line checks, stores nothing.
        assertTrue(_out.toString(), _out.toString().contains("SEVERE NO_IMPLEMENTATION [tran-type: ZZ]"));
        assertTrue(HibernateApi.getInstance().findEntitiesByName("TruckTransaction").isEmpty());

        // A real transaction is stored first, so the bad stage and the unknown key are tested
        // against an existing visit and transaction.
        run("10-submit-transaction.xml");
        request("<process-truck><gate-id>GATE1</gate-id><stage-id>nostage</stage-id><truck-visit gos-tv-key=\"1001\"/></process-truck>");
        // The message names the unknown stage and BASIC, the gate configuration the lookup used.
        assertTrue(_out.toString(), _out.toString().contains("SEVERE GATE__STAGE_UNKNOWN [nostage, BASIC]"));
        request("<cancel-transaction><truck-transaction tran-key=\"999\"/></cancel-transaction>");
        assertTrue(_out.toString(), _out.toString().contains("SEVERE GATE__NO_TRUCK_TRANSACTION_EXIST_WITH_THIS_TRAN_KEY [999]"));
        // OK afterwards shows that neither the refused process-truck nor the unknown tran-key
        // touched the stored transaction. onlyTransaction also shows that the ZZ request stored
        // nothing.
        assertEquals(TranStatusEnum.OK, onlyTransaction().getTranStatus());
    }

    public void testAProcessTruckWithAnEmptyAppointmentListAnswersTheVisit() throws Exception {
        // do-stage-done="false" with an empty appointment-nbrs list must be answered without any
        // SEVERE message.
        String answer = _launcher.runRequest(new SAXBuilder().build(new StringReader("<gate validate=\"false\"><process-truck do-stage-done=\"false\">"
                + "<gate-id>GATE1</gate-id><stage-id>ingate</stage-id><lane-id>L1</lane-id><truck license-nbr=\"TRK001\"/>"
                + "<truck-visit gos-tv-key=\"1001\"/><appointment-nbrs/></process-truck></gate>")).getRootElement());
        assertFalse(_out.toString(), _out.toString().contains("SEVERE"));
        Element visit = new SAXBuilder().build(new StringReader(answer)).getRootElement().getChild("process-truck-response").getChild("truck-visit");
        // The raw answer is the failure message. The answer's tv-key must equal the stored visit's
        // gkey.
        assertEquals(answer, String.valueOf(onlyVisit().getCvdGkey()), visit.getAttributeValue("tv-key"));
    }

    /**
     * Wraps one action in a gate element with validation off and drops the answer. Results are
     * checked through _out and the store.
     */
    private void request(String inAction) throws Exception {
        _launcher.runRequest(new SAXBuilder().build(new StringReader("<gate validate=\"false\">" + inAction + "</gate>")).getRootElement());
    }

    /**
     * Reads the example file by name from examples/gate and returns the root of the parsed answer.
     */
    private Element run(String inExample) throws Exception {
        String answer = _launcher.runRequestFile(new File("examples/gate", inExample));
        return new SAXBuilder().build(new StringReader(answer)).getRootElement();
    }

    private static Element transaction(Element inResponse, String inActionResponse) {
        // JDOM's getChild returns null for a missing child, so an answer without this path fails
        // here with a NullPointerException.
        return inResponse.getChild(inActionResponse).getChild("truck-transactions").getChild("truck-transaction");
    }

    private static TruckTransaction onlyTransaction() {
        // Reads every stored transaction. The size check turns a missing or extra transaction into
        // a clear failure instead of a wrong pick.
        List<Object> trans = HibernateApi.getInstance().findEntitiesByName("TruckTransaction");
        assertEquals(1, trans.size());
        return (TruckTransaction) trans.get(0);
    }

    private static TruckVisitDetails onlyVisit() {
        // Same rule for visits: exactly one must exist.
        List<Object> visits = HibernateApi.getInstance().findEntitiesByName("TruckVisitDetails");
        assertEquals(1, visits.size());
        return (TruckVisitDetails) visits.get(0);
    }
}
