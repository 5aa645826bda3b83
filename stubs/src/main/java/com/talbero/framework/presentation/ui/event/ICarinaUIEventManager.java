// Stand-in for the host platform's com.talbero.framework.presentation.ui.event.ICarinaUIEventManager: a plain shell holding only the members the module calls.
package com.talbero.framework.presentation.ui.event;

/** Hands published events to the registered listeners. */
public interface ICarinaUIEventManager {

    void addListener(com.talbero.framework.presentation.ui.event.listener.ICarinaUIEventListener inListener);

    void publishEvent(com.talbero.framework.presentation.ui.event.ICarinaUIEvent inEvent);

    void removeListener(com.talbero.framework.presentation.ui.event.listener.ICarinaUIEventListener inListener);
}
