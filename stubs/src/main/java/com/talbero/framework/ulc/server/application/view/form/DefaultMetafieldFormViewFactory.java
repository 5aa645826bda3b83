// Stand-in for the host platform's com.talbero.framework.ulc.server.application.view.form.DefaultMetafieldFormViewFactory: a plain shell holding only the members the module calls.
package com.talbero.framework.ulc.server.application.view.form;

public class DefaultMetafieldFormViewFactory implements com.talbero.framework.ulc.server.application.view.form.IMetafieldFormViewFactory {

    public DefaultMetafieldFormViewFactory(com.talbero.framework.presentation.variforms.Form a0, com.talbero.framework.presentation.variforms.FormAction a1) {
        }

    public DefaultMetafieldFormViewFactory(com.talbero.framework.presentation.variforms.Form a0, java.lang.Object a1) {
        }

    public static com.ulcjava.base.application.ULCBorderLayoutPane ULCBorderLayoutPane;

    public static com.ulcjava.base.application.ULCBoxPane ULCBoxPane;

    protected void configureView(com.talbero.framework.ulc.server.application.view.form.IMetafieldFormView a0) {}

    public com.talbero.framework.ulc.server.application.view.form.IMetafieldFormView createFormView() { return null; }

    protected com.talbero.framework.ulc.server.application.view.form.ILayoutStrategy createLayout() { return null; }

    protected com.ulcjava.base.application.ULCContainer createMessagePane() { return null; }

    protected com.talbero.framework.ulc.server.application.view.form.IMetafieldFormView createView() { return null; }

    public void initIfNeeded() {}
}
