// Stand-in for the host platform's com.talbero.inventory.business.units.UnitEventExtractManager: a plain shell holding only the members the module calls.
package com.talbero.inventory.business.units;

public class UnitEventExtractManager {

    public static com.talbero.argo.business.extract.ChargeableUnitEvent findExistingChargeableUnitReeferEvent(com.talbero.argo.business.model.Facility a0, com.talbero.argo.business.reference.Equipment a1, com.talbero.argo.business.atoms.ChargeableUnitEventTypeEnum a2, com.talbero.inventory.business.units.Unit a3) { return null; }

    public static com.talbero.argo.business.extract.ChargeableUnitEvent findExistingChargeableUnitStorageEventEndTimeIsNull(java.lang.Object a0, com.talbero.inventory.business.units.UnitFacilityVisit a1, com.talbero.argo.business.atoms.ChargeableUnitEventTypeEnum a2) { return null; }
}
