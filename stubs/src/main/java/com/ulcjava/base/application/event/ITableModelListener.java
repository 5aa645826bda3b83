// Stand-in for the ULC toolkit's com.ulcjava.base.application.event.ITableModelListener: plain, holds its state and fires its listeners; draws nothing.
package com.ulcjava.base.application.event;

public interface ITableModelListener extends java.util.EventListener {

    void tableChanged(TableModelEvent inEvent);
}
