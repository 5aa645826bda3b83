// Stand-in for the host platform's com.talbero.framework.presentation.ui.CarinaPollingTimer: a plain shell holding only the members the module calls.
package com.talbero.framework.presentation.ui;

public class CarinaPollingTimer {

    public CarinaPollingTimer(int a0, com.talbero.framework.presentation.ui.event.listener.AbstractCarinaPollingTimerEventListener a1) {
        }

    public void dispose() {}

    public boolean isAffectedByEntity(java.lang.String a0) { return false; }

    public void restart() {}

    public void setInitialDelay(int a0) {}

    public void setRepeats(boolean a0) {}

    public void start() {}

    public void stop() {}
}
