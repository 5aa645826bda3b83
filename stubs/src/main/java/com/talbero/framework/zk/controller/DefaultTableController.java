// Stand-in for the host platform's com.talbero.framework.zk.controller.DefaultTableController: a plain shell holding only the members the module calls.
package com.talbero.framework.zk.controller;

public class DefaultTableController implements com.talbero.framework.presentation.ui.table.ITableController {

    public boolean addActionElement(java.lang.String a0, com.talbero.framework.presentation.util.UserAction a1, com.talbero.framework.presentation.command.IBaseCommand a2) { return false; }

    public void clearMessages() {}

    public com.talbero.framework.presentation.command.IEntityCommand createRefreshCommand() { return null; }

    public void doAfterCompose(org.zkoss.zk.ui.Component a0) {}

    public java.lang.Object getAttribute(java.lang.String a0) { return null; }

    public com.talbero.framework.presentation.command.ICommand getCommand(com.talbero.framework.presentation.util.UserAction a0) { return null; }

    public com.talbero.framework.presentation.command.IBaseCommand getDoubleClickCommand(java.util.Map<java.lang.String, java.lang.Object> a0) { return null; }

    public java.lang.Object getEntityNameBelongingToTable() { return null; }

    public java.util.Date getLastRefreshTimestamp() { return null; }

    public com.talbero.framework.presentation.command.IBaseCommand getRefreshCommand() { return null; }

    public java.lang.Object getSelectedItemsKeysArray() { return null; }

    public boolean getSharedUiTableManager() { return false; }

    public com.talbero.framework.presentation.variforms.api.TableVariform getTable() { return null; }

    public void refresh() {}

    public void setAttribute(java.lang.String a0, java.util.Map<java.lang.String,com.talbero.framework.presentation.command.IBaseCommand> a1) {}

    public void setLastRefreshTimestamp(java.util.Date a0) {}
}
