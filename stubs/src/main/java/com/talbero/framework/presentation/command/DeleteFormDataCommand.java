// Stand-in for the host platform's com.talbero.framework.presentation.command.DeleteFormDataCommand: a plain shell holding only the members the module calls.
package com.talbero.framework.presentation.command;

/**
 * Deletes the entities through its submitter, or through the CRUD delete request when it has none; keeps the
 * responses of the last run.
 */
public class DeleteFormDataCommand implements com.talbero.framework.presentation.command.IDeleteFormDataCommand {

    public void execute(java.lang.String inEntityName, java.io.Serializable[] inPrimaryKeys) {
        if (_submitter != null) {
            _responses = _submitter.submit(inEntityName, inPrimaryKeys);
        } else {
            java.io.Serializable[] keys = inPrimaryKeys == null ? new java.io.Serializable[0] : inPrimaryKeys;
            _responses = new com.talbero.framework.portal.BizResponse[keys.length];
            for (int i = 0; i < keys.length; i++) {
                _responses[i] = com.talbero.framework.portal.CrudDelegate.requestDelete(
                        com.talbero.framework.presentation.FrameworkPresentationUtils.getUserContext(), inEntityName, keys[i]);
            }
        }
    }

    public com.talbero.framework.util.internationalization.PropertyKey getDeleteFailedMessage() { return _deleteFailedMessage; }

    public com.talbero.framework.portal.BizResponse[] getResponses() { return _responses; }

    public void setDeleteFailedMessage(com.talbero.framework.util.internationalization.PropertyKey a0) { _deleteFailedMessage = a0; }

    public void setSubmitter(com.talbero.framework.presentation.command.DeleteFormDataCommand.IDeleteSubmitter a0) { _submitter = a0; }

    /** Submits the deletion of the entities. */
    public static interface IDeleteSubmitter {
        com.talbero.framework.portal.BizResponse[] submit(java.lang.String inEntityName, java.io.Serializable[] inPrimaryKeys);
    }

    private IDeleteSubmitter _submitter;
    private com.talbero.framework.util.internationalization.PropertyKey _deleteFailedMessage;
    private com.talbero.framework.portal.BizResponse[] _responses;
}
