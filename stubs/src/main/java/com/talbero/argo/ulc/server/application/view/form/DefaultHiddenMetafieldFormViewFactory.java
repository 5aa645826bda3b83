// Stand-in for the host platform's com.talbero.argo.ulc.server.application.view.form.DefaultHiddenMetafieldFormViewFactory: a plain shell holding only the members the module calls.
package com.talbero.argo.ulc.server.application.view.form;

public class DefaultHiddenMetafieldFormViewFactory implements com.talbero.framework.ulc.server.application.view.form.IMetafieldFormViewFactory {

    public DefaultHiddenMetafieldFormViewFactory(com.talbero.framework.presentation.variforms.Form a0, com.talbero.framework.presentation.variforms.FormAction a1) {
        }

    public DefaultHiddenMetafieldFormViewFactory(com.talbero.framework.presentation.variforms.Form a0, java.lang.Object a1) {
        }

    protected void configureView(com.talbero.framework.ulc.server.application.view.form.IMetafieldFormView a0) {}

    protected com.talbero.framework.ulc.server.application.view.form.ILayoutStrategy createLayout() { return null; }

    protected com.talbero.framework.ulc.server.application.view.form.IMetafieldFormView createView() { return null; }

    protected boolean includeField(com.talbero.framework.presentation.metafields.FieldUsage a0) { return false; }
}
