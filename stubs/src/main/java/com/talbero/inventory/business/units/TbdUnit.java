// Stand-in for the host platform's com.talbero.inventory.business.units.TbdUnit: a plain shell holding only the members the module calls.
package com.talbero.inventory.business.units;

/**
 * Every method in this stub does nothing or returns null, whatever its arguments.
 */
public class TbdUnit {

    public static com.talbero.inventory.business.units.TbdUnit createTbdEmptyForDelivery(com.talbero.argo.business.model.Facility a0, com.talbero.argo.business.model.CarrierVisit a1, com.talbero.argo.business.reference.EquipType a2, com.talbero.argo.business.reference.ScopedBizUnit a3) { return null; }

    public static com.talbero.inventory.business.units.TbdUnit findByTruckTransaction(java.lang.Long a0) { return null; }

    public java.lang.String getContainerargoEquipmentId() { return null; }

    public void updateDepartureOrderItem(com.talbero.orders.business.eqorders.EquipmentOrderItem a0) {}

    public void updateIsPendingDelete(java.lang.Boolean a0) {}

    public void updateSerialRanges(java.lang.String a0) {}

    public void updateTruckTransactionGkey(java.lang.Long a0) {}
}
