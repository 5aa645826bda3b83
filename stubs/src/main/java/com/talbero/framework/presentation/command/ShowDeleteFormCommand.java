// Stand-in for the host platform's com.talbero.framework.presentation.command.ShowDeleteFormCommand: a plain shell holding only the members the module calls.
package com.talbero.framework.presentation.command;

public class ShowDeleteFormCommand implements com.talbero.framework.presentation.command.IEntityCommand {

    public ShowDeleteFormCommand(java.lang.String a0) {
        }

    public void execute(java.lang.String a0, java.io.Serializable[] a1) {}

    public java.lang.Object getPromptMessage(java.io.Serializable[] a0) { return null; }

    public java.lang.Object getTitleMessage() { return null; }

    public void setDeleteCommand(com.talbero.framework.presentation.command.DeleteFormDataCommand a0) {}

    public java.lang.Object setDeleteCommand(com.talbero.framework.presentation.command.IDeleteFormDataCommand a0) { return null; }

    public void setPromptMessage(com.talbero.framework.util.internationalization.PropertyKey a0) {}

    public void setTitleMessage(com.talbero.framework.util.internationalization.PropertyKey a0) {}

    protected void show(com.talbero.framework.presentation.variforms.Form a0, java.io.Serializable[] a1) {}
}
