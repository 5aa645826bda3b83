// Stand-in for the host platform's com.talbero.orders.business.eqorders.BasePreadviseTestCase: a plain shell holding only the members the module calls.
package com.talbero.orders.business.eqorders;

public class BasePreadviseTestCase extends com.talbero.orders.business.eqorders.BaseOrdersTestCase {

    public BasePreadviseTestCase() {
    }

    public BasePreadviseTestCase(java.lang.String a0) {
        super(a0);
    }

    public com.talbero.orders.business.eqorders.Booking createBooking(java.lang.String a0, java.lang.String a1, java.lang.String a2) { return null; }
}
