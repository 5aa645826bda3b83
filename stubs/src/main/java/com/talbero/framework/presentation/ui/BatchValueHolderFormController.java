// Stand-in for the host platform's com.talbero.framework.presentation.ui.BatchValueHolderFormController: a plain shell holding only the members the module calls.
package com.talbero.framework.presentation.ui;

public class BatchValueHolderFormController {

    protected void configure() {}

    public com.talbero.framework.presentation.ui.ICarinaWidget getFormWidget(com.talbero.framework.metafields.MetafieldId a0) { return null; }

    public boolean initForm() { return false; }
}
