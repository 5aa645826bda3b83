// Stand-in for the host platform's com.talbero.inventory.business.InventoryFacade: a plain shell holding only the members the module calls.
package com.talbero.inventory.business;

public class InventoryFacade {

    public com.talbero.cargo.business.model.BillOfLading findBillOfLading(java.lang.String a0, boolean a1, java.lang.Object a2) throws com.talbero.framework.util.BizViolation { return null; }

    public com.talbero.cargo.business.model.BillOfLading findBillOfLading(java.lang.String a0, com.talbero.argo.business.reference.ScopedBizUnit a1, java.lang.Object a2) throws com.talbero.framework.util.BizViolation { return null; }

    public com.talbero.inventory.business.api.InventoryCargoManager getInventoryCargoManager() { return null; }
}
