// Stand-in for the host platform's com.talbero.framework.ulc.server.application.view.form.widget.event.FormValueEvent: a plain shell holding only the members the module calls.
package com.talbero.framework.ulc.server.application.view.form.widget.event;

/** A form widget's value changed. */
public class FormValueEvent extends java.util.EventObject {

    public FormValueEvent(com.talbero.framework.ulc.server.application.view.form.widget.IFormWidget inSource) {
        super(inSource);
    }

    public com.talbero.framework.ulc.server.application.view.form.widget.IFormWidget getFormWidgetSource() {
        return (com.talbero.framework.ulc.server.application.view.form.widget.IFormWidget) getSource();
    }
}
