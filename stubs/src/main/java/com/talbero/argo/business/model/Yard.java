// Stand-in for the host platform's yard entity: a yard of a facility (scope level 4, the most specific).
package com.talbero.argo.business.model;

import com.talbero.framework.persistence.HibernatingEntity;

import java.io.Serializable;

public class Yard extends HibernatingEntity {

    private Long yrdGkey;
    private String yrdId;
    private Facility yrdFacility;

    public Long getYrdGkey() {
        return yrdGkey;
    }

    public void setYrdGkey(Long inYrdGkey) {
        yrdGkey = inYrdGkey;
    }

    public String getYrdId() {
        return yrdId;
    }

    public void setYrdId(String inYrdId) {
        yrdId = inYrdId;
    }

    public Facility getYrdFacility() {
        return yrdFacility;
    }

    public void setYrdFacility(Facility inYrdFacility) {
        yrdFacility = inYrdFacility;
    }

    @Override
    public Serializable getPrimaryKey() {
        return yrdGkey;
    }
}
