// Stand-in for the host platform's com.talbero.argo.presentation.controller.SelectConsoleFormController: a plain shell holding only the members the module calls.
package com.talbero.argo.presentation.controller;

public class SelectConsoleFormController {

    public java.lang.Object getAttribute(java.lang.String a0) { return null; }

    public com.talbero.framework.presentation.ui.ICarinaWidget getFormWidget(com.talbero.framework.metafields.MetafieldId a0) { return null; }
}
