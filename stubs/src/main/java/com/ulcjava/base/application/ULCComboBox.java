// Stand-in for the host platform's com.ulcjava.base.application.ULCComboBox: a plain shell holding only the members the module calls.
package com.ulcjava.base.application;

public class ULCComboBox {

    public java.lang.Object addActionListener(com.talbero.framework.ulc.server.application.controller.listener.AbstractCarinaActionListener a0) { return null; }

    public void addItem(java.lang.String a0) {}

    public boolean getActionListeners() { return false; }

    public int getSelectedIndex() { return 0; }

    public void removeActionListener(com.ulcjava.base.application.event.IActionListener a0) {}

    public void removeAllItems() {}

    public void requestFocus() {}

    public void setEnabled(boolean a0) {}

    public void setMaximumRowCount(int a0) {}

    public void setModel(com.ulcjava.base.application.IComboBoxModel a0) {}

    public void setName(java.lang.String a0) {}

    public void setSelectedIndex(int a0) {}

    public void setVisible(boolean a0) {}
}
