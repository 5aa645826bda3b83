// Stand-in for the host platform's com.talbero.framework.presentation.command.IDeleteFormDataCommand: a plain shell holding only the members the module calls.
package com.talbero.framework.presentation.command;

/** Deletes the entities confirmed on a delete form. */
public interface IDeleteFormDataCommand extends com.talbero.framework.presentation.command.IEntityCommand {
}
