// Stand-in for the ULC toolkit's com.ulcjava.base.application.event.WindowEvent: plain, holds its state and fires its listeners; draws nothing.
package com.ulcjava.base.application.event;

public class WindowEvent extends java.util.EventObject {

    public WindowEvent(Object inSource) {
        super(inSource);
    }
}
