// Stand-in for the ULC toolkit's com.ulcjava.base.application.event.ActionEvent: plain, holds its state and fires its listeners; draws nothing.
package com.ulcjava.base.application.event;

public class ActionEvent extends java.util.EventObject {

    private final String _actionCommand;

    public ActionEvent(Object inSource, String inActionCommand) {
        super(inSource);
        _actionCommand = inActionCommand;
    }

    public String getActionCommand() { return _actionCommand; }
}
