// Stand-in for the host platform's com.talbero.inventory.business.api.UnitFinder: a plain shell holding only the members the module calls.
package com.talbero.inventory.business.api;

public class UnitFinder {

    public com.talbero.inventory.business.units.Unit findActiveBreakbulkUnit(com.talbero.argo.business.model.Complex a0, java.lang.String a1) { return null; }

    public com.talbero.inventory.business.units.UnitEquipment findActiveUeUsingEqInAnyRole(com.talbero.argo.business.model.Operator a0, com.talbero.argo.business.model.Complex a1, com.talbero.argo.business.reference.Equipment a2) { return null; }

    public com.talbero.inventory.business.units.Unit findActiveUnit(com.talbero.argo.business.model.Complex a0, com.talbero.argo.business.reference.Accessory a1) { return null; }

    public com.talbero.inventory.business.units.Unit findActiveUnit(com.talbero.argo.business.model.Complex a0, com.talbero.argo.business.reference.Chassis a1) { return null; }

    public com.talbero.inventory.business.units.Unit findActiveUnit(com.talbero.argo.business.model.Complex a0, com.talbero.argo.business.reference.Container a1) { return null; }

    public com.talbero.inventory.business.units.Unit findActiveUnit(com.talbero.argo.business.model.Complex a0, com.talbero.argo.business.reference.Equipment a1) { return null; }

    public com.talbero.inventory.business.units.Unit findActiveUnit(com.talbero.argo.business.model.Complex a0, java.lang.Object a1) { return null; }

    public com.talbero.inventory.business.units.Unit findAdvisedUnitByCarrierBestMatch(com.talbero.argo.business.model.Complex a0, com.talbero.argo.business.reference.Equipment a1, com.talbero.argo.business.model.CarrierVisit a2) { return null; }

    public com.talbero.inventory.business.units.Unit findAdvisedUnitByLandModes(com.talbero.argo.business.model.Complex a0, java.lang.Object a1, com.talbero.argo.business.atoms.UnitCategoryEnum a2) { return null; }

    public java.util.List<com.talbero.inventory.business.units.Unit> findAdvisedUnits(com.talbero.argo.business.model.Complex a0, com.talbero.argo.business.reference.Container a1, com.talbero.argo.business.atoms.LocTypeEnum[] a2, com.talbero.argo.business.atoms.UnitCategoryEnum a3) { return null; }

    public java.util.List findAdvisedUnits(com.talbero.argo.business.model.Complex a0, com.talbero.argo.business.reference.Equipment a1, com.talbero.argo.business.atoms.LocTypeEnum[] a2) { return null; }

    public java.util.Collection<com.talbero.inventory.business.units.Unit> findAdvisedUnitsUsingEq(com.talbero.argo.business.model.Complex a0, com.talbero.argo.business.reference.Container a1) { return null; }

    public java.util.Collection findAllUnitsUsingEq(com.talbero.argo.business.model.Complex a0, com.talbero.argo.business.reference.Container a1) { return null; }

    public com.talbero.inventory.business.units.Unit findAttachedUnit(com.talbero.argo.business.model.Complex a0, com.talbero.argo.business.reference.Accessory a1) { return null; }

    public com.talbero.inventory.business.units.Unit findAttachedUnit(com.talbero.argo.business.model.Complex a0, com.talbero.argo.business.reference.Container a1) { return null; }

    public com.talbero.inventory.business.units.Unit findAttachedUnit(com.talbero.argo.business.model.Complex a0, com.talbero.argo.business.reference.Equipment a1) { return null; }

    public com.talbero.inventory.business.units.Unit findDepartedUnit(com.talbero.argo.business.model.Complex a0, com.talbero.argo.business.reference.Chassis a1) { return null; }

    public com.talbero.inventory.business.units.Unit findDepartedUnit(com.talbero.argo.business.model.Complex a0, com.talbero.argo.business.reference.Container a1) { return null; }

    public com.talbero.inventory.business.units.Unit findDepartedUnit(com.talbero.argo.business.model.Complex a0, com.talbero.argo.business.reference.Equipment a1) { return null; }

    public com.talbero.inventory.business.units.UnitFacilityVisit findLiveUfv(com.talbero.argo.business.model.Facility a0, com.talbero.argo.business.reference.Equipment a1, java.lang.Object a2, java.lang.Object a3, java.lang.Object a4) { return null; }

    public com.talbero.inventory.business.units.UnitFacilityVisit findLiveUfvByEquipment(com.talbero.argo.business.model.Facility a0, com.talbero.argo.business.reference.Equipment a1) { return null; }

    public java.io.Serializable findMostInterestingUfvGkeyUsingEq(com.talbero.argo.business.model.Facility a0, com.talbero.argo.business.reference.Equipment a1) { return null; }

    public com.talbero.inventory.business.units.Unit findNewestPreviousUnit(java.lang.Object a0, com.talbero.inventory.business.units.Unit a1) { return null; }

    public java.util.List findNotDetachedUnitEquipment(java.lang.Object a0, com.talbero.argo.business.model.Complex a1, com.talbero.argo.business.reference.Container a2, boolean a3) { return null; }

    public com.talbero.inventory.business.units.UnitFacilityVisit findPreadvisedUnit(com.talbero.argo.business.model.Facility a0, com.talbero.argo.business.reference.Container a1) { return null; }

    public com.talbero.inventory.business.units.UnitFacilityVisit findPreadvisedUnit(com.talbero.argo.business.model.Facility a0, com.talbero.argo.business.reference.Equipment a1) { return null; }

    public com.talbero.inventory.business.units.UnitFacilityVisit findPreadvisedUnit(com.talbero.argo.business.model.Facility a0, com.talbero.argo.business.reference.Equipment a1, com.talbero.argo.business.atoms.UnitCategoryEnum a2) { return null; }

    public com.talbero.inventory.business.units.UnitFacilityVisit findPreadvisedUnitByCategory(com.talbero.argo.business.model.Facility a0, com.talbero.argo.business.reference.Equipment a1, com.talbero.argo.business.atoms.UnitCategoryEnum a2) { return null; }

    public java.util.Collection findUnitsReservedForOrderItem(com.talbero.orders.business.eqorders.EquipmentOrderItem a0) { return null; }

    public java.util.List findUnitsReservedOrDeliveredForOrderItem(com.talbero.orders.business.eqorders.EquipmentOrderItem a0, com.talbero.argo.business.atoms.EquipClassEnum a1) { return null; }

    public com.talbero.inventory.business.units.Unit findAdvisedBreakbulkUnit(com.talbero.argo.business.model.Complex a0, java.lang.String a1, com.talbero.argo.business.atoms.LocTypeEnum a2) { return null; }

    public com.talbero.inventory.business.api.SearchResults findUfvByDigits(java.lang.String a0, boolean a1, boolean a2) { return null; }
}
