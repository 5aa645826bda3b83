// Stand-in for the host platform's com.talbero.framework.ulc.server.application.controller.form.UpdateFormDataCommand: a plain shell holding only the members the module calls.
package com.talbero.framework.ulc.server.application.controller.form;

import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.ulc.server.application.view.form.IMetafieldFormView;
import com.talbero.framework.util.internationalization.PropertyKey;
import com.ulcjava.base.application.ULCRootPane;
import com.ulcjava.base.application.ULCWindow;

import java.io.Serializable;

/** Submits an update form's field changes through its submitter and tells its listener how it went. */
public class UpdateFormDataCommand implements IUpdateFormDataCommand {

    /** Hears how an update went. */
    public interface IUpdateListener {

        void updateSuccessful(UpdateFormDataCommand inSource, BizResponse inResponse);

        void updateFailed(UpdateFormDataCommand inSource, BizResponse inResponse);
    }

    /** Does the update. */
    public interface IUpdateSubmitter {

        BizResponse submit(String inEntityName, Serializable inPrimaryKey, FieldChanges inChanges);
    }

    private final IMetafieldFormView _formView;
    private final ULCRootPane _formWindow;
    private String _entityName;
    private Serializable _primaryKey;
    private IUpdateSubmitter _submitter = new IUpdateSubmitter() {
        public BizResponse submit(String inEntityName, Serializable inPrimaryKey, FieldChanges inChanges) {
            // the host's own update: the changes applied to the stored entity, as a CRUD request of the user
            return com.talbero.framework.portal.CrudDelegate.requestUpdate(
                    com.talbero.framework.ulc.server.context.UlcRequestContextFactory.currentUlcRequestContext().getUserContext(), inEntityName, inPrimaryKey, inChanges);
        }
    };
    private IUpdateListener _listener;
    private PropertyKey _updateFailedMessage;
    private PropertyKey _updateSuccessfulMessage;

    public UpdateFormDataCommand(IMetafieldFormView inFormView, ULCRootPane inFormWindow) {
        _formView = inFormView;
        _formWindow = inFormWindow;
    }

    public IMetafieldFormView getFormView() { return _formView; }

    public ULCWindow getFormWindow() { return (ULCWindow) _formWindow; }

    public void setEntity(String inEntityName, Serializable inPrimaryKey) {
        _entityName = inEntityName;
        _primaryKey = inPrimaryKey;
    }

    public IUpdateSubmitter getSubmitter() { return _submitter; }

    public void setSubmitter(IUpdateSubmitter inSubmitter) { _submitter = inSubmitter; }

    public void setListener(IUpdateListener inListener) { _listener = inListener; }

    public PropertyKey getUpdateFailedMessage() { return _updateFailedMessage; }

    public void setUpdateFailedMessage(PropertyKey inMessage) { _updateFailedMessage = inMessage; }

    public PropertyKey getUpdateSuccessfulMessage() { return _updateSuccessfulMessage; }

    public void setUpdateSuccessfulMessage(PropertyKey inMessage) { _updateSuccessfulMessage = inMessage; }

    public void execute() {
        BizResponse response;
        try {
            // the form's required fields are checked before anything is submitted
            _formView.getForm().validate();
            response = submitChanges(_entityName, _primaryKey, getFieldChanges());
        } catch (com.talbero.framework.util.BizViolation e) {
            response = new BizResponse();
            response.appendMessage(com.talbero.framework.util.message.MessageLevel.SEVERE, e.getMessageKey(), null, e.getParms());
        }
        if (_listener != null) {
            if (response == null || !response.hasError()) {
                _listener.updateSuccessful(this, response);
            } else {
                _listener.updateFailed(this, response);
            }
        }
    }

    protected FieldChanges getFieldChanges() throws com.talbero.framework.util.BizViolation {
        return _formView.getForm().getFieldChanges();
    }

    protected BizResponse submitChanges(String inEntityName, Serializable inPrimaryKey, FieldChanges inChanges) {
        return _submitter.submit(inEntityName, inPrimaryKey, inChanges);
    }
}
