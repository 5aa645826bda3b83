// Stand-in for the host platform's com.talbero.framework.ulc.server.application.controller.form.CreateFormDataCommand: a plain shell holding only the members the module calls.
package com.talbero.framework.ulc.server.application.controller.form;

import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.ulc.server.application.view.form.IMetafieldFormView;
import com.ulcjava.base.application.ULCRootPane;
import com.ulcjava.base.application.ULCWindow;

/** Submits a create form's field changes through its submitter and tells its listener how it went. */
public class CreateFormDataCommand implements ICreateFormDataCommand {

    /** Hears how a create went. */
    public interface ICreateListener {

        void createSuccessful(CreateFormDataCommand inSource, BizResponse inResponse);

        void createFailed(CreateFormDataCommand inSource, BizResponse inResponse);
    }

    /** Does the create. */
    public interface ICreateSubmitter {

        BizResponse submit(String inEntityName, FieldChanges inChanges);
    }

    private final IMetafieldFormView _formView;
    private final ULCRootPane _formWindow;
    private String _entityName;
    /** The host's own create: the entity of that name made from the changes, as a CRUD request of the user */
    private ICreateSubmitter _submitter = new ICreateSubmitter() {
        public BizResponse submit(String inEntityName, FieldChanges inChanges) {
            return com.talbero.framework.portal.CrudDelegate.requestCreate(
                    com.talbero.framework.ulc.server.context.UlcRequestContextFactory.currentUlcRequestContext().getUserContext(), inEntityName, null, inChanges);
        }
    };
    private ICreateListener _listener;

    public CreateFormDataCommand(IMetafieldFormView inFormView, ULCRootPane inFormWindow) {
        _formView = inFormView;
        _formWindow = inFormWindow;
    }

    public IMetafieldFormView getFormView() { return _formView; }

    public ULCWindow getFormWindow() { return (ULCWindow) _formWindow; }

    public void setEntityName(String inEntityName) { _entityName = inEntityName; }

    public ICreateSubmitter getSubmitter() { return _submitter; }

    public void setSubmitter(ICreateSubmitter inSubmitter) { _submitter = inSubmitter; }

    public void setListener(ICreateListener inListener) { _listener = inListener; }

    public void execute() {
        BizResponse response;
        try {
            // the form's required fields are checked before anything is submitted
            _formView.getForm().validate();
            response = submitChanges(_entityName, getFieldChanges());
        } catch (com.talbero.framework.util.BizViolation e) {
            response = new BizResponse();
            response.appendMessage(com.talbero.framework.util.message.MessageLevel.SEVERE, e.getMessageKey(), null, e.getParms());
        }
        if (_listener != null) {
            if (response == null || !response.hasError()) {
                _listener.createSuccessful(this, response);
            } else {
                _listener.createFailed(this, response);
            }
        }
    }

    /** The form's changes. */
    protected FieldChanges getFieldChanges() throws com.talbero.framework.util.BizViolation {
        return _formView.getForm().getFieldChanges();
    }

    /** Hands the changes to the submitter (by default the host's create); without one, nothing is done. */
    protected BizResponse submitChanges(String inEntityName, FieldChanges inFieldChanges) {
        return _submitter == null ? new BizResponse() : _submitter.submit(inEntityName, inFieldChanges);
    }
}
