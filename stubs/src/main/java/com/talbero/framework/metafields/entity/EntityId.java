// Stand-in for the host platform's entity id: an entity's name, with the alias it has in a query when it is joined in.
package com.talbero.framework.metafields.entity;

import java.io.Serializable;

public class EntityId implements Serializable {

    private final String _entityName;
    private final String _alias;

    EntityId(String inEntityName, String inAlias) {
        _entityName = inEntityName;
        _alias = inAlias;
    }

    /**
     * @return the entity's name, e.g. "TruckTransaction"
     */
    public String getEntityName() {
        return _entityName;
    }

    /**
     * @return the alias the entity has in a query (null when none is given)
     */
    public String getAlias() {
        return _alias;
    }

    @Override
    public boolean equals(Object inOther) {
        if (!(inOther instanceof EntityId)) {
            return false;
        }
        EntityId other = (EntityId) inOther;
        return equal(_entityName, other._entityName) && equal(_alias, other._alias);
    }

    private static boolean equal(Object inA, Object inB) {
        return inA == null ? inB == null : inA.equals(inB);
    }

    @Override
    public int hashCode() {
        return (_entityName == null ? 0 : _entityName.hashCode()) * 31 + (_alias == null ? 0 : _alias.hashCode());
    }

    @Override
    public String toString() {
        return _alias == null ? _entityName : _entityName + " " + _alias;
    }
}
