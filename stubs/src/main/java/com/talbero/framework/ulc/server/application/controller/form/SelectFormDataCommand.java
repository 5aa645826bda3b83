// Stand-in for the host platform's com.talbero.framework.ulc.server.application.controller.form.SelectFormDataCommand: a plain shell holding only the members the module calls.
package com.talbero.framework.ulc.server.application.controller.form;

/** Submits the choice made in a select form. */
public class SelectFormDataCommand extends CreateFormDataCommand {

    public SelectFormDataCommand(com.talbero.framework.ulc.server.application.view.form.IMetafieldFormView inFormView, com.ulcjava.base.application.ULCRootPane inFormWindow) {
        super(inFormView, inFormWindow);
    }
}
