/*
 * Adds an equipment id listener, built with both of its flags false, to the bundle equipment field
 * of a batch value holder form during configure.
 */
package com.talbero.road.presentation.controller;

import com.talbero.argo.presentation.ui.event.listener.EquipmentIdListener;
import com.talbero.framework.presentation.ui.BatchValueHolderFormController;
import com.talbero.framework.presentation.ui.ICarinaWidget;
import com.talbero.road.RoadField;

public class InspectionTranBundleVHFormController extends BatchValueHolderFormController {

    @Override
    protected void configure() {
        super.configure();
        addEquipmentIdListener();
    }

    private void addEquipmentIdListener() {
        // The widget is used without a null check, so this form layout must include the bundle
        // equipment field.
        final ICarinaWidget bundleEquipment = getFormWidget(RoadField.BNDL_EQ_ID);
        bundleEquipment.addFormValueListener(new EquipmentIdListener(false, false) );
    }

}
