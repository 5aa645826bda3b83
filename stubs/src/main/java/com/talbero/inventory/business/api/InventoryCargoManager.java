// Stand-in for the host platform's com.talbero.inventory.business.api.InventoryCargoManager: a plain shell holding only the members the module calls.
package com.talbero.inventory.business.api;

public class InventoryCargoManager {

    public java.lang.Object findBillOfLading(java.lang.String a0, com.talbero.argo.business.reference.ScopedBizUnit a1, java.lang.Object a2) { return null; }

    public java.lang.Object findBillOfLadings(java.lang.String a0) { return null; }
}
