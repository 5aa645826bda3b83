// Stand-in for the host platform's com.talbero.framework.presentation.ui.command.SubmitFormCommand: a plain shell holding only the members the module calls.
package com.talbero.framework.presentation.ui.command;

public class SubmitFormCommand implements com.talbero.framework.presentation.ui.command.ISubmitFormCommand {

    public SubmitFormCommand() {
        }

    public SubmitFormCommand(com.talbero.framework.presentation.ui.IFormController a0) {
        }

    public SubmitFormCommand(java.lang.Object a0, com.talbero.framework.presentation.ui.event.listener.DefaultCreateAndUpdateListener a1) {
        }

    public java.lang.String createFormViewTitle() { return null; }

    public java.lang.Object createSubmitFormListener() { return null; }

    public com.talbero.framework.portal.BizResponse doBeforeSubmit(java.lang.String a0, java.io.Serializable a1, com.talbero.framework.portal.FieldChanges a2) { return null; }

    public void execute(java.util.Map<java.lang.String, java.lang.Object> a0) {}

    public java.lang.Object getAttribute(java.lang.String a0) { return null; }

    public boolean getFieldsToIgnore() { return false; }

    public com.talbero.framework.presentation.ui.FormController getFormController() { return null; }

    public java.lang.Object getFormUiProcessor() { return null; }

    public java.util.List<com.talbero.framework.presentation.ui.ICarinaWidget> getFormWidgetsList() { return null; }

    public com.talbero.framework.ulc.server.application.model.form.IMetafieldFormModel getModel() { return null; }

    public java.lang.Object getTableController() { return null; }

    public java.lang.Object getWrappedFormController() { return null; }

    public void setAttribute(java.lang.String a0, java.lang.Boolean a1) {}

    public com.talbero.framework.portal.BizResponse submit(java.lang.String a0, java.io.Serializable a1, com.talbero.framework.portal.FieldChanges a2) { return null; }

    public void validate() {}
}
