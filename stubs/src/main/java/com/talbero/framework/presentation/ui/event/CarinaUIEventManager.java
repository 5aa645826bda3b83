// Stand-in for the host platform's screen event manager: keeps the listeners and hands each published event to all of them.
package com.talbero.framework.presentation.ui.event;

public class CarinaUIEventManager implements com.talbero.framework.presentation.ui.event.ICarinaUIEventManager {

    public void addListener(com.talbero.framework.presentation.ui.event.listener.ICarinaUIEventListener inListener) {
        if (inListener != null && !_listeners.contains(inListener)) {
            _listeners.add(inListener);
        }
    }

    public void publishEvent(com.talbero.framework.presentation.ui.event.ICarinaUIEvent inEvent) {
        for (com.talbero.framework.presentation.ui.event.listener.ICarinaUIEventListener listener :
                new java.util.ArrayList<com.talbero.framework.presentation.ui.event.listener.ICarinaUIEventListener>(_listeners)) {
            listener.onCarinaUIEvent(inEvent);
        }
    }

    public void removeListener(com.talbero.framework.presentation.ui.event.listener.ICarinaUIEventListener inListener) {
        _listeners.remove(inListener);
    }

    private final java.util.List<com.talbero.framework.presentation.ui.event.listener.ICarinaUIEventListener> _listeners =
            new java.util.ArrayList<com.talbero.framework.presentation.ui.event.listener.ICarinaUIEventListener>();
}
