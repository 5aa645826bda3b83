// Stand-in for the host platform's com.talbero.framework.ulc.server.application.controller.form.ShowFormInfoCommand: a plain shell holding only the members the module calls.
package com.talbero.framework.ulc.server.application.controller.form;

public class ShowFormInfoCommand implements com.talbero.framework.presentation.command.ICommand {

    public ShowFormInfoCommand(java.lang.Object a0, java.lang.Object a1, java.lang.Object a2, java.lang.Object a3) {
        }

    public java.lang.Object getVariform() { return null; }
}
