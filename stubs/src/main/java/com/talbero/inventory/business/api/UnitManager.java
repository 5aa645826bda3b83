// Stand-in for the host platform's com.talbero.inventory.business.api.UnitManager: a plain shell holding only the members the module calls.
package com.talbero.inventory.business.api;

public class UnitManager {

    public boolean isAnyUnitInYardForGroupId(com.talbero.argo.business.model.Facility a0, com.talbero.argo.business.reference.Group a1) { return false; }

    public void loadUnitToOutboundVisit(java.lang.Object a0, com.talbero.argo.business.model.CarrierVisit a1, java.lang.Object a2, java.lang.Object a3, java.lang.Object a4) {}

    public void purgeBreakbulkUnit(com.talbero.inventory.business.units.Unit a0) {}

    public void purgeUnit(com.talbero.inventory.business.units.Unit a0) {}

    public void rectifyUfv(com.talbero.inventory.business.units.UnitFacilityVisit a0, com.talbero.inventory.business.api.RectifyParms a1) {}

    public void rectifyUfv(java.lang.Object a0, com.talbero.inventory.business.api.RectifyParms a1) {}

    public void renumberUnitEquipment(com.talbero.inventory.business.units.UnitEquipment a0, java.lang.String a1) {}

    public void returnDeliveredUnitToYard(com.talbero.inventory.business.units.UnitFacilityVisit a0) {}
}
