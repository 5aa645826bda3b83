// Stand-in for the host platform's com.talbero.framework.ulc.server.application.controller.table.ITableViewController: a plain shell holding only the members the module calls.
package com.talbero.framework.ulc.server.application.controller.table;

/** Controls a table view: its query, model and actions. */
public interface ITableViewController {

    com.talbero.framework.ulc.server.application.view.table.IMetafieldTableView getTableView();

    com.ulcjava.base.application.ULCComponent getComponent();

    void dispose();
}
