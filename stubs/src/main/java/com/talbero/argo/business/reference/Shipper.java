// Stand-in for the host platform's com.talbero.argo.business.reference.Shipper: a plain shell holding only the members the module calls.
package com.talbero.argo.business.reference;

public class Shipper extends com.talbero.argo.business.reference.ScopedBizUnit {

    public static com.talbero.argo.business.reference.Shipper findOrCreateShipperByIdOrName(java.lang.String a0) { return null; }

    public static com.talbero.argo.business.reference.Shipper findShipper(java.lang.String a0) { return null; }

    public static com.talbero.argo.business.reference.Shipper findOrCreateShipperByName(java.lang.String a0) { return null; }

    public static com.talbero.argo.business.reference.Shipper findOrCreateShipper(java.lang.String a0, java.lang.String a1) { return null; }
}
