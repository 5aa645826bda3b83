// Stand-in for the host platform's com.talbero.framework.ulc.server.application.view.form.widget.finder.IFormWidgetFactoryFinder: a plain shell holding only the members the module calls.
package com.talbero.framework.ulc.server.application.view.form.widget.finder;

public interface IFormWidgetFactoryFinder {

    default com.talbero.framework.ulc.server.application.view.form.widget.factory.IFormWidgetFactory findFactory(com.talbero.framework.presentation.metafields.FieldUsage a0) { return null; }
}
