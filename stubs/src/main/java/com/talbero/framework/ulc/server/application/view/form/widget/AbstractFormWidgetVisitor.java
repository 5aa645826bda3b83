// Stand-in for the host platform's com.talbero.framework.ulc.server.application.view.form.widget.AbstractFormWidgetVisitor: a plain shell holding only the members the module calls.
package com.talbero.framework.ulc.server.application.view.form.widget;

public class AbstractFormWidgetVisitor {

    public static com.ulcjava.base.application.ULCBoxPane ULCBoxPane;

    public void dispose() {}

    public java.lang.Object getComponent() { return null; }

    public com.talbero.framework.presentation.variforms.Form getForm() { return null; }

    public java.lang.Object getFormAction() { return null; }

    public com.talbero.framework.presentation.context.RequestContext getRequestContext() { return null; }

    public com.talbero.framework.ulc.server.context.UlcRequestContext getUlcRequestContext() { return null; }

    public java.lang.Object getUserContext() { return null; }

    public java.lang.Object getValue() { return null; }

    public void initIfNeeded() {}

    public boolean isInitialized() { return false; }

    public java.lang.String toString() { return null; }

    public void visit(com.talbero.framework.ulc.server.application.view.form.widget.AbstractLovFormWidget a0) {}

    public void visit(com.talbero.framework.ulc.server.application.view.form.widget.IFormWidget a0) {}

    public void visit(com.talbero.framework.ulc.server.application.view.form.widget.LookupTwoFieldFormWidget a0) {}
}
