// Stand-in for the host platform's com.talbero.framework.presentation.command.WidgetValuesCollectorCommand: a plain shell holding only the members the module calls.
package com.talbero.framework.presentation.command;

public class WidgetValuesCollectorCommand extends com.talbero.framework.presentation.command.AbstractBaseCommand implements com.talbero.framework.presentation.command.IBaseCommand {

    public WidgetValuesCollectorCommand(java.lang.String a0) {
        }
}
