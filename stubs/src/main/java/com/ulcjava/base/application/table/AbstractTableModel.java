// Stand-in for the ULC toolkit's com.ulcjava.base.application.table.AbstractTableModel: plain, holds its state and fires its listeners; draws nothing.
package com.ulcjava.base.application.table;

import com.ulcjava.base.application.event.ITableModelListener;
import com.ulcjava.base.application.event.TableModelEvent;

import java.util.ArrayList;
import java.util.List;

public abstract class AbstractTableModel implements ITableModel {

    private final List<ITableModelListener> _listeners = new ArrayList<ITableModelListener>();

    public String getColumnName(int inColumn) { return String.valueOf(inColumn); }

    /** A model that can't be changed ignores this. */
    public void setValueAt(Object inValue, int inRow, int inColumn) {}

    public void addTableModelListener(ITableModelListener inListener) { _listeners.add(inListener); }

    public void removeTableModelListener(ITableModelListener inListener) { _listeners.remove(inListener); }

    public void fireTableDataChanged() { fireTableChanged(new TableModelEvent(this)); }

    public void fireTableChanged(TableModelEvent inEvent) {
        for (ITableModelListener listener : new ArrayList<ITableModelListener>(_listeners)) {
            listener.tableChanged(inEvent);
        }
    }
}
