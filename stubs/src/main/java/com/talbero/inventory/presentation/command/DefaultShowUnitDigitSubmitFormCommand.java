// Stand-in for the host platform's com.talbero.inventory.presentation.command.DefaultShowUnitDigitSubmitFormCommand: a plain shell holding only the members the module calls.
package com.talbero.inventory.presentation.command;

/**
 * Submits the form's field changes as the parameters of the named business request and hands the response to
 * handleResponse.
 */
public class DefaultShowUnitDigitSubmitFormCommand implements com.talbero.framework.presentation.ui.command.ISubmitFormCommand {

    public DefaultShowUnitDigitSubmitFormCommand(com.talbero.framework.presentation.ui.FormController a0, java.lang.String a1) {
        _formController = a0;
        _apiName = a1;
    }

    public void execute(java.util.Map<java.lang.String, java.lang.Object> inAttributes) {
        com.talbero.framework.portal.BizRequest request =
                new com.talbero.framework.portal.BizRequest(com.talbero.framework.presentation.FrameworkPresentationUtils.getUserContext());
        com.talbero.framework.portal.BizResponse response;
        try {
            com.talbero.framework.portal.FieldChanges changes = _formController == null ? null : _formController.getFieldChanges(false);
            if (changes != null) {
                for (java.util.Iterator it = changes.getIterator(); it.hasNext();) {
                    com.talbero.framework.portal.FieldChange change = (com.talbero.framework.portal.FieldChange) it.next();
                    request.setParameter(change.getMetafieldId().getFieldId(), change.getNewValue());
                }
            }
            response = com.talbero.framework.portal.CrudDelegate.executeBizRequest(request, _apiName);
        } catch (com.talbero.framework.util.BizViolation bv) {
            response = new com.talbero.framework.portal.BizResponse();
            response.registerExceptions(bv);
        }
        handleResponse(response);
        if (!response.hasRequestFailed()) {
            _listener.updateSuccessful(_formController, response);
        }
    }

    public void setSubmitFormListener(com.talbero.framework.presentation.ui.event.listener.ISubmitFormListener a0) {
        _listener = a0 != null ? a0 : new com.talbero.framework.presentation.ui.event.listener.DefaultCreateAndUpdateListener();
    }

    protected void handleResponse(com.talbero.framework.portal.BizResponse inOutBizResponse) {}

    private final com.talbero.framework.presentation.ui.FormController _formController;
    private final java.lang.String _apiName;
    private com.talbero.framework.presentation.ui.event.listener.ISubmitFormListener _listener =
            new com.talbero.framework.presentation.ui.event.listener.DefaultCreateAndUpdateListener();
}
