// Stand-in for the host platform's com.talbero.framework.presentation.ui.IDialogCallback: a plain shell holding only the members the module calls.
package com.talbero.framework.presentation.ui;

public interface IDialogCallback<T0> {

    boolean _pollingTimer = false;

    default boolean getButton(java.lang.Object a0) { return false; }

    default int getInitialDelayInMillis() { return 0; }

    default int getPollingInterval() { return 0; }

    default boolean isRepeating() { return false; }

    default void process(java.util.Map<java.lang.String, java.lang.Object> a0) {}

    default void safeTimerActionPerformed(com.talbero.framework.presentation.ui.event.CarinaUIEvent a0) {}

    default void startPolling() {}
}
