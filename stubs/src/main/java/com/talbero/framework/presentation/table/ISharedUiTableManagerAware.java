// Stand-in for the host platform's com.talbero.framework.presentation.table.ISharedUiTableManagerAware: a plain shell holding only the members the module calls.
package com.talbero.framework.presentation.table;

public interface ISharedUiTableManagerAware {

    default com.talbero.framework.presentation.view.ISharedUiTableManager getSharedUiTableManager() { return null; }
}
