// Stand-in for the ULC toolkit's com.ulcjava.base.application.event.FocusEvent: plain, holds its state and fires its listeners; draws nothing.
package com.ulcjava.base.application.event;

public class FocusEvent extends java.util.EventObject {

    private final boolean _gained;

    public FocusEvent(Object inSource, boolean inGained) {
        super(inSource);
        _gained = inGained;
    }

    public boolean isGained() { return _gained; }
}
