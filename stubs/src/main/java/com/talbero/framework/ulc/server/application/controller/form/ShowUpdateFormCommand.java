// Stand-in for the host platform's com.talbero.framework.ulc.server.application.controller.form.ShowUpdateFormCommand: a plain shell holding only the members the module calls.
package com.talbero.framework.ulc.server.application.controller.form;

public class ShowUpdateFormCommand implements com.talbero.framework.presentation.command.IEntityCommand {

    public ShowUpdateFormCommand(java.lang.String a0) {
        }

    public ShowUpdateFormCommand(java.lang.String a0, boolean a1) {
        }

    protected void configureView(com.talbero.framework.ulc.server.application.view.form.IMetafieldFormView a0) {}

    protected com.talbero.framework.ulc.server.application.controller.form.IUpdateFormDataCommand createCommand(com.ulcjava.base.application.ULCRootPane a0, com.talbero.framework.ulc.server.application.view.form.IMetafieldFormView a1) { return null; }

    protected com.talbero.framework.presentation.command.IEntityCommand createDeleteCommand(java.lang.String a0, com.talbero.framework.ulc.server.application.view.table.IMetafieldTableView a1) { return null; }

    protected com.talbero.framework.ulc.server.application.view.form.IMetafieldFormViewFactory createFormViewFactory(com.talbero.framework.presentation.variforms.Form a0, com.talbero.framework.presentation.variforms.FormAction a1) { return null; }

    protected com.talbero.framework.ulc.server.application.controller.form.UpdateFormDataCommand.IUpdateListener createListener() { return null; }

    public void execute(java.lang.String a0, java.io.Serializable[] a1) {}

    protected com.talbero.framework.metafields.MetafieldIdList getMetafieldsToFetch(com.talbero.framework.presentation.variforms.Form a0) { return null; }

    protected void populateForm(com.talbero.framework.util.ValueHolder a0, com.talbero.framework.ulc.server.application.view.form.IMetafieldFormView a1) {}
}
