package com.talbero.road.presentation;

import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.presentation.FrameworkPresentationUtils;
import com.talbero.framework.presentation.view.BatchVHSharedUiTableManager;
import com.talbero.framework.util.ValueObject;
import com.talbero.inventory.InventoryField;
import com.talbero.road.RoadField;

import java.io.Serializable;

/**
 *  Calculates dependent attribute text when Placard Gkey is selected for TranPlacard in Gate Transaction.
 */
public class TranPlacardVHSharedUiTableManager extends BatchVHSharedUiTableManager {

    /**
     * For the placard column, the cell shows the placard text while the key is kept under
     * PLACARD_GKEY.
     */
    public void setDependentValuesInTableModel(MetafieldId inMetafieldId, Object inValue, ValueObject inValues) {

        if (RoadField.TRANPLACARD_PLACARD.equals(inMetafieldId)) {
            Serializable primaryKey = (Serializable)inValue;
            // A null selection skips the lookup, so both the text and PLACARD_GKEY are set to
            // null.
            Object placardText = (inValue == null) ? null : FrameworkPresentationUtils.getEntityFieldValue(
                "Placard", primaryKey, InventoryField.PLACARD_TEXT);
            inValues.setFieldValue(inMetafieldId, placardText);
            // Also update Placard primary key because it will be used later on.
            inValues.setFieldValue(InventoryField.PLACARD_GKEY, primaryKey);
        }
        else {
            inValues.setFieldValue(inMetafieldId, inValue);
        }
    }
}
