// Stand-in for the host platform's com.talbero.framework.ulc.server.application.view.form.widget.AbstractFormWidget: a plain shell holding only the members the module calls.
package com.talbero.framework.ulc.server.application.view.form.widget;

import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.presentation.metafields.FieldUsage;
import com.talbero.framework.ulc.server.application.view.form.widget.event.FormValueEvent;
import com.talbero.framework.ulc.server.application.view.form.widget.event.IFormValueListener;
import com.ulcjava.base.application.ULCComponent;
import com.ulcjava.base.application.ULCLabel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** A widget holding its value; its component is made on first use. */
public abstract class AbstractFormWidget implements IFormWidget {

    private final FieldUsage _fieldUsage;
    private MetafieldId _metafieldId;
    private ULCComponent _component;
    private ULCLabel _label;
    private Object _value;
    private boolean _enabled = true;
    private boolean _visible = true;
    private boolean _required;
    private final List<IFormValueListener> _listeners = new ArrayList<IFormValueListener>();
    private final Map<String, Object> _attributes = new HashMap<String, Object>();

    protected AbstractFormWidget(FieldUsage inFieldUsage) {
        _fieldUsage = inFieldUsage;
        _metafieldId = inFieldUsage == null ? null : inFieldUsage.getMetafieldId();
    }

    protected AbstractFormWidget(MetafieldId inMetafieldId) {
        _fieldUsage = null;
        _metafieldId = inMetafieldId;
    }

    public MetafieldId getMetafieldId() { return _metafieldId; }

    public FieldUsage getFieldUsage() { return _fieldUsage; }

    public ULCComponent getComponent() {
        if (_component == null) {
            _component = createComponent();
            // a widget disabled before its component was made shows disabled
            _component.setEnabled(_enabled);
            configureComponent();
            addListenerSupportIfNeeded();
        }
        return _component;
    }

    protected abstract ULCComponent createComponent();

    protected void configureComponent() {}

    protected void addListenerSupportIfNeeded() {}

    protected void removeListenerSupportIfNeeded() {}

    public ULCLabel getLabel() {
        if (_label == null) {
            _label = new ULCLabel(_metafieldId == null ? "" : _metafieldId.getFieldId());
        }
        return _label;
    }

    public LayoutHints getLayoutHints() { return new LayoutHints(); }

    public Class[] getSupportedValueClasses() { return new Class[]{Object.class}; }

    public Object getValue() {
        try {
            return internalGetValue();
        } catch (com.talbero.framework.util.BizViolation inViolation) {
            throw com.talbero.framework.util.BizFailure.wrap(inViolation);
        }
    }

    public void setValue(Object inValue) { setValue(inValue, false); }

    /** Sets the value; with inFireEvent the listeners hear of it when it is another value than the widget held. */
    public void setValue(Object inValue, boolean inFireEvent) {
        Object before = getValue();
        try {
            internalSetValue(inValue);
        } catch (com.talbero.framework.util.BizViolation inViolation) {
            throw com.talbero.framework.util.BizFailure.wrap(inViolation);
        }
        if (inFireEvent && !java.util.Objects.equals(before, getValue())) {
            fireEvent();
        }
    }

    protected Object internalGetValue() throws com.talbero.framework.util.BizViolation { return _value; }

    protected void internalSetValue(Object inValue) throws com.talbero.framework.util.BizViolation { _value = inValue; }

    public String getUiValue() {
        Object value = getValue();
        return value == null ? null : value.toString();
    }

    public boolean isEnabled() { return _enabled; }

    public void setEnabled(boolean inEnabled) {
        _enabled = inEnabled;
        if (_component != null) {
            _component.setEnabled(inEnabled);
        }
    }

    public boolean isVisible() { return _visible; }

    public void setVisible(boolean inVisible) {
        _visible = inVisible;
        if (_component != null) {
            _component.setVisible(inVisible);
        }
    }

    public boolean isRequired() { return _required; }

    public void setRequired(boolean inRequired) { _required = inRequired; }

    public void requestFocus() { getComponent().requestFocus(); }

    public void addFormValueListener(IFormValueListener inListener) { _listeners.add(inListener); }

    public void removeFormValueListener(IFormValueListener inListener) { _listeners.remove(inListener); }

    public void fireEvent() {
        FormValueEvent event = new FormValueEvent(this);
        for (IFormValueListener listener : new ArrayList<IFormValueListener>(_listeners)) {
            listener.valueChanged(event);
        }
    }

    public void accept(IFormWidgetVisitor inVisitor) { inVisitor.visit(this); }

    public void attachHasChangedSource(final com.ulcjava.base.application.enabler.ULCHasChangedEnabler inHasChangedEnabler) {
        addFormValueListener(new IFormValueListener() {
            public void valueChanged(FormValueEvent inEvent) {
                inHasChangedEnabler.setHasChanged(true);
            }
        });
    }

    public Object getAttribute(String inName) { return _attributes.get(inName); }

    public com.talbero.framework.ulc.server.context.UlcRequestContext getUlcRequestContext() {
        return com.talbero.framework.ulc.server.context.UlcRequestContextFactory.currentUlcRequestContext();
    }

    public void setAttribute(String inName, Object inValue) { _attributes.put(inName, inValue); }

    public void dispose() {
        removeListenerSupportIfNeeded();
        _listeners.clear();
    }
}
