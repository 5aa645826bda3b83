// Stand-in for the host platform's com.talbero.orders.business.util.OrdersFacadeUtil: a plain shell holding only the members the module calls.
package com.talbero.orders.business.util;

public class OrdersFacadeUtil {

    public static com.talbero.inventory.business.units.Routing extractRoutingInfoFromFieldChanges(com.talbero.framework.portal.FieldChanges a0, java.lang.Object a1) { return null; }
}
