/*
 * Line OLDL is imported as OBSOLETE before gate GLINE exists. Two receive-empty transactions are
 * then submitted on separate visits, one under LINE1 and one under OLDL. The accepted one is
 * checked on both the unit and the transaction, and the rejected one must leave no unit behind.
 */
package com.talbero.road.business.adaptor.shippingline;

import com.talbero.inventory.business.units.Unit;
import com.talbero.road.business.adaptor.GateTaskTestSupport;

import junit.framework.TestCase;

/**
 * A gate whose receive-empty stage runs ReadLine and RejectShippingLineDeprecated before the container tasks: the
 * empty of line LINE1 comes in under that line; one of an obsolete line is rejected.
 */
public class ShippingLineTasksTest extends TestCase {

    public void testLineIsReadOrRejectedWhenObsolete() throws Exception {
        GateTaskTestSupport gate = new GateTaskTestSupport();
        gate.importSnx("<snx><line-operator id=\"OLDL\" name=\"Old line\" life-cycle-state=\"OBSOLETE\"/></snx>");
        gate.importGate("GLINE", null, null, "ReadLine RejectShippingLineDeprecated RejectContainerRequired CreateNewContainer "
                + "CreateContainerVisit PlaceUnitIntoYard", null, null, null);

        gate.createVisit("GLINE", "TRK-L", "81");
        String ok = gate.submit("GLINE", "ingate", "TRK-L", "81",
                "<truck-transaction tran-type=\"RM\" line-id=\"LINE1\"><container eqid=\"LINU6000001\" type=\"2200\"/></truck-transaction>");
        assertTrue(ok, ok.contains("status=\"OK\""));
        Unit unit = GateTaskTestSupport.unit("LINU6000001");
        // The line read by ReadLine must reach both the unit created later and the transaction.
        assertEquals("LINE1", unit.getUnitLineOperator().getBzuId());
        assertEquals("LINE1", GateTaskTestSupport.transaction("TRK-L", "LINU6000001").getTranLine().getBzuId());

        gate.createVisit("GLINE", "TRK-O", "82");
        String rejected = gate.submit("GLINE", "ingate", "TRK-O", "82",
                "<truck-transaction tran-type=\"RM\" line-id=\"OLDL\"><container eqid=\"LINU6000002\" type=\"2200\"/></truck-transaction>");
        assertTrue(gate.output(), rejected.contains("message-id=\"GATE__SHIPPING_LINE_DEPRECATED\""));
        // RejectShippingLineDeprecated comes before CreateNewContainer in the task string, and no
        // unit may exist after the rejection.
        assertNull(GateTaskTestSupport.unit("LINU6000002"));
    }
}
