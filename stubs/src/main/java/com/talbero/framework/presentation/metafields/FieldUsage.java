// Stand-in for the host platform's com.talbero.framework.presentation.metafields.FieldUsage: a plain shell holding only the members the module calls.
package com.talbero.framework.presentation.metafields;

public class FieldUsage {

    public java.lang.Object getAttribute(java.lang.String a0) { return null; }

    public java.lang.Object getAttributes() { return null; }

    public com.talbero.framework.presentation.util.DisplayMode getDisplayMode() { return null; }

    public java.io.Serializable getFieldId() { return null; }

    public com.talbero.framework.metafields.MetafieldId getMetafieldId() { return null; }

    public java.lang.Object getWidgetType() { return null; }
}
