// Stand-in for the host platform's com.talbero.orders.business.eqorders.Booking: a plain shell holding only the members the module calls.
package com.talbero.orders.business.eqorders;

public class Booking extends com.talbero.orders.business.eqorders.EquipmentOrder implements com.talbero.argo.business.api.IReleaseDocument {

    public void attachHazards(com.talbero.inventory.business.imdg.Hazards a0) {}

    public static com.talbero.orders.business.eqorders.Booking findBookingByUniquenessCriteria(java.lang.String a0, boolean a1, java.lang.Object a2) throws com.talbero.framework.util.BizViolation { return null; }

    public static com.talbero.orders.business.eqorders.Booking findBookingByUniquenessCriteria(java.lang.String a0, com.talbero.argo.business.reference.ScopedBizUnit a1, java.lang.Object a2) throws com.talbero.framework.util.BizViolation { return null; }

    public static java.util.List<com.talbero.orders.business.eqorders.Booking> findBookingsByNbr(java.lang.String a0) { return null; }

    public com.talbero.orders.business.eqorders.EquipmentOrderItem findMatchingItemRcv(com.talbero.argo.business.reference.EquipType a0, boolean a1, boolean a2) throws com.talbero.framework.util.BizViolation { return null; }

    public static com.talbero.orders.business.eqorders.Booking findOrCreateBooking(java.lang.String a0, com.talbero.argo.business.reference.ScopedBizUnit a1, com.talbero.argo.business.model.CarrierVisit a2, com.talbero.argo.business.atoms.FreightKindEnum a3, com.talbero.argo.business.reference.RoutingPoint a4, com.talbero.argo.business.reference.RoutingPoint a5, com.talbero.argo.business.reference.RoutingPoint a6, com.talbero.argo.business.reference.ScopedBizUnit a7, java.lang.Object a8, com.talbero.argo.business.atoms.UnitCategoryEnum a9, com.talbero.argo.business.reference.ScopedBizUnit a10) throws com.talbero.framework.util.BizViolation { return null; }

    public java.lang.String getDocumentNbr() { return null; }

    public com.talbero.argo.business.atoms.UnitCategoryEnum getEqoCategory() { return null; }

    public com.talbero.inventory.business.imdg.Hazards getEqoHazards() { return null; }

    public java.lang.Object getEqoHazardsHazItemsVao() { return null; }

    public com.talbero.argo.business.reference.ScopedBizUnit getEqoLine() { return null; }

    public java.lang.String getEqoMilitaryTcn() { return null; }

    public boolean getEqoOverrideCutoff() { return false; }

    public com.talbero.argo.business.reference.RoutingPoint getEqoPod1() { return null; }

    public com.talbero.argo.business.reference.RoutingPoint getEqoPodOptional() { return null; }

    public com.talbero.argo.business.reference.RoutingPoint getEqoPol() { return null; }

    public com.talbero.argo.business.reference.SpecialStow getEqoSpecialStow() { return null; }

    public com.talbero.argo.business.reference.SpecialStow getEqoSpecialStow2() { return null; }

    public com.talbero.argo.business.reference.SpecialStow getEqoSpecialStow3() { return null; }

    public com.talbero.framework.util.ValueObject getValueObject(com.talbero.framework.metafields.MetafieldIdList a0) { return null; }

    public boolean isDrayOff() { return false; }

    public boolean isHazardous() { return false; }

    public static com.talbero.orders.business.eqorders.Booking resolveBkgFromEqo(com.talbero.orders.business.eqorders.EquipmentOrder a0) { return null; }

    public java.lang.Object setIsEqoOOD(java.lang.Boolean a0) { return null; }

    public com.talbero.inventory.business.units.Routing getRoutingInfo() { return null; }

    public static java.lang.Long findBookingGkeyByUniquenessCriteria(java.lang.String a0, com.talbero.argo.business.reference.LineOperator a1, com.talbero.argo.business.model.CarrierVisit a2) { return null; }

    public void setDrayOff(com.talbero.argo.business.atoms.DrayStatusEnum a0) {}

    public void setSpecialStow(com.talbero.argo.business.reference.SpecialStow a0) {}

    public static com.talbero.orders.business.eqorders.Booking create(java.lang.String a0, com.talbero.argo.business.reference.ScopedBizUnit a1, com.talbero.argo.business.model.CarrierVisit a2, com.talbero.argo.business.atoms.FreightKindEnum a3, com.talbero.argo.business.reference.RoutingPoint a4, com.talbero.argo.business.reference.RoutingPoint a5, java.lang.Object a6) { return null; }

    public void updateEqoShipper(java.lang.String a0) {}

    public static com.talbero.orders.business.eqorders.Booking hydrate(java.io.Serializable a0) { return null; }

    public java.lang.Long getEqoTally() { return null; }

    public void setIsOverrideCutoff(java.lang.Boolean a0) {}

    public void updateEqoConsignee(java.lang.String a0) {}

    public static com.talbero.orders.business.eqorders.Booking findOrCreateBooking(java.lang.String a0, com.talbero.argo.business.reference.ScopedBizUnit a1, com.talbero.argo.business.model.CarrierVisit a2, com.talbero.argo.business.atoms.FreightKindEnum a3, com.talbero.argo.business.reference.RoutingPoint a4, com.talbero.argo.business.reference.RoutingPoint a5, com.talbero.argo.business.reference.RoutingPoint a6) throws com.talbero.framework.util.BizViolation { return null; }
    public static com.talbero.orders.business.eqorders.Booking findOrCreateBooking(java.lang.String a0, com.talbero.argo.business.reference.ScopedBizUnit a1, com.talbero.argo.business.model.CarrierVisit a2, com.talbero.argo.business.atoms.FreightKindEnum a3, com.talbero.argo.business.reference.RoutingPoint a4, com.talbero.argo.business.reference.RoutingPoint a5, com.talbero.argo.business.reference.RoutingPoint a6, com.talbero.argo.business.atoms.UnitCategoryEnum a7) throws com.talbero.framework.util.BizViolation { return null; }
}
