// Stand-in for the host platform's com.talbero.framework.ulc.server.application.controller.listener.AbstractCarinaActionListener: a plain shell holding only the members the module calls.
package com.talbero.framework.ulc.server.application.controller.listener;

public class AbstractCarinaActionListener {

    public static com.ulcjava.base.application.ULCBoxPane ULCBoxPane;

    public static java.lang.Object _addButton;

    public static java.lang.Object _component;

    public static java.lang.Object _deleteButton;

    public static java.lang.Object _editButton;

    public static java.util.List<java.lang.Object> _subPanels;

    public static java.lang.Object _subcontrollerMenu;

    public static java.lang.Object _view;

    public void addSubPanel(java.lang.Object a0) {}

    public void clearForm() {}

    public java.lang.Object configureMenuItem(com.talbero.framework.presentation.command.VariformUiCommand a0) { return null; }

    public java.lang.Object configureMenuItem(java.lang.Object a0) { return null; }

    public void createSubComponents() {}

    public void disableDeleteRowButton() {}

    public void disablePostNewRowButton() {}

    public void dispose() {}

    public void enableAddButton() {}

    protected void enableWidgets(boolean a0) {}

    public java.lang.Object getActionsMenu() { return null; }

    public java.util.List<com.talbero.framework.presentation.util.UserAction> getApptActions() { return null; }

    public java.lang.Object getComponent() { return null; }

    public com.talbero.framework.presentation.metafields.FieldUsage getFieldUsage() { return null; }

    public com.talbero.framework.util.ValueObject getFlexFields(java.lang.String a0, java.lang.String a1, java.io.Serializable a2) { return null; }

    public com.talbero.framework.presentation.ui.ICarinaWidget getFormWidget(com.talbero.framework.metafields.MetafieldId a0) { return null; }

    public com.talbero.framework.ulc.server.application.controller.table.VariformTableViewController getGateAppointmentsTableController() { return null; }

    public com.talbero.framework.ulc.server.application.controller.table.VariformTableViewController getGateGroupsTableController() { return null; }

    public com.talbero.framework.ulc.server.application.controller.table.VariformTableViewController getGateTransactionsTableController() { return null; }

    public java.lang.Object getParentWindow() { return null; }

    public java.lang.Object getSelectedNode() { return null; }

    public com.ulcjava.base.application.ULCComponent getTable() { return null; }

    public com.talbero.framework.ulc.server.context.UlcRequestContext getUlcRequestContext() { return null; }

    public void hidePostNewRowButton() {}

    protected java.lang.Object internalGetValue() { return null; }

    public boolean isActionAllowed(java.lang.Object a0, java.lang.Object a1, java.lang.String a2, java.io.Serializable[] a3) { return false; }

    public void safeActionPerformed(com.ulcjava.base.application.event.ActionEvent a0) {}
}
