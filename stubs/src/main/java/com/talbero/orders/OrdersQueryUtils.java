// Stand-in for the host platform's com.talbero.orders.OrdersQueryUtils: a plain shell holding only the members the module calls.
package com.talbero.orders;

public class OrdersQueryUtils {

    public static com.talbero.framework.portal.query.DomainQuery getDomainQueryOnActiveRailVisit(com.talbero.framework.metafields.MetafieldId[] a0, com.talbero.framework.presentation.context.RequestContext a1) { return null; }


    public static com.talbero.framework.portal.query.DomainQuery getDomainQueryOnActiveVesVisitForSelectedLine(java.io.Serializable a0, com.talbero.framework.metafields.MetafieldId[] a1, com.talbero.framework.presentation.context.RequestContext a2, boolean a3) { return null; }

}
