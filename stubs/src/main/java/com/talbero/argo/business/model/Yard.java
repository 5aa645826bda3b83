// Stand-in for the host platform's yard entity: a yard of a facility (scope level 4, the most specific).
package com.talbero.argo.business.model;

import com.talbero.framework.persistence.HibernateApi;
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

    /**
     * @return the facility the yard is in
     */
    public Facility getLocFacility() {
        return yrdFacility;
    }

    /**
     * @return the scope id of the yard
     */
    public String getId() {
        return yrdId;
    }

    /**
     * @return the stored yard of the facility with that id, or null
     */
    public static Yard findYard(String inYrdId, Facility inFacility) {
        for (Yard yard : findActiveYardsForFacility(inFacility)) {
            if (yard.getYrdId() != null && yard.getYrdId().equals(inYrdId)) {
                return yard;
            }
        }
        return null;
    }

    /**
     * @return the stored yards of the facility
     */
    public static java.util.List<Yard> findActiveYardsForFacility(Facility inFacility) {
        java.util.List<Yard> yards = new java.util.ArrayList<Yard>();
        for (Object entity : HibernateApi.getInstance().findEntitiesByName("Yard")) {
            Yard yard = (Yard) entity;
            if (yard.getYrdFacility() == inFacility) {
                yards.add(yard);
            }
        }
        return yards;
    }

    /**
     * @return the stored yard with that gkey, or null
     */
    public static Yard hydrate(Serializable inGkey) {
        return (Yard) HibernateApi.getInstance().get(Yard.class, inGkey);
    }

    /**
     * @return the stored yard with that gkey
     */
    public static Yard loadByGkey(Long inGkey) {
        return (Yard) HibernateApi.getInstance().load(Yard.class, inGkey);
    }

    @Override
    public Serializable getPrimaryKey() {
        return yrdGkey;
    }

    public boolean isValidSlotName(String inSlotName) { return inSlotName != null && inSlotName.trim().length() > 0; }

    public com.talbero.spatial.business.model.AbstractBin getYrdBinModel() { return null; }
}
