// Stand-in for the host platform's com.talbero.framework.presentation.metafields.FieldUsage: a plain shell holding only the members the module calls.
package com.talbero.framework.presentation.metafields;

/** How a form uses a field: the field, its display mode, widget type and further attributes. */
public class FieldUsage implements java.io.Serializable {

    public FieldUsage(com.talbero.framework.metafields.MetafieldId inMetafieldId, com.talbero.framework.presentation.util.DisplayMode inDisplayMode) {
        _metafieldId = inMetafieldId;
        _displayMode = inDisplayMode;
    }

    public java.lang.Object getAttribute(java.lang.String a0) { return _attributes.get(a0); }

    public java.util.Map<java.lang.String, java.lang.Object> getAttributes() { return _attributes; }

    public com.talbero.framework.presentation.util.DisplayMode getDisplayMode() { return _displayMode; }

    /** @return the qualified id of the field */
    public java.lang.String getFieldId() { return _metafieldId == null ? null : _metafieldId.getQualifiedId(); }

    public com.talbero.framework.metafields.MetafieldId getMetafieldId() { return _metafieldId; }

    public java.lang.Object getWidgetType() { return _widgetType; }

    public void setAttribute(java.lang.String a0, java.lang.Object a1) { _attributes.put(a0, a1); }

    public void setDisplayMode(com.talbero.framework.presentation.util.DisplayMode a0) { _displayMode = a0; }

    public void setWidgetType(java.lang.Object a0) { _widgetType = a0; }

    private final com.talbero.framework.metafields.MetafieldId _metafieldId;
    private final java.util.Map<java.lang.String, java.lang.Object> _attributes = new java.util.HashMap<java.lang.String, java.lang.Object>();
    private com.talbero.framework.presentation.util.DisplayMode _displayMode;
    private java.lang.Object _widgetType;
}
