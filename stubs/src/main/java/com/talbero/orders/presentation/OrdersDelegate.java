// Stand-in for the host platform's com.talbero.orders.presentation.OrdersDelegate: a plain shell holding only the members the module calls.
package com.talbero.orders.presentation;

public class OrdersDelegate {

    public static com.talbero.framework.portal.BizResponse findEquipmentOrderItems(com.talbero.framework.portal.UserContext a0, java.lang.Long a1) { return null; }
}
