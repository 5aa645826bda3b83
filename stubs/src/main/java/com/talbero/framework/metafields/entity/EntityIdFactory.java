// Stand-in for the host platform's entity id factory: makes entity ids by entity name (and query alias).
package com.talbero.framework.metafields.entity;

public final class EntityIdFactory {

    private EntityIdFactory() {
    }

    public static EntityId valueOf(String inEntityName) {
        return inEntityName == null ? null : new EntityId(inEntityName, null);
    }

    public static EntityId valueOf(String inEntityName, String inAlias) {
        return inEntityName == null ? null : new EntityId(inEntityName, inAlias);
    }
}
