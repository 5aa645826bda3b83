// Stand-in for the host platform's com.talbero.framework.presentation.ui.command.IDoAfterSubmitCommand: a plain shell holding only the members the module calls.
package com.talbero.framework.presentation.ui.command;

public interface IDoAfterSubmitCommand {

    default void dispose() {}

    default void execute(com.talbero.framework.portal.BizResponse a0, java.util.Map<java.lang.String, java.lang.Object> a1, java.lang.String a2, java.io.Serializable a3, com.talbero.framework.portal.FieldChanges a4) {}
}
