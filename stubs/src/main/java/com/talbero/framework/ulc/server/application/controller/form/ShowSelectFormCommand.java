// Stand-in for the host platform's com.talbero.framework.ulc.server.application.controller.form.ShowSelectFormCommand: a plain shell holding only the members the module calls.
package com.talbero.framework.ulc.server.application.controller.form;

public class ShowSelectFormCommand implements com.talbero.framework.presentation.command.IEntityCommand {

    public ShowSelectFormCommand(java.lang.String a0) {
        }

    protected com.talbero.framework.ulc.server.application.controller.form.ICreateFormDataCommand createCommand(com.ulcjava.base.application.ULCRootPane a0, com.talbero.framework.ulc.server.application.view.form.IMetafieldFormView a1) { return null; }
}
