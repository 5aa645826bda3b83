/*
 * Creates profile P20 before importing the gate, because the stage names it by id in
 * SetDefaultChassisProfile's bracketed parameter. It then sends two empties on separate truck
 * visits. The first is checked on the truck visit and its unit, and the second by its message and
 * the absence of a unit.
 */
package com.talbero.road.business.adaptor.chassisprofile;

import com.talbero.road.business.adaptor.GateTaskTestSupport;
import com.talbero.road.business.model.ChassisProfile;

import junit.framework.TestCase;

/**
 * A gate whose receive-empty stage runs SetDefaultChassisProfile (profile P20: one 20-foot chassis) and, once the
 * container is known, RejectTranExceedsChassisProfileTEU: the visit takes the default profile; a 20-foot empty comes
 * in, a 40-foot empty is more than the profile carries and is rejected.
 */
public class ChassisProfileTasksTest extends TestCase {

    public void testDefaultProfileIsSetAndLimitsTheTeus() throws Exception {
        GateTaskTestSupport gate = new GateTaskTestSupport();
        ChassisProfile p20 = ChassisProfile.create("P20", 1, null, null, null, null);
        // RejectTranExceedsChassisProfileTEU comes after CreateNewContainer, so the container and
        // its type are known when the TEUs are compared.
        gate.importGate("GCPR", null, null, "RejectContainerRequired SetDefaultChassisProfile[defaultChassisProfileId=P20] "
                + "CreateNewContainer RejectTranExceedsChassisProfileTEU CreateContainerVisit PlaceUnitIntoYard", null, null, null);

        gate.createVisit("GCPR", "TRK-P", "91");
        String ok = gate.submit("GCPR", "ingate", "TRK-P", "91", "<truck-transaction tran-type=\"RM\" line-id=\"LINE1\">"
                + "<container eqid=\"CPRU5000001\" type=\"2200\"/></truck-transaction>");
        assertTrue(gate.output(), ok.contains("status=\"OK\""));
        // The profile is set on the truck visit details, not on the transaction, so it is read
        // through visit("TRK-P").
        assertSame(p20, GateTaskTestSupport.visit("TRK-P").getTvdtlsChassisProfile());
        assertNotNull(GateTaskTestSupport.unit("CPRU5000001"));

        gate.createVisit("GCPR", "TRK-Q", "92");
        // The stage is the same as for the first truck and only the type differs (4500 instead of
        // 2200), so the TEU rejection rests on the container type alone.
        String rejected = gate.submit("GCPR", "ingate", "TRK-Q", "92", "<truck-transaction tran-type=\"RM\" line-id=\"LINE1\">"
                + "<container eqid=\"CPRU5000002\" type=\"4500\"/></truck-transaction>");
        assertTrue(rejected, rejected.contains("message-id=\"TRAN_TEUS_IS_MORE_THAN_CHASSIS_PROFILE_TOTAL_TEUS\""));
        assertNull(GateTaskTestSupport.unit("CPRU5000002"));
    }
}
