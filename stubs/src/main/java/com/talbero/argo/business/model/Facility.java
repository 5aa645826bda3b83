// Stand-in for the host platform's facility entity: a terminal of a complex (scope level 3).
package com.talbero.argo.business.model;

import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.persistence.HibernatingEntity;

import java.io.Serializable;
import java.util.TimeZone;

public class Facility extends HibernatingEntity {

    private Long fcyGkey;
    private String fcyId;
    private Complex fcyComplex;

    public Long getFcyGkey() {
        return fcyGkey;
    }

    public void setFcyGkey(Long inFcyGkey) {
        fcyGkey = inFcyGkey;
    }

    public String getFcyId() {
        return fcyId;
    }

    public void setFcyId(String inFcyId) {
        fcyId = inFcyId;
    }

    public Complex getFcyComplex() {
        return fcyComplex;
    }

    public void setFcyComplex(Complex inFcyComplex) {
        fcyComplex = inFcyComplex;
    }

    private com.talbero.argo.business.reference.RoutingPoint fcyRoutingPoint;

    public com.talbero.argo.business.reference.RoutingPoint getFcyRoutingPoint() {
        return fcyRoutingPoint;
    }

    public void setFcyRoutingPoint(com.talbero.argo.business.reference.RoutingPoint inFcyRoutingPoint) {
        fcyRoutingPoint = inFcyRoutingPoint;
    }

    /**
     * @return the ids of the facility's operator, complex and the facility, joined by "/" (e.g. "OPR/CPX/FCY")
     */
    public String getFcyPathName() {
        StringBuilder path = new StringBuilder();
        if (fcyComplex != null) {
            if (fcyComplex.getCpxOperator() != null) {
                path.append(fcyComplex.getCpxOperator().getOprId()).append('/');
            }
            path.append(fcyComplex.getCpxId()).append('/');
        }
        return path.append(fcyId).toString();
    }

    /**
     * @return the time zone of the facility's complex
     */
    public TimeZone getTimeZone() {
        return fcyComplex != null ? fcyComplex.getTimeZone() : TimeZone.getDefault();
    }

    /**
     * @return the scope id of the facility
     */
    public String getId() {
        return fcyId;
    }

    /**
     * @return the stored facility of the complex with that id, or null
     */
    public static Facility findFacility(String inFcyId, Complex inComplex) {
        for (Object entity : HibernateApi.getInstance().findEntitiesByName("Facility")) {
            Facility fcy = (Facility) entity;
            if (fcy.getFcyId() != null && fcy.getFcyId().equals(inFcyId) && fcy.getFcyComplex() == inComplex) {
                return fcy;
            }
        }
        return null;
    }

    /**
     * @return the stored facility with that id in the thread's complex, or null
     */
    /**
     * @return the complex's facility with this id; a new one (stored) when there is none. The name is not kept.
     */
    public static Facility findOrCreateFacility(String inFcyId, String inName, Complex inComplex,
                                                com.talbero.argo.business.reference.RoutingPoint inRoutingPoint) {
        Facility facility = findFacility(inFcyId, inComplex);
        if (facility == null) {
            facility = new Facility();
            facility.setFcyId(inFcyId);
            facility.setFcyComplex(inComplex);
            facility.setFcyRoutingPoint(inRoutingPoint);
            com.talbero.framework.persistence.HibernateApi.getInstance().save(facility);
        }
        return facility;
    }

    public static Facility findFacility(String inFcyId) {
        return findFacility(inFcyId, com.talbero.argo.ContextHelper.getThreadComplex());
    }

    /**
     * @return the facility's first stored yard, or null when it has none
     */
    public Yard getActiveYard() throws com.talbero.framework.util.BizViolation {
        java.util.List<Yard> yards = Yard.findActiveYardsForFacility(this);
        return yards.isEmpty() ? null : yards.get(0);
    }

    /**
     * @return whether this facility relays work to inFacility; this stand-in keeps no relays between
     * facilities
     */
    public boolean isFacilityRelayTo(Facility inFacility) {
        return false;
    }

    /**
     * @return the stored facility with that primary key, or null
     */
    public static Facility loadByGkey(Serializable inFcyGkey) {
        return (Facility) HibernateApi.getInstance().get(Facility.class, inFcyGkey);
    }

    @Override
    public Serializable getPrimaryKey() {
        return fcyGkey;
    }
}
