// Stand-in for the host platform's com.ulcjava.base.application.event.ActionEvent: a plain shell holding only the members the module calls.
package com.ulcjava.base.application.event;

public class ActionEvent {

    public java.lang.String getActionCommand() { return null; }

    public <T> T getSource() { return null; }
}
