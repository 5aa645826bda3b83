// Stand-in for the ULC toolkit's com.ulcjava.base.application.table.DefaultTableCellRenderer: plain, holds its state and fires its listeners; draws nothing.
package com.ulcjava.base.application.table;

import com.ulcjava.base.application.IRendererComponent;
import com.ulcjava.base.application.ULCLabel;
import com.ulcjava.base.application.ULCTable;

public class DefaultTableCellRenderer extends ULCLabel implements ITableCellRenderer, IRendererComponent {

    /** Configures this label for the cell and returns it. */
    public IRendererComponent getTableCellRendererComponent(ULCTable inTable, Object inValue, boolean inSelected, boolean inHasFocus, int inRow) {
        setText(inValue == null ? "" : inValue.toString());
        return this;
    }
}
