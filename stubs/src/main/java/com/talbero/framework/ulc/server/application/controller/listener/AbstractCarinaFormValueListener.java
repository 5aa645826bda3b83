// Stand-in for the host platform's com.talbero.framework.ulc.server.application.controller.listener.AbstractCarinaFormValueListener: a plain shell holding only the members the module calls.
package com.talbero.framework.ulc.server.application.controller.listener;

/** A form widget value listener whose work is done in safeValueChanged. */
public abstract class AbstractCarinaFormValueListener implements com.talbero.framework.ulc.server.application.view.form.widget.event.IFormValueListener {

    public void valueChanged(com.talbero.framework.ulc.server.application.view.form.widget.event.FormValueEvent inEvent) {
        safeValueChanged(inEvent);
    }

    protected abstract void safeValueChanged(com.talbero.framework.ulc.server.application.view.form.widget.event.FormValueEvent inEvent);
}
