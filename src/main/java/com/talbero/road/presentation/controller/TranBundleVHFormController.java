/*
 * Edits transaction bundles in a batch form. configure adds a listener to the bundle number
 * widget, and when equipment values arrive for a number, the listener copies the equipment type
 * into the bundle equipment type widget. getValueForWidget fills that type widget from the
 * equipment type key in the values, while every other widget reads its own field.
 */
package com.talbero.road.presentation.controller;

import com.talbero.argo.ArgoRefField;
import com.talbero.argo.presentation.ui.event.listener.EquipmentIdListener;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.presentation.ui.BatchValueHolderFormController;
import com.talbero.framework.presentation.ui.ICarinaWidget;
import com.talbero.framework.util.ValueHolder;
import com.talbero.road.RoadField;

public class TranBundleVHFormController extends BatchValueHolderFormController {
    @Override
    protected void configure() {
        super.configure();
        addEquipmentIdListener();
    }

    /**
     * Registers an equipment number listener to automatically populate equipment type.
     */
    private void addEquipmentIdListener() {
        ICarinaWidget bundleEquipment = getFormWidget(RoadField.TRANBUNDLE_NBR);
        //if the widget is not on the form, no listener is added
        if ( bundleEquipment != null) {
            bundleEquipment.addFormValueListener(
                    new EquipmentIdListener(null, false, false) {
                        @Override
                        public void populateAdditionalFields(ValueHolder inEquipmentValues) {
                            ICarinaWidget bundleEqType = getFormWidget(RoadField.TRANBUNDLE_EQUIP_TYPE);
                            // The type is copied only when the type widget is on the form; its
                            // value is the looked-up equipment's EQ_EQUIP_TYPE.
                            if (bundleEqType != null) {
                                bundleEqType.setValue(inEquipmentValues.getFieldValue(ArgoRefField.EQ_EQUIP_TYPE));
                            }
                        }
                    }
            );
        }
    }

    @Override
    public Object getValueForWidget(MetafieldId inMetafieldId, ValueHolder inValues) {
        // For example, values holding EQTYP_GKEY 42 make the type widget show 42, whatever
        // TRANBUNDLE_EQUIP_TYPE holds in those values.
        if(RoadField.TRANBUNDLE_EQUIP_TYPE.equals(inMetafieldId)) {
            return inValues.getFieldValue(ArgoRefField.EQTYP_GKEY);
        }
        return inValues.getFieldValue(inMetafieldId);
    }

}
