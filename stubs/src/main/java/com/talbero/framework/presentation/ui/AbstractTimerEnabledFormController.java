// Stand-in for the host platform's com.talbero.framework.presentation.ui.AbstractTimerEnabledFormController: a plain shell holding only the members the module calls.
package com.talbero.framework.presentation.ui;

/**
 * A form with a polling timer: the timer is made before render from the subclass's interval, delay and repeat
 * settings; each tick calls safeTimerActionPerformed.
 */
public abstract class AbstractTimerEnabledFormController extends com.talbero.framework.presentation.ui.FormController {

    @Override
    public void beforeRender() {
        super.beforeRender();
        _pollingTimer = new com.talbero.framework.presentation.ui.CarinaPollingTimer(getPollingInterval(),
                new com.talbero.framework.presentation.ui.event.listener.AbstractCarinaPollingTimerEventListener() {
                    @Override
                    public void safePollingTimerActionPerformed(com.talbero.framework.presentation.ui.event.CarinaUIEvent inEvent) {
                        safeTimerActionPerformed(inEvent);
                    }
                });
        _pollingTimer.setInitialDelay(getInitialDelayInMillis());
        _pollingTimer.setRepeats(isRepeating());
    }

    protected abstract int getPollingInterval();

    protected int getInitialDelayInMillis() { return getPollingInterval(); }

    protected boolean isRepeating() { return true; }

    public abstract void safeTimerActionPerformed(com.talbero.framework.presentation.ui.event.CarinaUIEvent inCarinaUIEvent);

    public void startPolling() {
        if (_pollingTimer != null) {
            _pollingTimer.start();
        }
    }

    @Override
    public void dispose() {
        if (_pollingTimer != null) {
            _pollingTimer.dispose();
        }
        super.dispose();
    }

    protected com.talbero.framework.presentation.ui.CarinaPollingTimer _pollingTimer;
}
