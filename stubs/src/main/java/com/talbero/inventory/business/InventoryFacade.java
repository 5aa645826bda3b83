// Stand-in for the host platform's com.talbero.inventory.business.InventoryFacade (bean "inventoryFacade"): the inventory look-ups over the stored entities, holding only the members the module calls.
package com.talbero.inventory.business;

public class InventoryFacade {

    public com.talbero.cargo.business.model.BillOfLading findBillOfLading(java.lang.String a0, boolean a1, java.lang.Object a2) throws com.talbero.framework.util.BizViolation { return null; }

    /** @return the stored bill of that number (of that line and visit where given), or null */
    public com.talbero.cargo.business.model.BillOfLading findBillOfLading(java.lang.String a0, com.talbero.argo.business.reference.ScopedBizUnit a1, java.lang.Object a2) throws com.talbero.framework.util.BizViolation {
        return getInventoryCargoManager().findBillOfLading(a0, a1, a2);
    }

    /** @return the inventory cargo manager bean */
    public com.talbero.inventory.business.api.InventoryCargoManager getInventoryCargoManager() {
        return (com.talbero.inventory.business.api.InventoryCargoManager) com.talbero.framework.business.Roastery.getBean("inventoryCargoManager");
    }
}
