/*
 * Creates commodity FURN in reference data before importing gate GGDS. It then sends three empties
 * on separate truck visits that differ only in commodity-id: FURN, GOLD (never created) and none.
 * The first is checked by identity on both the transaction and the unit, and the other two only by
 * the message each answer carries.
 */
package com.talbero.road.business.adaptor.goods;

import com.talbero.argo.business.reference.Commodity;
import com.talbero.road.business.adaptor.GateTaskTestSupport;

import junit.framework.TestCase;

/**
 * A gate whose receive-empty stage runs ReadCommodity and RejectCommodityRequired before the container tasks: a known
 * commodity is read onto the transaction and the unit; an unknown one, or none, is rejected.
 */
public class GoodsTasksTest extends TestCase {

    public void testCommodityIsReadOrRejected() throws Exception {
        GateTaskTestSupport gate = new GateTaskTestSupport();
        Commodity furniture = Commodity.findOrCreateCommodity("FURN", "Furniture", null);
        gate.importGate("GGDS", null, null, "ReadCommodity RejectCommodityRequired RejectContainerRequired CreateNewContainer "
                + "CreateContainerVisit", null, null, null);

        gate.createVisit("GGDS", "TRK-G1", "141");
        String ok = gate.submit("GGDS", "ingate", "TRK-G1", "141", "<truck-transaction tran-type=\"RM\" line-id=\"LINE1\">"
                + "<container eqid=\"GDSU1300001\" type=\"2200\" commodity-id=\"FURN\"/></truck-transaction>");
        assertTrue(gate.output(), ok.contains("status=\"OK\""));
        // assertSame requires the very Commodity record created above, not one merely with the
        // same id.
        assertSame(furniture, GateTaskTestSupport.transaction("TRK-G1", "GDSU1300001").getTranCommodity());
        // The unit must carry the same record as the transaction, so the commodity is passed on
        // when CreateContainerVisit makes the unit.
        assertSame(furniture, GateTaskTestSupport.unit("GDSU1300001").getUnitCommodity());

        gate.createVisit("GGDS", "TRK-G2", "142");
        String unknown = gate.submit("GGDS", "ingate", "TRK-G2", "142", "<truck-transaction tran-type=\"RM\" line-id=\"LINE1\">"
                + "<container eqid=\"GDSU1300002\" type=\"2200\" commodity-id=\"GOLD\"/></truck-transaction>");
        // GOLD was never stored, so an id that is present but unknown gives its own message,
        // distinct from the one for a missing id.
        assertTrue(unknown, unknown.contains("message-id=\"GATE__COMMODITY_UNKNOWN\""));

        gate.createVisit("GGDS", "TRK-G3", "143");
        String none = gate.submit("GGDS", "ingate", "TRK-G3", "143", "<truck-transaction tran-type=\"RM\" line-id=\"LINE1\">"
                + "<container eqid=\"GDSU1300003\" type=\"2200\"/></truck-transaction>");
        // With no commodity-id at all, the transaction is rejected with the required-commodity
        // message instead.
        assertTrue(none, none.contains("message-id=\"GATE__COMMODITY_REQUIRED\""));
    }
}
