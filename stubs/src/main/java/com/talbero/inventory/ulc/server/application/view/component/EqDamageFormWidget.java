// Stand-in for the host platform's com.talbero.inventory.ulc.server.application.view.component.EqDamageFormWidget: a plain shell holding only the members the module calls.
package com.talbero.inventory.ulc.server.application.view.component;

public class EqDamageFormWidget {

    public EqDamageFormWidget(com.talbero.framework.presentation.metafields.FieldUsage a0, boolean a1) {
        }

    protected com.talbero.argo.business.atoms.EquipClassEnum getEqClass() { return null; }

    public java.lang.Object getFormWidget(com.talbero.framework.metafields.MetafieldId a0) { return null; }
}
