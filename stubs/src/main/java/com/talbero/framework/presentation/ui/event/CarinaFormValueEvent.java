// Stand-in for the host platform's com.talbero.framework.presentation.ui.event.CarinaFormValueEvent: a plain shell holding only the members the module calls.
package com.talbero.framework.presentation.ui.event;

/** A form widget's value changed: the widget, its old and new value. */
public class CarinaFormValueEvent extends com.talbero.framework.presentation.ui.event.CarinaUIEvent {

    public CarinaFormValueEvent(com.talbero.framework.presentation.ui.ICarinaWidget inWidget, java.lang.Object inOldValue, java.lang.Object inNewValue) {
        super(inWidget, inNewValue);
        _oldValue = inOldValue;
    }

    public java.lang.Object getNewValue() { return getData(); }

    public java.lang.Object getOldValue() { return _oldValue; }

    public com.talbero.framework.presentation.ui.ICarinaWidget getWidget() { return (com.talbero.framework.presentation.ui.ICarinaWidget) getSource(); }

    private final java.lang.Object _oldValue;
}
