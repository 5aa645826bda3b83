// Stand-in for the host platform's com.talbero.framework.presentation.ui.event.listener.AbstractCarinaFormValueListener: a plain shell holding only the members the module calls.
package com.talbero.framework.presentation.ui.event.listener;

public class AbstractCarinaFormValueListener {

    public static com.ulcjava.base.application.ULCBoxPane ULCBoxPane;

    public com.talbero.framework.presentation.ui.event.listener.ISubmitFormListener createSubmitFormListener() { return null; }

    public java.lang.Object getComponent() { return null; }

    public com.talbero.framework.presentation.ui.ICarinaWidget getFormWidget(com.talbero.framework.metafields.MetafieldId a0) { return null; }

    public com.talbero.framework.presentation.ui.ICarinaWidget[] getFormWidgets() { return null; }

    protected boolean includeNonVisibleWidgetsInFieldChanges() { return false; }

    protected void safeValueChanged(com.talbero.framework.presentation.ui.event.CarinaFormValueEvent a0) {}

    protected void submit() {}
}
