// Stand-in for the host platform's com.talbero.framework.ulc.server.application.view.form.widget.AbstractFormWidgetVisitor: a plain shell holding only the members the module calls.
package com.talbero.framework.ulc.server.application.view.form.widget;

/** A visitor doing nothing unless told. */
public abstract class AbstractFormWidgetVisitor implements IFormWidgetVisitor {

    public void visit(IFormWidget inWidget) {}

    public void visit(AbstractLovFormWidget inWidget) {}

    public void visit(LookupTwoFieldFormWidget inWidget) {
        visit((AbstractLovFormWidget) inWidget);
    }
}
