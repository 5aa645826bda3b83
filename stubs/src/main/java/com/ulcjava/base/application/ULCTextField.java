// Stand-in for the ULC toolkit's com.ulcjava.base.application.ULCTextField: plain, holds its state and fires its listeners; draws nothing.
package com.ulcjava.base.application;

import com.ulcjava.base.application.event.ActionEvent;
import com.ulcjava.base.application.event.IActionListener;

import java.util.ArrayList;
import java.util.List;

public class ULCTextField extends ULCTextComponent {

    private int _columns;
    private final List<IActionListener> _actionListeners = new ArrayList<IActionListener>();

    public ULCTextField() {
    }

    public ULCTextField(int inColumns) {
        _columns = inColumns;
    }

    public ULCTextField(String inText, int inColumns) {
        setText(inText);
        _columns = inColumns;
    }

    public int getColumns() { return _columns; }

    public void setColumns(int inColumns) { _columns = inColumns; }

    public void addActionListener(IActionListener inListener) { _actionListeners.add(inListener); }

    public void removeActionListener(IActionListener inListener) { _actionListeners.remove(inListener); }

    /** Enter pressed in the field. */
    public void postActionEvent() {
        ActionEvent event = new ActionEvent(this, getText());
        for (IActionListener listener : new ArrayList<IActionListener>(_actionListeners)) {
            listener.actionPerformed(event);
        }
    }
}
