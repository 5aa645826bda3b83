// Stand-in for the host platform's com.ulcjava.base.application.ULCButton: a plain shell holding only the members the module calls.
package com.ulcjava.base.application;

public class ULCButton {

    public java.lang.Object addActionListener(com.talbero.framework.ulc.server.application.controller.listener.AbstractCarinaActionListener a0) { return null; }

    public void addActionListener(java.lang.Object a0) {}

    public java.lang.Object addFocusListener(com.talbero.framework.ulc.server.application.controller.listener.AbstractCarinaFocusListener a0) { return null; }

    public boolean getActionListeners() { return false; }

    public boolean isEnabled() { return false; }

    public void removeActionListener(com.talbero.framework.ulc.server.application.controller.listener.AbstractCarinaActionListener a0) {}

    public void removeActionListener(com.ulcjava.base.application.event.IActionListener a0) {}

    public void removeActionListener(java.lang.Object a0) {}

    public void requestFocus() {}

    public void setEnabled(boolean a0) {}

    public void setEnabler(com.ulcjava.base.application.enabler.ULCHasChangedEnabler a0) {}

    public void setNextFocusableComponent(com.ulcjava.base.application.ULCButton a0) {}

    public void setNextFocusableComponent(com.ulcjava.base.application.ULCComboBox a0) {}

    public void setNextFocusableComponent(com.ulcjava.base.application.ULCComponent a0) {}

    public void setText(java.lang.Object a0) {}

    public void setText(java.lang.String a0) {}

    public void setToolTipText(java.lang.String a0) {}

    public void setVisible(boolean a0) {}
}
