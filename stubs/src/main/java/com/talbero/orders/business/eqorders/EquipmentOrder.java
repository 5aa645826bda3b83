// Stand-in for the host platform's com.talbero.orders.business.eqorders.EquipmentOrder: a stored equipment order (line, trucking company, vessel visit, points, items) holding only the members the module calls.
package com.talbero.orders.business.eqorders;

/**
 * Line, freight kind, vessel visit, eqoPol, eqoPod1 and trucking company are plain fields with
 * setters. The item set starts empty as a LinkedHashSet, which keeps insertion order, and
 * EquipmentOrderItem.create adds to it. Both resolveEqoFromEqbo overloads cast the argument when
 * it is an EquipmentOrder and give null otherwise. All other finders, matchers and getters return
 * null, and the update and validation methods do nothing, so they never throw their declared
 * BizViolation.
 */
public class EquipmentOrder extends com.talbero.orders.business.eqorders.AbstractBooking implements com.talbero.argo.business.model.IYardPosition {

    private com.talbero.argo.business.reference.ScopedBizUnit eqoLine;
    private com.talbero.argo.business.atoms.FreightKindEnum eqoEqStatus;
    private com.talbero.argo.business.model.CarrierVisit eqoVesselVisit;
    private com.talbero.argo.business.reference.RoutingPoint eqoPol;
    private com.talbero.argo.business.reference.RoutingPoint eqoPod1;
    private com.talbero.argo.business.reference.ScopedBizUnit eqoTruckCo;
    private java.util.Set<com.talbero.orders.business.eqorders.EquipmentOrderItem> eqboOrderItems = new java.util.LinkedHashSet<com.talbero.orders.business.eqorders.EquipmentOrderItem>();

    public com.talbero.orders.business.eqorders.EquipmentOrderItem findMatchingItemDsp(com.talbero.argo.business.reference.EquipType a0, boolean a1, boolean a2) throws com.talbero.framework.util.BizViolation { return null; }

    public com.talbero.orders.business.eqorders.EquipmentOrderItem findMatchingItemRcv(com.talbero.argo.business.reference.EquipType a0, boolean a1, boolean a2) throws com.talbero.framework.util.BizViolation { return null; }

    public com.talbero.orders.business.eqorders.EquipmentOrderItem findMatchingItemRcv(com.talbero.argo.business.reference.EquipType a0, boolean a1, boolean a2, java.lang.Boolean a3) throws com.talbero.framework.util.BizViolation { return null; }

    public java.util.List<com.talbero.orders.business.eqorders.EquipmentOrderItem> findMatchingItemsDsp(com.talbero.argo.business.reference.EquipType a0, boolean a1) { return null; }

    public java.util.List<com.talbero.orders.business.eqorders.EquipmentOrderItem> findMatchingItemsRcv(com.talbero.argo.business.reference.EquipType a0, boolean a1) { return null; }

    public java.lang.String getConsigneeAsString() { return null; }


    public java.lang.String getEqboNbr() { return super.getEqboNbr(); }

    public java.util.Set<com.talbero.orders.business.eqorders.EquipmentOrderItem> getEqboOrderItems() { return eqboOrderItems; }

    public com.talbero.argo.business.atoms.EquipmentOrderSubTypeEnum getEqboSubType() { return (com.talbero.argo.business.atoms.EquipmentOrderSubTypeEnum) super.getEqboSubType(); }

    public com.talbero.argo.business.reference.ScopedBizUnit getEqoAgent() { return null; }

    public com.talbero.argo.business.reference.ScopedBizUnit getEqoConsignee() { return null; }

    public java.lang.String getEqoDestination() { return null; }

    public com.talbero.orders.business.atoms.EquipmentOrderDispatchReservedEnum getEqoDispatchReserved() { return null; }

    public java.util.Date getEqoEarliestDate() { return null; }

    public com.talbero.argo.business.atoms.FreightKindEnum getEqoEqStatus() { return eqoEqStatus; }

