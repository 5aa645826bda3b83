package com.talbero.road.business.adaptor.container;

import com.talbero.argo.business.atoms.FreightKindEnum;
import com.talbero.argo.business.atoms.UnitCategoryEnum;
import com.talbero.argo.business.reference.Container;
import com.talbero.inventory.business.atoms.UnitVisitStateEnum;
import com.talbero.inventory.business.units.Unit;
import com.talbero.road.business.adaptor.GateTaskTestSupport;

import junit.framework.TestCase;

/**
 * The shipped gate's receive-empty stage at ingate: RejectContainerRequired, CreateNewContainer, CreateContainerVisit
 * (and PlaceUnitIntoYard) make the container and its unit; without a container number the transaction is rejected. A
 * visit that owes nothing passes RejectContainerStorageOwed and RejectContainerLineStorageOwed.
 */
public class ContainerTasksTest extends TestCase {

    public void testReceiveEmptyCreatesTheContainerAndRejectsAMissingOne() throws Exception {
        GateTaskTestSupport gate = new GateTaskTestSupport();
        gate.createVisit("GATE1", "TRK1", "11");

        String ok = gate.submit("GATE1", "ingate", "TRK1", "11",
                "<truck-transaction tran-type=\"RM\" line-id=\"LINE1\"><container eqid=\"MSKU7000001\" type=\"4500\"/></truck-transaction>");
        assertTrue(gate.output(), ok.contains("status=\"OK\"") && ok.contains("eqid=\"MSKU7000001\""));
        Container ctr = Container.findContainer("MSKU7000001");
        assertNotNull(ctr);
        assertEquals("4500", ctr.getEqEquipType().getEqtypId());
        Unit unit = GateTaskTestSupport.unit("MSKU7000001");
        assertEquals(UnitVisitStateEnum.ACTIVE, unit.getUnitVisitState());
        assertEquals(UnitCategoryEnum.STORAGE, unit.getUnitCategory());
        assertEquals(FreightKindEnum.MTY, unit.getUnitFreightKind());
        assertTrue(unit.findCurrentPosition().isYardPosition());
        assertSame(unit, GateTaskTestSupport.transaction("TRK1", "MSKU7000001").getTranUnit());

        gate.createVisit("GATE1", "TRK2", "12");
        String rejected = gate.submit("GATE1", "ingate", "TRK2", "12",
                "<truck-transaction tran-type=\"RM\" line-id=\"LINE1\"><container type=\"4500\"/></truck-transaction>");
        assertTrue(rejected, rejected.contains("status=\"TROUBLE\"") && rejected.contains("message-id=\"GATE__CTR_REQUIRED\""));

        // the visit owes nothing (no charge is stored): the storage checks pass
        gate.importGate("GOWE", null, null, "RejectContainerRequired CreateNewContainer CreateContainerVisit "
                + "RejectContainerStorageOwed RejectContainerLineStorageOwed", null, null, null);
        gate.createVisit("GOWE", "TRK3", "13");
        String owesNothing = gate.submit("GOWE", "ingate", "TRK3", "13",
                "<truck-transaction tran-type=\"RM\" line-id=\"LINE1\"><container eqid=\"MSKU7000003\" type=\"4500\"/></truck-transaction>");
        assertTrue(gate.output(), owesNothing.contains("status=\"OK\""));
    }
}
