// Stand-in for the host platform's event published when the user selects the console to work at.
package com.talbero.argo.presentation.ui.event;

public class ConsoleSelectionUIEvent extends com.talbero.framework.presentation.ui.event.CarinaUIEvent {

    public ConsoleSelectionUIEvent(java.lang.Object inSource, java.io.Serializable inConsoleGkey) {
        super(inSource, inConsoleGkey);
    }
}
