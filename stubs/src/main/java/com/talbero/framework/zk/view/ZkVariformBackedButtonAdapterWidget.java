// Stand-in for the host platform's com.talbero.framework.zk.view.ZkVariformBackedButtonAdapterWidget: a plain shell holding only the members the module calls.
package com.talbero.framework.zk.view;

public class ZkVariformBackedButtonAdapterWidget {

    public void addEventListener(java.lang.String a0, org.zkoss.zk.ui.event.EventListener a1) {}

    public java.lang.Object getOpenButton() { return null; }

    public com.talbero.framework.presentation.ui.FormController getWrappedFormController() { return null; }

    public void initialize(com.talbero.framework.presentation.metafields.FieldUsage a0) {}

    protected void resetVariformCommandAndController() {}
}
