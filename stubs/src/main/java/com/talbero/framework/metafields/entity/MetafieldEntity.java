// Stand-in for the host platform's com.talbero.framework.metafields.entity.MetafieldEntity: an entity's entry in the metafield dictionary (its stored fields), holding only the members the module calls.
package com.talbero.framework.metafields.entity;

public class MetafieldEntity {

    private final java.util.Collection<com.talbero.framework.metafields.MetafieldId> _fields;

    public MetafieldEntity() {
        this(java.util.Collections.<com.talbero.framework.metafields.MetafieldId>emptyList());
    }

    public MetafieldEntity(java.util.Collection<com.talbero.framework.metafields.MetafieldId> inFields) {
        _fields = inFields;
    }

    public java.util.Set<com.talbero.framework.metafields.MetafieldId> getDynamicFields() { return java.util.Collections.emptySet(); }

    public java.util.Collection<com.talbero.framework.metafields.MetafieldId> getEntityFields() { return _fields; }

    public com.talbero.framework.metafields.MetafieldId getModelExtensionDynamicComponent() { return null; }
}
