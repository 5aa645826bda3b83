/*
 * The first test uses three gates on one support object: the shipped GATE1, used without an
 * import, then the imported GOWE and GOWD. The owed-storage cases need data that a gate cannot
 * create. importUnit builds an active import unit, and owe stores a charge against that unit's
 * active facility visit, both before GOWD sees its trucks. The second test loads booking BKG-S1
 * through SNX first so that ReadOrder can find it by order-nbr. It then resubmits on the same
 * truck visit after the seal rejection.
 */
package com.talbero.road.business.adaptor.container;

import com.talbero.argo.business.atoms.ChargeableUnitEventTypeEnum;
import com.talbero.argo.business.atoms.FreightKindEnum;
import com.talbero.argo.business.atoms.UnitCategoryEnum;
import com.talbero.argo.business.extract.ChargeableUnitEvent;
import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.argo.business.model.Facility;
import com.talbero.argo.business.model.LocPosition;
import com.talbero.argo.business.reference.Container;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.inventory.business.atoms.UnitVisitStateEnum;
import com.talbero.inventory.business.units.Unit;
import com.talbero.road.business.adaptor.GateTaskTestSupport;

import junit.framework.TestCase;

/**
 * The shipped gate's receive-empty stage at ingate: RejectContainerRequired, CreateNewContainer, CreateContainerVisit
 * (and PlaceUnitIntoYard) make the container and its unit; without a container number the transaction is rejected. A
 * visit that owes nothing passes RejectContainerStorageOwed and RejectContainerLineStorageOwed; an import that owes
 * storage, or line storage, is not delivered. A receive-export running RejectContainerSeal1Required is refused without
 * seal 1 and received with it.
 */
public class ContainerTasksTest extends TestCase {

    public void testReceiveEmptyCreatesTheContainerAndRejectsAMissingOne() throws Exception {
        GateTaskTestSupport gate = new GateTaskTestSupport();
        // GATE1 is never passed to importGate, so its stages come from the configuration the
        // support object already has.
        gate.createVisit("GATE1", "TRK1", "11");

        String ok = gate.submit("GATE1", "ingate", "TRK1", "11",
                "<truck-transaction tran-type=\"RM\" line-id=\"LINE1\"><container eqid=\"MSKU7000001\" type=\"4500\"/></truck-transaction>");
        // The answer must echo the container number as well as report OK.
        assertTrue(gate.output(), ok.contains("status=\"OK\"") && ok.contains("eqid=\"MSKU7000001\""));
        Container ctr = Container.findContainer("MSKU7000001");
        assertNotNull(ctr);
        assertEquals("4500", ctr.getEqEquipType().getEqtypId());
        Unit unit = GateTaskTestSupport.unit("MSKU7000001");
        // An empty brought in by truck is expected to end up active, in the storage category, with
        // freight kind MTY and in a yard position.
        assertEquals(UnitVisitStateEnum.ACTIVE, unit.getUnitVisitState());
        assertEquals(UnitCategoryEnum.STORAGE, unit.getUnitCategory());
        assertEquals(FreightKindEnum.MTY, unit.getUnitFreightKind());
        assertTrue(unit.findCurrentPosition().isYardPosition());
        // The transaction points to the same Unit instance that was created for the container.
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
        // No ChargeableUnitEvent has been stored yet at this point, so both owed checks pass.
        // Running this before owe below is what keeps it clean.
        assertTrue(gate.output(), owesNothing.contains("status=\"OK\""));

        // Each import unit owes exactly one charge type, so each delivery fails only on its own
        // check: STORAGE_OWED for OWEU7000004 and LINE_STORAGE_OWED for OWEU7000005.
        owe(importUnit("OWEU7000004"), ChargeableUnitEventTypeEnum.STORAGE);
        owe(importUnit("OWEU7000005"), ChargeableUnitEventTypeEnum.LINE_STORAGE);
        gate.importGate("GOWD", "DI", "ReadContainer RejectContainerNotFound ReadUnitActive RejectContainerStorageOwed "
                + "RejectContainerLineStorageOwed", null);
        gate.createVisit("GOWD", "TRK4", "14");
        String storage = gate.submit("GOWD", "ingate", "TRK4", "14",
                "<truck-transaction tran-type=\"DI\"><container eqid=\"OWEU7000004\"/></truck-transaction>");
        assertTrue(storage, storage.contains("status=\"TROUBLE\"") && storage.contains("message-id=\"STORAGE_OWED\""));
        gate.createVisit("GOWD", "TRK5", "15");
        String lineStorage = gate.submit("GOWD", "ingate", "TRK5", "15",
                "<truck-transaction tran-type=\"DI\"><container eqid=\"OWEU7000005\"/></truck-transaction>");
        assertTrue(lineStorage, lineStorage.contains("status=\"TROUBLE\"") && lineStorage.contains("message-id=\"LINE_STORAGE_OWED\""));
    }

