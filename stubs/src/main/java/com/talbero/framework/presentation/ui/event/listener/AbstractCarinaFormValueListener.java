// Stand-in for the host platform's com.talbero.framework.presentation.ui.event.listener.AbstractCarinaFormValueListener: a plain shell holding only the members the module calls.
package com.talbero.framework.presentation.ui.event.listener;

/** A listener of a form widget's value whose work is done in safeValueChanged. */
public abstract class AbstractCarinaFormValueListener {

    public void valueChanged(com.talbero.framework.presentation.ui.event.CarinaFormValueEvent inEvent) {
        safeValueChanged(inEvent);
    }

    protected abstract void safeValueChanged(com.talbero.framework.presentation.ui.event.CarinaFormValueEvent a0);
}
