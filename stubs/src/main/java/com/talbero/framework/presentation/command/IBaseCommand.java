// Stand-in for the host platform's com.talbero.framework.presentation.command.IBaseCommand: a plain shell holding only the members the module calls.
package com.talbero.framework.presentation.command;

/**
 * A screen command: named attributes, the keys of the entities it acts on (its source), and how it is shown
 * (destination, label, icon, user action).
 */
public interface IBaseCommand extends com.talbero.framework.presentation.command.ICommand {

    /** Runs the command with its own attributes. */
    void execute();

    java.lang.Object execute(java.util.Map<java.lang.String, java.lang.Object> inArguments) throws java.lang.Exception;

    void execute(java.lang.String inEntityName, java.io.Serializable[] inPrimaryKeys);

    java.lang.Object getAttribute(java.lang.String inName);

    void setAttribute(java.lang.String inName, java.lang.Object inValue);

    java.util.Map<java.lang.String, java.lang.Object> getAttributes();

    void setAttributes(java.util.Map<java.lang.String, java.lang.Object> inAttributes);

    void setDestination(com.talbero.framework.presentation.command.DestinationEnum inDestination);

    void setIconId(java.lang.String inIconId);

    void setLabel(java.lang.String inLabel);

    /** @return the name of the command's user action, or null */
    java.lang.String getUserAction();

    void setUserAction(java.lang.String inUserActionName);
}
