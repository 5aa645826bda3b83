// Stand-in for the host platform's com.talbero.inventory.ulc.server.application.view.component.EqDamageFormWidget: written by hand from the module's calls; plain, in memory.
package com.talbero.inventory.ulc.server.application.view.component;

import com.talbero.framework.metafields.MetafieldIdList;
import com.talbero.inventory.InventoryField;

/** The damages of a piece of equipment, as rows of damage items edited one at a time. */
public class EqDamageFormWidget extends com.talbero.argo.ulc.server.application.view.component.AbstractBatchingLineItemFormWidget {

    private final boolean _editable;

    public EqDamageFormWidget(com.talbero.framework.presentation.metafields.FieldUsage inFieldUsage, boolean inEditable) {
        super(inFieldUsage, "EquipDamageItem", "Damage", "Damages", false);
        _editable = inEditable;
    }

    public boolean isEditable() { return _editable; }

    protected MetafieldIdList getFormFields() {
        return new MetafieldIdList(InventoryField.DMGITEM_TYPE, InventoryField.DMGITEM_COMPONENT, InventoryField.DMGITEM_LOCATION,
                InventoryField.DMGITEM_QUANTITY, InventoryField.DMGITEM_DESCRIPTION);
    }

    protected MetafieldIdList getTableFields() {
        return getFormFields();
    }

    /** The class of equipment damaged. */
    protected com.talbero.argo.business.atoms.EquipClassEnum getEqClass() { return null; }
}
