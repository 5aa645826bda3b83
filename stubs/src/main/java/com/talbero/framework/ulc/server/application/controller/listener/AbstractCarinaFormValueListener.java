// Stand-in for the host platform's com.talbero.framework.ulc.server.application.controller.listener.AbstractCarinaFormValueListener: a plain shell holding only the members the module calls.
package com.talbero.framework.ulc.server.application.controller.listener;

public class AbstractCarinaFormValueListener {

    public static com.talbero.framework.metafields.IValidationModel IValidationModel;

    public static com.ulcjava.base.application.ULCBoxPane ULCBoxPane;

    public com.talbero.framework.ulc.server.context.UlcRequestContext getUlcRequestContext() { return null; }

    protected void handleNavigationNodeActivated(com.talbero.framework.ulc.server.application.navigation.INavigation a0) {}

    protected void handleNavigationNodeDeactivated(com.talbero.framework.ulc.server.application.navigation.INavigation a0) {}

    public void initIfNeeded() {}

    public void safeValueChanged(com.talbero.framework.ulc.server.application.view.form.widget.event.FormValueEvent a0) {}

    public void visit(com.talbero.framework.ulc.server.application.view.form.widget.AbstractLovFormWidget a0) {}

    public void visit(com.talbero.framework.ulc.server.application.view.form.widget.LookupTwoFieldFormWidget a0) {}
}
