// Stand-in for the host platform's com.talbero.framework.ulc.server.application.controller.form.DefaultFormExecutionListener: a plain shell holding only the members the module calls.
package com.talbero.framework.ulc.server.application.controller.form;

public class DefaultFormExecutionListener implements com.talbero.framework.ulc.server.application.controller.form.UpdateFormDataCommand.IUpdateListener {

    public void updateSuccessful(com.talbero.framework.ulc.server.application.controller.form.UpdateFormDataCommand a0, com.talbero.framework.portal.BizResponse a1) {}
}
