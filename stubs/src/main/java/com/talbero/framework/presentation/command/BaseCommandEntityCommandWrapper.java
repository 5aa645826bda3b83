// Stand-in for the host platform's com.talbero.framework.presentation.command.BaseCommandEntityCommandWrapper: a plain shell holding only the members the module calls.
package com.talbero.framework.presentation.command;

public class BaseCommandEntityCommandWrapper {
}
