// Stand-in for the host platform's com.talbero.framework.presentation.command.IDynamicVariformCommand: a plain shell holding only the members the module calls.
package com.talbero.framework.presentation.command;

public interface IDynamicVariformCommand {
}
