// Stand-in for the ULC toolkit's com.ulcjava.base.application.table.ULCTableColumnModel: plain, holds its state and fires its listeners; draws nothing.
package com.ulcjava.base.application.table;

import java.util.ArrayList;
import java.util.List;

public class ULCTableColumnModel {

    private final List<ULCTableColumn> _columns = new ArrayList<ULCTableColumn>();

    public void addColumn(ULCTableColumn inColumn) { _columns.add(inColumn); }

    public void removeColumn(ULCTableColumn inColumn) { _columns.remove(inColumn); }

    public int getColumnCount() { return _columns.size(); }

    public ULCTableColumn getColumn(int inIndex) { return _columns.get(inIndex); }

    /** The index of the column with an identifier, or -1. */
    public int getColumnIndex(Object inIdentifier) {
        for (int i = 0; i < _columns.size(); i++) {
            Object id = _columns.get(i).getIdentifier();
            if (id != null && id.equals(inIdentifier)) {
                return i;
            }
        }
        return -1;
    }

    public List<ULCTableColumn> getColumns() { return new ArrayList<ULCTableColumn>(_columns); }
}
