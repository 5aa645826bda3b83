// Stand-in for the host platform's com.talbero.framework.ulc.server.application.view.form.widget.event.FormValueEvent: a plain shell holding only the members the module calls.
package com.talbero.framework.ulc.server.application.view.form.widget.event;

public class FormValueEvent {

    public com.talbero.framework.ulc.server.application.view.form.widget.IFormWidget getFormWidgetSource() { return null; }
}
