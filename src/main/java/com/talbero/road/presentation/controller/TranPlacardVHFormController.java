package com.talbero.road.presentation.controller;

import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.presentation.ui.BatchValueHolderFormController;
import com.talbero.framework.util.ValueHolder;
import com.talbero.inventory.InventoryField;
import com.talbero.road.RoadField;

/**
 * This controller exists to remap the MetafieldId used to access the value for the widget.
 */
@SuppressWarnings("deprecation")
public class TranPlacardVHFormController extends BatchValueHolderFormController {
    public Object getValueForWidget(MetafieldId inMetafieldId, ValueHolder inValues) {
        // The placard widget reads InventoryField.PLACARD_GKEY instead of its own id. Every other
        // id is read unchanged.
        if (RoadField.TRANPLACARD_PLACARD.equals(inMetafieldId)) {
            return inValues.getFieldValue(InventoryField.PLACARD_GKEY);
        }
        return inValues.getFieldValue(inMetafieldId);
    }
}
