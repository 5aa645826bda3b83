// Stand-in for the host platform's com.talbero.orders.business.eqorders.RailOrder: a plain shell holding only the members the module calls.
package com.talbero.orders.business.eqorders;

public class RailOrder extends com.talbero.orders.business.eqorders.EquipmentOrder {

    public java.lang.Object getEqoCategory() { return null; }

    public java.lang.Object getEqoHazardsHazItemsVao() { return null; }

    public com.talbero.argo.business.reference.RoutingPoint getEqoPod1() { return null; }

    public com.talbero.argo.business.reference.RoutingPoint getEqoPodOptional() { return null; }

    public com.talbero.argo.business.reference.RoutingPoint getEqoPol() { return null; }

    public java.lang.Object getEqoTrainVisit() { return null; }

    public java.lang.Object getValueObject(com.talbero.framework.metafields.MetafieldIdList a0) { return null; }

    public static com.talbero.orders.business.eqorders.RailOrder resolveRailOrderFromEqo(com.talbero.orders.business.eqorders.EquipmentOrder a0) { return null; }
}
