// Stand-in for the host platform's com.talbero.framework.ulc.server.application.controller.table.ITableViewController: a plain shell holding only the members the module calls.
package com.talbero.framework.ulc.server.application.controller.table;

public interface ITableViewController {

    default java.lang.Object addActionElement(java.lang.Object a0, com.talbero.framework.ulc.server.application.controller.table.TableActionDescription a1, java.lang.Object a2, com.talbero.framework.ulc.server.application.controller.AbstractEntityCommand a3) { return null; }

    default com.talbero.framework.ulc.server.application.view.table.IMetafieldTableView getTableView() { return null; }
}
