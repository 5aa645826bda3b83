// Stand-in for the host platform's com.talbero.framework.presentation.command.AbstractNoUiCommand: a plain shell holding only the members the module calls.
package com.talbero.framework.presentation.command;

public class AbstractNoUiCommand {

    public java.lang.Object execute(java.util.Map<java.lang.String, java.lang.Object> a0) { return null; }

    public java.lang.Object getAttribute(java.lang.String a0) { return null; }

    public java.lang.Object getAttributes() { return null; }
}
