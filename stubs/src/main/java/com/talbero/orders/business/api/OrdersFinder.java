// Stand-in for the host platform's com.talbero.orders.business.api.OrdersFinder: a plain shell holding only the members the module calls.
package com.talbero.orders.business.api;

public class OrdersFinder {

    public java.util.List<com.talbero.orders.business.eqorders.EquipmentOrder> filterCurrentFcyEDO(java.util.List<com.talbero.orders.business.eqorders.EquipmentOrder> a0) { return a0; }

    public void filterOrdersByCarrierVisit(java.util.List<com.talbero.orders.business.eqorders.EquipmentOrder> a0, com.talbero.argo.business.model.CarrierVisit a1) {}

    public void filterOrdersByOrderType(java.util.List<com.talbero.orders.business.eqorders.EquipmentOrder> a0, java.lang.String a1) {}

    public void filterOrdersByPhase(java.util.List<com.talbero.orders.business.eqorders.EquipmentOrder> a0) {}

    public void filterOrdersForPurpose(java.util.List<com.talbero.orders.business.eqorders.EquipmentOrder> a0, java.lang.String a1) {}

    public com.talbero.orders.business.eqorders.Booking findBooking(java.lang.String a0, com.talbero.argo.business.reference.LineOperator a1, com.talbero.argo.business.model.CarrierVisit a2) { return null; }

    public java.util.List findBookingByNbr(java.lang.String a0) { return null; }

    public java.util.List findBookingByNbrAndLine(java.lang.String a0, com.talbero.argo.business.reference.LineOperator a1) { return null; }

    public com.talbero.orders.business.eqorders.EquipmentOrderItem findEqoItemByEqType(com.talbero.orders.business.eqorders.EquipmentOrder a0, com.talbero.argo.business.atoms.EquipNominalLengthEnum a1, com.talbero.argo.business.atoms.EquipIsoGroupEnum a2, com.talbero.argo.business.atoms.EquipNominalHeightEnum a3) { return null; }

    public com.talbero.orders.business.eqorders.EquipmentOrderItem findEqoItemByEqType(com.talbero.orders.business.eqorders.EquipmentOrder a0, com.talbero.argo.business.reference.EquipType a1) { return null; }

    public java.util.List<com.talbero.orders.business.eqorders.EquipmentOrderItem> findEqoItemsByEqType(com.talbero.orders.business.eqorders.EquipmentOrder a0, com.talbero.argo.business.reference.EquipType a1) { return null; }

    public java.util.List findEqoItemsByTrkcAndEqSizeForDelivery(java.lang.String a0, java.lang.String a1, boolean a2) { return null; }

    public java.util.List findEqosByTrkc(java.lang.String a0) { return null; }

    public com.talbero.orders.business.eqorders.EquipmentOrder findEquipmentOrderByGkey(java.lang.Long a0) { return null; }

    public java.util.List findEquipmentOrderByNbr(java.lang.String a0) { return null; }

    public java.util.List findEquipmentOrderByNbrAndLine(java.lang.String a0, com.talbero.argo.business.reference.LineOperator a1) { return null; }

    public java.util.List findEquipmentOrderByNbrAndLine(java.lang.String a0, com.talbero.argo.business.reference.ScopedBizUnit a1) { return null; }

    public java.util.List<com.talbero.orders.business.eqorders.EquipmentOrder> findEquipmentOrderByNbrAndLineNoFacilityFilter(java.lang.String a0, com.talbero.argo.business.reference.LineOperator a1) { return null; }

    public java.util.List<com.talbero.orders.business.eqorders.EquipmentOrder> findEquipmentOrderByNbrNoFacilityFilter(java.lang.String a0) { return null; }

    public com.talbero.orders.business.eqorders.EquipmentOrderItem findEquipmentOrderItemByGkey(java.lang.Long a0) { return null; }

    public java.util.List findEquivalentEquipTypeTriplets(com.talbero.argo.business.reference.ScopedBizUnit a0, com.talbero.orders.business.eqorders.EquipmentOrderItem a1, com.talbero.orders.business.atoms.EqTypeGroupKindEnum a2) { return null; }

    public java.util.List findRailOrderByNbr(java.lang.String a0) { return null; }

    public java.util.List findRailOrderByNbrAndLine(java.lang.String a0, com.talbero.argo.business.reference.LineOperator a1) { return null; }

    public boolean hasSubstitutions(com.talbero.argo.business.reference.ScopedBizUnit a0, com.talbero.argo.business.reference.EquipType a1, com.talbero.argo.business.reference.EquipType a2, com.talbero.orders.business.atoms.EqTypeGroupKindEnum a3) { return false; }
}
