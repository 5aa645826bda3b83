// Stand-in for the host platform's com.talbero.framework.ulc.server.application.controller.listener.AbstractCarinaWindowListener: a plain shell holding only the members the module calls.
package com.talbero.framework.ulc.server.application.controller.listener;

/** A window listener whose work is done in safeWindowClosing and safeWindowClosed. */
public abstract class AbstractCarinaWindowListener implements com.ulcjava.base.application.event.IWindowListener {

    public void windowClosing(com.ulcjava.base.application.event.WindowEvent inEvent) {
        safeWindowClosing(inEvent);
    }

    public void windowClosed(com.ulcjava.base.application.event.WindowEvent inEvent) {
        safeWindowClosed(inEvent);
    }

    protected void safeWindowClosing(com.ulcjava.base.application.event.WindowEvent inEvent) {}

    protected void safeWindowClosed(com.ulcjava.base.application.event.WindowEvent inEvent) {}
}
