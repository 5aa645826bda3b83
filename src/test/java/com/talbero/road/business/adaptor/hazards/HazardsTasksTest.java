package com.talbero.road.business.adaptor.hazards;

import com.talbero.argo.business.atoms.FreightKindEnum;
import com.talbero.argo.business.atoms.UnitCategoryEnum;
import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.argo.business.model.Facility;
import com.talbero.argo.business.model.LocPosition;
import com.talbero.argo.business.reference.Container;
import com.talbero.inventory.business.imdg.ObservedPlacard;
import com.talbero.inventory.business.imdg.Placard;
import com.talbero.inventory.business.units.Unit;
import com.talbero.road.business.adaptor.GateTaskTestSupport;

import junit.framework.TestCase;

/**
 * A gate whose deliver-import stage reads the unit and runs RejectUnexpectedPlacardsPresent, RejectMissingPlacards and
 * ApplyObservedPlacardsToUnit: a non-hazardous import that had placard 3 in the yard leaves without it, and the unit
 * then carries none; one still showing placard 3 at the gate is rejected.
 */
public class HazardsTasksTest extends TestCase {

    public void testPlacardsMustMatchTheHazards() throws Exception {
        GateTaskTestSupport gate = new GateTaskTestSupport();
        Placard three = Placard.createPlacard("3", "Flammable liquid", null);
        Unit clean = placardedImport("HAZU4000001", three);
        placardedImport("HAZU4000002", three);
        gate.importGate("GHAZ", "DI", "ReadContainer RejectContainerNotFound ReadUnitActive RejectUnexpectedPlacardsPresent "
                + "RejectMissingPlacards ApplyObservedPlacardsToUnit", null);

        gate.createVisit("GHAZ", "TRK-H1", "401");
        String ok = gate.submit("GHAZ", "ingate", "TRK-H1", "401",
                "<truck-transaction tran-type=\"DI\"><container eqid=\"HAZU4000001\"/></truck-transaction>");
        assertTrue(gate.output(), ok.contains("status=\"OK\""));
        assertTrue(clean.getUnitObservedPlacards().isEmpty());

        gate.createVisit("GHAZ", "TRK-H2", "402");
        String placarded = gate.submit("GHAZ", "ingate", "TRK-H2", "402", "<truck-transaction tran-type=\"DI\">"
                + "<container eqid=\"HAZU4000002\"><placards><placard text=\"3\"/></placards></container></truck-transaction>");
        assertTrue(placarded, placarded.contains("status=\"TROUBLE\"") && placarded.contains("message-id=\"GATE__UNEXPECTED_PLACARD_PRESENT\""));
        assertEquals(1, GateTaskTestSupport.unit("HAZU4000002").getUnitObservedPlacards().size());
    }

    /**
     * An import container in the facility that was seen with that placard.
     */
    private static Unit placardedImport(String inCtrNbr, Placard inPlacard) throws Exception {
        Facility fcy = GateTaskTestSupport.facility();
        Unit unit = Unit.create(fcy.getFcyComplex(), null, Container.findOrCreateContainer(inCtrNbr, "2200", null),
                UnitCategoryEnum.IMPORT, FreightKindEnum.FCL);
        unit.receiveIntoFacility(fcy, LocPosition.createLocPosition(CarrierVisit.getGenericVesselVisit(fcy.getFcyComplex()), null, null));
        new ObservedPlacard().attachPlacardToUnit(unit, inPlacard);
        return unit;
    }
}
