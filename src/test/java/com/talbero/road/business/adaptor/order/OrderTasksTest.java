/*
 * Two tests drive the order tasks. The first reuses gate GORD for three trucks with different
 * order situations: the line's own receive order, no order, and an order of another line created
 * after the first two submissions. The second imports booking BKG-K1 through SNX and submits two
 * receive-export transactions on the same truck visit, one with an unknown number and one with the
 * known number. The results are read from the reply XML and from getTranEqo on the stored
 * transaction.
 */
package com.talbero.road.business.adaptor.order;

import com.talbero.argo.business.atoms.FreightKindEnum;
import com.talbero.argo.business.reference.LineOperator;
import com.talbero.orders.business.eqorders.EquipmentOrder;
import com.talbero.orders.business.eqorders.EquipmentReceiveOrder;
import com.talbero.road.business.adaptor.GateTaskTestSupport;

import junit.framework.TestCase;

/**
 * A gate whose receive-empty stage runs RejectIfERORequired and ReadOrder before the container tasks: an empty
 * returned against receive order ERO-1 of line LINE1 is received under that order; one without an order is rejected;
 * LINE1 does not get line LINE2's order ERO-2, as no pool shares it. A receive-export running RejectOrderNotFound is
 * refused with a booking number unknown for its line and read with a known one.
 */
public class OrderTasksTest extends TestCase {

    public void testReceiveOrderIsReadOrRequired() throws Exception {
        GateTaskTestSupport gate = new GateTaskTestSupport();
        // The created order is kept so that assertSame can check that the transaction holds this
        // very object.
        EquipmentOrder ero = EquipmentReceiveOrder.create("ERO-1", LineOperator.findLineOperatorById("LINE1"), FreightKindEnum.MTY);
        gate.importGate("GORD", null, null, "RejectIfERORequired ReadOrder RejectContainerRequired CreateNewContainer "
                + "CreateContainerVisit PlaceUnitIntoYard", null, null, null);

        gate.createVisit("GORD", "TRK-O1", "111");
        String ok = gate.submit("GORD", "ingate", "TRK-O1", "111", "<truck-transaction tran-type=\"RM\" line-id=\"LINE1\" "
                + "order-nbr=\"ERO-1\"><container eqid=\"ORDU9000001\" type=\"2200\"/></truck-transaction>");
        assertTrue(gate.output(), ok.contains("status=\"OK\""));
        assertSame(ero, GateTaskTestSupport.transaction("TRK-O1", "ORDU9000001").getTranEqo());
        assertNotNull(GateTaskTestSupport.unit("ORDU9000001"));

        gate.createVisit("GORD", "TRK-O2", "112");
        String rejected = gate.submit("GORD", "ingate", "TRK-O2", "112", "<truck-transaction tran-type=\"RM\" line-id=\"LINE1\">"
                + "<container eqid=\"ORDU9000002\" type=\"2200\"/></truck-transaction>");
        assertTrue(rejected, rejected.contains("message-id=\"GATE__ERO_REQUIRED\""));
        // RejectIfERORequired comes before CreateNewContainer in the task string, and no unit may
        // exist after the rejection.
        assertNull(GateTaskTestSupport.unit("ORDU9000002"));

        // ERO-2 is line LINE2's: LINE1 may use it only through a shared pool, and no pool is stored
        gate.importSnx("<snx><line-operator id=\"LINE2\" name=\"Line two\"/></snx>");
        EquipmentReceiveOrder.create("ERO-2", LineOperator.findLineOperatorById("LINE2"), FreightKindEnum.MTY);
        gate.createVisit("GORD", "TRK-O3", "113");
        String other = gate.submit("GORD", "ingate", "TRK-O3", "113", "<truck-transaction tran-type=\"RM\" line-id=\"LINE1\" "
                + "order-nbr=\"ERO-2\"><container eqid=\"ORDU9000003\" type=\"2200\"/></truck-transaction>");
        // Only the missing order is asserted here; the reply serves as the failure message.
        assertNull(other, GateTaskTestSupport.transaction("TRK-O3", "ORDU9000003").getTranEqo());
    }

    public void testReceiveExportWithUnknownBookingIsRefused() throws Exception {
        GateTaskTestSupport gate = new GateTaskTestSupport();
        gate.importSnx("<snx><booking nbr=\"BKG-K1\" line=\"LINE1\" vessel-visit=\"VV-K1\" pol=\"USNYC\" pod=\"DEHAM\"/></snx>");
        // This is the four-argument form: RE is the transaction type, and the task string follows
        // it.
        gate.importGate("GBKG", "RE", "RejectContainerRequired ReadOrder RejectOrderNotFound CreateNewContainer CreateContainerVisit", null);
        // If any task name were not recognised, the output would name GATE__UNKNOWN_BIZ_TASK.
        assertFalse(gate.output(), gate.output().contains("GATE__UNKNOWN_BIZ_TASK"));

        gate.createVisit("GBKG", "TRK-B1", "114");
        // BKG-K9 was never imported, so no booking of LINE1 has that number.
        String unknown = gate.submit("GBKG", "ingate", "TRK-B1", "114", "<truck-transaction tran-type=\"RE\" line-id=\"LINE1\" "
                + "order-nbr=\"BKG-K9\"><container eqid=\"BKGU9000001\" type=\"4500\"/></truck-transaction>");
        assertTrue(unknown, unknown.contains("status=\"TROUBLE\"") && unknown.contains("message-id=\"GATE__ORDER_NOT_FOUND_FOR_LINE\""));
        // RejectOrderNotFound comes before CreateNewContainer, so no unit may exist after this
        // rejection.
        assertNull(GateTaskTestSupport.unit("BKGU9000001"));

        // No createVisit call comes before this: the second transaction goes on the same visit
        // TRK-B1 with key 114.
        String known = gate.submit("GBKG", "ingate", "TRK-B1", "114", "<truck-transaction tran-type=\"RE\" line-id=\"LINE1\" "
                + "order-nbr=\"BKG-K1\"><container eqid=\"BKGU9000002\" type=\"4500\"/></truck-transaction>");
        assertFalse(gate.output(), known.contains("GATE__ORDER_NOT_FOUND"));
        // getEqboNbr gives the booking number that ReadOrder put on the transaction.
        assertEquals("BKG-K1", GateTaskTestSupport.transaction("TRK-B1", "BKGU9000002").getTranEqo().getEqboNbr());
    }
}
