// Stand-in for the host platform's com.talbero.argo.presentation.ui.event.listener.EquipmentIdListener: a plain shell holding only the members the module calls.
package com.talbero.argo.presentation.ui.event.listener;

public class EquipmentIdListener {

    public EquipmentIdListener(boolean a0, boolean a1) {
        }

    public com.talbero.framework.presentation.ui.event.listener.ISubmitFormListener createSubmitFormListener() { return null; }

    public com.talbero.framework.presentation.ui.ICarinaWidget getFormWidget(com.talbero.framework.metafields.MetafieldId a0) { return null; }
}
