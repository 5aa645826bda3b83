// Stand-in for the host platform's com.ulcjava.base.application.event.WindowEvent: a plain shell holding only the members the module calls.
package com.ulcjava.base.application.event;

public class WindowEvent {

    public com.ulcjava.base.application.ULCDialog getSource() { return null; }
}
