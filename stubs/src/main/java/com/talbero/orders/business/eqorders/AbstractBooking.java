// Stand-in for the host platform's com.talbero.orders.business.eqorders.AbstractBooking: a plain shell holding only the members the module calls.
package com.talbero.orders.business.eqorders;

public class AbstractBooking {

    public boolean getEqoHazards() { return false; }

    public boolean isHazardous() { return false; }

    public static com.talbero.orders.business.eqorders.AbstractBooking resolveAbstractBookingFromEqo(com.talbero.orders.business.eqorders.EquipmentOrder a0) { return null; }
}
