// Stand-in for the host platform's com.talbero.framework.presentation.ui.table.ITableController: a plain shell holding only the members the module calls.
package com.talbero.framework.presentation.ui.table;

/** Controls a table screen: its commands by user action and the refresh of its rows. */
public interface ITableController {

    com.talbero.framework.presentation.command.ICommand getCommand(com.talbero.framework.presentation.util.UserAction inAction);

    /** @return when the rows were last refreshed, or null */
    java.util.Date getLastRefreshTimestamp();

    void refresh();
}
