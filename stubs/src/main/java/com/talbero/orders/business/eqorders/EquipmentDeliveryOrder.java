// Stand-in for the host platform's com.talbero.orders.business.eqorders.EquipmentDeliveryOrder: a plain shell holding only the members the module calls.
package com.talbero.orders.business.eqorders;

/**
 * Every member ignores its arguments and either returns null or does nothing, so lookup, creation
 * and hydration never yield an order in this stub.
 */
public class EquipmentDeliveryOrder extends com.talbero.orders.business.eqorders.EquipmentOrder {

    public static com.talbero.orders.business.eqorders.EquipmentDeliveryOrder findEquipmentDeliveryOrder(java.lang.String a0, com.talbero.argo.business.reference.ScopedBizUnit a1, com.talbero.argo.business.model.Facility a2) throws com.talbero.framework.util.BizViolation { return null; }

    public static com.talbero.orders.business.eqorders.EquipmentDeliveryOrder findOrCreateEdo(java.lang.String a0, com.talbero.argo.business.reference.ScopedBizUnit a1, java.lang.Object a2, java.lang.Object a3, java.lang.Object a4) throws com.talbero.framework.util.BizViolation { return null; }

    public java.lang.String getEqboNbr() { return null; }

    public com.talbero.argo.business.model.Facility getEqoFacility() { return null; }

    public java.lang.Boolean getEqoIgnoreDamages() { return null; }

    public com.talbero.argo.business.model.Facility getEqoNextFacility() { return null; }

    public com.talbero.argo.business.reference.OrderPurpose getEqoOrderPurpose() { return null; }

    public static com.talbero.orders.business.eqorders.EquipmentDeliveryOrder resolveEdoFromEqo(com.talbero.orders.business.eqorders.EquipmentOrder a0) { return null; }

    public static com.talbero.orders.business.eqorders.EquipmentDeliveryOrder create(java.lang.String a0, com.talbero.argo.business.reference.ScopedBizUnit a1, java.lang.Object a2, java.lang.Object a3) { return null; }

    public static com.talbero.orders.business.eqorders.EquipmentDeliveryOrder hydrate(java.io.Serializable a0) { return null; }

    public void setDispatchReserved(java.lang.Object a0) {}

    public static com.talbero.orders.business.eqorders.EquipmentDeliveryOrder findEquipmentDeliveryOrder(java.lang.String a0, com.talbero.argo.business.reference.ScopedBizUnit a1) throws com.talbero.framework.util.BizViolation { return null; }
    public static com.talbero.orders.business.eqorders.EquipmentDeliveryOrder findOrCreateEdo(java.lang.String a0, com.talbero.argo.business.reference.ScopedBizUnit a1, java.lang.Object a2, java.lang.Object a3) throws com.talbero.framework.util.BizViolation { return null; }
}
