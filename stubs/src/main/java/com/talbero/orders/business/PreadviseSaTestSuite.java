// Stand-in for the host platform's com.talbero.orders.business.PreadviseSaTestSuite: a plain shell holding only the members the module calls.
package com.talbero.orders.business;

public class PreadviseSaTestSuite extends com.talbero.orders.business.eqorders.BasePreadviseTestCase {
}
