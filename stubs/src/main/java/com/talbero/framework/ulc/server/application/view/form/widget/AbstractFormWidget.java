// Stand-in for the host platform's com.talbero.framework.ulc.server.application.view.form.widget.AbstractFormWidget: a plain shell holding only the members the module calls.
package com.talbero.framework.ulc.server.application.view.form.widget;

public class AbstractFormWidget {

    public void accept(com.talbero.framework.ulc.server.application.view.form.widget.IFormWidgetVisitor a0) {}

    public void fireEvent() {}

    public java.lang.Object getChildTableViewController() { return null; }

    public com.ulcjava.base.application.ULCComponent getComponent() { return null; }

    public boolean getFieldUsage() { return false; }

    public boolean getValue() { return false; }

    public void setValue(java.lang.String a0) {}
}
