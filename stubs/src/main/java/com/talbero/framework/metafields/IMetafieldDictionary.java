// Stand-in for the host platform's com.talbero.framework.metafields.IMetafieldDictionary: a plain shell holding only the members the module calls.
package com.talbero.framework.metafields;

public interface IMetafieldDictionary {

    default com.talbero.framework.metafields.Metafield findMetafield(com.talbero.framework.metafields.MetafieldId a0) { return null; }

    default java.util.Set<com.talbero.framework.metafields.Metafield> getEnabledCustomedMetafields(java.lang.String a0) { return null; }

    default com.talbero.framework.metafields.entity.MetafieldEntity getEntityEntry(com.talbero.framework.metafields.entity.EntityId a0) { return null; }
}
