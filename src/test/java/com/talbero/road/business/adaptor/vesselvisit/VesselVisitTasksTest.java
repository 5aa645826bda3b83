/*
 * Checks the availability and direct-handling rules on deliveries of imports. importFrom builds
 * each case outside the gate: a vessel visit with a first-availability time relative to now, and
 * an import container received into the facility on that vessel visit. Only VV-AVAIL is then
 * marked arrived. The gate's deliver-import stage reads the container and its active unit before
 * the two reject tasks, so each delivery is judged against the vessel visit of the unit it finds.
 */
package com.talbero.road.business.adaptor.vesselvisit;

import com.talbero.argo.business.atoms.FreightKindEnum;
import com.talbero.argo.business.atoms.UnitCategoryEnum;
import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.argo.business.model.Facility;
import com.talbero.argo.business.model.LocPosition;
import com.talbero.argo.business.reference.Container;
import com.talbero.inventory.business.units.Unit;
import com.talbero.road.business.adaptor.GateTaskTestSupport;
import com.talbero.vessel.business.schedule.VesselVisitDetails;

import java.util.Date;

import junit.framework.TestCase;

/**
 * A gate whose deliver-import stage reads the import's active unit and runs RejectPickupBefore1stAvailability and
 * RejectDirectHandlingVesselNotArrived: an import of an arrived vessel whose cargo is available is delivered, directly
 * too; one from a vessel whose first availability is still to come is rejected, and so is its direct delivery while
 * that vessel has not arrived.
 */
public class VesselVisitTasksTest extends TestCase {

    public void testImportIsNotPickedUpBeforeItsVesselsFirstAvailability() throws Exception {
        GateTaskTestSupport gate = new GateTaskTestSupport();
        // -3600000 ms puts first availability one hour ago, and arriveToFacility marks the vessel
        // arrived now.
        importFrom("VV-AVAIL", -3600000L, "VVSU3000001").arriveToFacility(new Date());
        // 86400000 ms puts first availability one day ahead; this vessel is never marked arrived.
        importFrom("VV-LATER", 86400000L, "VVSU3000002");
        gate.importGate("GVV", "DI", "RejectContainerRequired ReadContainer RejectContainerNotFound ReadUnitActive "
                + "RejectPickupBefore1stAvailability RejectDirectHandlingVesselNotArrived", null);

        gate.createVisit("GVV", "TRK-V1", "301");
        // A direct delivery from the arrived vessel, with cargo already available, passes both
        // rules.
        String ok = gate.submit("GVV", "ingate", "TRK-V1", "301", "<truck-transaction tran-type=\"DI\">"
                + "<container eqid=\"VVSU3000001\" carrier-visit-id=\"VV-AVAIL\"/><cargo tran-is-move-direct=\"true\"/></truck-transaction>");
        assertTrue(gate.output(), ok.contains("status=\"OK\""));
        assertSame(GateTaskTestSupport.unit("VVSU3000001"), GateTaskTestSupport.transaction("TRK-V1", "VVSU3000001").getTranUnit());

        gate.createVisit("GVV", "TRK-V2", "302");
        // No direct flag here, so only the availability rule refuses it; the assertion also checks
        // that the direct-handling message is absent.
        String early = gate.submit("GVV", "ingate", "TRK-V2", "302",
                "<truck-transaction tran-type=\"DI\"><container eqid=\"VVSU3000002\"/></truck-transaction>");
        assertTrue(early, early.contains("status=\"TROUBLE\"") && early.contains("message-id=\"GATE__NO_PICKUP_BEFORE_BEGIN_DELIVERY\"")
                && !early.contains("GATE_REJECT_DIRECT_HANDLING_VESSEL_NOT_ARRIVED"));

        gate.createVisit("GVV", "TRK-V3", "303");
        // The same unit asked for directly: its vessel has not arrived, so the direct-handling
        // rule refuses it.
        String direct = gate.submit("GVV", "ingate", "TRK-V3", "303", "<truck-transaction tran-type=\"DI\">"
                + "<container eqid=\"VVSU3000002\" carrier-visit-id=\"VV-LATER\"/><cargo tran-is-move-direct=\"true\"/></truck-transaction>");
        assertTrue(direct, direct.contains("message-id=\"GATE_REJECT_DIRECT_HANDLING_VESSEL_NOT_ARRIVED\""));
    }

    /**
     * An import container discharged from that vessel visit, whose cargo is first available that long from now.
     *
     * @return the vessel visit
     */
    private static CarrierVisit importFrom(String inVvId, long inFirstAvailableIn, String inCtrNbr) throws Exception {
        Facility fcy = GateTaskTestSupport.facility();
        // The vessel visit is made in the facility shared with the gate.
        VesselVisitDetails vvd = VesselVisitDetails.findOrCreateVesselVisitDetails(fcy, inVvId, null, null, null, "1", "1", "1");
        // The time is the current clock plus the offset, so a negative offset gives a time in the
        // past.
        vvd.setCvdTimeFirstAvailability(new Date(System.currentTimeMillis() + inFirstAvailableIn));
        Container ctr = Container.findOrCreateContainer(inCtrNbr, "2200", null);
        Unit unit = Unit.create(fcy.getFcyComplex(), null, ctr, UnitCategoryEnum.IMPORT, FreightKindEnum.FCL);
        // The unit enters the facility positioned on the vessel visit's carrier, which ties it to
        // that vessel's availability and arrival.
        unit.receiveIntoFacility(fcy, LocPosition.createLocPosition(vvd.getCvdCv(), null, null));
        // The carrier visit is returned so the caller can mark it arrived.
        return vvd.getCvdCv();
    }
}
