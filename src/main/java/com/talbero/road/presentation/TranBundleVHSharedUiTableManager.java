package com.talbero.road.presentation;

import com.talbero.argo.ArgoRefField;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.presentation.FrameworkPresentationUtils;
import com.talbero.framework.presentation.view.BatchVHSharedUiTableManager;
import com.talbero.framework.util.ValueObject;
import com.talbero.road.RoadField;

import java.io.Serializable;

/**
 * Override to calculate dependent attribute eqTypeId when eqTypeGkey is selected for
 * TranBundle in Gate Transaction
 *
 */
public class TranBundleVHSharedUiTableManager extends BatchVHSharedUiTableManager {

    /**
     * For the bundle's equipment type column, a Long key is turned into the type id for display,
     * and the key itself is kept under EQTYP_GKEY.
     */
    public void setDependentValuesInTableModel(MetafieldId inMetafieldId, Object inValue, ValueObject inValues) {
        Serializable primaryKey = (Serializable)inValue;

        // Null and non-Long values skip the lookup and are written unchanged.
        if (primaryKey != null && primaryKey instanceof Long && RoadField.TRANBUNDLE_EQUIP_TYPE.equals(inMetafieldId)) {
            // retrieve eqTypeId from EquipmentType
            inValue = FrameworkPresentationUtils.getEntityFieldValue(
                "EquipType", primaryKey, ArgoRefField.EQTYP_ID);
            inValues.setFieldValue(inMetafieldId, inValue);
            // Also update Equipment type primary key as it is being used in some logic.
            inValues.setFieldValue(ArgoRefField.EQTYP_GKEY, primaryKey);
        }
        else {
            inValues.setFieldValue(inMetafieldId,  inValue);
        }
    }
}
