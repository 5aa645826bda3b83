// Stand-in for the host platform's com.talbero.orders.business.eqorders.RailOrder: a plain shell holding only the members the module calls.
package com.talbero.orders.business.eqorders;

/**
 * Every member ignores its arguments. create and the finders return null. getEqboOrderItems,
 * getEqoPol and getEqoPod1 return null instead of the inherited fields and item set.
 */
public class RailOrder extends com.talbero.orders.business.eqorders.EquipmentOrder {

    public void attachHazards(com.talbero.inventory.business.imdg.Hazards a0) {}

    public void attachHazards(java.lang.Object a0) {}

    public static com.talbero.orders.business.eqorders.EquipmentOrder create(java.lang.String a0, com.talbero.argo.business.reference.LineOperator a1, com.talbero.argo.business.model.CarrierVisit a2, com.talbero.argo.business.atoms.FreightKindEnum a3, com.talbero.argo.business.reference.RoutingPoint a4, com.talbero.argo.business.reference.RoutingPoint a5, com.talbero.argo.business.reference.RoutingPoint a6, com.talbero.argo.business.reference.ScopedBizUnit a7) { return null; }

    public java.util.Set<com.talbero.orders.business.eqorders.EquipmentOrderItem> getEqboOrderItems() { return null; }

    public com.talbero.argo.business.atoms.UnitCategoryEnum getEqoCategory() { return null; }

    public com.talbero.inventory.business.imdg.Hazards getEqoHazards() { return null; }

    public java.lang.Object getEqoHazardsHazItemsVao() { return null; }

    public com.talbero.argo.business.reference.RoutingPoint getEqoPod1() { return null; }

    public com.talbero.argo.business.reference.RoutingPoint getEqoPodOptional() { return null; }

    public com.talbero.argo.business.reference.RoutingPoint getEqoPol() { return null; }

    public com.talbero.argo.business.model.CarrierVisit getEqoTrainVisit() { return null; }

    public com.talbero.framework.util.ValueObject getValueObject(com.talbero.framework.metafields.MetafieldIdList a0) { return null; }

    public static com.talbero.orders.business.eqorders.RailOrder resolveRailOrderFromEqo(com.talbero.orders.business.eqorders.EquipmentOrder a0) { return null; }

    public static com.talbero.orders.business.eqorders.RailOrder findOrCreateRailOrder(java.lang.String a0, com.talbero.argo.business.reference.ScopedBizUnit a1, com.talbero.argo.business.model.CarrierVisit a2, com.talbero.argo.business.atoms.FreightKindEnum a3, com.talbero.argo.business.reference.RoutingPoint a4, java.lang.Object a5, com.talbero.argo.business.reference.RoutingPoint a6, com.talbero.argo.business.reference.ScopedBizUnit a7) throws com.talbero.framework.util.BizViolation { return null; }

    public java.lang.Long getEqoTallyReceive() { return null; }

    public static com.talbero.orders.business.eqorders.RailOrder findRailOrder(java.lang.String a0, com.talbero.argo.business.reference.ScopedBizUnit a1) { return null; }

    public static com.talbero.orders.business.eqorders.RailOrder findRailOrderByUniquenessCriteria(java.lang.String a0, com.talbero.argo.business.reference.LineOperator a1) throws com.talbero.framework.util.BizViolation { return null; }
}
