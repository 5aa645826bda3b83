// Stand-in for the host platform's com.talbero.argo.ulc.server.application.controller.form.EquipmentIdListener: written by hand from the module's calls; plain, in memory.
package com.talbero.argo.ulc.server.application.controller.form;

import com.talbero.argo.ArgoRefField;
import com.talbero.framework.metafields.MetafieldIdList;
import com.talbero.framework.ulc.server.application.controller.listener.AbstractCarinaFormValueListener;
import com.talbero.framework.ulc.server.application.view.ViewHelper;
import com.talbero.framework.ulc.server.application.view.form.widget.IFormWidget;
import com.talbero.framework.ulc.server.application.view.form.widget.event.FormValueEvent;
import com.talbero.framework.util.ValueHolder;

import java.io.Serializable;

/**
 * Hears an equipment id widget: when the id names a known equipment, its values go to
 * {@link #populateAdditionalFields(ValueHolder)}.
 */
public class EquipmentIdListener extends AbstractCarinaFormValueListener {

    private final com.talbero.argo.business.atoms.EquipClassEnum _equipClass;
    private Boolean _isOwnEquipment;

    public EquipmentIdListener(boolean a0, boolean a1) {
        this(null, a0, a1);
    }

    public EquipmentIdListener(com.talbero.argo.business.atoms.EquipClassEnum a0, boolean a1, boolean a2) {
        _equipClass = a0;
    }

    protected void safeValueChanged(FormValueEvent inEvent) {
        IFormWidget widget = inEvent.getFormWidgetSource();
        Object eqId = widget == null ? null : widget.getValue();
        if (eqId == null) {
            return;
        }
        Serializable eqGkey = ViewHelper.getEntityPrimaryKey("Equipment", eqId, ArgoRefField.EQ_ID_FULL);
        if (eqGkey != null) {
            MetafieldIdList fields = new MetafieldIdList();
            fields.add(ArgoRefField.EQ_ID_FULL);
            fields.add(ArgoRefField.EQ_EQUIP_TYPE);
            fields.add(ArgoRefField.EQ_TARE_WEIGHT_KG);
            fields.add(ArgoRefField.EQ_SAFE_WEIGHT_KG);
            ValueHolder values = ViewHelper.getEntityFieldValues("Equipment", eqGkey, fields, false);
            if (values != null) {
                populateAdditionalFields(values);
            }
        }
    }

    protected com.talbero.framework.ulc.server.application.view.form.widget.IFormWidget createWidgetForField(com.talbero.framework.metafields.MetafieldId a0) { return null; }

    protected void populateAdditionalFields(com.talbero.framework.util.ValueHolder a0) {}

    public void setIsOwnEquiment(java.lang.Boolean a0) { _isOwnEquipment = a0; }
}
