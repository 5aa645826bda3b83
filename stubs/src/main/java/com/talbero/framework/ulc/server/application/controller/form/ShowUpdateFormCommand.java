// Stand-in for the host platform's com.talbero.framework.ulc.server.application.controller.form.ShowUpdateFormCommand: a plain shell holding only the members the module calls.
package com.talbero.framework.ulc.server.application.controller.form;

import com.talbero.framework.metafields.MetafieldIdList;
import com.talbero.framework.presentation.variforms.Form;
import com.talbero.framework.presentation.variforms.FormAction;
import com.talbero.framework.ulc.server.application.view.ViewHelper;
import com.talbero.framework.ulc.server.application.view.form.IMetafieldFormView;
import com.talbero.framework.util.ValueHolder;
import com.ulcjava.base.application.ULCDialog;
import com.ulcjava.base.application.ULCRootPane;

import java.io.Serializable;

/** Opens a variform to change an entity, filled with its stored values. */
public class ShowUpdateFormCommand extends AbstractShowFormCommand {

    private Form _form;

    public ShowUpdateFormCommand(String inFormId) {
        this(inFormId, true);
    }

    public ShowUpdateFormCommand(String inFormId, boolean inModal) {
        super(inFormId, inModal, FormAction.UPDATE);
    }

    protected void show(Form inForm, Serializable[] inPrimaryKeys) {
        _form = inForm;
        super.show(inForm, inPrimaryKeys);
    }

    protected void prepare(ULCDialog inFormWindow, IMetafieldFormView inView, Serializable[] inPrimaryKeys) {
        Serializable primaryKey = inPrimaryKeys == null || inPrimaryKeys.length == 0 ? null : inPrimaryKeys[0];
        populateForm(ViewHelper.getEntityFieldValues(getEntityName(), primaryKey, getMetafieldsToFetch(_form), false), inView);
        IUpdateFormDataCommand command = createCommand(inFormWindow, inView);
        if (command instanceof UpdateFormDataCommand) {
            ((UpdateFormDataCommand) command).setEntity(getEntityName(), primaryKey);
            ((UpdateFormDataCommand) command).setListener(createListener());
        }
        setAttribute("dataCommand", command);
    }

    /** The fields read for the form: those it shows. */
    protected MetafieldIdList getMetafieldsToFetch(Form inForm) {
        return inForm == null ? new MetafieldIdList() : inForm.getMetafieldIdList(getFormAction());
    }

    protected void populateForm(ValueHolder inValues, IMetafieldFormView inView) {
        inView.getForm().setValues(inValues);
    }

    protected IUpdateFormDataCommand createCommand(ULCRootPane inFormWindow, IMetafieldFormView inMetafieldFormView) {
        return new UpdateFormDataCommand(inMetafieldFormView, inFormWindow);
    }

    protected UpdateFormDataCommand.IUpdateListener createListener() {
        return new DefaultFormExecutionListener();
    }
}
