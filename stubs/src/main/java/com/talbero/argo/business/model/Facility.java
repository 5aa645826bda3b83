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

    @Override
    public Serializable getPrimaryKey() {
        return fcyGkey;
    }
}
