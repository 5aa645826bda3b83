// Stand-in for the host platform's com.talbero.argo.presentation.ui.event.listener.ConsoleSelectionUIEventListener: a plain shell holding only the members the module calls.
package com.talbero.argo.presentation.ui.event.listener;

public class ConsoleSelectionUIEventListener implements com.talbero.framework.presentation.ui.event.listener.ICarinaUIEventListener {

    public void dispose() {}

    public void onEvent() {}
}
