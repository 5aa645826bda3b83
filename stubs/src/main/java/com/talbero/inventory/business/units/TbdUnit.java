// Stand-in for the host platform's com.talbero.inventory.business.units.TbdUnit: a plain shell holding only the members the module calls.
package com.talbero.inventory.business.units;

public class TbdUnit {

    public static com.talbero.inventory.business.units.TbdUnit findByTruckTransaction(java.lang.Long a0) { return null; }

    public java.lang.Object getContainerargoEquipmentId() { return null; }

    public void updateIsPendingDelete(java.lang.Boolean a0) {}
}
