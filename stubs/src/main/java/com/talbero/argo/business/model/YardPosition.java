// Stand-in for the host platform's com.talbero.argo.business.model.YardPosition: a plain shell holding only the members the module calls.
package com.talbero.argo.business.model;

public class YardPosition {

    public static com.talbero.orders.business.eqorders.EquipmentOrder create(com.talbero.framework.portal.UserContext a0, java.lang.String a1, com.talbero.xpscache.business.atoms.EquipBasicLengthEnum a2) { return null; }
}
