// Stand-in for the host platform's com.talbero.framework.presentation.ui.AbstractVariformUiCommandLayoutStrategy: a plain shell holding only the members the module calls.
package com.talbero.framework.presentation.ui;

public class AbstractVariformUiCommandLayoutStrategy implements com.talbero.framework.presentation.ui.IVariformUiCommandLayoutStrategy {

    public static com.ulcjava.base.application.ULCBorderLayoutPane ULCBorderLayoutPane;

    public static com.ulcjava.base.application.ULCBoxPane ULCBoxPane;

    public java.lang.Object createComponent() { return null; }

    public void dispose() {}

    public com.ulcjava.base.application.ULCComponent getComponent() { return null; }

    protected com.talbero.framework.presentation.ui.FormController getFormController() { return _formController; }

    public void setFormController(com.talbero.framework.presentation.ui.FormController inFormController) { _formController = inFormController; }

    private com.talbero.framework.presentation.ui.FormController _formController;

    public java.lang.Object getFormWidgets() { return null; }

    public void initComponents() {}

    public void layoutComponents() {}

    public void setVflex(java.lang.String a0) {}
}
