/*
 * Each test here builds its data first, imports a gate whose tasks are given as one
 * space-separated string, creates a truck visit, submits truck-transaction XML, and then checks
 * both the XML reply and the stored entities. In the placard test, both units come from
 * placardedImport with the same Placard object, so each starts with one observed placard. The two
 * submissions differ only in whether the container element lists a placard. In the order test, a
 * Hazards entity is attached to the receive order before the submission, and the transaction's own
 * hazards are read back by truck license and container number.
 */
package com.talbero.road.business.adaptor.hazards;

import com.talbero.argo.business.atoms.FreightKindEnum;
import com.talbero.argo.business.atoms.UnitCategoryEnum;
import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.argo.business.model.Facility;
import com.talbero.argo.business.model.LocPosition;
import com.talbero.argo.business.reference.Container;
import com.talbero.argo.business.reference.LineOperator;
import com.talbero.inventory.business.imdg.Hazards;
import com.talbero.inventory.business.imdg.ImdgClass;
import com.talbero.inventory.business.imdg.ObservedPlacard;
import com.talbero.inventory.business.imdg.Placard;
import com.talbero.inventory.business.units.Unit;
import com.talbero.orders.business.eqorders.EquipmentReceiveOrder;
import com.talbero.road.business.adaptor.GateTaskTestSupport;

import junit.framework.TestCase;

/**
 * A gate whose deliver-import stage reads the unit and runs RejectUnexpectedPlacardsPresent, RejectMissingPlacards and
 * ApplyObservedPlacardsToUnit: a non-hazardous import that had placard 3 in the yard leaves without it, and the unit
 * then carries none; one still showing placard 3 at the gate is rejected. A gate whose receive-empty stage runs ReadOrder,
 * ReadAdvisedHazards (which merges the order's hazards, the unit not being preadvised) and MergeOrderHazards gives the
 * transaction of an empty returned against order ERO-H the order's hazard items (class 3, UN 1203, only once).
 */
public class HazardsTasksTest extends TestCase {

    public void testPlacardsMustMatchTheHazards() throws Exception {
        GateTaskTestSupport gate = new GateTaskTestSupport();
        // Only the placard text matters here: the second submission sends a placard with text 3,
        // which matches this placard.
        Placard three = Placard.createPlacard("3", "Flammable liquid", null);
        Unit clean = placardedImport("HAZU4000001", three);
        // The returned unit is not kept; after the rejection it is looked up again through
        // GateTaskTestSupport.unit.
        placardedImport("HAZU4000002", three);
        gate.importGate("GHAZ", "DI", "ReadContainer RejectContainerNotFound ReadUnitActive RejectUnexpectedPlacardsPresent "
                + "RejectMissingPlacards ApplyObservedPlacardsToUnit", null);

        gate.createVisit("GHAZ", "TRK-H1", "401");
        String ok = gate.submit("GHAZ", "ingate", "TRK-H1", "401",
                "<truck-transaction tran-type=\"DI\"><container eqid=\"HAZU4000001\"/></truck-transaction>");
        assertTrue(gate.output(), ok.contains("status=\"OK\""));
        // This check reads the instance held since setup, so it passes only if the gate's change
        // reaches that same object.
        assertTrue(clean.getUnitObservedPlacards().isEmpty());

        gate.createVisit("GHAZ", "TRK-H2", "402");
        String placarded = gate.submit("GHAZ", "ingate", "TRK-H2", "402", "<truck-transaction tran-type=\"DI\">"
                + "<container eqid=\"HAZU4000002\"><placards><placard text=\"3\"/></placards></container></truck-transaction>");
        // The whole reply is the failure message, so a failing run shows which status and
        // message-id actually came back.
        assertTrue(placarded, placarded.contains("status=\"TROUBLE\"") && placarded.contains("message-id=\"GATE__UNEXPECTED_PLACARD_PRESENT\""));
        // One placard still attached means the rejection ended the stage before
        // ApplyObservedPlacardsToUnit, which comes later in the task string, could change the
        // unit.
        assertEquals(1, GateTaskTestSupport.unit("HAZU4000002").getUnitObservedPlacards().size());
    }

    public void testOrderHazardsAreMergedIntoTheTransaction() throws Exception {
        GateTaskTestSupport gate = new GateTaskTestSupport();
        Hazards hazards = Hazards.createHazardsEntity();
        hazards.addHazardItem(ImdgClass.IMDG_3, "1203");
        // Exactly one item is added, so the later size check of 1 catches the item being merged
        // twice by ReadAdvisedHazards and MergeOrderHazards.
        EquipmentReceiveOrder.create("ERO-H", LineOperator.findLineOperatorById("LINE1"), FreightKindEnum.MTY).attachHazards(hazards);
        gate.importGate("GHZO", null, null, "ReadOrder ReadAdvisedHazards MergeOrderHazards", null, null, null);

        gate.createVisit("GHZO", "TRK-H3", "403");
        gate.submit("GHZO", "ingate", "TRK-H3", "403", "<truck-transaction tran-type=\"RM\" line-id=\"LINE1\" order-nbr=\"ERO-H\">"
                + "<container eqid=\"HAZU4000003\" type=\"2200\"/></truck-transaction>");
        Hazards tranHazards = GateTaskTestSupport.transaction("TRK-H3", "HAZU4000003").getTranHaz();
        // The transaction must hold a Hazards object of its own, not the order's, so the two are
        // separate objects.
        assertNotSame(hazards, tranHazards);
        assertEquals(1, tranHazards.getHzrdItems().size());
        assertEquals("1203", tranHazards.findHazardItem(ImdgClass.IMDG_3).getHzrdiUNnum());
    }

    /**
     * An import container in the facility that was seen with that placard.
     */
    private static Unit placardedImport(String inCtrNbr, Placard inPlacard) throws Exception {
        // The unit is created in the facility's complex with a 2200 container and received at a
        // position on the generic vessel visit, so it is an import already in the facility. The
        // placard is attached only after the receipt.
        Facility fcy = GateTaskTestSupport.facility();
        Unit unit = Unit.create(fcy.getFcyComplex(), null, Container.findOrCreateContainer(inCtrNbr, "2200", null),
                UnitCategoryEnum.IMPORT, FreightKindEnum.FCL);
        unit.receiveIntoFacility(fcy, LocPosition.createLocPosition(CarrierVisit.getGenericVesselVisit(fcy.getFcyComplex()), null, null));
        new ObservedPlacard().attachPlacardToUnit(unit, inPlacard);
        return unit;
    }
}
