// Stand-in for the ULC toolkit's com.ulcjava.base.application.table.ULCTableHeader: plain, holds its state and fires its listeners; draws nothing.
package com.ulcjava.base.application.table;

import com.ulcjava.base.application.event.ActionEvent;
import com.ulcjava.base.application.event.IActionListener;

import java.util.ArrayList;
import java.util.List;

public class ULCTableHeader extends com.ulcjava.base.application.ULCComponent {

    private final com.ulcjava.base.application.ULCTable _table;
    private final List<IActionListener> _listeners = new ArrayList<IActionListener>();
    private boolean _reorderingAllowed = true;

    public ULCTableHeader(com.ulcjava.base.application.ULCTable inTable) {
        _table = inTable;
    }

    public com.ulcjava.base.application.ULCTable getTable() { return _table; }

    public boolean getReorderingAllowed() { return _reorderingAllowed; }

    public void setReorderingAllowed(boolean inReorderingAllowed) { _reorderingAllowed = inReorderingAllowed; }

    public void addActionListener(IActionListener inListener) { _listeners.add(inListener); }

    public void removeActionListener(IActionListener inListener) { _listeners.remove(inListener); }

    /** A click on a column's header. */
    public void click(ULCTableColumn inColumn) {
        ActionEvent event = new ActionEvent(inColumn, "headerClicked");
        for (IActionListener listener : new ArrayList<IActionListener>(_listeners)) {
            listener.actionPerformed(event);
        }
    }
}
