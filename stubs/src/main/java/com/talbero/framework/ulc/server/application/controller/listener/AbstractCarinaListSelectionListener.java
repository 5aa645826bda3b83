// Stand-in for the host platform's com.talbero.framework.ulc.server.application.controller.listener.AbstractCarinaListSelectionListener: a plain shell holding only the members the module calls.
package com.talbero.framework.ulc.server.application.controller.listener;

public class AbstractCarinaListSelectionListener {

    protected com.talbero.framework.presentation.command.IEntityCommand createCreateCommand(java.lang.String a0, com.talbero.framework.ulc.server.application.view.table.IMetafieldTableView a1) { return null; }

    protected com.talbero.framework.presentation.command.IEntityCommand createUpdateCommand(java.lang.String a0, com.talbero.framework.ulc.server.application.view.table.IMetafieldTableView a1) { return null; }

    public java.lang.Object getActionElement(com.talbero.framework.presentation.util.UserAction a0, java.lang.Object a1) { return null; }

    public com.ulcjava.base.application.ULCComponent getActionElement(java.lang.Object a0, com.talbero.framework.presentation.util.UserAction a1, java.lang.Object a2) { return null; }

    protected java.lang.String getPopupMenuGroupCategory() { return null; }

    public java.lang.Object getUserContext() { return null; }

    public boolean isGrantedBySecurity(com.talbero.framework.presentation.util.UserAction a0) { return false; }

    protected void safeValueChanged(com.ulcjava.base.application.event.ListSelectionEvent a0) {}
}
