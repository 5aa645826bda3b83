// Stand-in for the host platform's com.talbero.framework.presentation.ui.CarinaWidget: a plain shell holding only the members the module calls.
package com.talbero.framework.presentation.ui;

/** Holds a form widget's field usage, value, state and listeners; a changed value is told to the value listeners. */
public class CarinaWidget implements com.talbero.framework.presentation.ui.ICarinaLovWidget {

    public CarinaWidget(com.talbero.framework.presentation.metafields.FieldUsage inFieldUsage) {
        _fieldUsage = inFieldUsage;
        if (inFieldUsage != null) {
            _attributes.putAll(inFieldUsage.getAttributes());
            _required = Boolean.TRUE.equals(inFieldUsage.getAttribute(com.talbero.framework.presentation.variforms.HostVariforms.REQUIRED));
            if (inFieldUsage instanceof com.talbero.framework.presentation.metafields.OverriddenFieldUsage) {
                _lovKey = ((com.talbero.framework.presentation.metafields.OverriddenFieldUsage) inFieldUsage).getLovKey();
            }
        }
    }

    public void addEnterKeyListener(com.talbero.framework.presentation.ui.event.listener.ICarinaEventListener a0) { _enterKeyListeners.add(a0); }

    public void addEventListener(com.talbero.framework.presentation.ui.event.listener.ICarinaEventListener a0) { _eventListeners.add(a0); }

    public void addFormValueListener(com.talbero.framework.presentation.ui.event.listener.AbstractCarinaFormValueListener a0) { _valueListeners.add(a0); }

    public void fireEvent(java.lang.String a0) {
        if ("onChange".equals(a0)) {
            notifyValueListeners(_value, _value);
        } else if ("onOK".equals(a0)) {
            for (com.talbero.framework.presentation.ui.event.listener.ICarinaEventListener listener :
                    new java.util.ArrayList<com.talbero.framework.presentation.ui.event.listener.ICarinaEventListener>(_enterKeyListeners)) {
                listener.actionPerformed(new com.talbero.framework.presentation.ui.event.CarinaUIEvent(this));
            }
        } else {
            for (com.talbero.framework.presentation.ui.event.listener.ICarinaEventListener listener :
                    new java.util.ArrayList<com.talbero.framework.presentation.ui.event.listener.ICarinaEventListener>(_eventListeners)) {
                listener.actionPerformed(new com.talbero.framework.presentation.ui.event.CarinaUIEvent(this, a0));
            }
        }
    }

    public java.util.Map<java.lang.String, java.lang.Object> getAttributes() { return _attributes; }

    public <T> T getComponent() { return getNativeComponent(); }

    public com.talbero.framework.presentation.metafields.FieldUsage getFieldUsage() { return _fieldUsage; }

    public com.talbero.framework.presentation.lovs.key.LovKey getLovKey() { return _lovKey; }

    /** @return the toolkit's widget; made by the thread's native factory (see setNativeFactory) if none yet */
    @SuppressWarnings("unchecked")
    public <T> T getNativeComponent() {
        if (_nativeComponent == null && NATIVE_FACTORY.get() != null) {
            _nativeComponent = NATIVE_FACTORY.get().apply(this);
        }
        return (T) _nativeComponent;
    }

    /** The toolkit making this thread's native widgets (null: none are made). */
    public static void setNativeFactory(java.util.function.Function<CarinaWidget, Object> inFactory) { NATIVE_FACTORY.set(inFactory); }

    private static final ThreadLocal<java.util.function.Function<CarinaWidget, Object>> NATIVE_FACTORY =
            new ThreadLocal<java.util.function.Function<CarinaWidget, Object>>();

    public java.lang.Object getValue() { return _value; }

    /** @return the toolkit's label of the widget (see setWidgetLabel), or null */
    @SuppressWarnings("unchecked")
    public <T> T getWidgetLabel() { return (T) _widgetLabel; }

    public void setWidgetLabel(java.lang.Object inWidgetLabel) { _widgetLabel = inWidgetLabel; }

    public java.lang.String getWidgetLabelText() { return _label; }

    public boolean isEnabled() { return _enabled; }

    public boolean isRequired() { return _required; }

    public boolean isVisible() { return _visible; }

    public void removeFormValueListener(com.talbero.framework.presentation.ui.event.listener.AbstractCarinaFormValueListener a0) { _valueListeners.remove(a0); }

    public void setEnabled(boolean a0) { _enabled = a0; }

    public void setLovKey(com.talbero.framework.presentation.lovs.key.LovKey a0) { _lovKey = a0; }

    public void setNativeComponent(java.lang.Object inNativeComponent) { _nativeComponent = inNativeComponent; }

    public void setRequired(boolean a0) { _required = a0; }

    public void setValue(java.lang.Object a0, boolean a1) {
        java.lang.Object old = _value;
        _value = a0;
        if (a1 && !java.util.Objects.equals(old, a0)) {
            notifyValueListeners(old, a0);
        }
    }

    public void setVisible(boolean a0) { _visible = a0; }

    public void setWidgetLabelText(java.lang.String a0) { _label = a0; }

    public void validate() throws com.talbero.framework.util.BizViolation {
        if (_required && (_value == null || _value.toString().trim().isEmpty())) {
            // the host's required-field message, naming the field
            throw com.talbero.framework.util.BizViolation.createFieldViolation(com.talbero.framework.FrameworkPropertyKeys.VALIDATION__REQUIRED_FIELD, null,
                    getMetafieldId(), getMetafieldId() == null ? null : getMetafieldId().getFieldId());
        }
    }

    private void notifyValueListeners(java.lang.Object inOld, java.lang.Object inNew) {
        com.talbero.framework.presentation.ui.event.CarinaFormValueEvent event = new com.talbero.framework.presentation.ui.event.CarinaFormValueEvent(this, inOld, inNew);
        for (com.talbero.framework.presentation.ui.event.listener.AbstractCarinaFormValueListener listener :
                new java.util.ArrayList<com.talbero.framework.presentation.ui.event.listener.AbstractCarinaFormValueListener>(_valueListeners)) {
            listener.valueChanged(event);
        }
    }

    private final com.talbero.framework.presentation.metafields.FieldUsage _fieldUsage;
    private final java.util.Map<java.lang.String, java.lang.Object> _attributes = new java.util.HashMap<java.lang.String, java.lang.Object>();
    private final java.util.List<com.talbero.framework.presentation.ui.event.listener.AbstractCarinaFormValueListener> _valueListeners =
            new java.util.ArrayList<com.talbero.framework.presentation.ui.event.listener.AbstractCarinaFormValueListener>();
    private final java.util.List<com.talbero.framework.presentation.ui.event.listener.ICarinaEventListener> _eventListeners =
            new java.util.ArrayList<com.talbero.framework.presentation.ui.event.listener.ICarinaEventListener>();
    private final java.util.List<com.talbero.framework.presentation.ui.event.listener.ICarinaEventListener> _enterKeyListeners =
            new java.util.ArrayList<com.talbero.framework.presentation.ui.event.listener.ICarinaEventListener>();
    private java.lang.Object _value;
    private java.lang.Object _nativeComponent;
    private com.talbero.framework.presentation.lovs.key.LovKey _lovKey;
    private java.lang.String _label;
    private java.lang.Object _widgetLabel;
    private boolean _enabled = true;
    private boolean _required;
    private boolean _visible = true;
}
