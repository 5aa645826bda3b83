// Stand-in for the host platform's com.talbero.framework.ulc.server.application.view.table.IMetafieldTableView: a plain shell holding only the members the module calls.
package com.talbero.framework.ulc.server.application.view.table;

public interface IMetafieldTableView {

    default com.ulcjava.base.application.ULCComponent getComponent() { return null; }

    default com.ulcjava.base.application.ULCComponent getTable() { return null; }
}
