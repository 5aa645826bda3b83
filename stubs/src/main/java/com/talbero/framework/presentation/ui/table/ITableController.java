// Stand-in for the host platform's com.talbero.framework.presentation.ui.table.ITableController: a plain shell holding only the members the module calls.
package com.talbero.framework.presentation.ui.table;

public interface ITableController {

    default java.lang.Object getCommand(java.lang.Object a0) { return null; }

    default void refresh() {}
}
