// Stand-in for the ULC toolkit's com.ulcjava.base.application.event.IFocusListener: plain, holds its state and fires its listeners; draws nothing.
package com.ulcjava.base.application.event;

public interface IFocusListener extends java.util.EventListener {

    void focusGained(FocusEvent inEvent);

    void focusLost(FocusEvent inEvent);
}
