// Stand-in for the host platform's com.talbero.framework.ulc.server.application.view.form.widget.factory.IFormWidgetFactory: a plain shell holding only the members the module calls.
package com.talbero.framework.ulc.server.application.view.form.widget.factory;

public interface IFormWidgetFactory {

    default com.talbero.framework.ulc.server.application.view.form.widget.IFormWidget createFormWidget(com.talbero.framework.presentation.metafields.FieldUsage a0) { return null; }
}
