// Stand-in for the host platform's com.talbero.inventory.ulc.server.application.view.component.EqHazardFormWidget: a plain shell holding only the members the module calls.
package com.talbero.inventory.ulc.server.application.view.component;

/** The hazards of a piece of equipment, as rows of value holders. */
public class EqHazardFormWidget extends com.talbero.argo.ulc.server.application.view.component.AbstractLineItemFormWidget {

    private final boolean _editable;

    public EqHazardFormWidget(com.talbero.framework.presentation.metafields.FieldUsage inFieldUsage, boolean inEditable) {
        super(inFieldUsage, new com.talbero.framework.metafields.MetafieldIdList(), null, null, null);
        _editable = inEditable;
    }

    public boolean isEditable() { return _editable; }
}
