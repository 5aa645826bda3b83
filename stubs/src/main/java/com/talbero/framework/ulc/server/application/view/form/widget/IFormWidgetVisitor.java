// Stand-in for the host platform's com.talbero.framework.ulc.server.application.view.form.widget.IFormWidgetVisitor: a plain shell holding only the members the module calls.
package com.talbero.framework.ulc.server.application.view.form.widget;

/** Visits a widget by its kind. */
public interface IFormWidgetVisitor {

    void visit(IFormWidget inWidget);

    void visit(AbstractLovFormWidget inWidget);

    void visit(LookupTwoFieldFormWidget inWidget);
}
