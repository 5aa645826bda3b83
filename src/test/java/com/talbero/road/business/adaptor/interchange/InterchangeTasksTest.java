package com.talbero.road.business.adaptor.interchange;

import com.talbero.argo.business.model.ExchangeArea;
import com.talbero.road.business.adaptor.GateTaskTestSupport;

import junit.framework.TestCase;

/**
 * A receive-empty stage running SetDefaultExchangeArea (parameter exchangeAreaId) and RejectNoExchangeArea gives the
 * transaction the gate's exchange area; a gate that sets none rejects the transaction for lack of one.
 */
public class InterchangeTasksTest extends TestCase {

    public void testDefaultExchangeAreaIsSetOrItsLackRejected() throws Exception {
        GateTaskTestSupport gate = new GateTaskTestSupport();
        ExchangeArea.findOrCreate("EA1");
        gate.importGate("GXCH", null, null,
                "RejectContainerRequired CreateNewContainer SetDefaultExchangeArea[exchangeAreaId=EA1] RejectNoExchangeArea",
                null, null, null);
        gate.createVisit("GXCH", "TRK-X", "61");
        String ok = gate.submit("GXCH", "ingate", "TRK-X", "61",
                "<truck-transaction tran-type=\"RM\" line-id=\"LINE1\"><container eqid=\"XCHU6000001\" type=\"2200\"/></truck-transaction>");
        assertTrue(gate.output(), ok.contains("status=\"OK\""));
        assertEquals("EA1", GateTaskTestSupport.transaction("TRK-X", "XCHU6000001").getTranExchangeAreaId());

        gate.importGate("GXNO", null, null, "RejectContainerRequired CreateNewContainer RejectNoExchangeArea", null, null, null);
        gate.createVisit("GXNO", "TRK-Y", "62");
        String rejected = gate.submit("GXNO", "ingate", "TRK-Y", "62",
                "<truck-transaction tran-type=\"RM\" line-id=\"LINE1\"><container eqid=\"XCHU6000002\" type=\"2200\"/></truck-transaction>");
        assertTrue(rejected, rejected.contains("status=\"TROUBLE\"") && rejected.contains("message-id=\"GATE__NO_EXCHANGE_AREA\""));
        assertNull(GateTaskTestSupport.transaction("TRK-Y", "XCHU6000002").getTranExchangeAreaId());
    }
}
