// Stand-in for the ULC toolkit's com.ulcjava.base.application.ULCPollingTimer: plain, holds its state and fires its listeners; draws nothing.
package com.ulcjava.base.application;

import com.ulcjava.base.application.event.ActionEvent;
import com.ulcjava.base.application.event.IActionListener;

import java.util.ArrayList;
import java.util.List;

/** No clock runs here: while running, each {@link #fire()} is one tick. */
public class ULCPollingTimer {

    private int _delay;
    private int _initialDelay;
    private boolean _repeats = true;
    private boolean _running;
    private final List<IActionListener> _listeners = new ArrayList<IActionListener>();

    public ULCPollingTimer(int inDelay, IActionListener inListener) {
        _delay = inDelay;
        _initialDelay = inDelay;
        if (inListener != null) {
            _listeners.add(inListener);
        }
    }

    public void addActionListener(IActionListener inListener) { _listeners.add(inListener); }

    public void removeActionListener(IActionListener inListener) { _listeners.remove(inListener); }

    public int getDelay() { return _delay; }

    public void setDelay(int inDelay) { _delay = inDelay; }

    public int getInitialDelay() { return _initialDelay; }

    public void setInitialDelay(int inInitialDelay) { _initialDelay = inInitialDelay; }

    public boolean isRepeats() { return _repeats; }

    public void setRepeats(boolean inRepeats) { _repeats = inRepeats; }

    public boolean isRunning() { return _running; }

    public void start() { _running = true; }

    public void restart() { _running = true; }

    public void stop() { _running = false; }

    /** One tick: the listeners run; a timer that does not repeat stops. */
    public void fire() {
        if (!_running) {
            return;
        }
        if (!_repeats) {
            _running = false;
        }
        ActionEvent event = new ActionEvent(this, null);
        for (IActionListener listener : new ArrayList<IActionListener>(_listeners)) {
            listener.actionPerformed(event);
        }
    }
}
