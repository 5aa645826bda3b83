// Stand-in for the host platform's com.talbero.framework.presentation.ui.FormController: a plain shell holding only the members the module calls.
package com.talbero.framework.presentation.ui;

public class FormController {

    public void afterValuesAssigned() {}

    public void configure() {}

    public boolean getEntityGkey() { return false; }

    public com.talbero.framework.portal.FieldChanges getFieldChanges(boolean a0) { return null; }

    public java.lang.Object getFormAction() { return null; }

    public com.talbero.framework.presentation.ui.ICarinaWidget getFormWidget(com.talbero.framework.metafields.MetafieldId a0) { return null; }

    public com.talbero.framework.metafields.MetafieldIdList getMetafieldsToFetch() { return null; }

    public com.talbero.framework.util.ValueHolder getValues() { return null; }

    public boolean initForm() { return false; }
}
