// Stand-in for the host platform's com.talbero.framework.ulc.server.application.view.form.widget.event.IFormValueListener: a plain shell holding only the members the module calls.
package com.talbero.framework.ulc.server.application.view.form.widget.event;

/** Hears of a form widget's value changes. */
public interface IFormValueListener extends java.util.EventListener {

    void valueChanged(FormValueEvent inEvent);
}
