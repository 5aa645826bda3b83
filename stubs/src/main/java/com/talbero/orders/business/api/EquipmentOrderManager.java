// Stand-in for the host platform's com.talbero.orders.business.api.EquipmentOrderManager: a plain shell holding only the members the module calls.
package com.talbero.orders.business.api;

/**
 * Each method here has an empty body or returns null, so tallies, bookings and units are left
 * unchanged, and no check throws its declared BizViolation.
 */
public class EquipmentOrderManager {

    public void adjustTally(com.talbero.argo.business.reference.Container a0, com.talbero.orders.business.eqorders.EquipmentOrderItem a1) {}

    public void adjustTally(com.talbero.argo.business.reference.Container a0, java.lang.Object a1) {}

    public void adjustTally(com.talbero.argo.business.reference.Container a0, java.lang.Object a1, com.talbero.argo.business.reference.LineOperator a2) {}

    public void assignExportBookingToUnit(com.talbero.orders.business.eqorders.Booking a0, com.talbero.orders.business.eqorders.EquipmentOrderItem a1, com.talbero.inventory.business.units.Unit a2) {}

    public void decrementTally(java.lang.Object a0) {}

    public void doesActiveReceivedUnitExist(com.talbero.argo.business.reference.Container a0, java.lang.Object a1) throws com.talbero.framework.util.BizViolation {}

    public java.lang.Object doesActiveReceivedUnitExist(com.talbero.argo.business.reference.Container a0, java.lang.Object a1, com.talbero.argo.business.atoms.UnitCategoryEnum a2) throws com.talbero.framework.util.BizViolation { return null; }

    public void incrementTally(com.talbero.orders.business.eqorders.EquipmentOrderItem a0) {}

    public com.talbero.orders.business.eqorders.Booking splitBooking(java.io.Serializable a0, java.lang.String a1, java.io.Serializable a2, java.lang.Long a3, java.io.Serializable[] a4) throws com.talbero.framework.util.BizViolation { return null; }
}
