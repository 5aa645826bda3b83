// Stand-in for the host platform's com.ulcjava.base.application.ULCComponent: a plain shell holding only the members the module calls.
package com.ulcjava.base.application;

public class ULCComponent extends com.ulcjava.base.application.ULCMenuItem {

    public void addFocusListener(com.talbero.framework.ulc.server.application.controller.listener.AbstractCarinaFocusListener a0) {}

    public java.lang.Object getColumn(com.talbero.framework.metafields.MetafieldId a0) { return null; }

    public com.talbero.framework.ulc.server.application.model.table.IMetafieldTableModel getMetafieldTableModel() { return null; }

    public java.lang.Object getModel() { return null; }

    public com.talbero.framework.metafields.MetafieldIdList getQueryFields(com.talbero.framework.presentation.context.RequestContext a0) { return null; }

    public java.lang.Object getRootPane() { return null; }

    public int[] getSelectedRows() { return null; }

    public com.ulcjava.base.application.ULCListSelectionModel getSelectionModel() { return null; }

    public void removeColumn(java.lang.Object a0) {}

    public void requestFocus() {}

    public void setEnabled(boolean a0) {}

    public void setNextFocusableComponent(com.ulcjava.base.application.ULCComboBox a0) {}

    public void setNextFocusableComponent(com.ulcjava.base.application.ULCComponent a0) {}

    public void setToolTipText(java.lang.String a0) {}
}
