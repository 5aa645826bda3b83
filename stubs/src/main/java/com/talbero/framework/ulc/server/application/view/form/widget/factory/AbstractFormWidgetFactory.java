// Stand-in for the host platform's com.talbero.framework.ulc.server.application.view.form.widget.factory.AbstractFormWidgetFactory: a plain shell holding only the members the module calls.
package com.talbero.framework.ulc.server.application.view.form.widget.factory;

public class AbstractFormWidgetFactory implements IFormWidgetFactory {

    protected void configureView(com.talbero.framework.ulc.server.application.view.form.IMetafieldFormView a0) {}

    public com.talbero.framework.ulc.server.application.view.form.widget.IFormWidget createFormWidget(com.talbero.framework.presentation.metafields.FieldUsage a0) { return null; }

    protected com.talbero.framework.ulc.server.application.view.form.ILayoutStrategy createLayout() { return null; }
}
