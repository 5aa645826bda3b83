// Stand-in for the host platform's com.talbero.inventory.business.units.UnitStorageManagerPea (bean "unitStorageManager"): the unit storage manager, also computing the reefer power a visit owes, holding only the members the module calls.
package com.talbero.inventory.business.units;

public class UnitStorageManagerPea extends com.talbero.inventory.business.api.UnitStorageManager {

    public static final com.talbero.framework.util.internationalization.PropertyKey POWER_OWED = com.talbero.framework.util.internationalization.PropertyKeyFactory.valueOf("POWER_OWED");

    /** @throws com.talbero.framework.util.BizViolation when a stored reefer (power) charge of the visit is owed by that date */
    public void validateIsPowerOwed(com.talbero.inventory.business.units.UnitFacilityVisit a0, java.util.Date a1) throws com.talbero.framework.util.BizViolation {
        validateNothingOwed(a0, a1, com.talbero.argo.business.atoms.ChargeableUnitEventTypeEnum.REEFER, POWER_OWED);
    }
}
