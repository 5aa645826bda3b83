// Stand-in for the host platform's com.talbero.framework.presentation.ui.AbstractVariformUiCommandLayoutStrategy: a plain shell holding only the members the module calls.
package com.talbero.framework.presentation.ui;

public class AbstractVariformUiCommandLayoutStrategy {

    public static com.ulcjava.base.application.ULCBorderLayoutPane ULCBorderLayoutPane;

    public static com.ulcjava.base.application.ULCBoxPane ULCBoxPane;

    public void createComponent() {}

    public void dispose() {}

    public com.ulcjava.base.application.ULCComponent getComponent() { return null; }

    protected java.lang.Object getFormController() { return null; }

    public java.lang.Object getFormWidgets() { return null; }

    public void initComponents() {}

    public void layoutComponents() {}

    public void setVflex(java.lang.String a0) {}
}
