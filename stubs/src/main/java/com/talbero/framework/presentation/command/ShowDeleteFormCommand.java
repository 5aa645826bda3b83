// Stand-in for the host platform's com.talbero.framework.presentation.command.ShowDeleteFormCommand: a plain shell holding only the members the module calls.
package com.talbero.framework.presentation.command;

/**
 * Shows the delete form of a variform for the given keys; the confirmed deletion runs the delete command.
 * Shows nothing itself: show() runs the delete command at once.
 */
public class ShowDeleteFormCommand implements com.talbero.framework.presentation.command.IEntityCommand {

    public ShowDeleteFormCommand(java.lang.String a0) {
        _variformId = a0;
    }

    public void execute(java.lang.String a0, java.io.Serializable[] a1) {
        _entityName = a0;
        show(com.talbero.framework.presentation.FrameworkPresentationUtils.findForm(_variformId), a1);
    }

    public com.talbero.framework.util.internationalization.PropertyKey getCancelMessage() { return _cancelMessage; }

    public com.talbero.framework.presentation.command.IDeleteFormDataCommand getDeleteCommand() { return _deleteCommand; }

    public java.lang.String getEntityName() { return _entityName; }

    public com.talbero.framework.util.internationalization.PropertyKey getPromptMessage(java.io.Serializable[] a0) { return _promptMessage; }

    public com.talbero.framework.util.internationalization.PropertyKey getTitleMessage() { return _titleMessage; }

    public java.lang.String getVariformId() { return _variformId; }

    public void setCancelMessage(com.talbero.framework.util.internationalization.PropertyKey a0) { _cancelMessage = a0; }

    public void setDeleteCommand(com.talbero.framework.presentation.command.IDeleteFormDataCommand a0) { _deleteCommand = a0; }

    public void setPromptMessage(com.talbero.framework.util.internationalization.PropertyKey a0) { _promptMessage = a0; }

    public void setTitleMessage(com.talbero.framework.util.internationalization.PropertyKey a0) { _titleMessage = a0; }

    protected void show(com.talbero.framework.presentation.variforms.Form a0, java.io.Serializable[] a1) {
        com.talbero.framework.presentation.command.IDeleteFormDataCommand deleteCommand =
                _deleteCommand != null ? _deleteCommand : new com.talbero.framework.presentation.command.DeleteFormDataCommand();
        java.lang.String entityName = _entityName != null ? _entityName
                : a0 != null && a0.getEntityId() != null ? a0.getEntityId().getEntityName() : null;
        deleteCommand.execute(entityName, a1);
    }

    private final java.lang.String _variformId;
    private java.lang.String _entityName;
    private com.talbero.framework.presentation.command.IDeleteFormDataCommand _deleteCommand;
    private com.talbero.framework.util.internationalization.PropertyKey _cancelMessage;
    private com.talbero.framework.util.internationalization.PropertyKey _promptMessage;
    private com.talbero.framework.util.internationalization.PropertyKey _titleMessage;
}
