// Stand-in for the host platform's com.talbero.framework.ulc.server.application.controller.form.ShowCreateFormCommand: a plain shell holding only the members the module calls.
package com.talbero.framework.ulc.server.application.controller.form;

import com.talbero.framework.presentation.variforms.FormAction;
import com.talbero.framework.ulc.server.application.view.form.IMetafieldFormView;
import com.ulcjava.base.application.ULCDialog;
import com.ulcjava.base.application.ULCRootPane;

import java.io.Serializable;

/** Opens a variform to create an entity. */
public class ShowCreateFormCommand extends AbstractShowFormCommand {

    /** The create listener, by its short name. */
    public interface ICreateListener extends CreateFormDataCommand.ICreateListener {
    }

    /** Closes the form after a successful create; shows the messages otherwise. */
    public class CreateFormExecutionListener extends DefaultFormExecutionListener implements ICreateListener {

        private final IMetafieldFormView _formView;

        public CreateFormExecutionListener(IMetafieldFormView inFormView) {
            _formView = inFormView;
        }

        public IMetafieldFormView getFormView() { return _formView; }
    }

    public ShowCreateFormCommand(String inFormId) {
        this(inFormId, true);
    }

    public ShowCreateFormCommand(String inFormId, boolean inModal) {
        super(inFormId, inModal, FormAction.CREATE);
    }

    protected void prepare(ULCDialog inFormWindow, IMetafieldFormView inView, Serializable[] inPrimaryKeys) {
        ICreateFormDataCommand command = createCommand(inFormWindow, inView);
        if (command instanceof CreateFormDataCommand) {
            ((CreateFormDataCommand) command).setEntityName(getEntityName());
            ((CreateFormDataCommand) command).setListener(createListener(inView));
        }
        setAttribute("dataCommand", command);
    }

    protected ICreateFormDataCommand createCommand(ULCRootPane inFormWindow, IMetafieldFormView inMetafieldFormView) {
        return new CreateFormDataCommand(inMetafieldFormView, inFormWindow);
    }

    protected CreateFormDataCommand.ICreateListener createListener(IMetafieldFormView inMetafieldFormView) {
        return new CreateFormExecutionListener(inMetafieldFormView);
    }
}
