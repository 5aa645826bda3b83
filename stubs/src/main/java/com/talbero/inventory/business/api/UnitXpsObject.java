// Stand-in for the host platform's com.talbero.inventory.business.api.UnitXpsObject: a plain shell holding only the members the module calls.
package com.talbero.inventory.business.api;

public class UnitXpsObject {

    public com.talbero.xpscache.XpsObject createXpsObjectForTbdUnit(com.talbero.argo.business.model.Yard a0, com.talbero.inventory.business.units.TbdUnit a1) { return null; }

    public com.talbero.xpscache.XpsObject createXpsObjectForUnitFacilityVisit(com.talbero.argo.business.model.Yard a0, com.talbero.inventory.business.units.Unit a1) { return null; }
}
