// Stand-in for the host platform's field change: the new (and, where known, prior) value of one entity field.
package com.talbero.framework.portal;

import com.talbero.framework.metafields.MetafieldId;

import java.io.Serializable;

/**
 * Holds one field's id with its new value and a prior value, which the two-argument constructor
 * leaves null; getNewValue casts the new value to Serializable.
 */
public class FieldChange implements Serializable {

    private final MetafieldId _metafieldId;
    private final Object _priorValue;
    private final Object _newValue;

    public FieldChange(MetafieldId inMetafieldId, Object inNewValue) {
        this(inMetafieldId, null, inNewValue);
    }

    public FieldChange(MetafieldId inMetafieldId, Object inPriorValue, Object inNewValue) {
        _metafieldId = inMetafieldId;
        _priorValue = inPriorValue;
        _newValue = inNewValue;
    }

    public MetafieldId getMetafieldId() {
        return _metafieldId;
    }

    public Object getPriorValue() {
        return _priorValue;
    }

    public java.io.Serializable getNewValue() {
        return (java.io.Serializable) _newValue;
    }

    @Override
    public String toString() {
        return _metafieldId + ": " + _priorValue + " -> " + _newValue;
    }
}
