// Stand-in for the host platform's reference entity base: an entity of reference data, scoped by a scope field and known by a natural key.
package com.talbero.framework.persistence;

import com.talbero.framework.metafields.MetafieldId;

public abstract class ReferenceEntity extends HibernatingEntity {

    /**
     * @return the field holding the scope the entity belongs to, or null when it is not scoped
     */
    public MetafieldId getScopeFieldId() {
        return null;
    }

    /**
     * @return the value of the natural key field, or the primary key when there is none
     */
    public Object getNaturalKey() {
        MetafieldId natural = getNaturalKeyField();
        return natural != null ? getFieldValue(natural) : getPrimaryKey();
    }
}
