// Stand-in for the host platform's com.talbero.framework.presentation.ui.event.CarinaUIEvent: a plain shell holding only the members the module calls.
package com.talbero.framework.presentation.ui.event;

public class CarinaUIEvent {

    public java.lang.Object getData() { return null; }
}
