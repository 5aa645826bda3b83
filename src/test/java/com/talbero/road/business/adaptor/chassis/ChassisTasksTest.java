/*
 * Sends five ingate trucks to one gate in a fixed order, each on its own visit, and changes shared
 * reference data between them. LINE2 and chassis ZCHS002 are added before the third truck, and
 * pool P1 holding both lines is added before the fourth. The same chassis is refused and then
 * accepted only because of that pool, so moving the pool setup earlier would turn the refusal into
 * a pass. The last truck reuses the pooled chassis with a numberless container to bring out the
 * trip-count warning.
 */
package com.talbero.road.business.adaptor.chassis;

import com.talbero.argo.business.atoms.DataSourceEnum;
import com.talbero.argo.business.reference.Chassis;
import com.talbero.argo.business.reference.LineOperator;
import com.talbero.inventory.business.pools.Pool;
import com.talbero.inventory.business.pools.PoolMember;
import com.talbero.inventory.business.units.Unit;
import com.talbero.road.business.adaptor.GateTaskTestSupport;

import junit.framework.TestCase;

/**
 * A gate whose receive-empty stage runs ReadLine, RejectChassisRequired, ReadChassis and CreateNewChassis before the container
 * tasks: the empty comes in on a new chassis, which is stored and carries the unit (the line may use it, and with no
 * pool stored its trip count is not checked); an empty without a chassis is rejected. A chassis of another line is
 * refused (RejectChassisCannotBeUsedByLine) until both lines share a pool; the pooled chassis's trip count is then
 * checked (RejectChassisTripCountExceeded), which warns that the stage gives no warning count.
 */
public class ChassisTasksTest extends TestCase {

    public void testChassisIsCreatedAndCarriesTheUnitOrIsRequired() throws Exception {
        GateTaskTestSupport gate = new GateTaskTestSupport();
        gate.importGate("GCHS", null, null, "ReadLine RejectChassisRequired ReadChassis RejectContainerRequired CreateNewContainer "
                + "CreateNewChassis RejectChassisCannotBeUsedByLine RejectChassisTripCountExceeded CreateContainerVisit PlaceUnitIntoYard",
                null, null, null);

        gate.createVisit("GCHS", "TRK-C", "61");
        String ok = gate.submit("GCHS", "ingate", "TRK-C", "61", "<truck-transaction tran-type=\"RM\" line-id=\"LINE1\">"
                + "<container eqid=\"CHSU5000001\" type=\"4500\"/><chassis eqid=\"ZCHS001\" type=\"CH40\"/></truck-transaction>");
        assertTrue(gate.output(), ok.contains("status=\"OK\""));
        // no pool is stored: the chassis is not pooled, so its trip count is not checked (no warning)
        assertFalse(gate.output(), gate.output().contains("GATE__WARNING_COUNT_NOT_SET"));
        // ZCHS001 did not exist before the first truck, so finding it with type CH40 shows that it
        // was created from the chassis element of the request.
        Chassis chs = Chassis.findChassis("ZCHS001");
        assertNotNull(chs);
        assertEquals("CH40", chs.getEqEquipType().getEqtypId());
        Unit unit = GateTaskTestSupport.unit("CHSU5000001");
        // The stored chassis must be the unit's carriage equipment, checked by identity.
        assertSame(chs, unit.getUnitCarriageUe().getUeEquipment());

        gate.createVisit("GCHS", "TRK-N", "62");
        String rejected = gate.submit("GCHS", "ingate", "TRK-N", "62", "<truck-transaction tran-type=\"RM\" line-id=\"LINE1\">"
                + "<container eqid=\"CHSU5000002\" type=\"4500\"/></truck-transaction>");
        assertTrue(rejected, rejected.contains("message-id=\"GATE__CHS_REQUIRED\""));
        // A missing chassis rejects the transaction before any unit is made for its container.
        assertNull(GateTaskTestSupport.unit("CHSU5000002"));

        gate.importSnx("<snx><line-operator id=\"LINE2\" name=\"Line two\"/></snx>");
        LineOperator line1 = LineOperator.findLineOperatorById("LINE1");
        LineOperator line2 = LineOperator.findLineOperatorById("LINE2");
        // ZCHS002 is operated by LINE2 from the start, while every truck comes for LINE1. The
        // later chassis elements carry no type because the chassis already exists.
        Chassis.createChassis("ZCHS002", "CH40", DataSourceEnum.USER_LCL).setEquipmentOperator(line2);
        gate.createVisit("GCHS", "TRK-L", "63");
        String otherLine = gate.submit("GCHS", "ingate", "TRK-L", "63", "<truck-transaction tran-type=\"RM\" line-id=\"LINE1\">"
                + "<container eqid=\"CHSU5000003\" type=\"4500\"/><chassis eqid=\"ZCHS002\"/></truck-transaction>");
        // The refusal comes with a POOL__ message id, not a GATE__ one.
        assertTrue(otherLine, otherLine.contains("status=\"TROUBLE\"") && otherLine.contains("message-id=\"POOL__EQ_USE_NOT_ALLOWED\""));

        // Putting both lines into P1 is the only change between the refused and the accepted use
        // of ZCHS002.
        Pool pool = Pool.findOrCreatePool("P1", "Pool one");
        PoolMember.findOrCreatePoolMember(pool, line1, null);
        PoolMember.findOrCreatePoolMember(pool, line2, null);
        gate.createVisit("GCHS", "TRK-P", "64");
        String pooled = gate.submit("GCHS", "ingate", "TRK-P", "64", "<truck-transaction tran-type=\"RM\" line-id=\"LINE1\">"
                + "<container eqid=\"CHSU5000004\" type=\"4500\"/><chassis eqid=\"ZCHS002\"/></truck-transaction>");
        assertTrue(pooled, pooled.contains("status=\"OK\""));
        // a transaction's warnings are answered when it is in trouble: the pooled chassis under an empty without number
        gate.createVisit("GCHS", "TRK-W", "65");
        // Without an eqid, RejectContainerRequired puts this transaction in trouble, and that is
        // what lets the pooled chassis's trip-count warning reach the answer.
        String warned = gate.submit("GCHS", "ingate", "TRK-W", "65", "<truck-transaction tran-type=\"RM\" line-id=\"LINE1\">"
                + "<container type=\"4500\"/><chassis eqid=\"ZCHS002\"/></truck-transaction>");
        assertTrue(warned, warned.contains("message-id=\"GATE__WARNING_COUNT_NOT_SET\""));
    }
}
