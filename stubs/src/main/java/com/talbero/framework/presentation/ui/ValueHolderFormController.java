// Stand-in for the host platform's com.talbero.framework.presentation.ui.ValueHolderFormController: a plain shell holding only the members the module calls.
package com.talbero.framework.presentation.ui;

public class ValueHolderFormController {

    protected void afterValuesAssigned() {}

    protected void configure() {}

    protected com.talbero.framework.presentation.ui.ICarinaWidget createFormWidget(com.talbero.framework.presentation.metafields.FieldUsage a0) { return null; }

    public void enableDefaultButtonEnablers() {}

    public java.lang.Object getAttribute(java.lang.String a0) { return null; }

    public com.talbero.framework.presentation.ui.ICarinaWidget getFormWidget(com.talbero.framework.metafields.MetafieldId a0) { return null; }

    public boolean initForm() { return false; }

    public void setAttribute(java.lang.String a0, com.talbero.framework.util.ValueHolder[] a1) {}

    public void setAttribute(java.lang.String a0, java.io.Serializable a1) {}

    public void setAttribute(java.lang.String a0, java.lang.Boolean a1) {}

    public void setAttribute(java.lang.String a0, java.lang.String a1) {}

    public void setWidgetValue(com.talbero.framework.presentation.ui.ICarinaWidget a0, java.lang.Object a1) {}
}
