// Stand-in for the host platform's com.talbero.framework.presentation.ui.event.ICarinaUIEventManager: a plain shell holding only the members the module calls.
package com.talbero.framework.presentation.ui.event;

public interface ICarinaUIEventManager {

    default void addListener(com.talbero.framework.presentation.ui.event.listener.ICarinaUIEventListener a0) {}

    default void publishEvent(com.talbero.framework.ulc.server.application.event.CarinaEntityUIEvent a0) {}
}
