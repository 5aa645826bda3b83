// Stand-in for the host platform's com.talbero.framework.presentation.command.IEntityCommand: a plain shell holding only the members the module calls.
package com.talbero.framework.presentation.command;

/** A command acting on entities of one name, given by their primary keys. */
public interface IEntityCommand extends ICommand {

    void execute(java.lang.String inEntityName, java.io.Serializable[] inPrimaryKeys);
}
