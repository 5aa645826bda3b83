// Stand-in for the host platform's com.talbero.framework.ulc.server.application.controller.listener.AbstractCarinaFocusListener: a plain shell holding only the members the module calls.
package com.talbero.framework.ulc.server.application.controller.listener;

/** A focus listener whose work is done in safeFocusGained and safeFocusLost. */
public abstract class AbstractCarinaFocusListener implements com.ulcjava.base.application.event.IFocusListener {

    public void focusGained(com.ulcjava.base.application.event.FocusEvent inEvent) {
        safeFocusGained(inEvent);
    }

    public void focusLost(com.ulcjava.base.application.event.FocusEvent inEvent) {
        safeFocusLost(inEvent);
    }

    protected void safeFocusGained(com.ulcjava.base.application.event.FocusEvent inEvent) {}

    protected void safeFocusLost(com.ulcjava.base.application.event.FocusEvent inEvent) {}
}
