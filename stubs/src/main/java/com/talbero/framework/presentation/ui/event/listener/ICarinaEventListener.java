// Stand-in for the host platform's com.talbero.framework.presentation.ui.event.listener.ICarinaEventListener: a plain shell holding only the members the module calls.
package com.talbero.framework.presentation.ui.event.listener;

public interface ICarinaEventListener {

    default void actionPerformed(java.lang.Object a0) {}
}
