// Stand-in for the host platform's com.talbero.framework.presentation.ui.event.listener.ISubmitFormListener: a plain shell holding only the members the module calls.
package com.talbero.framework.presentation.ui.event.listener;

public interface ISubmitFormListener {
}
