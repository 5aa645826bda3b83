// Stand-in for the host platform's com.talbero.argo.business.api.LogicalEntity: an entity of the host's logical model (units, lots, bills of lading), read and written by property like any stored entity.
package com.talbero.argo.business.api;

public class LogicalEntity extends com.talbero.framework.persistence.HibernatingEntity implements com.talbero.argo.business.api.Serviceable {

    /**
     * @return the key; an entity that is stored declares its own
     */
    public java.io.Serializable getPrimaryKey() { return null; }
}
