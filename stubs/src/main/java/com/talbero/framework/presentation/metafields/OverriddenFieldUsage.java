// Stand-in for the host platform's com.talbero.framework.presentation.metafields.OverriddenFieldUsage: a plain shell holding only the members the module calls.
package com.talbero.framework.presentation.metafields;

/** A copy of a field usage with some settings (such as its LOV key) overridden. */
public class OverriddenFieldUsage extends com.talbero.framework.presentation.metafields.FieldUsage {

    public OverriddenFieldUsage(com.talbero.framework.presentation.metafields.FieldUsage a0) {
        super(a0.getMetafieldId(), a0.getDisplayMode());
        getAttributes().putAll(a0.getAttributes());
        setWidgetType(a0.getWidgetType());
    }

    public com.talbero.framework.presentation.lovs.key.LovKey getLovKey() { return _lovKey; }

    public void setLovKey(com.talbero.framework.presentation.lovs.key.LovKey a0) { _lovKey = a0; }

    private com.talbero.framework.presentation.lovs.key.LovKey _lovKey;
}
