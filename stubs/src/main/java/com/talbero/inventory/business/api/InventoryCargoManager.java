// Stand-in for the host platform's com.talbero.inventory.business.api.InventoryCargoManager: a plain shell holding only the members the module calls.
package com.talbero.inventory.business.api;

public class InventoryCargoManager {

    public com.talbero.cargo.business.model.BillOfLading findBillOfLading(java.lang.String a0, com.talbero.argo.business.reference.ScopedBizUnit a1, java.lang.Object a2) { return null; }

    public java.util.List<com.talbero.cargo.business.model.BillOfLading> findBillOfLadings(java.lang.String a0) { return null; }

    public java.util.Collection getBlGoodsBls(com.talbero.inventory.business.units.Unit a0) throws com.talbero.framework.util.BizViolation { return null; }

    public void updateBlRouting(com.talbero.cargo.business.model.BillOfLading a0, com.talbero.argo.business.reference.RoutingPoint a1, com.talbero.argo.business.reference.RoutingPoint a2, com.talbero.argo.business.reference.RoutingPoint a3, java.lang.Object a4, java.lang.Object a5, java.lang.Object a6) {}

    public void importDeliveryOrderAssign(java.lang.String a0, java.lang.Object a1, java.lang.Object a2, java.lang.Long a3, java.lang.Object a4) {}
}
