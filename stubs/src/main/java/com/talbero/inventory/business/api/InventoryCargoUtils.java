// Stand-in for the host platform's com.talbero.inventory.business.api.InventoryCargoUtils: a plain shell holding only the members the module calls.
package com.talbero.inventory.business.api;

public class InventoryCargoUtils {

    public static void applyFlexFieldsToUnit(java.lang.Object a0, com.talbero.framework.portal.FieldChanges a1) {}

    public static void detachAndCreateNewUnit(java.lang.Object a0, com.talbero.inventory.business.units.UnitEquipment a1) throws com.talbero.framework.util.BizViolation {}

    /** @return whether the thread's request overrides every overridable error; no */
    public static boolean ignoreAllOverrideableErrors() { return false; }
}
