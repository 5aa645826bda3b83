// Stand-in for the host platform's com.talbero.framework.presentation.ui.event.listener.ICarinaEventListener: a plain shell holding only the members the module calls.
package com.talbero.framework.presentation.ui.event.listener;

/** Told of an action on a screen element (a click, an enter key). */
public interface ICarinaEventListener {

    void actionPerformed(com.talbero.framework.presentation.ui.event.CarinaUIEvent inEvent);

    default java.lang.Object getNativeListener() { return null; }
}
