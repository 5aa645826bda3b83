// Stand-in for the host platform's com.talbero.argo.ulc.server.application.controller.form.EquipmentIdListener: a plain shell holding only the members the module calls.
package com.talbero.argo.ulc.server.application.controller.form;

public class EquipmentIdListener {

    public EquipmentIdListener(boolean a0, boolean a1) {
        }

    public EquipmentIdListener(com.talbero.argo.business.atoms.EquipClassEnum a0, boolean a1, boolean a2) {
        }

    protected com.talbero.framework.ulc.server.application.view.form.widget.IFormWidget createWidgetForField(com.talbero.framework.metafields.MetafieldId a0) { return null; }

    protected void populateAdditionalFields(com.talbero.framework.util.ValueHolder a0) {}

    public void setIsOwnEquiment(java.lang.Boolean a0) {}
}
