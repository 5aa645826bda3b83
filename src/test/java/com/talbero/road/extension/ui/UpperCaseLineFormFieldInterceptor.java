/*
 * Both interceptor entry points answer through executeAction, which reads the form's field changes
 * and returns a map of field values to set.
 */
package com.talbero.road.extension.ui;

import com.talbero.external.road.AbstractGateFormFieldInterceptor;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.road.RoadField;

import java.util.HashMap;
import java.util.Map;

/**
 * A terminal's gate form field interceptor (stored as CustomGateFormFieldInterceptor): the clerk's line id is written
 * in capitals as soon as it is entered, and the transaction's custom action does the same for a changed line id.
 */
public class UpperCaseLineFormFieldInterceptor extends AbstractGateFormFieldInterceptor {

    @Override
    public Map<MetafieldId, Object> execute(GateFormFieldExtensionContext inContext) {
        return executeAction(inContext);
    }

    @Override
    public Map<MetafieldId, Object> executeAction(GateFormFieldExtensionContext inContext) {
        // A new map is returned every time; it stays empty when there are no changes, no line id
        // change or a non-String new value, so nothing is overwritten then.
        Map<MetafieldId, Object> values = new HashMap<MetafieldId, Object>();
        FieldChanges changes = inContext.getFieldChanges();
        if (changes != null && changes.hasFieldChange(RoadField.TRAN_LINE_ID)) {
            Object line = changes.getFieldChange(RoadField.TRAN_LINE_ID).getNewValue();
            if (line instanceof String) {
                // For example " line1 " becomes "LINE1"; toUpperCase uses the default locale.
                values.put(RoadField.TRAN_LINE_ID, ((String) line).trim().toUpperCase());
            }
        }
        return values;
    }
}
