// Stand-in for the host platform's com.talbero.orders.presentation.OrdersDelegate: a plain shell holding only the members the module calls.
package com.talbero.orders.presentation;

public class OrdersDelegate {

    public static com.talbero.framework.portal.BizResponse assignPreAdvisedStorageEmpty(com.talbero.framework.portal.UserContext a0, com.talbero.framework.portal.FieldChanges a1, java.lang.Long a2) { return null; }

    public static com.talbero.framework.portal.BizResponse assignPreAdvisedStorageEmpty(java.lang.Object a0, com.talbero.framework.portal.FieldChanges a1, java.lang.Long a2) { return null; }

    public static com.talbero.framework.portal.BizResponse cancelServiceOrder(java.lang.Object a0, java.lang.Long a1, com.talbero.framework.portal.FieldChanges a2) { return null; }

    public static com.talbero.framework.portal.BizResponse findEquipmentOrder(com.talbero.framework.portal.UserContext a0, java.lang.Long a1) { return null; }

    public static com.talbero.framework.portal.BizResponse findEquipmentOrderItemByEquipType(com.talbero.framework.portal.UserContext a0, java.lang.Long a1, java.lang.String a2, java.lang.Long a3) { return null; }

    public static com.talbero.framework.portal.BizResponse findEquipmentOrderItemByGkey(com.talbero.framework.portal.UserContext a0, java.io.Serializable a1) { return null; }

    public static com.talbero.framework.portal.BizResponse findEquipmentOrderItemByGkey(com.talbero.framework.portal.UserContext a0, java.lang.Long a1) { return null; }

    public static com.talbero.framework.portal.BizResponse findEquipmentOrderItems(com.talbero.framework.portal.UserContext a0, java.lang.Long a1) { return null; }

    public static com.talbero.framework.portal.BizResponse findPreadvisedUnitByEquipmentNbr(com.talbero.framework.portal.UserContext a0, java.lang.String a1, com.talbero.framework.metafields.MetafieldIdList a2, com.talbero.argo.business.atoms.UnitCategoryEnum a3) { return null; }

    public static com.talbero.framework.portal.BizResponse preadviseAgainstGateContainerForOrderItem(java.lang.Object a0, com.talbero.framework.portal.FieldChanges a1) { return null; }

    public static com.talbero.framework.portal.BizResponse updateBookingAndHazards(java.lang.Object a0, com.talbero.framework.portal.FieldChanges a1, java.io.Serializable a2) { return null; }
}
