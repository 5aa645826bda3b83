// Stand-in for the host platform's com.talbero.framework.ulc.server.application.controller.table.VariformTableViewController: a plain shell holding only the members the module calls.
package com.talbero.framework.ulc.server.application.controller.table;

public class VariformTableViewController {

    public VariformTableViewController(com.talbero.framework.presentation.variforms.api.TableVariform a0) {
        }

    public void addActionElement(java.lang.Object a0, com.talbero.framework.ulc.server.application.controller.table.TableActionDescription a1, java.lang.Object a2, com.talbero.framework.presentation.command.IEntityCommand a3) {}

    public java.lang.Object addActionElement(java.lang.Object a0, com.talbero.framework.ulc.server.application.controller.table.TableActionDescription a1, java.lang.Object a2, com.talbero.framework.ulc.server.application.controller.AbstractEntityCommand a3) { return null; }

    public void addActionElement(java.lang.Object a0, java.lang.Object a1, java.lang.Object a2, com.talbero.framework.presentation.command.IEntityCommand a3) {}

    public java.lang.Object createRefreshCommand() { return null; }

    public com.talbero.framework.presentation.context.RequestContext getRequestContext() { return null; }

    public com.talbero.framework.presentation.table.ITableDefinition getTableDefinition() { return null; }

    public java.lang.Object getUserContext() { return null; }
}
