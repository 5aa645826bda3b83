// Stand-in for the host platform's com.talbero.framework.ulc.server.application.controller.form.SelectFormDataCommand: a plain shell holding only the members the module calls.
package com.talbero.framework.ulc.server.application.controller.form;

public class SelectFormDataCommand implements com.talbero.framework.ulc.server.application.controller.form.ICreateFormDataCommand {

    public SelectFormDataCommand(com.talbero.framework.ulc.server.application.view.form.IMetafieldFormView a0, com.ulcjava.base.application.ULCRootPane a1) {
        }

    public void setSubmitter(java.lang.Object a0) {}
}
