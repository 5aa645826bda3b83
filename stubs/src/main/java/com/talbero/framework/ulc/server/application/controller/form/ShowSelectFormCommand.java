// Stand-in for the host platform's com.talbero.framework.ulc.server.application.controller.form.ShowSelectFormCommand: a plain shell holding only the members the module calls.
package com.talbero.framework.ulc.server.application.controller.form;

/** Opens a variform to choose something. */
public class ShowSelectFormCommand extends ShowCreateFormCommand {

    public ShowSelectFormCommand(String inFormId) {
        super(inFormId, true);
    }

    protected ICreateFormDataCommand createCommand(com.ulcjava.base.application.ULCRootPane inFormWindow,
                                                   com.talbero.framework.ulc.server.application.view.form.IMetafieldFormView inMetafieldFormView) {
        return new SelectFormDataCommand(inMetafieldFormView, inFormWindow);
    }
}
