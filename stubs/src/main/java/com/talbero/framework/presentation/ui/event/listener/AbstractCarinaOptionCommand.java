// Stand-in for the host platform's com.talbero.framework.presentation.ui.event.listener.AbstractCarinaOptionCommand: a plain shell holding only the members the module calls.
package com.talbero.framework.presentation.ui.event.listener;

/** Receives the button the user chose in an option dialog. */
public abstract class AbstractCarinaOptionCommand {

    /** Called with the chosen button. */
    public void execute(com.talbero.framework.presentation.ui.message.ButtonType inOption) {
        safeExecute(inOption);
    }

    protected abstract void safeExecute(com.talbero.framework.presentation.ui.message.ButtonType a0);
}
