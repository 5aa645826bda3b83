// Stand-in for the host platform's com.talbero.argo.presentation.ui.event.listener.EquipmentIdListener: a plain shell holding only the members the module calls.
package com.talbero.argo.presentation.ui.event.listener;

public class EquipmentIdListener {

    public EquipmentIdListener(boolean a0, boolean a1) {
        }

    public EquipmentIdListener(com.talbero.argo.business.atoms.EquipClassEnum a0, boolean a1, boolean a2) {
        }

    public com.talbero.framework.presentation.ui.event.listener.ISubmitFormListener createSubmitFormListener() { return null; }

    public com.talbero.framework.presentation.ui.ICarinaWidget getFormWidget(com.talbero.framework.metafields.MetafieldId a0) { return null; }

    public java.lang.Object getValueForWidget(com.talbero.framework.metafields.MetafieldId a0, com.talbero.framework.util.ValueHolder a1) { return null; }

    public java.lang.Object getValueForWidget(com.talbero.framework.presentation.ui.ICarinaWidget a0) { return null; }

    public java.lang.Object getValueForWidget(com.talbero.framework.presentation.ui.ICarinaWidget a0, java.lang.Object a1) { return null; }

    public void populateAdditionalFields(com.talbero.framework.util.ValueHolder a0) {}

    public void populateWidgetValues(com.talbero.framework.presentation.ui.ICarinaWidget a0, com.talbero.framework.presentation.ui.ICarinaWidget a1) {}

    public void setIsOwnEquiment(java.lang.Boolean a0) {}
}
