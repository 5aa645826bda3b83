// Stand-in for the host platform's com.talbero.argo.business.reference.RoutingPoint: a plain shell holding only the members the module calls.
package com.talbero.argo.business.reference;

public class RoutingPoint implements java.io.Serializable {

    private java.lang.Long pointGkey;

    public java.lang.Long getPointGkey() { return pointGkey; }

    public void setPointGkey(java.lang.Long a0) { pointGkey = a0; }

    public java.io.Serializable getPrimaryKey() { return pointGkey; }

    public static com.talbero.argo.business.reference.RoutingPoint findRoutingPoint(java.lang.String a0) { return null; }


    public java.lang.String getPointId() { return null; }

    public com.talbero.argo.business.reference.UnLocCode getPointUnLoc() { return null; }

    public boolean isPointPlaceholderPoint() { return false; }

    public static com.talbero.argo.business.reference.RoutingPoint resolveRoutingPointFromUnLoc(java.lang.String a0) { return null; }

    public static com.talbero.argo.business.reference.RoutingPoint findOrCreateRoutingPoint(java.lang.String a0, java.lang.String a1) { return null; }


    public static com.talbero.argo.business.reference.RoutingPoint resolveRoutingPointFromPortCode(java.lang.String a0) { return null; }

    public void setFieldValue(com.talbero.framework.metafields.MetafieldId a0, java.lang.Object a1) {}

    public java.lang.String getPointUnlocId() { return null; }
}
