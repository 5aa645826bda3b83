// Stand-in for the host platform's com.talbero.argo.presentation.ui.event.listener.ConsoleSelectionUIEventListener: a plain shell holding only the members the module calls.
package com.talbero.argo.presentation.ui.event.listener;

/** Calls onEvent when the user selects a console (a ConsoleSelectionUIEvent is published). */
public abstract class ConsoleSelectionUIEventListener implements com.talbero.framework.presentation.ui.event.listener.ICarinaUIEventListener,
        com.talbero.framework.presentation.IDisposable {

    public void onCarinaUIEvent(com.talbero.framework.presentation.ui.event.ICarinaUIEvent inEvent) {
        if (!_disposed && inEvent instanceof com.talbero.argo.presentation.ui.event.ConsoleSelectionUIEvent) {
            onEvent();
        }
    }

    public void dispose() {
        _disposed = true;
        com.talbero.framework.presentation.FrameworkPresentationUtils.getCarinaUIEventManager().removeListener(this);
    }

    public abstract void onEvent();

    private boolean _disposed;
}
