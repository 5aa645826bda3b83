// Stand-in for the host platform's com.talbero.framework.presentation.command.ICommand: a plain shell holding only the members the module calls.
package com.talbero.framework.presentation.command;

/** Something a menu node or button runs. */
public interface ICommand {

    default void execute() {}
}
