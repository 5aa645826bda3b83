// Stand-in for the host platform's com.talbero.inventory.business.units.InventoryTestUtils: a plain shell holding only the members the module calls.
package com.talbero.inventory.business.units;

public class InventoryTestUtils {

    public static com.talbero.argo.business.reference.Chassis createChassis(java.lang.String a0, java.lang.String a1) { return null; }

    public static com.talbero.argo.business.reference.Container createContainer(java.lang.String a0, java.lang.String a1) { return null; }

    public static com.talbero.inventory.business.units.UnitFacilityVisit createInYardUfv(com.talbero.argo.business.reference.Container a0, java.lang.String a1) { return null; }

    public static com.talbero.inventory.business.units.UnitFacilityVisit createInYardUfv(com.talbero.argo.business.reference.Equipment a0, java.lang.String a1) { return null; }

    public static com.talbero.inventory.business.units.Unit createYardUnit(com.talbero.argo.business.reference.Chassis a0, com.talbero.argo.business.model.Yard a1, java.lang.String a2, com.talbero.argo.business.model.CarrierVisit a3, com.talbero.argo.business.model.CarrierVisit a4) { return null; }

    public static com.talbero.inventory.business.units.Unit createYardUnit(com.talbero.argo.business.reference.Container a0, com.talbero.argo.business.model.Yard a1, java.lang.String a2, com.talbero.argo.business.model.CarrierVisit a3, com.talbero.argo.business.model.CarrierVisit a4) { return null; }

    public static com.talbero.inventory.business.units.Unit findOrCreateIncomingRoadUnit(com.talbero.argo.business.model.CarrierVisit a0, com.talbero.argo.business.reference.Container a1) { return null; }

    public static void findOrCreatePreadvisedRoadUnit(com.talbero.argo.business.model.CarrierVisit a0, com.talbero.argo.business.reference.Equipment a1, java.lang.Object a2, java.lang.Object a3, java.lang.Object a4) {}

    public static com.talbero.inventory.business.units.Unit findOrCreatePreadvisedRoadUnit(com.talbero.argo.business.reference.Container a0, com.talbero.argo.business.reference.LineOperator a1) { return null; }

    public static com.talbero.inventory.business.units.UnitFacilityVisit findOrCreateUfvIncomingByVessel(com.talbero.argo.business.reference.Container a0, com.talbero.argo.business.model.CarrierVisit a1, java.lang.String a2, java.lang.Object a3, com.talbero.argo.business.model.Facility a4) { return null; }

    public static com.talbero.inventory.business.units.UnitFacilityVisit makeUfv(java.lang.String a0, com.talbero.inventory.business.atoms.UfvTransitStateEnum a1) { return null; }

    public static void purgeEqType(java.lang.String a0) {}

    public static void purgeEquipment(java.lang.String a0) {}

    public static void purgeUnitsByEqId(java.lang.String a0) {}

    public static void purgeUnitsByEqId(java.lang.String a0, java.lang.Object a1) {}

    public static void setupTestDeliveryGateMove(com.talbero.inventory.business.moves.WorkInstruction a0, java.lang.Long a1, java.lang.Long a2, com.talbero.argo.business.model.LocPosition a3, boolean a4, com.talbero.argo.business.atoms.WiMoveKindEnum a5) {}

    public static java.lang.Object setupTestDeliveryGateMove(com.talbero.inventory.business.moves.WorkInstruction a0, java.lang.Long a1, java.lang.Long a2, com.talbero.argo.business.model.LocPosition a3, java.lang.Object a4, com.talbero.argo.business.atoms.WiMoveKindEnum a5) { return null; }
}
