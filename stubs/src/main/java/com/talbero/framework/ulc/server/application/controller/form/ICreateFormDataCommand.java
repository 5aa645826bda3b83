// Stand-in for the host platform's com.talbero.framework.ulc.server.application.controller.form.ICreateFormDataCommand: a plain shell holding only the members the module calls.
package com.talbero.framework.ulc.server.application.controller.form;

/** Submits a create form's data. */
public interface ICreateFormDataCommand {

    void execute();
}
