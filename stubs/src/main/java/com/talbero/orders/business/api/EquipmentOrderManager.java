// Stand-in for the host platform's com.talbero.orders.business.api.EquipmentOrderManager: a plain shell holding only the members the module calls.
package com.talbero.orders.business.api;

public class EquipmentOrderManager {

    public void decrementTally(java.lang.Object a0) {}
}
