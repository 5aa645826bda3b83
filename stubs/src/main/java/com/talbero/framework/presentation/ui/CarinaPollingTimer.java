// Stand-in for the host platform's com.talbero.framework.presentation.ui.CarinaPollingTimer: a plain shell holding only the members the module calls.
package com.talbero.framework.presentation.ui;

/**
 * Holds the timer's settings and running state; a tick is fired by calling fire(). Schedules nothing by itself.
 */
public class CarinaPollingTimer {

    public CarinaPollingTimer(int a0, com.talbero.framework.presentation.ui.event.listener.AbstractCarinaPollingTimerEventListener a1) {
        _delay = a0;
        _listener = a1;
    }

    public void dispose() {
        _running = false;
        if (_listener != null) {
            _listener.dispose();
        }
    }

    public void fire() {
        if (_running && _listener != null) {
            _listener.pollingTimerActionPerformed(new com.talbero.framework.presentation.ui.event.CarinaUIEvent());
            if (!_repeats) {
                _running = false;
            }
        }
    }

    public int getDelay() { return _delay; }

    public boolean isAffectedByEntity(java.lang.String a0) { return false; }

    public boolean isRunning() { return _running; }

    public void restart() { _running = true; }

    public void setInitialDelay(int a0) { _initialDelay = a0; }

    public void setRepeats(boolean a0) { _repeats = a0; }

    public void start() { _running = true; }

    public void stop() { _running = false; }

    private final int _delay;
    private final com.talbero.framework.presentation.ui.event.listener.AbstractCarinaPollingTimerEventListener _listener;
    private int _initialDelay;
    private boolean _repeats;
    private boolean _running;
}
