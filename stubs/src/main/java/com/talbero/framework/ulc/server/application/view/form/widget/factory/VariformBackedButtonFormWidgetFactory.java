// Stand-in for the host platform's com.talbero.framework.ulc.server.application.view.form.widget.factory.VariformBackedButtonFormWidgetFactory: a plain shell holding only the members the module calls.
package com.talbero.framework.ulc.server.application.view.form.widget.factory;

public class VariformBackedButtonFormWidgetFactory {
}
