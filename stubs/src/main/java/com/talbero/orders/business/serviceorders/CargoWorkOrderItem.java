// Stand-in for the host platform's com.talbero.orders.business.serviceorders.CargoWorkOrderItem: a plain shell holding only the members the module calls.
package com.talbero.orders.business.serviceorders;

public class CargoWorkOrderItem {

    public static com.talbero.orders.business.serviceorders.CargoWorkOrderItem findUniqueActiveWorkOrderItem(java.lang.Object a0, com.talbero.services.business.rules.EventType a1, com.talbero.orders.business.serviceorders.CargoWorkOrder a2, com.talbero.cargo.business.model.CargoLot a3) { return null; }

    public java.lang.Object getCrgwoiQtyCompleted() { return null; }

    public java.lang.Double getCrgwoiQtyOrdered() { return null; }

    public java.lang.Object getCrgwoiStatus() { return null; }
}
