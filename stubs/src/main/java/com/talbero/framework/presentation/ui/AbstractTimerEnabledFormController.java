// Stand-in for the host platform's com.talbero.framework.presentation.ui.AbstractTimerEnabledFormController: a plain shell holding only the members the module calls.
package com.talbero.framework.presentation.ui;

public class AbstractTimerEnabledFormController {

    public void beforeRender() {}

    protected void configureButtonPane() {}

    public java.lang.Object getAttribute(java.lang.String a0) { return null; }

    public java.lang.Object getFormButtonView() { return null; }
}
