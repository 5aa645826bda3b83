// Stand-in for the host platform's com.talbero.framework.presentation.ui.event.ICarinaUIEvent: a plain shell holding only the members the module calls.
package com.talbero.framework.presentation.ui.event;

/** An event published to the screens' listeners. */
public interface ICarinaUIEvent {

    java.lang.Object getSource();
}
