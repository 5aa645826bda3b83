// Stand-in for the ULC toolkit's com.ulcjava.base.application.event.IWindowListener: plain, holds its state and fires its listeners; draws nothing.
package com.ulcjava.base.application.event;

public interface IWindowListener extends java.util.EventListener {

    void windowClosing(WindowEvent inEvent);

    void windowClosed(WindowEvent inEvent);
}
