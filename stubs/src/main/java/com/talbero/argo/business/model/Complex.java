// Stand-in for the host platform's complex entity: a port complex of an operator (scope level 2), with the time zone its facilities work in.
package com.talbero.argo.business.model;

import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.persistence.HibernatingEntity;

import java.io.Serializable;
import java.util.TimeZone;

public class Complex extends HibernatingEntity {

    private Long cpxGkey;
    private String cpxId;
    private Operator cpxOperator;
    private String cpxTimeZoneId;

    public Long getCpxGkey() {
        return cpxGkey;
    }

    public void setCpxGkey(Long inCpxGkey) {
        cpxGkey = inCpxGkey;
    }

    public String getCpxId() {
        return cpxId;
    }

    public void setCpxId(String inCpxId) {
        cpxId = inCpxId;
    }

    private String cpxName;

    public String getCpxName() {
        return cpxName;
    }

    public void setCpxName(String inCpxName) {
        cpxName = inCpxName;
    }

    public Operator getCpxOperator() {
        return cpxOperator;
    }

    public void setCpxOperator(Operator inCpxOperator) {
        cpxOperator = inCpxOperator;
    }

    /**
     * @return the id of the complex's time zone (e.g. "America/Los_Angeles"), or null for the JVM's default
     */
    public String getCpxTimeZoneId() {
        return cpxTimeZoneId;
    }

    public void setCpxTimeZoneId(String inCpxTimeZoneId) {
        cpxTimeZoneId = inCpxTimeZoneId;
    }

    public TimeZone getTimeZone() {
        return cpxTimeZoneId == null ? TimeZone.getDefault() : TimeZone.getTimeZone(cpxTimeZoneId);
    }

    /**
     * @return the scope id of the complex
     */
    public String getId() {
        return cpxId;
    }

    /**
     * @return the stored complex of the operator with that id, or null
     */
    public static Complex findComplex(String inCpxId, Operator inOperator) {
        for (Object entity : HibernateApi.getInstance().findEntitiesByName("Complex")) {
            Complex cpx = (Complex) entity;
            if (cpx.getCpxId() != null && cpx.getCpxId().equals(inCpxId) && cpx.getCpxOperator() == inOperator) {
                return cpx;
            }
        }
        return null;
    }

    @Override
    public Serializable getPrimaryKey() {
        return cpxGkey;
    }
}
