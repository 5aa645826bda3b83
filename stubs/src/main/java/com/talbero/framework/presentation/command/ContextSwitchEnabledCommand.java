// Stand-in for the host platform's com.talbero.framework.presentation.command.ContextSwitchEnabledCommand: a plain shell holding only the members the module calls.
package com.talbero.framework.presentation.command;

public class ContextSwitchEnabledCommand {

    public ContextSwitchEnabledCommand(com.talbero.framework.presentation.command.AbstractBaseCommand a0, boolean a1) {
        }

    public void execute() {}

    public void mergeAttributes(java.util.Map<java.lang.String,java.lang.Object> a0) {}

    public void setAttribute(java.lang.String a0, com.talbero.framework.portal.UserContext a1) {}

    public void setAttribute(java.lang.String a0, com.talbero.framework.presentation.command.ContextSwitchEnabledCommand a1) {}

    public void setAttribute(java.lang.String a0, java.lang.Boolean a1) {}

    public void setAttribute(java.lang.String a0, java.lang.String a1) {}

    public void setAttribute(java.lang.String a0, java.util.List<java.io.Serializable> a1) {}
}
