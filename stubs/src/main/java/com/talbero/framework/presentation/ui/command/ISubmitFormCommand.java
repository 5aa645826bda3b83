// Stand-in for the host platform's com.talbero.framework.presentation.ui.command.ISubmitFormCommand: a plain shell holding only the members the module calls.
package com.talbero.framework.presentation.ui.command;

public interface ISubmitFormCommand {

    default void execute(java.util.Map<java.lang.String,java.lang.Object> a0) {}

    default void setSubmitFormListener(com.talbero.framework.presentation.ui.event.listener.ISubmitFormListener a0) {}
}
