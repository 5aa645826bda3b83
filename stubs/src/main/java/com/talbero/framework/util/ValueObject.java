// Stand-in for the host platform's value object: the field values of one entity, by metafield id, with the entity's name and primary key.
package com.talbero.framework.util;

import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdFactory;
import com.talbero.framework.metafields.MetafieldIdList;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A field set to null is present with a null value; {@link #unsetFieldValue} makes it absent.
 */
public class ValueObject implements ValueHolder {

    private final String _entityClassName;
    private final Map<MetafieldId, Object> _values = new LinkedHashMap<MetafieldId, Object>();
    private Serializable _entityPrimaryKey;

    /**
     * @param inEntityClassName the name of the entity the values are of (e.g. "TruckVisitDetails"), or null
     */
    public ValueObject(String inEntityClassName) {
        _entityClassName = inEntityClassName;
    }

    public String getEntityClassName() {
        return _entityClassName;
    }

    public Serializable getEntityPrimaryKey() {
        return _entityPrimaryKey;
    }

    public void setEntityPrimaryKey(Serializable inEntityPrimaryKey) {
        _entityPrimaryKey = inEntityPrimaryKey;
    }

    public Object getFieldValue(MetafieldId inFieldId) {
        return _values.get(inFieldId);
    }

    /**
     * @return the value of the field with that id (e.g. "tranNbr")
     */
    public Object getFieldValue(String inFieldId) {
        return getFieldValue(MetafieldIdFactory.valueOf(inFieldId));
    }

    /**
     * @return the value of the field at that position of {@link #getFields()}
     */
    public Object getFieldValue(int inIndex) {
        return new ArrayList<Object>(_values.values()).get(inIndex);
    }

    public void setFieldValue(MetafieldId inFieldId, Object inValue) {
        _values.put(inFieldId, inValue);
    }

    /**
     * Sets the field with that id (e.g. "tranNbr").
     */
    public void setFieldValue(String inFieldId, Object inValue) {
        setFieldValue(MetafieldIdFactory.valueOf(inFieldId), inValue);
    }

    /**
     * Sets the field only when it is not present yet.
     */
    public void setFieldIfNotPresent(MetafieldId inFieldId, Object inValue) {
        if (!isFieldPresent(inFieldId)) {
            setFieldValue(inFieldId, inValue);
        }
    }

    /**
     * Sets the field when it is not present yet or its value is null.
     */
    public void setFieldIfNotPresentOrNull(MetafieldId inFieldId, Object inValue) {
        if (getFieldValue(inFieldId) == null) {
            setFieldValue(inFieldId, inValue);
        }
    }

    public void unsetFieldValue(MetafieldId inFieldId) {
        _values.remove(inFieldId);
    }

    public boolean isFieldPresent(MetafieldId inFieldId) {
        return _values.containsKey(inFieldId);
    }

    public int getFieldCount() {
        return _values.size();
    }

    public MetafieldIdList getFields() {
        return new MetafieldIdList(_values.keySet());
    }

    /**
     * @return the values, in the order of {@link #getFields()}
     */
    public Iterator getValueIterator() {
        return new ArrayList<Object>(_values.values()).iterator();
    }

    /**
     * Sets every field of inValues here (replacing values already set), and takes its primary key when
     * this has none.
     */
    public void appendValueObject(ValueObject inValues) {
        if (inValues == null) {
            return;
        }
        _values.putAll(inValues._values);
        if (_entityPrimaryKey == null) {
            _entityPrimaryKey = inValues._entityPrimaryKey;
        }
    }

    /**
     * @return the value as text (its toString()), or null
     */
    public String getFieldAsString(MetafieldId inFieldId) {
        Object value = getFieldValue(inFieldId);
        return value == null ? null : value.toString();
    }

    public String getFieldString(MetafieldId inFieldId) {
        return (String) getFieldValue(inFieldId);
    }

    /**
     * @return the value, a number, as a Long, or null
     */
    public Long getFieldLong(MetafieldId inFieldId) {
        Object value = getFieldValue(inFieldId);
        if (value == null || value instanceof Long) {
            return (Long) value;
        }
        return ((Number) value).longValue();
    }

    /**
     * @return the value, a number, as a long, or inDefault when it is null
     */
    public long getFieldLongValue(MetafieldId inFieldId, long inDefault) {
        Long value = getFieldLong(inFieldId);
        return value == null ? inDefault : value;
    }

    public Date getFieldDate(MetafieldId inFieldId) {
        return (Date) getFieldValue(inFieldId);
    }

    @Override
    public String toString() {
        return "ValueObject[" + _entityClassName + "#" + _entityPrimaryKey + " " + _values + "]";
    }
}
