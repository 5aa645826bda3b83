// Stand-in for the host platform's com.talbero.framework.presentation.ui.event.listener.AbstractCarinaEventListener: a plain shell holding only the members the module calls.
package com.talbero.framework.presentation.ui.event.listener;

public class AbstractCarinaEventListener {

    public AbstractCarinaEventListener() {
        }

    public AbstractCarinaEventListener(java.lang.String a0) {
        }

    public static java.lang.Object _pollingTimer;

    public com.talbero.framework.presentation.ui.event.listener.ISubmitFormListener createSubmitFormListener() { return null; }

    public com.talbero.framework.presentation.ui.CarinaButton getButton(java.lang.Object a0) { return null; }

    public java.lang.Object getFormButtonView() { return null; }

    public java.lang.Object getFormWidgets() { return null; }

    public boolean getParentWidget() { return false; }

    public com.talbero.framework.presentation.context.RequestContext getRequestContext() { return null; }

    public java.lang.Object getTableController() { return null; }

    public java.lang.Object getVariform() { return null; }

    protected void safeActionPerformed(com.talbero.framework.presentation.ui.event.CarinaUIEvent a0) {}

    public void setAttribute(java.lang.String a0, java.lang.Boolean a1) {}
}
