// Stand-in for the host platform's com.talbero.framework.presentation.ui.event.ICarinaUIEvent: a plain shell holding only the members the module calls.
package com.talbero.framework.presentation.ui.event;

public interface ICarinaUIEvent {
}
