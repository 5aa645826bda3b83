// Stand-in for the host platform's com.talbero.argo.ulc.server.application.controller.form.AbstractDirectSubmitFormDataCommand: written by hand from the module's calls; plain, in memory.
package com.talbero.argo.ulc.server.application.controller.form;

import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.portal.BizRequest;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.CrudDelegate;
import com.talbero.framework.portal.CrudOperation;
import com.talbero.framework.ulc.server.application.controller.form.ICreateFormDataCommand;
import com.talbero.framework.ulc.server.application.view.form.IMetafieldFormView;
import com.talbero.framework.ulc.server.application.view.form.widget.IFormWidget;
import com.talbero.framework.ulc.server.context.UlcRequestContextFactory;
import com.ulcjava.base.application.ULCHtmlPane;

/**
 * Submits a form's field changes straight to a posting logic API (the business request of that name) and hands the
 * response to {@link #handleResponse(BizResponse)}; on failure the failed field gets the focus.
 */
public abstract class AbstractDirectSubmitFormDataCommand implements ICreateFormDataCommand {

    private final String _postingLogicApiName;
    private final IMetafieldFormView _formView;
    private final boolean _keepFormOpen;
    private String _successMsg;

    public AbstractDirectSubmitFormDataCommand(String inPostingLogicApiName, IMetafieldFormView inFormView, boolean inKeepFormOpen) {
        _postingLogicApiName = inPostingLogicApiName;
        _formView = inFormView;
        _keepFormOpen = inKeepFormOpen;
    }

    public void execute() {
        BizRequest request = new BizRequest(UlcRequestContextFactory.currentUlcRequestContext() == null ? null
                : UlcRequestContextFactory.currentUlcRequestContext().getUserContext());
        CrudOperation crud = new CrudOperation();
        crud.setFieldChanges(_formView.getForm().getFieldChanges());
        request.addCrudOperation(crud);
        BizResponse response = CrudDelegate.executeBizRequest(request, _postingLogicApiName);
        handleResponse(response);
        if (response != null && response.hasRequestFailed()) {
            MetafieldId failedField = extractFailedField(response);
            if (failedField != null) {
                focusOnField(failedField);
            }
        }
    }

    protected void handleResponse(BizResponse inResponse) {}

    /** The field the failure is about; none known here. */
    protected MetafieldId extractFailedField(BizResponse inResponse) { return null; }

    /** The pane showing the outcome; none here. */
    protected ULCHtmlPane getMsgPane() { return null; }

    /** Shows the message of a successful submit in the message pane. */
    protected void setSuccessMsg(String inMessage) {
        _successMsg = inMessage;
        ULCHtmlPane pane = getMsgPane();
        if (pane != null) {
            pane.setText(inMessage);
        }
    }

    public String getSuccessMsg() { return _successMsg; }

    protected void assignField(MetafieldId inFieldId, Object inValue) {
        IFormWidget widget = _formView.getForm().getFormWidget(inFieldId);
        if (widget != null) {
            widget.setValue(inValue);
        }
    }

    protected void focusOnField(MetafieldId inFieldId) {
        IFormWidget widget = _formView.getForm().getFormWidget(inFieldId);
        if (widget != null) {
            widget.requestFocus();
        }
    }
}
