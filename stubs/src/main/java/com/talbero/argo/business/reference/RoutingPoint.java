// Stand-in for the host platform's com.talbero.argo.business.reference.RoutingPoint: a plain shell holding only the members the module calls.
package com.talbero.argo.business.reference;

public class RoutingPoint extends com.talbero.framework.persistence.HibernatingEntity implements java.io.Serializable {

    private java.lang.Long pointGkey;
    private java.lang.String pointId;

    public java.lang.Long getPointGkey() { return pointGkey; }

    public void setPointGkey(java.lang.Long a0) { pointGkey = a0; }

    public java.io.Serializable getPrimaryKey() { return pointGkey; }

    /**
     * @return the stored point of that id, or null
     */
    public static com.talbero.argo.business.reference.RoutingPoint findRoutingPoint(java.lang.String a0) {
        for (Object o : com.talbero.framework.persistence.HibernateApi.getInstance().findEntitiesByName("RoutingPoint")) {
            if (a0 != null && a0.equals(((RoutingPoint) o).pointId)) {
                return (RoutingPoint) o;
            }
        }
        return null;
    }


    public java.lang.String getPointId() { return pointId; }

    public com.talbero.argo.business.reference.UnLocCode getPointUnLoc() { return null; }

    public boolean isPointPlaceholderPoint() { return false; }

    public static com.talbero.argo.business.reference.RoutingPoint resolveRoutingPointFromUnLoc(java.lang.String a0) { return null; }

    /**
     * @return the stored point of that id, else a new stored one
     */
    public static com.talbero.argo.business.reference.RoutingPoint findOrCreateRoutingPoint(java.lang.String a0, java.lang.String a1) {
        RoutingPoint point = findRoutingPoint(a0);
        if (point == null) {
            point = new RoutingPoint();
            point.pointId = a0;
            com.talbero.framework.persistence.HibernateApi.getInstance().save(point);
        }
        return point;
    }


    public static com.talbero.argo.business.reference.RoutingPoint resolveRoutingPointFromPortCode(java.lang.String a0) { return null; }

    public java.lang.String getPointUnlocId() { return null; }
}
