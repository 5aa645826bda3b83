// Stand-in for the ULC toolkit's com.ulcjava.base.application.event.IListSelectionListener: plain, holds its state and fires its listeners; draws nothing.
package com.ulcjava.base.application.event;

public interface IListSelectionListener extends java.util.EventListener {

    void valueChanged(ListSelectionEvent inEvent);
}
