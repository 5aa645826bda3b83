// Stand-in for the host platform's com.talbero.framework.presentation.ui.event.listener.AbstractCarinaMessageCommand: a plain shell holding only the members the module calls.
package com.talbero.framework.presentation.ui.event.listener;

/** Receives the button chosen in a message dialog; safeCloseOnExecute tells whether the dialog then closes. */
public abstract class AbstractCarinaMessageCommand extends com.talbero.framework.presentation.ui.event.listener.AbstractCarinaOptionCommand {

    /** @return whether the dialog closes after the button; true unless a subclass says otherwise */
    public boolean closeOnExecute(com.talbero.framework.presentation.ui.message.ButtonType inOption) {
        return safeCloseOnExecute(inOption);
    }

    protected boolean safeCloseOnExecute(com.talbero.framework.presentation.ui.message.ButtonType a0) { return true; }
}
