// Stand-in for the host platform's com.talbero.framework.presentation.ui.command.ISubmitFormCommand: a plain shell holding only the members the module calls.
package com.talbero.framework.presentation.ui.command;

/** Submits a form's changes (or, without a form, the given attributes) to the business layer. */
public interface ISubmitFormCommand {

    void execute(java.util.Map<java.lang.String, java.lang.Object> inAttributes);

    void setSubmitFormListener(com.talbero.framework.presentation.ui.event.listener.ISubmitFormListener inListener);
}
