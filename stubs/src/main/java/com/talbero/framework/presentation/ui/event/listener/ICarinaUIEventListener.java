// Stand-in for the host platform's com.talbero.framework.presentation.ui.event.listener.ICarinaUIEventListener: a plain shell holding only the members the module calls.
package com.talbero.framework.presentation.ui.event.listener;

/** Told of the events published to the screens. */
public interface ICarinaUIEventListener {

    void onCarinaUIEvent(com.talbero.framework.presentation.ui.event.ICarinaUIEvent inEvent);
}
