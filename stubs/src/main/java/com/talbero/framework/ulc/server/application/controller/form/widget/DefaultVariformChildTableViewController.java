// Stand-in for the host platform's com.talbero.framework.ulc.server.application.controller.form.widget.DefaultVariformChildTableViewController: a plain shell holding only the members the module calls.
package com.talbero.framework.ulc.server.application.controller.form.widget;

public class DefaultVariformChildTableViewController {

    public static class ParentAwareCreateFormDataCommand extends com.talbero.framework.ulc.server.application.controller.form.CreateFormDataCommand {

        public ParentAwareCreateFormDataCommand(java.lang.Object a0, com.talbero.framework.ulc.server.application.view.form.IMetafieldFormView a1, com.ulcjava.base.application.ULCRootPane a2) {
            super(a1, a2);
            }

        protected com.talbero.framework.presentation.command.IEntityCommand createDeleteCommand(java.lang.String a0, com.talbero.framework.ulc.server.application.view.table.IMetafieldTableView a1) { return null; }

        protected com.talbero.framework.portal.BizResponse submitChanges(java.lang.String a0, com.talbero.framework.portal.FieldChanges a1) { return null; }
    }
}
