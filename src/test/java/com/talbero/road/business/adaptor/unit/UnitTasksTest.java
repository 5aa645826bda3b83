/*
 * Follows one container through the shipped gate and then through gates built for single tasks. An
 * empty received by TRK-R is placed in the yard. TRK-D then delivers it, reading the same Unit
 * object at ingate and completing and departing it at outgate, where it ends on the truck. Later
 * steps reuse the departed CAIU2000001, so their order matters; the last two use fresh container
 * numbers so that each starts without a unit.
 */
package com.talbero.road.business.adaptor.unit;

import com.talbero.inventory.business.atoms.UfvTransitStateEnum;
import com.talbero.inventory.business.atoms.UnitVisitStateEnum;
import com.talbero.inventory.business.units.Unit;
import com.talbero.road.business.adaptor.GateTaskTestSupport;
import com.talbero.road.business.adaptor.XpsAdaptor;
import com.talbero.road.business.atoms.TranStatusEnum;
import com.talbero.road.business.model.TruckTransaction;

import junit.framework.TestCase;

/**
 * On the shipped gate a received empty is placed into the yard (PlaceUnitIntoYard); its delivery reads the active
 * unit at ingate (ReadUnitActive), and at outgate puts it on the truck and departs it (PlaceUnitOnTruck, DepartUnit).
 * A delivery reading the departed unit (ReadUnitDeparted) takes no chassis damage the unit does not have. A gate
 * running RejectUnitNotPreadvised rejects the receival of a unit nobody advised. A gate running PlanUnitIntoYard
 * plans a receival at the position its notes' test key gives.
 */
public class UnitTasksTest extends TestCase {

    public void testUnitIsPlacedReadDepartedOrRejected() throws Exception {
        GateTaskTestSupport gate = new GateTaskTestSupport();
        gate.createVisit("GATE1", "TRK-R", "31");
        gate.submit("GATE1", "ingate", "TRK-R", "31",
                "<truck-transaction tran-type=\"RM\" line-id=\"LINE1\"><container eqid=\"CAIU2000001\" type=\"2200\"/></truck-transaction>");
        // Looked up by container number after submit, so the unit was made by the gate tasks.
        Unit unit = GateTaskTestSupport.unit("CAIU2000001");
        assertEquals(UfvTransitStateEnum.S40_YARD, unit.getUnitActiveUfv().getUfvTransitState());

        gate.createVisit("GATE1", "TRK-D", "32");
        String in = gate.submit("GATE1", "ingate", "TRK-D", "32",
                "<truck-transaction tran-type=\"DI\"><container eqid=\"CAIU2000001\"/></truck-transaction>");
        assertTrue(in, in.contains("status=\"OK\""));
        TruckTransaction delivery = GateTaskTestSupport.transaction("TRK-D", "CAIU2000001");
        // ReadUnitActive finds the unit placed above, so the delivery points to that same object.
        assertSame(unit, delivery.getTranUnit());
        // Stage done moves the visit to outgate, where the second submit runs PlaceUnitOnTruck and
        // DepartUnit.
        gate.stageDone("GATE1", "ingate", "TRK-D", "32");
        gate.submit("GATE1", "outgate", "TRK-D", "32",
                "<truck-transaction tran-type=\"DI\"><container eqid=\"CAIU2000001\"/></truck-transaction>");
        assertEquals(TranStatusEnum.COMPLETE, delivery.getTranStatus());
        assertEquals(UnitVisitStateEnum.DEPARTED, unit.getUnitVisitState());
        // The facility visit checked is the newest one, which the departure moved to S70_DEPARTED.
        assertEquals(UfvTransitStateEnum.S70_DEPARTED, unit.getUfvForFacilityNewest(null).getUfvTransitState());
        // After departure the unit's position is on the truck.
        assertTrue(unit.findCurrentPosition().isTruckPosition());

        // reading the departed unit without a chassis gives the transaction no chassis damage
        gate.importGate("GDEP", "DI", "ReadContainer", "ReadUnitDeparted");
        gate.createVisit("GDEP", "TRK-P", "34");
        gate.submit("GDEP", "ingate", "TRK-P", "34", "<truck-transaction tran-type=\"DI\"><container eqid=\"CAIU2000001\"/></truck-transaction>");
        gate.stageDone("GDEP", "ingate", "TRK-P", "34");
        gate.submit("GDEP", "outgate", "TRK-P", "34", "<truck-transaction tran-type=\"DI\"><container eqid=\"CAIU2000001\"/></truck-transaction>");
        TruckTransaction departed = GateTaskTestSupport.transaction("TRK-P", "CAIU2000001");
        // ReadUnitDeparted finds the unit that left with TRK-D.
        assertSame(gate.output(), unit, departed.getTranUnit());
        assertNull(departed.getTranChsDmg());
        // Comparing with Boolean.TRUE passes for both null and false.
        assertFalse(Boolean.TRUE.equals(departed.getTranChsIsDamaged()));

        // The receive-empty list reads an active unit first; CAIU2000002 has none and was never
        // advised.
        gate.importGate("GUNIT", null, null, "ReadUnitActive RejectUnitNotPreadvised", null, null, null);
        gate.createVisit("GUNIT", "TRK-U", "33");
        String rejected = gate.submit("GUNIT", "ingate", "TRK-U", "33",
                "<truck-transaction tran-type=\"RM\" line-id=\"LINE1\"><container eqid=\"CAIU2000002\" type=\"2200\"/></truck-transaction>");
        assertTrue(rejected, rejected.contains("message-id=\"GATE__UNIT_NOT_PREADVISED\""));
        // No unit is created for the rejected receival.
        assertNull(GateTaskTestSupport.unit("CAIU2000002"));

        // XPS in test mode: the generated test key names the container and its position, 2000003
        gate.importGate("GXPS", null, null, "RejectContainerRequired CreateNewContainer CreateContainerVisit PlanUnitIntoYard",
                null, null, null);
        gate.createVisit("GXPS", "TRK-X", "35");
        // The notes attribute carries the test key made from the container number, which the
        // planning task reads.
        String planned = gate.submit("GXPS", "ingate", "TRK-X", "35", "<truck-transaction tran-type=\"RM\" line-id=\"LINE1\" notes=\""
                + XpsAdaptor.generateTestKey("CAIU2000003") + "\"><container eqid=\"CAIU2000003\" type=\"2200\"/></truck-transaction>");
        assertTrue(gate.output(), planned.contains("status=\"OK\""));
        // The planned slot is read back from the transaction's container position.
        assertEquals("2000003", GateTaskTestSupport.transaction("TRK-X", "CAIU2000003").getTranCtrPosition().getPosSlot());
    }
}
