// Stand-in for the ULC toolkit's com.ulcjava.base.application.event.ListSelectionEvent: plain, holds its state and fires its listeners; draws nothing.
package com.ulcjava.base.application.event;

public class ListSelectionEvent extends java.util.EventObject {

    private final int _firstIndex;
    private final int _lastIndex;
    private final boolean _valueIsAdjusting;

    public ListSelectionEvent(Object inSource, int inFirstIndex, int inLastIndex, boolean inValueIsAdjusting) {
        super(inSource);
        _firstIndex = inFirstIndex;
        _lastIndex = inLastIndex;
        _valueIsAdjusting = inValueIsAdjusting;
    }

    public int getFirstIndex() { return _firstIndex; }

    public int getLastIndex() { return _lastIndex; }

    public boolean getValueIsAdjusting() { return _valueIsAdjusting; }
}
