// Stand-in for the host platform's com.talbero.orders.business.serviceorders.CargoWorkOrder: a plain shell holding only the members the module calls.
package com.talbero.orders.business.serviceorders;

public class CargoWorkOrder {

    public java.lang.Object getSrvoGkey() { return null; }

    public static com.talbero.orders.business.serviceorders.CargoWorkOrder hydrate(java.io.Serializable a0) { return null; }
}
