// Stand-in for the host platform's com.talbero.framework.ulc.server.application.controller.listener.AbstractCarinaActionListener: a plain shell holding only the members the module calls.
package com.talbero.framework.ulc.server.application.controller.listener;

/** An action listener whose work is done in safeActionPerformed. */
public abstract class AbstractCarinaActionListener implements com.ulcjava.base.application.event.IActionListener {

    public void actionPerformed(com.ulcjava.base.application.event.ActionEvent inEvent) {
        safeActionPerformed(inEvent);
    }

    protected abstract void safeActionPerformed(com.ulcjava.base.application.event.ActionEvent inEvent);

    /** Drops what the listener holds. */
    public void dispose() {}
}
