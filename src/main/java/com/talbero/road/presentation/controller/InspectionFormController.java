/*
 * Rebuilds the inspection damage field whenever the equipment type changes, so the field is tied
 * to that type's equipment class. The listener looks up the class, puts it in the request context,
 * and swaps the damage field usage for a new editable one with the old attributes plus the class.
 * Then it clears the new widget's value. A flag set during this work changes the form's redraw
 * step to a plain redraw. The request attribute is cleared when the controller is disposed.
 */
package com.talbero.road.presentation.controller;

import com.google.common.collect.Maps;
import com.talbero.argo.ArgoRefField;
import com.talbero.argo.business.atoms.EquipClassEnum;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.presentation.FrameworkPresentationUtils;
import com.talbero.framework.presentation.context.PresentationContextUtils;
import com.talbero.framework.presentation.ui.FormController;
import com.talbero.framework.presentation.ui.ICarinaWidget;
import com.talbero.framework.presentation.ui.event.CarinaFormValueEvent;
import com.talbero.framework.presentation.ui.event.listener.AbstractCarinaFormValueListener;
import com.talbero.framework.presentation.util.DisplayMode;
import com.talbero.framework.presentation.variforms.api.FormFieldItem;
import com.talbero.inventory.InventoryField;
import com.talbero.road.RoadBizMetafield;
import com.talbero.road.web.RoadGuiMetafield;

import java.io.Serializable;
import java.util.Map;
import java.util.Objects;

public class InspectionFormController extends FormController {
    /**
     * True only while the equipment type listener runs; it is read by the redraw override and
     * reset when the listener ends.
     */
    private boolean _autoValueChanged;

    @Override
    protected void configure() {
        super.configure();
        createEquipTypeListener();
    }

    private void createEquipTypeListener(){
        final ICarinaWidget equiqmentType = getFormWidget(RoadBizMetafield.INSP_EQ_TYPE);
        if(equiqmentType != null){
            equiqmentType.addFormValueListener(new AbstractCarinaFormValueListener()
            {
                protected void safeValueChanged(CarinaFormValueEvent inEvent) {

                    Serializable eqTypeGkey = (Serializable) equiqmentType.getValue();
                    if(eqTypeGkey != null){
                        // Set before the model changes, so any redraw they cause takes the
                        // redraw-only path.
                        _autoValueChanged = true;
                        EquipClassEnum eqClass = (EquipClassEnum)FrameworkPresentationUtils.
                                getEntityFieldValue("EquipType", eqTypeGkey, ArgoRefField.EQTYP_CLASS);
                        if(eqClass != null){
                            // Shares the class through the request context under the equipment
                            // role field id; dispose sets it back to null.
                            PresentationContextUtils.getRequestContext().setAttribute(InventoryField.UE_EQ_ROLE.getFieldId(), eqClass);
                            ICarinaWidget dmgWidget = getFormWidget(RoadGuiMetafield.INSP_DAMAGE_VAO);
                            MetafieldId inspDmg = dmgWidget == null ? null : dmgWidget.getMetafieldId();

                            // The old field's attributes are copied before its usage is removed,
                            // so the rebuilt field keeps them, all but its equipment class.
                            Map<String, Object> attrs = Maps.newHashMap();
                            if (dmgWidget != null) {
                                attrs = Maps.newHashMap(dmgWidget.getFieldUsage().getAttributes());
                                getModel().removeFieldUsage(dmgWidget.getFieldUsage());
                            }

                            // The rebuilt field is always editable, whatever the old field's
                            // display mode was.
                            FormFieldItem inspectionDamageField = new FormFieldItem(inspDmg, FrameworkPresentationUtils.getIMetafieldDictionary(), DisplayMode.EDITABLE);
                            for (Map.Entry<String, Object> entry : attrs.entrySet()) {
                                inspectionDamageField.setAttribute(entry.getKey(), entry.getValue());
                            }
                            // Set after the copied attributes, so the new class replaces any class
                            // the old field carried.
                            inspectionDamageField.setAttribute("equipmentClass", eqClass);
                            getModel().addFieldUsage(inspectionDamageField);
                            // Clear the rebuilt inspection damage field so it reflects the new equipment class
                            ICarinaWidget updatedDmgWidget = getFormWidget(RoadGuiMetafield.INSP_DAMAGE_VAO);
                            if (Objects.nonNull(updatedDmgWidget)) {
                                updatedDmgWidget.setValue(null);
                            }
                        }
                    }
                    _autoValueChanged = false;
                }
            });
        }
    }



    @Override
    protected void reassignValuesAndRedrawFormIfNeeded() {
        // While the equipment type listener rebuilds the damage field, only redraw instead of reassigning all values.
        if (_autoValueChanged) {
            if (getFormUiProcessor() != null) {
                getFormUiProcessor().redrawForm();
            }
        } else {
            super.reassignValuesAndRedrawFormIfNeeded();
        }
    }

    @Override
    public void dispose() {
        // Clears the class put in the request context by the listener, so it does not carry over
        // to forms opened later.
        PresentationContextUtils.getRequestContext().setAttribute(InventoryField.UE_EQ_ROLE.getFieldId(), null);
        super.dispose();
    }
}
