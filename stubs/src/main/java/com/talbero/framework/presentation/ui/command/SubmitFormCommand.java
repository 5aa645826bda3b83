// Stand-in for the host platform's com.talbero.framework.presentation.ui.command.SubmitFormCommand: a plain shell holding only the members the module calls.
package com.talbero.framework.presentation.ui.command;

/**
 * Submits the form controller's field changes: doBeforeSubmit, then submit (a CRUD create when the form has no
 * entity key, else an update), then doAfterSubmit; tells the listener of a success, or handleApplicationError of a
 * failed response.
 */
public class SubmitFormCommand implements com.talbero.framework.presentation.ui.command.ISubmitFormCommand {

    public SubmitFormCommand() {
        this(null, null);
    }

    public SubmitFormCommand(com.talbero.framework.presentation.ui.IFormController a0) {
        this(a0, null);
    }

    public SubmitFormCommand(com.talbero.framework.presentation.ui.IFormController a0, com.talbero.framework.presentation.ui.event.listener.ISubmitFormListener a1) {
        _formController = a0;
        _listener = a1 != null ? a1 : new com.talbero.framework.presentation.ui.event.listener.DefaultCreateAndUpdateListener();
    }

    /** Nothing to check before the submit: an empty response (no errors). */
    public com.talbero.framework.portal.BizResponse doBeforeSubmit(java.lang.String a0, java.io.Serializable a1, com.talbero.framework.portal.FieldChanges a2) { return new com.talbero.framework.portal.BizResponse(); }

    public void doAfterSubmit(com.talbero.framework.portal.BizResponse a0, java.lang.String a1, java.io.Serializable a2, com.talbero.framework.portal.FieldChanges a3) {}

    public void execute(java.util.Map<java.lang.String, java.lang.Object> a0) {
        if (a0 != null) {
            _attributes.putAll(a0);
        }
        com.talbero.framework.presentation.ui.FormController controller = getFormController();
        java.lang.String entityName = controller != null ? controller.getEntityName() : (java.lang.String) getAttribute("entityname");
        java.io.Serializable entityGkey = controller != null ? controller.getEntityGkey() : null;
        com.talbero.framework.portal.FieldChanges changes;
        try {
            if (controller != null) {
                // the form's required fields are checked before anything is submitted
                controller.validate();
            }
            changes = controller != null ? controller.getFieldChanges(false) : new com.talbero.framework.portal.FieldChanges();
        } catch (com.talbero.framework.util.BizViolation bv) {
            com.talbero.framework.portal.BizResponse response = new com.talbero.framework.portal.BizResponse();
            response.registerExceptions(bv);
            handleApplicationError(response);
            return;
        }
        if (changes == null) {
            changes = new com.talbero.framework.portal.FieldChanges();
        }
        java.lang.Object masterFieldId = controller != null ? controller.getAttribute("masterRefFieldId") : null;
        if (entityGkey == null && masterFieldId != null && controller.getAttribute("masterRefFieldValue") != null) {
            // a new entity under its master (the form opened from the master's add command): it refers to the master
            changes.setFieldChange(masterFieldId instanceof com.talbero.framework.metafields.MetafieldId ? (com.talbero.framework.metafields.MetafieldId) masterFieldId
                    : com.talbero.framework.metafields.MetafieldIdFactory.valueOf(masterFieldId.toString()), controller.getAttribute("masterRefFieldValue"));
        }
        com.talbero.framework.portal.BizResponse before = doBeforeSubmit(entityName, entityGkey, changes);
        if (before != null && before.hasError()) {
            handleApplicationError(before);
            return;
        }
        com.talbero.framework.portal.BizResponse response = submit(entityName, entityGkey, changes);
        _lastResponse = response;
        if (response != null && response.hasError()) {
            handleApplicationError(response);
            return;
        }
        doAfterSubmit(response, entityName, entityGkey, changes);
        if (entityGkey == null) {
            _listener.createSuccessful(_formController, response);
        } else {
            _listener.updateSuccessful(_formController, response);
        }
    }

    public java.lang.Object getAttribute(java.lang.String a0) { return _attributes.get(a0); }

    public com.talbero.framework.presentation.ui.FormController getFormController() {
        return _formController instanceof com.talbero.framework.presentation.ui.FormController
                ? (com.talbero.framework.presentation.ui.FormController) _formController : null;
    }

    /** @return the response of the last submit, or null */
    public com.talbero.framework.portal.BizResponse getLastResponse() { return _lastResponse; }

    /** @return the response of the last failed submit, or null */
    public com.talbero.framework.portal.BizResponse getLastFailedResponse() { return _lastFailedResponse; }

    public void setAttribute(java.lang.String a0, java.lang.Object a1) { _attributes.put(a0, a1); }

    /** The form whose changes are submitted (a submit command the variform names is made without one). */
    public void setFormController(com.talbero.framework.presentation.ui.IFormController inFormController) { _formController = inFormController; }

    public void setSubmitFormListener(com.talbero.framework.presentation.ui.event.listener.ISubmitFormListener a0) {
        _listener = a0 != null ? a0 : new com.talbero.framework.presentation.ui.event.listener.DefaultCreateAndUpdateListener();
    }

    public com.talbero.framework.portal.BizResponse submit(java.lang.String a0, java.io.Serializable a1, com.talbero.framework.portal.FieldChanges a2) {
        com.talbero.framework.portal.UserContext userContext = com.talbero.framework.presentation.FrameworkPresentationUtils.getUserContext();
        return a1 == null ? com.talbero.framework.portal.CrudDelegate.requestCreate(userContext, a0, null, a2)
                : com.talbero.framework.portal.CrudDelegate.requestUpdate(userContext, a0, a1, a2);
    }

    /** Keeps the failed response; shows nothing. */
    protected void handleApplicationError(com.talbero.framework.portal.BizResponse a0) {
        _lastFailedResponse = a0;
    }

    private com.talbero.framework.presentation.ui.IFormController _formController;
    private final java.util.Map<java.lang.String, java.lang.Object> _attributes = new java.util.HashMap<java.lang.String, java.lang.Object>();
    private com.talbero.framework.presentation.ui.event.listener.ISubmitFormListener _listener;
    private com.talbero.framework.portal.BizResponse _lastFailedResponse;
    private com.talbero.framework.portal.BizResponse _lastResponse;
}
