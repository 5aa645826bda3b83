// Stand-in for the host platform's com.talbero.inventory.ulc.server.application.view.component.EqDamageFormWidget: a plain shell holding only the members the module calls.
package com.talbero.inventory.ulc.server.application.view.component;

/** The damages of a piece of equipment, as rows of value holders. */
public class EqDamageFormWidget extends com.talbero.argo.ulc.server.application.view.component.AbstractLineItemFormWidget {

    private final boolean _editable;

    public EqDamageFormWidget(com.talbero.framework.presentation.metafields.FieldUsage inFieldUsage, boolean inEditable) {
        super(inFieldUsage, new com.talbero.framework.metafields.MetafieldIdList(), null, null, null);
        _editable = inEditable;
    }

    public boolean isEditable() { return _editable; }

    /** The class of equipment damaged. */
    protected com.talbero.argo.business.atoms.EquipClassEnum getEqClass() { return null; }
}
