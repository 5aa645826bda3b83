// Stand-in for the host platform's com.talbero.framework.ulc.server.application.view.form.widget.VariformBackedButtonFormWidget: a plain shell holding only the members the module calls.
package com.talbero.framework.ulc.server.application.view.form.widget;

public class VariformBackedButtonFormWidget {

    protected void internalSetValue(java.lang.Object a0) {}

    protected void resetVariformCommandAndController() {}

    public void setValue(com.talbero.framework.util.ValueHolder[] a0) {}
}
