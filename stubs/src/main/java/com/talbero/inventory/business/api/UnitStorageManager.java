// Stand-in for the host platform's com.talbero.inventory.business.api.UnitStorageManager: a plain shell holding only the members the module calls.
package com.talbero.inventory.business.api;

public class UnitStorageManager {

    public void validateIsLineStorageOwed(com.talbero.inventory.business.units.UnitFacilityVisit a0, java.util.Date a1) throws com.talbero.framework.util.BizViolation {}

    public void validateIsStorageOwed(com.talbero.inventory.business.units.UnitFacilityVisit a0, java.util.Date a1) throws com.talbero.framework.util.BizViolation {}
}
