// Stand-in for the host platform's com.talbero.framework.ulc.server.application.controller.listener.AbstractCarinaWindowListener: a plain shell holding only the members the module calls.
package com.talbero.framework.ulc.server.application.controller.listener;

public class AbstractCarinaWindowListener {

    protected void configureView(com.talbero.framework.ulc.server.application.view.form.IMetafieldFormView a0) {}

    public void dispose() {}

    public java.lang.Object getParentWindow() { return null; }

    protected void safeWindowClosed(com.ulcjava.base.application.event.WindowEvent a0) {}

    protected void safeWindowClosing(com.ulcjava.base.application.event.WindowEvent a0) {}

    protected void show(com.talbero.framework.presentation.variforms.Form a0, java.io.Serializable[] a1) {}
}
