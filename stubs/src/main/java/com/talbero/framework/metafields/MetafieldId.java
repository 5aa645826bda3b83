// Stand-in for the host platform's metafield id: the name of an entity field (its property name, e.g. "tranNbr"); a dotted id such as "tranUnit.unitId" follows references.
package com.talbero.framework.metafields;

import com.talbero.framework.metafields.entity.EntityId;

import java.io.Serializable;

/**
 * A field id. Ids are made by {@link MetafieldIdFactory}; two ids are equal when their names (and
 * entities, for an entity-aware id) are.
 */
public class MetafieldId implements Serializable, Comparable<MetafieldId> {

    static final String DELIMITER = ".";

    private final String _fieldId;
    private final EntityId _entityId;

    protected MetafieldId(String inFieldId) {
        this(inFieldId, null);
    }

    /**
     * @param inEntityId the (aliased) entity of a query that the field is read on; null for a plain id
     */
    protected MetafieldId(String inFieldId, EntityId inEntityId) {
        if (inFieldId == null) {
            throw new IllegalArgumentException("a metafield id needs a name");
        }
        _fieldId = inFieldId;
        _entityId = inEntityId;
    }

    /**
     * @return the id's name, dotted for a compound id ("tranUnit.unitId")
     */
    public String getFieldId() {
        return _fieldId;
    }

    /**
     * @return the full (dotted) id
     */
    public String getQualifiedId() {
        return _fieldId;
    }

    /**
     * @return the entity an entity-aware id is read on, null for a plain id
     */
    public EntityId getEntityId() {
        return _entityId;
    }

    /**
     * @return for "a.b.c" the id "a.b"; null for an id of one node
     */
    public MetafieldId getMfidExcludeRightMostNode() {
        int last = _fieldId.lastIndexOf(DELIMITER);
        return last > 0 ? MetafieldIdFactory.valueOf(_fieldId.substring(0, last)) : null;
    }

    /**
     * @return the first node's id ("a" of "a.b.c")
     */
    public MetafieldId getMfidLeftMostNode() {
        int first = _fieldId.indexOf(DELIMITER);
        return first > 0 ? MetafieldIdFactory.valueOf(_fieldId.substring(0, first)) : this;
    }

    /**
     * @return the last node's id ("c" of "a.b.c")
     */
    public MetafieldId getMfidRightMostNode() {
        int last = _fieldId.lastIndexOf(DELIMITER);
        return last > 0 ? MetafieldIdFactory.valueOf(_fieldId.substring(last + 1)) : this;
    }

    /**
     * Orders ids by name.
     */
    public int compareTo(MetafieldId inOther) {
        return _fieldId.compareTo(inOther._fieldId);
    }

    @Override
    public boolean equals(Object inOther) {
        if (this == inOther) {
            return true;
        }
        if (!(inOther instanceof MetafieldId)) {
            return false;
        }
        MetafieldId other = (MetafieldId) inOther;
        return _fieldId.equals(other._fieldId)
                && (_entityId == null ? other._entityId == null : _entityId.equals(other._entityId));
    }

    @Override
    public int hashCode() {
        return _fieldId.hashCode() * 31 + (_entityId == null ? 0 : _entityId.hashCode());
    }

    @Override
    public String toString() {
        return _fieldId;
    }
}
