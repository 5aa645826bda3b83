// Stand-in for the host platform's com.talbero.orders.business.eqorders.Booking: a plain shell holding only the members the module calls.
package com.talbero.orders.business.eqorders;

public class Booking extends com.talbero.orders.business.eqorders.EquipmentOrder {

    public static java.lang.Object findBookingByUniquenessCriteria(java.lang.String a0, boolean a1, java.lang.Object a2) { return null; }

    public static java.lang.Object findBookingByUniquenessCriteria(java.lang.String a0, com.talbero.argo.business.reference.ScopedBizUnit a1, java.lang.Object a2) { return null; }

    public static java.util.List findBookingsByNbr(java.lang.String a0) { return null; }

    public com.talbero.orders.business.eqorders.EquipmentOrderItem findMatchingItemRcv(com.talbero.argo.business.reference.EquipType a0, boolean a1, boolean a2) { return null; }

    public com.talbero.argo.business.atoms.UnitCategoryEnum getEqoCategory() { return null; }

    public java.lang.Object getEqoHazardsHazItemsVao() { return null; }

    public com.talbero.argo.business.reference.ScopedBizUnit getEqoLine() { return null; }

    public com.talbero.argo.business.reference.RoutingPoint getEqoPod1() { return null; }

    public com.talbero.argo.business.reference.RoutingPoint getEqoPodOptional() { return null; }

    public com.talbero.argo.business.reference.RoutingPoint getEqoPol() { return null; }

    public boolean getEqoSpecialStow() { return false; }

    public boolean getEqoSpecialStow2() { return false; }

    public boolean getEqoSpecialStow3() { return false; }

    public java.lang.Object getValueObject(com.talbero.framework.metafields.MetafieldIdList a0) { return null; }

    public static com.talbero.orders.business.eqorders.Booking resolveBkgFromEqo(com.talbero.orders.business.eqorders.EquipmentOrder a0) { return null; }
}
