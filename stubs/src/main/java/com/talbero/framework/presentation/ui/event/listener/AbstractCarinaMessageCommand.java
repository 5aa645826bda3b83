// Stand-in for the host platform's com.talbero.framework.presentation.ui.event.listener.AbstractCarinaMessageCommand: a plain shell holding only the members the module calls.
package com.talbero.framework.presentation.ui.event.listener;

public class AbstractCarinaMessageCommand {

    public static com.ulcjava.base.application.ULCBoxPane ULCBoxPane;

    public void dispose() {}

    public java.lang.Object getAttribute(java.lang.String a0) { return null; }

    public java.lang.String getDetailedDiagnostics() { return null; }

    public com.talbero.framework.presentation.context.RequestContext getRequestContext() { return null; }

    protected boolean safeCloseOnExecute(com.talbero.framework.presentation.ui.message.ButtonType a0) { return false; }

    protected void safeExecute(com.talbero.framework.presentation.ui.message.ButtonType a0) {}

    public void validate() {}
}
