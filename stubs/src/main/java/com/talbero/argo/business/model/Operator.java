// Stand-in for the host platform's operator entity: the terminal operator, the broadest scope (level 1) a user works in.
package com.talbero.argo.business.model;

import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.persistence.HibernatingEntity;

import java.io.Serializable;

public class Operator extends HibernatingEntity {

    private Long oprGkey;
    private String oprId;

    public Long getOprGkey() {
        return oprGkey;
    }

    public void setOprGkey(Long inOprGkey) {
        oprGkey = inOprGkey;
    }

    public String getOprId() {
        return oprId;
    }

    public void setOprId(String inOprId) {
        oprId = inOprId;
    }

    /**
     * @return the scope id of the operator
     */
    public String getId() {
        return oprId;
    }

    /**
     * @return the stored operator with that id, or null
     */
    public static Operator findOperator(String inOprId) {
        for (Object entity : HibernateApi.getInstance().findEntitiesByName("Operator")) {
            Operator opr = (Operator) entity;
            if (opr.getOprId() != null && opr.getOprId().equals(inOprId)) {
                return opr;
            }
        }
        return null;
    }

    @Override
    public Serializable getPrimaryKey() {
        return oprGkey;
    }
}