    public void testReceiveExportWithoutSeal1IsRefused() throws Exception {
        GateTaskTestSupport gate = new GateTaskTestSupport();
        gate.importSnx("<snx><booking nbr=\"BKG-S1\" line=\"LINE1\" vessel-visit=\"VV-S1\" pol=\"USNYC\" pod=\"DEHAM\"/></snx>");
        gate.importGate("GSEAL", "RE", "RejectContainerRequired ReadOrder RejectContainerSeal1Required CreateNewContainer "
                + "CreateContainerVisit PlaceUnitIntoYard", null);
        // An unknown task name would show up as GATE__UNKNOWN_BIZ_TASK in the output, so this
        // checks the task list before any truck is sent.
        assertFalse(gate.output(), gate.output().contains("GATE__UNKNOWN_BIZ_TASK"));

        gate.createVisit("GSEAL", "TRK6", "16");
        String noSeal = gate.submit("GSEAL", "ingate", "TRK6", "16", "<truck-transaction tran-type=\"RE\" line-id=\"LINE1\" "
                + "order-nbr=\"BKG-S1\"><container eqid=\"SEAU7000006\" type=\"4500\"/></truck-transaction>");
        assertTrue(noSeal, noSeal.contains("status=\"TROUBLE\"") && noSeal.contains("message-id=\"GATE__SEAL_1_REQUIRED\""));
        // The seal rejection stops the stage before a unit exists for SEAU7000006.
        assertNull(GateTaskTestSupport.unit("SEAU7000006"));

        // Resubmitted on the same truck visit, TRK6/16, with a new container and seal-1 S77. The
        // answer must name the new container and no longer report the missing seal.
        String sealed = gate.submit("GSEAL", "ingate", "TRK6", "16", "<truck-transaction tran-type=\"RE\" line-id=\"LINE1\" "
                + "order-nbr=\"BKG-S1\"><container eqid=\"SEAU7000007\" type=\"4500\" seal-1=\"S77\"/></truck-transaction>");
        assertTrue(gate.output(), sealed.contains("eqid=\"SEAU7000007\"") && !sealed.contains("GATE__SEAL_1_REQUIRED"));
        assertEquals("S77", GateTaskTestSupport.transaction("TRK6", "SEAU7000007").getTranSealNbr1());
        assertTrue(GateTaskTestSupport.unit("SEAU7000007").findCurrentPosition().isYardPosition());
    }

    /**
     * Builds an FCL import unit for a container of type 4500 and receives it at a position on the
     * complex's generic vessel visit. This gives it an active facility visit that owe can charge
     * and that ReadUnitActive can find.
     */
    private static Unit importUnit(String inCtrNbr) throws Exception {
        Facility fcy = GateTaskTestSupport.facility();
        Unit unit = Unit.create(fcy.getFcyComplex(), null, Container.findOrCreateContainer(inCtrNbr, "4500", null),
                UnitCategoryEnum.IMPORT, FreightKindEnum.FCL);
        unit.receiveIntoFacility(fcy, LocPosition.createLocPosition(CarrierVisit.getGenericVesselVisit(fcy.getFcyComplex()), null, null));
        return unit;
    }

    /** Stores an unpaid charge of that type, started a day ago, for the unit's visit. */
    private static void owe(Unit inUnit, ChargeableUnitEventTypeEnum inType) {
        ChargeableUnitEvent charge = new ChargeableUnitEvent();
        // The event type is stored by its name. The charge is tied to the unit through the gkey of
        // its currently active facility visit.
        charge.setBexuEventType(inType.getName());
        charge.setBexuUfvGkey(inUnit.getUnitActiveUfvNowActive().getUfvGkey());
        // 24 × 3600 × 1000 = 86,400,000 ms, so the charge starts one day before now.
        charge.setBexuEventStartTime(new java.util.Date(System.currentTimeMillis() - 24L * 3600 * 1000));
        HibernateApi.getInstance().save(charge);
    }
}