    public void setEqoEqStatus(com.talbero.argo.business.atoms.FreightKindEnum a0) { eqoEqStatus = a0; }

    public com.talbero.argo.business.model.Facility getEqoFacility() { return null; }

    public java.lang.Boolean getEqoIgnoreDamages() { return null; }

    public java.lang.Boolean getEqoIgnoreHolds() { return null; }

    public java.util.Date getEqoLatestDate() { return null; }

    public com.talbero.argo.business.reference.ScopedBizUnit getEqoLine() { return eqoLine; }

    public void setEqoLine(com.talbero.argo.business.reference.ScopedBizUnit a0) { eqoLine = a0; }

    public java.lang.Object getEqoNotes() { return null; }

    public java.lang.String getEqoOrigin() { return null; }

    public com.talbero.orders.business.atoms.OwnedLeasedEnum getEqoOwnedOrLeased() { return null; }

    public com.talbero.argo.business.reference.RoutingPoint getEqoPod1() { return eqoPod1; }

    public void setEqoPod1(com.talbero.argo.business.reference.RoutingPoint a0) { eqoPod1 = a0; }

    public com.talbero.argo.business.reference.RoutingPoint getEqoPod2() { return null; }

    public com.talbero.argo.business.reference.RoutingPoint getEqoPodOptional() { return null; }

    public com.talbero.argo.business.reference.RoutingPoint getEqoPol() { return eqoPol; }

    public void setEqoPol(com.talbero.argo.business.reference.RoutingPoint a0) { eqoPol = a0; }

    public java.lang.Boolean getEqoPreventTypeSubst() { return null; }

    public com.talbero.argo.business.atoms.EventEnum getEqoServiceType() { return null; }

    public com.talbero.argo.business.reference.ScopedBizUnit getEqoShipper() { return null; }

    public com.talbero.argo.business.reference.ScopedBizUnit getEqoTruckCo() { return eqoTruckCo; }

    public void setEqoTruckCo(com.talbero.argo.business.reference.ScopedBizUnit a0) { eqoTruckCo = a0; }

    public com.talbero.argo.business.model.CarrierVisit getEqoVesselVisit() { return eqoVesselVisit; }

    public void setEqoVesselVisit(com.talbero.argo.business.model.CarrierVisit a0) { eqoVesselVisit = a0; }

    public java.io.Serializable getPrimaryKey() { return super.getPrimaryKey(); }

    public java.lang.String getShipperAsString() { return null; }



    public void recordOrderEvent(com.talbero.argo.business.atoms.EventEnum a0, java.lang.Object a1, java.lang.String a2) {}

    public static com.talbero.orders.business.eqorders.EquipmentOrder resolveEqoFromEqbo(com.talbero.inventory.business.units.EqBaseOrder a0) { return a0 instanceof EquipmentOrder ? (EquipmentOrder) a0 : null; }

    public static com.talbero.orders.business.eqorders.EquipmentOrder resolveEqoFromEqbo(java.lang.Object a0) { return a0 instanceof EquipmentOrder ? (EquipmentOrder) a0 : null; }


    public void updateBizUnitDetails(java.lang.String a0, java.lang.String a1, java.lang.Object a2, java.lang.Object a3) {}

    public void updateOriginAndDestination(java.lang.String a0, java.lang.String a1) {}

    public void updateShipperAndConsigneeId(java.lang.String a0, java.lang.String a1) {}

    public void validateEqTypeForEqoiRcv(com.talbero.orders.business.eqorders.EquipmentOrderItem a0, com.talbero.argo.business.reference.EquipType a1, boolean a2, boolean a3) throws com.talbero.framework.util.BizViolation {}

    public static com.talbero.orders.business.eqorders.EquipmentOrder createOrder(java.lang.String a0, com.talbero.argo.business.reference.ScopedBizUnit a1, java.lang.Object a2, java.lang.Object a3, java.lang.Object a4, java.lang.Object a5, com.talbero.argo.business.atoms.FreightKindEnum a6) { return null; }
}
