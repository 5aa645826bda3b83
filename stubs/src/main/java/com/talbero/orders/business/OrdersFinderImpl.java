// Stand-in for the host platform's com.talbero.orders.business.OrdersFinderImpl: a plain shell holding only the members the module calls.
package com.talbero.orders.business;

public class OrdersFinderImpl extends com.talbero.orders.business.api.OrdersFinder {
}
