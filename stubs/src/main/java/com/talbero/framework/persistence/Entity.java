// Stand-in for the host platform's persistent entity interface: an entity has a primary key, an entity name and field values by metafield id.
package com.talbero.framework.persistence;

import com.talbero.framework.metafields.MetafieldId;

import java.io.Serializable;

public interface Entity {

    /**
     * @return the primary key, null until the entity is saved
     */
    Serializable getPrimaryKey();

    /**
     * @return the entity's name, the simple name of its class (e.g. "TruckTransaction")
     */
    String getEntityName();

    Object getFieldValue(MetafieldId inFieldId);

    void setFieldValue(MetafieldId inFieldId, Object inFieldValue);
}
