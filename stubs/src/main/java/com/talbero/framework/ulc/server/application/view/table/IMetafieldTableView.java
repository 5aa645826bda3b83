// Stand-in for the host platform's com.talbero.framework.ulc.server.application.view.table.IMetafieldTableView: a plain shell holding only the members the module calls.
package com.talbero.framework.ulc.server.application.view.table;

/** A table of entities, with its actions. */
public interface IMetafieldTableView {

    ULCMetafieldTable getTable();

    com.ulcjava.base.application.ULCComponent getComponent();
}
