// Stand-in for the host platform's com.talbero.inventory.presentation.command.AbstractNoticeRequestSubmitFormCommand: a plain shell holding only the members the module calls.
package com.talbero.inventory.presentation.command;

public class AbstractNoticeRequestSubmitFormCommand {

    public void doAfterSubmit(com.talbero.framework.portal.BizResponse a0, java.lang.String a1, java.io.Serializable a2, com.talbero.framework.portal.FieldChanges a3) {}

    public com.talbero.framework.portal.BizResponse doBeforeSubmit(java.lang.String a0, java.io.Serializable a1, com.talbero.framework.portal.FieldChanges a2) { return null; }

    public com.talbero.framework.presentation.ui.FormController getFormController() { return null; }
}
