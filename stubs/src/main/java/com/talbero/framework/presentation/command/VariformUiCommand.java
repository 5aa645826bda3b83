// Stand-in for the host platform's com.talbero.framework.presentation.command.VariformUiCommand: a plain shell holding only the members the module calls.
package com.talbero.framework.presentation.command;

public class VariformUiCommand {

    public VariformUiCommand(java.lang.String a0) {
        }

    public void execute() {}

    public void execute(java.util.Map a0) {}

    public void setAttribute(java.lang.String a0, java.lang.Object a1) {}

    public void setDestination(java.lang.Object a0) {}
}
