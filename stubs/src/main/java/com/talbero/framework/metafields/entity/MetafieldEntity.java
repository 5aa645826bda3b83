// Stand-in for the host platform's com.talbero.framework.metafields.entity.MetafieldEntity: a plain shell holding only the members the module calls.
package com.talbero.framework.metafields.entity;

public class MetafieldEntity {

    public java.util.Set<com.talbero.framework.metafields.MetafieldId> getDynamicFields() { return null; }

    public java.util.Collection<com.talbero.framework.metafields.MetafieldId> getEntityFields() { return null; }

    public com.talbero.framework.metafields.MetafieldId getModelExtensionDynamicComponent() { return null; }
}
