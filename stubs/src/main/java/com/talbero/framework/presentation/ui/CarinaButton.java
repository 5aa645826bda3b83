// Stand-in for the host platform's com.talbero.framework.presentation.ui.CarinaButton: a plain shell holding only the members the module calls.
package com.talbero.framework.presentation.ui;

public class CarinaButton extends com.ulcjava.base.application.ULCButton {

    public java.lang.Object addEnterKeyListener(com.talbero.framework.presentation.ui.event.listener.AbstractCarinaEventListener a0) { return null; }

    public java.lang.Object addListener(com.talbero.framework.presentation.ui.event.listener.AbstractCarinaEventListener a0) { return null; }

    public java.lang.Object getAdapterButton() { return null; }

    public boolean getListeners() { return false; }

    public boolean isEnabled() { return false; }

    public void removeAllListeners() {}

    public void removeListener(com.talbero.framework.presentation.ui.event.listener.AbstractCarinaEventListener a0) {}

    public void removeListener(com.talbero.framework.presentation.ui.event.listener.ICarinaEventListener a0) {}

    public void requestFocus() {}

    public void setEnabled(boolean a0) {}

    public void setIconId(java.lang.Object a0) {}

    public void setInoperable(boolean a0) {}

    public void setLabel(java.lang.String a0) {}

    public void setLabelPropertyKey(com.talbero.framework.util.internationalization.PropertyKey a0) {}

    public void setName(java.lang.String a0) {}

    public void setVisible(boolean a0) {}
}
