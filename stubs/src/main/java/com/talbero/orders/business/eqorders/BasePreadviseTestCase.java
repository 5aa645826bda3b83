// Stand-in for the host platform's com.talbero.orders.business.eqorders.BasePreadviseTestCase: a plain shell holding only the members the module calls.
package com.talbero.orders.business.eqorders;

public class BasePreadviseTestCase {

    public com.talbero.orders.business.eqorders.Booking createBooking(java.lang.String a0, java.lang.String a1, java.lang.String a2) { return null; }
}
