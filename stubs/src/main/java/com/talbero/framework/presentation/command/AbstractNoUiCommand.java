// Stand-in for the host platform's com.talbero.framework.presentation.command.AbstractNoUiCommand: a plain shell holding only the members the module calls.
package com.talbero.framework.presentation.command;

/** A command that shows no screen. */
public abstract class AbstractNoUiCommand extends com.talbero.framework.presentation.command.AbstractBaseCommand {
}
