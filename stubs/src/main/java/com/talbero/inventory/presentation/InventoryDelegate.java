// Stand-in for the host platform's com.talbero.inventory.presentation.InventoryDelegate: a plain shell holding only the members the module calls.
package com.talbero.inventory.presentation;

public class InventoryDelegate {

    public static com.talbero.framework.portal.BizResponse findEquipmentOrderItemsQtyNotMet(com.talbero.framework.portal.UserContext a0, java.lang.Long a1) { return null; }
}
