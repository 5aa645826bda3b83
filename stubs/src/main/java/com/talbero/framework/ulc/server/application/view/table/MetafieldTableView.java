// Stand-in for the host platform's com.talbero.framework.ulc.server.application.view.table.MetafieldTableView: a plain shell holding only the members the module calls.
package com.talbero.framework.ulc.server.application.view.table;

/** A table in a scroll pane. */
public class MetafieldTableView implements IMetafieldTableView {

    private final ULCMetafieldTable _table;
    private com.ulcjava.base.application.ULCComponent _component;

    public MetafieldTableView(ULCMetafieldTable inTable) {
        _table = inTable;
    }

    public ULCMetafieldTable getTable() { return _table; }

    public com.ulcjava.base.application.ULCComponent getComponent() {
        if (_component == null) {
            _component = new com.ulcjava.base.application.ULCScrollPane(_table);
        }
        return _component;
    }
}
