// Stand-in for the host platform's com.talbero.framework.presentation.ui.command.SubmitWithoutFormCommand: a plain shell holding only the members the module calls.
package com.talbero.framework.presentation.ui.command;

public class SubmitWithoutFormCommand implements com.talbero.framework.presentation.ui.command.ISubmitFormCommand {

    public SubmitWithoutFormCommand(java.lang.String a0) {
        }
}
