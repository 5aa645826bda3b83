// Stand-in for the host platform's com.talbero.framework.ulc.server.application.controller.table.ITableViewController: a plain shell holding only the members the module calls.
package com.talbero.framework.ulc.server.application.controller.table;

/** Controls a table view: its query, model and actions. */
public interface ITableViewController extends com.talbero.framework.ulc.server.application.controller.panel.IPanelController {

    com.talbero.framework.ulc.server.application.view.table.IMetafieldTableView getTableView();

    com.ulcjava.base.application.ULCComponent getComponent();

    /** Offers the command for the action at the location (a location list offers it at each). */
    void addActionElement(com.talbero.framework.presentation.util.UserAction inAction, TableActionDescription inDescription,
                          TableLocation inLocation, com.talbero.framework.presentation.command.IEntityCommand inCommand);

    void dispose();
}
