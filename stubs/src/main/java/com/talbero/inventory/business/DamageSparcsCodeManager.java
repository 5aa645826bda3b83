// Stand-in for the host platform's com.talbero.inventory.business.DamageSparcsCodeManager: a plain shell holding only the members the module calls.
package com.talbero.inventory.business;

public class DamageSparcsCodeManager {

    public static void setSparcsDamageCodesFor(com.talbero.inventory.business.units.UnitEquipment a0) {}
}
