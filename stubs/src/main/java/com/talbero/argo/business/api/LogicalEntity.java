// Stand-in for the host platform's com.talbero.argo.business.api.LogicalEntity: an entity of the host's logical model (units, lots, bills of lading, chargeable appointments) that services (events, holds) apply to; read and written by property like any stored entity.
package com.talbero.argo.business.api;

public interface LogicalEntity extends com.talbero.argo.business.api.Serviceable {

    /**
     * @return the key, null until the entity is saved
     */
    java.io.Serializable getPrimaryKey();

    /**
     * @return the value of the field (a dotted id follows references)
     */
    java.lang.Object getFieldValue(com.talbero.framework.metafields.MetafieldId inFieldId);
}
