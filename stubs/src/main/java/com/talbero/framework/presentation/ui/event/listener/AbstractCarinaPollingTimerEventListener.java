// Stand-in for the host platform's com.talbero.framework.presentation.ui.event.listener.AbstractCarinaPollingTimerEventListener: a plain shell holding only the members the module calls.
package com.talbero.framework.presentation.ui.event.listener;

public abstract class AbstractCarinaPollingTimerEventListener {

    public abstract void safePollingTimerActionPerformed(com.talbero.framework.presentation.ui.event.CarinaUIEvent inEvent);

    /** Called by the timer on each tick. */
    public void pollingTimerActionPerformed(com.talbero.framework.presentation.ui.event.CarinaUIEvent inEvent) {
        safePollingTimerActionPerformed(inEvent);
    }

    public void dispose() {}
}
