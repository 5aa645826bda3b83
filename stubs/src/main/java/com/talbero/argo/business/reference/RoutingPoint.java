// Stand-in for the host platform's com.talbero.argo.business.reference.RoutingPoint: a plain shell holding only the members the module calls.
package com.talbero.argo.business.reference;

public class RoutingPoint implements java.io.Serializable {

    public static com.talbero.argo.business.reference.RoutingPoint findRoutingPoint(java.lang.String a0) { return null; }

    public java.lang.Object getPointGkey() { return null; }

    public java.lang.String getPointId() { return null; }

    public com.talbero.argo.business.reference.UnLocCode getPointUnLoc() { return null; }

    public boolean isPointPlaceholderPoint() { return false; }

    public static com.talbero.argo.business.reference.RoutingPoint resolveRoutingPointFromUnLoc(java.lang.String a0) { return null; }
}
