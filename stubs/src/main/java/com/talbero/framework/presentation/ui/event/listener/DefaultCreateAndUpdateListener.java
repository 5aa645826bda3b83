// Stand-in for the host platform's com.talbero.framework.presentation.ui.event.listener.DefaultCreateAndUpdateListener: a plain shell holding only the members the module calls.
package com.talbero.framework.presentation.ui.event.listener;

public class DefaultCreateAndUpdateListener {

    public void createSuccessful(com.talbero.framework.presentation.ui.IFormController a0, com.talbero.framework.portal.BizResponse a1) {}

    public java.lang.Object getAttribute(java.lang.String a0) { return null; }

    public java.lang.Object getFormUiProcessor() { return null; }

    public com.talbero.framework.presentation.ui.ICarinaWidget getFormWidget(com.talbero.framework.metafields.MetafieldId a0) { return null; }

    public void updateSuccessful(com.talbero.framework.presentation.ui.IFormController a0, com.talbero.framework.portal.BizResponse a1) {}
}
