// Stand-in for the host platform's com.talbero.framework.ulc.server.application.controller.form.ShowCreateFormCommand: a plain shell holding only the members the module calls.
package com.talbero.framework.ulc.server.application.controller.form;

public class ShowCreateFormCommand implements com.talbero.framework.presentation.command.IEntityCommand {

    public ShowCreateFormCommand(java.lang.String a0) {
        }

    public ShowCreateFormCommand(java.lang.String a0, boolean a1) {
        }

    protected com.talbero.framework.ulc.server.application.controller.form.ICreateFormDataCommand createCommand(com.ulcjava.base.application.ULCRootPane a0, com.talbero.framework.ulc.server.application.view.form.IMetafieldFormView a1) { return null; }

    protected com.talbero.framework.ulc.server.application.view.form.IMetafieldFormViewFactory createFormViewFactory(com.talbero.framework.presentation.variforms.Form a0, com.talbero.framework.presentation.variforms.FormAction a1) { return null; }

    protected com.talbero.framework.ulc.server.application.controller.form.CreateFormDataCommand.ICreateListener createListener(com.talbero.framework.ulc.server.application.view.form.IMetafieldFormView a0) { return null; }

    protected com.talbero.framework.presentation.command.IEntityCommand createUpdateCommand(java.lang.String a0, com.talbero.framework.ulc.server.application.view.table.IMetafieldTableView a1) { return null; }
}
