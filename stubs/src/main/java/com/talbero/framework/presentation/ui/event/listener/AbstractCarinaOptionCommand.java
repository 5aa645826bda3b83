// Stand-in for the host platform's com.talbero.framework.presentation.ui.event.listener.AbstractCarinaOptionCommand: a plain shell holding only the members the module calls.
package com.talbero.framework.presentation.ui.event.listener;

public class AbstractCarinaOptionCommand {

    public static java.lang.Object STAGE_TRAN_TYPE_ENTITY_NAME_MAP;

    public void deleteEntityNodeInResponseToUiEvent(java.io.Serializable a0) {}

    public com.talbero.framework.util.internationalization.PropertyKey getCancelMessage() { return null; }

    public com.talbero.framework.presentation.command.VariformUiCommand getCommandBelongingToSubPanel(java.lang.String a0) { return null; }

    protected void safeExecute(com.talbero.framework.presentation.ui.message.ButtonType a0) {}
}
