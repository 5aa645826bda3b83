// Stand-in for the host platform's com.talbero.framework.presentation.form.SimpleWidgetValueCollectorController: a plain shell holding only the members the module calls.
package com.talbero.framework.presentation.form;

public class SimpleWidgetValueCollectorController {

    public void addCancelButtonListener(com.talbero.framework.presentation.ui.CarinaButton a0) {}

    protected void configure() {}

    protected void configureButtonPane() {}

    public com.talbero.framework.util.ValueHolder fetchCurrentValues(java.io.Serializable a0) { return null; }

    public java.lang.Object getAttribute(java.lang.String a0) { return null; }

    public com.talbero.framework.presentation.ui.CarinaButton getButton(java.lang.Object a0) { return null; }

    public com.talbero.framework.portal.FieldChanges getFieldChanges(boolean a0) { return null; }

    public java.lang.Object getFormButtonView() { return null; }

    public java.lang.Object getFormUiProcessor() { return null; }

    public com.talbero.framework.presentation.ui.ICarinaWidget getFormWidget(com.talbero.framework.metafields.MetafieldId a0) { return null; }

    public com.talbero.framework.presentation.ui.ICarinaWidget[] getFormWidgets() { return null; }

    public java.lang.Object getParentWindow() { return null; }

    protected void submit() {}
}
