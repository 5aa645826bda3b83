/*
 * Checks, through the gate API, how truck transactions enter and leave the trouble status. The
 * first test submits an example transaction to a visit from example 01 and follows it through the
 * listing requests by its gkey. The second test builds its own gate configuration through
 * GateTaskTestSupport and compares the failure action of a transaction in trouble with the one its
 * visit already holds.
 */
package com.talbero.road.business.apihandler;

import com.talbero.framework.launch.HostLauncher;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.road.business.adaptor.GateTaskTestSupport;
import com.talbero.road.business.atoms.TranStatusEnum;
import com.talbero.road.business.atoms.TranSubTypeEnum;
import com.talbero.road.business.model.TruckTransaction;
import com.talbero.road.business.model.TruckVisitDetails;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.util.List;

import junit.framework.TestCase;

/**
 * submit-multiple-transactions adds a deliver-import transaction to the visit; its container is not in
 * the yard, so it is in trouble. list-transactions finds it by the visit's GOS key, and
 * trouble-status-trucks lists it for the trucking company. A transaction in trouble leaves a visit its
 * worse failure action.
 */
public class TransactionRequestsTest extends TestCase {

    public void testASubmittedTransactionInTroubleIsListed() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        HostLauncher launcher = new HostLauncher(new PrintStream(out, true));
        launcher.start();
        // The visit must exist before the transaction is submitted against it.
        launcher.runRequestFile(new File("examples/gate/01-create-truck-visit.xml"));

        String submitted = launcher.runRequestFile(new File("examples/gate/11-submit-multiple-transactions.xml"));
        List<Object> trans = HibernateApi.getInstance().findEntitiesByName("TruckTransaction");
        assertEquals(1, trans.size());
        TruckTransaction tran = (TruckTransaction) trans.get(0);
        TruckVisitDetails tv = (TruckVisitDetails) HibernateApi.getInstance().findEntitiesByName("TruckVisitDetails").get(0);
        assertSame(tv, tran.getTranTruckVisit());
        assertEquals(TranSubTypeEnum.DI, tran.getTranSubType());
        // The container TCLU1000002 is not in the yard, so the deliver-import goes to TROUBLE.
        assertEquals(TranStatusEnum.TROUBLE, tran.getTranStatus());
        assertEquals("TCLU1000002", tran.getTranCtrNbrAssigned());
        assertTrue(submitted, submitted.contains("<submit-multiple-transactions-response>"));
        assertTrue(submitted, submitted.contains("tran-key=\"" + tran.getTranGkey() + "\""));
        // The response names the refusal with message id GATE__CTR_NOT_FOUND.
        assertTrue(submitted, submitted.contains("message-id=\"GATE__CTR_NOT_FOUND\""));

        String listed = launcher.runRequestFile(new File("examples/gate/12-list-transactions.xml"));
        // The listing finds the transaction by the visit's key and shows its assigned container.
        assertTrue(listed, listed.contains("<truck-transaction tran-key=\"" + tran.getTranGkey() + "\""));
        assertTrue(listed, listed.contains("<container eqid=\"TCLU1000002\""));

        String trouble = launcher.runRequestFile(new File("examples/gate/16-trouble-status-trucks.xml"));
        assertTrue(trouble, trouble.contains("<trouble-status-trucks-response>"));
        // The transaction's key and its TROUBLE status both show in the trouble listing.
        assertTrue(trouble, trouble.contains("tran-key=\"" + tran.getTranGkey() + "\"") && trouble.contains("status=\"TROUBLE\""));
    }

    public void testATransactionInTroubleKeepsTheVisitsWorseFailureAction() throws Exception {
        GateTaskTestSupport gate = new GateTaskTestSupport();
        // A gate whose visit validation fails with the trouble desk as its failure action.
        gate.importSnx("<snx><gateConfiguration name=\"DESK\">"
                + "<gateStages><inStage id=\"ingate\" leg=\"in\" order=\"1\"><stagesAllowed/></inStage></gateStages>"
                + "<gateStageSubTypes><gateStagesDI><inStage id=\"ingate\" leg=\"in\"><bizTasks>"
                + "<bizTask name=\"ReadContainer\" include=\"true\"/><bizTask name=\"RejectContainerNotFound\" include=\"true\"/>"
                + "</bizTasks><uiForm/></inStage></gateStagesDI></gateStageSubTypes>"
                + "<gateStageTruckVisit><inStage id=\"ingate\" leg=\"in\"><bizTasks>"
                + "<bizTask name=\"LogUserMessage (validation)\" failureAction=\"TROUBLE_DESK\" include=\"true\"/>"
                + "</bizTasks><uiForm/></inStage></gateStageTruckVisit></gateConfiguration>"
                + "<gate id=\"GATE4\" description=\"Gate 4\" gate-config-id=\"DESK\"><gate-lanes><gate-lane id=\"L1\" class=\"INOUT\" status=\"OPEN\"/>"
                + "</gate-lanes></gate></snx>");
        String visit = "<gate-id>GATE4</gate-id><stage-id>ingate</stage-id><lane-id>L1</lane-id>"
                + "<truck license-nbr=\"TRK401\"/><truck-visit gos-tv-key=\"4001\"/>";
        // Creating the visit fails that validation, so the visit takes TROUBLE_DESK.
        gate.request("<gate validate=\"false\"><create-truck-visit>" + visit + "</create-truck-visit></gate>");
        TruckVisitDetails tv = (TruckVisitDetails) HibernateApi.getInstance().findEntitiesByName("TruckVisitDetails").get(0);
        assertEquals("TROUBLE_DESK", tv.getTruckActionId());

        // A DI for a container that is not in the yard puts the transaction in trouble with its
        // own action.
        String submitted = gate.request("<gate validate=\"false\"><submit-transaction>"
                + visit + "<truck-transaction tran-type=\"DI\"><container eqid=\"TCLU1000003\"/></truck-transaction>"
                + "</submit-transaction></gate>");
        TruckTransaction tran = (TruckTransaction) HibernateApi.getInstance().findEntitiesByName("TruckTransaction").get(0);
        assertEquals(TranStatusEnum.TROUBLE, tran.getTranStatus());
        // The transaction's action is TROUBLE_LANE.
        assertEquals("TROUBLE_LANE", tran.getTranTruckAction().getTrkactId());
        // The visit keeps TROUBLE_DESK instead of taking the transaction's TROUBLE_LANE.
        assertEquals(submitted, "TROUBLE_DESK", tv.getTruckActionId());
    }
}
