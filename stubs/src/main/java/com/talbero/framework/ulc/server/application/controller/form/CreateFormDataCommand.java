// Stand-in for the host platform's com.talbero.framework.ulc.server.application.controller.form.CreateFormDataCommand: a plain shell holding only the members the module calls.
package com.talbero.framework.ulc.server.application.controller.form;

public interface CreateFormDataCommand extends com.talbero.framework.ulc.server.application.controller.form.ICreateFormDataCommand {

    default com.talbero.framework.presentation.command.IEntityCommand createUpdateCommand(java.lang.String a0, com.talbero.framework.ulc.server.application.view.table.IMetafieldTableView a1) { return null; }

    default com.talbero.framework.portal.FieldChanges getFieldChanges() { return null; }

    default com.ulcjava.base.application.ULCWindow getFormWindow() { return null; }

    default void show(com.talbero.framework.presentation.variforms.Form a0, java.io.Serializable[] a1) {}

    default com.talbero.framework.portal.BizResponse submitChanges(java.lang.String a0, com.talbero.framework.portal.FieldChanges a1) { return null; }

    public static interface ICreateListener {
    }

    public static interface ICreateSubmitter {

        boolean _onSubmitCommand = false;

        java.lang.Object _primaryKeys = null;

        default com.talbero.framework.ulc.server.context.UlcRequestContext getUlcRequestContext() { return null; }
    }
}
