// Stand-in for the host platform's com.talbero.argo.ulc.server.application.controller.form.AbstractDirectSubmitFormDataCommand: a plain shell holding only the members the module calls.
package com.talbero.argo.ulc.server.application.controller.form;

public class AbstractDirectSubmitFormDataCommand {

    public AbstractDirectSubmitFormDataCommand(java.lang.String a0, com.talbero.framework.ulc.server.application.view.form.IMetafieldFormView a1, boolean a2) {
        }

    protected com.talbero.framework.metafields.MetafieldId extractFailedField(com.talbero.framework.portal.BizResponse a0) { return null; }

    protected com.ulcjava.base.application.ULCHtmlPane getMsgPane() { return null; }

    protected void handleResponse(com.talbero.framework.portal.BizResponse a0) {}
}
