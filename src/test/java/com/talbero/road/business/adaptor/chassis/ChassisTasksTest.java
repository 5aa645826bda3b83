package com.talbero.road.business.adaptor.chassis;

import com.talbero.argo.business.reference.Chassis;
import com.talbero.inventory.business.units.Unit;
import com.talbero.road.business.adaptor.GateTaskTestSupport;

import junit.framework.TestCase;

/**
 * A gate whose receive-empty stage runs RejectChassisRequired, ReadChassis and CreateNewChassis before the container
 * tasks: the empty comes in on a new chassis, which is stored and carries the unit (the line may use it, and with no
 * pool stored its trip count is not checked); an empty without a chassis is rejected.
 */
public class ChassisTasksTest extends TestCase {

    public void testChassisIsCreatedAndCarriesTheUnitOrIsRequired() throws Exception {
        GateTaskTestSupport gate = new GateTaskTestSupport();
        gate.importGate("GCHS", null, null, "RejectChassisRequired ReadChassis RejectContainerRequired CreateNewContainer "
                + "CreateNewChassis RejectChassisCannotBeUsedByLine RejectChassisTripCountExceeded CreateContainerVisit PlaceUnitIntoYard",
                null, null, null);

        gate.createVisit("GCHS", "TRK-C", "61");
        String ok = gate.submit("GCHS", "ingate", "TRK-C", "61", "<truck-transaction tran-type=\"RM\" line-id=\"LINE1\">"
                + "<container eqid=\"CHSU5000001\" type=\"4500\"/><chassis eqid=\"ZCHS001\" type=\"CH40\"/></truck-transaction>");
        assertTrue(gate.output(), ok.contains("status=\"OK\""));
        // no pool is stored: the chassis is not pooled, so its trip count is not checked (no warning)
        assertFalse(gate.output(), gate.output().contains("GATE__WARNING_COUNT_NOT_SET"));
        Chassis chs = Chassis.findChassis("ZCHS001");
        assertNotNull(chs);
        assertEquals("CH40", chs.getEqEquipType().getEqtypId());
        Unit unit = GateTaskTestSupport.unit("CHSU5000001");
        assertSame(chs, unit.getUnitCarriageUe().getUeEquipment());

        gate.createVisit("GCHS", "TRK-N", "62");
        String rejected = gate.submit("GCHS", "ingate", "TRK-N", "62", "<truck-transaction tran-type=\"RM\" line-id=\"LINE1\">"
                + "<container eqid=\"CHSU5000002\" type=\"4500\"/></truck-transaction>");
        assertTrue(rejected, rejected.contains("message-id=\"GATE__CHS_REQUIRED\""));
        assertNull(GateTaskTestSupport.unit("CHSU5000002"));
    }
}
