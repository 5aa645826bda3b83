// Stand-in for the host platform's com.talbero.framework.presentation.command.AbstractEntityCommand: a plain shell holding only the members the module calls.
package com.talbero.framework.presentation.command;

public abstract class AbstractEntityCommand implements com.talbero.framework.presentation.command.IEntityCommand {
}
