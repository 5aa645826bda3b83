// Stand-in for the host platform's field changes: the changes to an entity's fields, one per field, in the order they were first set.
package com.talbero.framework.portal;

import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdList;
import com.talbero.framework.util.ValueObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class FieldChanges implements Serializable {

    private final Map<MetafieldId, FieldChange> _changes;

    public FieldChanges() {
        _changes = new LinkedHashMap<MetafieldId, FieldChange>();
    }

    public FieldChanges(int inExpectedCount) {
        _changes = new LinkedHashMap<MetafieldId, FieldChange>(Math.max(inExpectedCount, 0) * 2 + 1);
    }

    /**
     * A copy of the given changes.
     */
    public FieldChanges(FieldChanges inFieldChanges) {
        this();
        addFieldChanges(inFieldChanges);
    }

    /**
     * A change to each field of the value object, to the value it holds.
     */
    public FieldChanges(ValueObject inValues) {
        this();
        if (inValues != null) {
            for (MetafieldId fieldId : inValues.getFields()) {
                setFieldChange(fieldId, inValues.getFieldValue(fieldId));
            }
        }
    }

    public void setFieldChange(MetafieldId inFieldId, Object inNewValue) {
        setFieldChange(new FieldChange(inFieldId, inNewValue));
    }

    public void setFieldChange(MetafieldId inFieldId, Object inPriorValue, Object inNewValue) {
        setFieldChange(new FieldChange(inFieldId, inPriorValue, inNewValue));
    }

    /**
     * Sets the change, replacing any change to the same field (null sets nothing).
     */
    public void setFieldChange(FieldChange inFieldChange) {
        if (inFieldChange != null) {
            _changes.put(inFieldChange.getMetafieldId(), inFieldChange);
        }
    }

    /**
     * Sets each of the given changes here (null adds nothing).
     */
    public void addFieldChanges(FieldChanges inFieldChanges) {
        if (inFieldChanges != null) {
            for (FieldChange change : inFieldChanges._changes.values()) {
                setFieldChange(change);
            }
        }
    }

    /**
     * @return the change to that field, or null
     */
    public FieldChange getFieldChange(MetafieldId inFieldId) {
        return _changes.get(inFieldId);
    }

    public boolean hasFieldChange(MetafieldId inFieldId) {
        return _changes.containsKey(inFieldId);
    }

    public void removeFieldChange(MetafieldId inFieldId) {
        _changes.remove(inFieldId);
    }

    public int getFieldChangeCount() {
        return _changes.size();
    }

    public MetafieldIdList getFieldIds() {
        return new MetafieldIdList(_changes.keySet());
    }

    /**
     * @return the changes (FieldChange), in order
     */
    public Iterator getIterator() {
        return new ArrayList<FieldChange>(_changes.values()).iterator();
    }

    @Override
    public String toString() {
        return _changes.values().toString();
    }
}
