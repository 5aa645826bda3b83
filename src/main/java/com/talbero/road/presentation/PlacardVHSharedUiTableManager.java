/*
 * Fills in placard details when a placard value changes in a batch table row.
 * setDependentValuesInTableModel routes each changed field. The form's own placard field with a
 * Long key writes both the text and the key. PLACARD_GKEY writes only the text. Any other field is
 * copied unchanged. getPlacardText reads the text from the Placard entity by primary key and
 * returns null for a null key.
 */
package com.talbero.road.presentation;

import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdFactory;
import com.talbero.framework.presentation.FrameworkPresentationUtils;
import com.talbero.framework.presentation.view.BatchVHSharedUiTableManager;
import com.talbero.framework.util.ValueObject;
import com.talbero.inventory.InventoryField;

import java.io.Serializable;

public class PlacardVHSharedUiTableManager extends BatchVHSharedUiTableManager {

    /**
     * Field id of the form's placard selector, fixed by the constructor. If it is null, the first
     * branch below never matches.
     */
    private MetafieldId _placardLovField;

    public PlacardVHSharedUiTableManager(String inFormFieldId) {
        this(MetafieldIdFactory.valueOf(inFormFieldId));
    }

    public PlacardVHSharedUiTableManager(MetafieldId inFormFieldId) {
        _placardLovField = inFormFieldId;
    }

    public void setDependentValuesInTableModel(MetafieldId inMetafieldId, Object inValue, ValueObject inValues) {
        // Only a Long value on the selector field counts as a placard key. Any other value type
        // falls through to the later branches and, unless the field is PLACARD_GKEY, is stored
        // unchanged under the selector's id.
        if (_placardLovField != null && _placardLovField.equals(inMetafieldId) && (inValue instanceof Long)) {
            inValues.setFieldValue(InventoryField.PLACARD_TEXT, getPlacardText(inValue));
            inValues.setFieldValue(InventoryField.PLACARD_GKEY, inValue);
        } else if (InventoryField.PLACARD_GKEY.equals(inMetafieldId)) {
            inValues.setFieldValue(InventoryField.PLACARD_TEXT, getPlacardText(inValue));
        } else {
            inValues.setFieldValue(inMetafieldId, inValue);
        }
    }

    private static Object getPlacardText(Object inValue) {
        // Casting null succeeds, so a null key still reaches the check below and yields null text.
        // A value that is not Serializable fails here with ClassCastException.
        Serializable primaryKey = (Serializable) inValue;
        return inValue == null ? null : FrameworkPresentationUtils.getEntityFieldValue("Placard", primaryKey, InventoryField.PLACARD_TEXT);
    }
}
