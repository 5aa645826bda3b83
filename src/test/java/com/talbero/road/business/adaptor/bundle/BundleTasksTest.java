/*
 * Records two inspections through the request path first, then sends two ingate trucks on separate
 * visits of one gate, all on the same GateTaskTestSupport instance. The recording must come before
 * the trucks so that each container already has an inspection carrying a bundle number when it
 * arrives. The first truck is checked through the stored unit and the bundled equipment, and the
 * second only through the answer and the absence of a unit.
 */
package com.talbero.road.business.adaptor.bundle;

import com.talbero.argo.business.reference.Equipment;
import com.talbero.inventory.business.units.Unit;
import com.talbero.inventory.business.units.UnitEquipment;
import com.talbero.road.business.adaptor.GateTaskTestSupport;

import junit.framework.TestCase;

/**
 * A gate whose receive-empty stage takes the bundles the inspector recorded (WaitForContainerInspection,
 * ApplyInspectionBundles), runs RejectBundleNbrDuplicated, reads the operator (ReadContainerOperator) and, once the unit exists, AttachBundle: a flat rack comes
 * in carrying its bundled flat rack, operated by its line; one whose bundle number is its own number is rejected.
 */
public class BundleTasksTest extends TestCase {

    public void testBundleIsAttachedOrItsNumberRejected() throws Exception {
        GateTaskTestSupport gate = new GateTaskTestSupport();
        gate.importGate("GBDL", null, null, "RejectContainerRequired WaitForContainerInspection ApplyInspectionBundles "
                + "RejectBundleNbrDuplicated CreateNewContainer ReadContainerOperator CreateContainerVisit AttachBundle PlaceUnitIntoYard",
                null, null, null);
        // BDLU5000001 gets a bundle with a different number, while BDLU5000002 is given its own
        // number as its bundle, which is the case the duplicate-number check is expected to
        // reject.
        inspect(gate, "BDLU5000001", "BDLU5000009");
        inspect(gate, "BDLU5000002", "BDLU5000002");

        gate.createVisit("GBDL", "TRK-B", "93");
        String ok = gate.submit("GBDL", "ingate", "TRK-B", "93", "<truck-transaction tran-type=\"RM\" line-id=\"LINE1\">"
                + "<container eqid=\"BDLU5000001\" type=\"4560\"/></truck-transaction>");
        // Passing gate.output() as the assertion message shows the gate's log whenever the answer
        // is not OK.
        assertTrue(gate.output(), ok.contains("status=\"OK\""));
        Unit unit = GateTaskTestSupport.unit("BDLU5000001");
        Equipment bundled = Equipment.findEquipment("BDLU5000009");
        assertNotNull(bundled);
        // The bundled equipment did not exist before the gate ran, and it is expected to take its
        // operator from the transaction's line-id, LINE1.
        assertEquals("LINE1", bundled.getEquipmentOperatorId());
        boolean carried = false;
        // Membership is tested by identity (==) over every UnitEquipment of the unit, so the
        // bundle must be the very Equipment instance that findEquipment returned. The |= keeps the
        // result true once any entry matches.
        for (Object ue : unit.getUnitUeSet()) {
            carried |= ((UnitEquipment) ue).getUeEquipment() == bundled;
        }
        assertTrue(carried);

        gate.createVisit("GBDL", "TRK-D", "94");
        String rejected = gate.submit("GBDL", "ingate", "TRK-D", "94", "<truck-transaction tran-type=\"RM\" line-id=\"LINE1\">"
                + "<container eqid=\"BDLU5000002\" type=\"4560\"/></truck-transaction>");
        assertTrue(rejected, rejected.contains("message-id=\"GATE__BUNDLE_NBR_MATCHES_CTR\""));
        // The rejected container leaves no unit behind, even though CreateNewContainer and
        // CreateContainerVisit come later in the same task list.
        assertNull(GateTaskTestSupport.unit("BDLU5000002"));
    }

    /**
     * Records one inspection for inEqId with a single bundle numbered inBundleNbr. The answer must
     * carry an inspection key, so a failed recording stops the test here instead of showing up
     * later as a wrong gate result.
     */
    private static void inspect(GateTaskTestSupport inGate, String inEqId, String inBundleNbr) throws Exception {
        String recorded = inGate.request("<gate validate=\"false\"><record-inspection><equipment eqid=\"" + inEqId
                + "\" type=\"4560\"><bundles><bundle bundle-nbr=\"" + inBundleNbr + "\"/></bundles></equipment>"
                + "</record-inspection></gate>");
        assertTrue(inGate.output(), recorded.contains("<inspection key="));
    }
}
