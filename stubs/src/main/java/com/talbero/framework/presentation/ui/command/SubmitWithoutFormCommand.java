// Stand-in for the host platform's com.talbero.framework.presentation.ui.command.SubmitWithoutFormCommand: a plain shell holding only the members the module calls.
package com.talbero.framework.presentation.ui.command;

/** Runs the named business request with the attributes as its parameters (the "entityPrimaryKeys" of "entityname" as an update operation); no form is shown, its messages are. */
public class SubmitWithoutFormCommand implements com.talbero.framework.presentation.ui.command.ISubmitFormCommand {

    public SubmitWithoutFormCommand(java.lang.String a0) {
        _apiName = a0;
    }

    public void execute(java.util.Map<java.lang.String, java.lang.Object> inAttributes) {
        com.talbero.framework.portal.BizRequest request =
                new com.talbero.framework.portal.BizRequest(com.talbero.framework.presentation.FrameworkPresentationUtils.getUserContext());
        if (inAttributes != null) {
            for (java.util.Map.Entry<java.lang.String, java.lang.Object> entry : inAttributes.entrySet()) {
                if (entry.getValue() instanceof java.io.Serializable) {
                    request.setParameter(entry.getKey(), entry.getValue());
                }
            }
        }
        if (inAttributes != null && inAttributes.get("entityPrimaryKeys") instanceof java.io.Serializable[]) {
            // the selected entities, as one update operation on them
            request.addCrudOperation(new com.talbero.framework.portal.CrudOperation(null, 2,
                    (java.lang.String) inAttributes.get("entityname"), null, (java.io.Serializable[]) inAttributes.get("entityPrimaryKeys")));
        }
        _response = com.talbero.framework.portal.CrudDelegate.executeBizRequest(request, _apiName);
        // the response's messages are shown
        com.talbero.framework.presentation.FrameworkPresentationUtils.displayMessagesIfNeeded(_response, null, null, null);
        if (_response != null && !_response.hasError()) {
            _listener.updateSuccessful(null, _response);
        }
    }

    /** @return the response of the last run, or null */
    public com.talbero.framework.portal.BizResponse getResponse() { return _response; }

    public void setSubmitFormListener(com.talbero.framework.presentation.ui.event.listener.ISubmitFormListener a0) {
        _listener = a0 != null ? a0 : new com.talbero.framework.presentation.ui.event.listener.DefaultCreateAndUpdateListener();
    }

    private final java.lang.String _apiName;
    private com.talbero.framework.presentation.ui.event.listener.ISubmitFormListener _listener =
            new com.talbero.framework.presentation.ui.event.listener.DefaultCreateAndUpdateListener();
    private com.talbero.framework.portal.BizResponse _response;
}
