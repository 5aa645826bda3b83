// Stand-in for the host platform's com.talbero.framework.ulc.server.application.controller.panel.AbstractLazyPanelController: a plain shell holding only the members the module calls.
package com.talbero.framework.ulc.server.application.controller.panel;

public class AbstractLazyPanelController {

    public static java.lang.Object _panel;

    public void addChild(java.lang.Object a0) {}

    public com.talbero.framework.ulc.server.context.UlcRequestContext getUlcRequestContext() { return null; }

    protected void preparePanel() {}

    public void safeActionPerformed(com.ulcjava.base.application.event.ActionEvent a0) {}

    protected void safeValueChanged(com.talbero.framework.ulc.server.application.view.form.widget.event.FormValueEvent a0) {}
}
