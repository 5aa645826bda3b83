// Stand-in for the host platform's com.talbero.framework.ulc.server.application.controller.form.IUpdateFormDataCommand: a plain shell holding only the members the module calls.
package com.talbero.framework.ulc.server.application.controller.form;

/** Submits an update form's data. */
public interface IUpdateFormDataCommand {

    void execute();
}
