// Stand-in for the ULC toolkit's com.ulcjava.base.application.table.ITableCellRenderer: plain, holds its state and fires its listeners; draws nothing.
package com.ulcjava.base.application.table;

import com.ulcjava.base.application.IRendererComponent;
import com.ulcjava.base.application.ULCTable;

public interface ITableCellRenderer {

    IRendererComponent getTableCellRendererComponent(ULCTable inTable, Object inValue, boolean inSelected, boolean inHasFocus, int inRow);
}
