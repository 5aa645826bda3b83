// Stand-in for the ULC toolkit's com.ulcjava.base.application.table.ITableModel: plain, holds its state and fires its listeners; draws nothing.
package com.ulcjava.base.application.table;

import com.ulcjava.base.application.event.ITableModelListener;

public interface ITableModel {

    int getRowCount();

    int getColumnCount();

    String getColumnName(int inColumn);

    Object getValueAt(int inRow, int inColumn);

    void setValueAt(Object inValue, int inRow, int inColumn);

    void addTableModelListener(ITableModelListener inListener);

    void removeTableModelListener(ITableModelListener inListener);
}
