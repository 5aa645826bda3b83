// Stand-in for the host platform's com.talbero.inventory.business.units.UnitStorageManagerPea: a plain shell holding only the members the module calls.
package com.talbero.inventory.business.units;

public class UnitStorageManagerPea {

    public void validateIsPowerOwed(com.talbero.inventory.business.units.UnitFacilityVisit a0, java.util.Date a1) throws com.talbero.framework.util.BizViolation {}
}
