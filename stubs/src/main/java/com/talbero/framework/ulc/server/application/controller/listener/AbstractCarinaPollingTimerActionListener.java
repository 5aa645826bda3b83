// Stand-in for the host platform's com.talbero.framework.ulc.server.application.controller.listener.AbstractCarinaPollingTimerActionListener: a plain shell holding only the members the module calls.
package com.talbero.framework.ulc.server.application.controller.listener;

/** A polling timer listener whose work is done in safePollingTimerActionPerformed. */
public abstract class AbstractCarinaPollingTimerActionListener implements com.ulcjava.base.application.event.IActionListener {

    public void actionPerformed(com.ulcjava.base.application.event.ActionEvent inEvent) {
        safePollingTimerActionPerformed(inEvent);
    }

    public abstract void safePollingTimerActionPerformed(com.ulcjava.base.application.event.ActionEvent inEvent);
}
