// Stand-in for the host platform's com.talbero.framework.presentation.command.DeleteFormDataCommand: a plain shell holding only the members the module calls.
package com.talbero.framework.presentation.command;

public interface DeleteFormDataCommand {

    default void setDeleteFailedMessage(com.talbero.framework.util.internationalization.PropertyKey a0) {}

    default void setSubmitter(com.talbero.framework.presentation.command.DeleteFormDataCommand.IDeleteSubmitter a0) {}

    default void setSubmitter(java.lang.Object a0) {}

    public static interface IDeleteSubmitter {

        default com.talbero.framework.portal.query.DataQuery createQuery() { return null; }

        default void enableActionElements(java.lang.Object a0, java.lang.Boolean a1) {}

        default java.lang.Object getAttribute(java.lang.String a0) { return null; }

        default java.lang.Object getMasterPrimaryKey() { return null; }

        default java.lang.Object getUserContext() { return null; }

        default com.talbero.framework.portal.BizResponse[] submit(java.lang.String a0, java.io.Serializable[] a1) { return null; }
    }
}
