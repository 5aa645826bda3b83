// Stand-in for the host platform's com.talbero.framework.presentation.command.AbstractEntityCommand: a plain shell holding only the members the module calls.
package com.talbero.framework.presentation.command;

public class AbstractEntityCommand implements com.talbero.framework.presentation.command.IEntityCommand {

    public void execute(java.lang.String a0, java.io.Serializable[] a1) {}
}
