// Stand-in for the host platform's com.talbero.framework.ulc.server.application.controller.listener.AbstractCarinaListSelectionListener: a plain shell holding only the members the module calls.
package com.talbero.framework.ulc.server.application.controller.listener;

/** A list selection listener whose work is done in safeValueChanged. */
public abstract class AbstractCarinaListSelectionListener implements com.ulcjava.base.application.event.IListSelectionListener {

    public void valueChanged(com.ulcjava.base.application.event.ListSelectionEvent inEvent) {
        safeValueChanged(inEvent);
    }

    protected abstract void safeValueChanged(com.ulcjava.base.application.event.ListSelectionEvent inEvent);
}
