// Stand-in for the host platform's persistent entity base: field values by metafield id through the entity's getters and setters, and the hooks the CRUD path calls.
package com.talbero.framework.persistence;

import com.talbero.framework.FrameworkPropertyKeys;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdFactory;
import com.talbero.framework.metafields.MetafieldIdList;
import com.talbero.framework.metafields.ValueSource;
import com.talbero.framework.portal.FieldChange;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.ValueObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A field id names a property: "tranNbr" is read through getTranNbr() and written through
 * setTranNbr(..); a dotted id "tranUnit.unitId" reads tranUnit, then unitId of that entity. A field
 * the class has no property for (a dynamic or custom flex field) is kept with the entity by id.
 */
public abstract class HibernatingEntity implements Entity, ValueSource, Serializable {

    /** Values of fields the class has no property for, by field id. */
    private Map<String, Object> _dynamicFields;

    public abstract Serializable getPrimaryKey();

    public String getEntityName() {
        return getClass().getSimpleName();
    }

    /**
     * @return the value of the field, null where a reference on the way is null
     */
    public Object getFieldValue(MetafieldId inFieldId) {
        return getField(inFieldId);
    }

    /**
     * @return the value of the field, a number, as a Long, or null
     */
    public Long getFieldLong(MetafieldId inFieldId) {
        Object value = getFieldValue(inFieldId);
        if (value == null || value instanceof Long) {
            return (Long) value;
        }
        return ((Number) value).longValue();
    }

    /**
     * The one place field values are read; subclasses override it to add synthetic fields.
     */
    public Object getField(MetafieldId inMetafieldId) {
        if (inMetafieldId == null) {
            return null;
        }
        String fieldId = inMetafieldId.getFieldId();
        int dot = fieldId.indexOf('.');
        String head = dot < 0 ? fieldId : fieldId.substring(0, dot);
        Object value;
        if (EntityProperties.hasProperty(this, head)) {
            value = EntityProperties.readProperty(this, head);
        } else if (_dynamicFields != null && _dynamicFields.containsKey(fieldId)) {
            return _dynamicFields.get(fieldId);
        } else if (dot < 0) {
            return null;
        } else {
            value = _dynamicFields == null ? null : _dynamicFields.get(head);
        }
        return dot < 0 ? value : EntityProperties.readRest(value, fieldId.substring(dot + 1));
    }

    /**
     * Sets the field through its setter; for a dotted id, sets the last node on the entity the rest of
     * the id leads to (nothing when a reference on the way is null).
     */
    public void setFieldValue(MetafieldId inFieldId, Object inFieldValue) {
        String fieldId = inFieldId.getFieldId();
        int dot = fieldId.lastIndexOf('.');
        if (dot > 0 && EntityProperties.hasProperty(this, fieldId.substring(0, fieldId.indexOf('.')))) {
            Object owner = getField(MetafieldIdFactory.valueOf(fieldId.substring(0, dot)));
            MetafieldId last = MetafieldIdFactory.valueOf(fieldId.substring(dot + 1));
            if (owner instanceof Entity) {
                ((Entity) owner).setFieldValue(last, inFieldValue);
            } else if (owner != null && !(owner instanceof Collection)) {
                EntityProperties.writeProperty(owner, last.getFieldId(), inFieldValue);
            }
            return;
        }
        if (!EntityProperties.writeProperty(this, fieldId, inFieldValue)) {
            if (_dynamicFields == null) {
                _dynamicFields = new LinkedHashMap<String, Object>();
            }
            _dynamicFields.put(fieldId, inFieldValue);
        }
    }

    public void setFieldValue(String inFieldId, Object inFieldValue) {
        setFieldValue(MetafieldIdFactory.valueOf(inFieldId), inFieldValue);
    }

    /**
     * Sets each changed field to its new value; a stored entity keeps its primary key (persistence does not change an
     * identifier, so a change of it is not applied).
     */
    public void applyFieldChanges(FieldChanges inFieldChanges) {
        if (inFieldChanges == null) {
            return;
        }
        Serializable key = getPrimaryKey();
        for (Iterator it = inFieldChanges.getIterator(); it.hasNext(); ) {
            FieldChange change = (FieldChange) it.next();
            setFieldValue(change.getMetafieldId(), change.getNewValue());
            if (key != null && !key.equals(getPrimaryKey())) {
                setFieldValue(change.getMetafieldId(), key);
            }
        }
    }

    /**
     * Sets the field here and records the change in inOutMoreChanges, so it is applied and reported with
     * the caller's changes.
     */
    protected void setSelfAndFieldChange(MetafieldId inFieldId, Object inValue, FieldChanges inOutMoreChanges) {
        setFieldValue(inFieldId, inValue);
        if (inOutMoreChanges != null) {
            inOutMoreChanges.setFieldChange(inFieldId, inValue);
        }
    }

    /**
     * Checks the changes about to be applied; this base finds nothing wrong.
     *
     * @return the violations, or null
     */
    public BizViolation validateChanges(FieldChanges inChanges) {
        return null;
    }

    /**
     * Checks that the entity may be deleted; this base finds nothing in the way.
     *
     * @return the violations, or null
     */
    public BizViolation validateDeletion() {
        return null;
    }

    /**
     * Called before a new entity is saved; adds any further changes to inOutMoreChanges.
     */
    public void preProcessInsert(FieldChanges inOutMoreChanges) {
        preProcessInsertOrUpdate(inOutMoreChanges);
    }

    /**
     * Called before changes to a saved entity are applied.
     */
    public void preProcessUpdate(FieldChanges inChanges, FieldChanges inOutMoreChanges) {
        preProcessInsertOrUpdate(inOutMoreChanges);
    }

    /**
     * Called by both {@link #preProcessInsert} and {@link #preProcessUpdate}; this base does nothing.
     */
    public void preProcessInsertOrUpdate(FieldChanges inOutMoreChanges) {
    }

    /**
     * Called before the entity is deleted; this base does nothing.
     */
    public void preProcessDelete(FieldChanges inOutMoreChanges) {
    }

    /**
     * Removes the entity from the store.
     */
    public void purge() {
        HibernateApi.getInstance().delete(this);
    }

    /**
     * @return the field holding the entity's primary key, or null when the class has no key property
     */
    public MetafieldId getPrimaryKeyField() {
        List<String> candidates = EntityProperties.primaryKeyCandidates(getClass());
        return candidates.isEmpty() ? null : MetafieldIdFactory.valueOf(candidates.get(0));
    }

    /**
     * @return the field whose value names the entity for people, or null (then the primary key does)
     */
    public MetafieldId getNaturalKeyField() {
        return null;
    }

    /**
     * @return the natural key's value, or the primary key when there is no natural key field
     */
    public String getHumanReadableKey() {
        MetafieldId natural = getNaturalKeyField();
        Object key = natural != null ? getFieldValue(natural) : getPrimaryKey();
        return key == null ? null : key.toString();
    }

    /**
     * @return a violation chain with a field violation added when the field has no value
     */
    protected BizViolation checkRequiredField(BizViolation inChain, MetafieldId inFieldId) {
        Object value = getFieldValue(inFieldId);
        if (value == null || value instanceof String && ((String) value).trim().length() == 0) {
            BizViolation bv = BizViolation.createFieldViolation(FrameworkPropertyKeys.CRUD__FIELD_REQUIRED, null, inFieldId,
                    inFieldId.getFieldId());
            return bv.appendToChain(inChain);
        }
        return inChain;
    }

    /**
     * @return whether no other stored entity of this entity's name has the same value in the field
     */
    protected boolean isUniqueInClass(MetafieldId inFieldId) {
        return isUniqueInClass(new MetafieldIdList(inFieldId));
    }

    /**
     * @return whether no other stored entity of this entity's name has the same values in all the fields
     */
    protected boolean isUniqueInClass(MetafieldIdList inFieldIds) {
        DomainQuery dq = QueryUtils.createDomainQuery(getEntityName());
        for (MetafieldId fieldId : inFieldIds) {
            Object value = getFieldValue(fieldId);
            dq.addDqPredicate(value == null ? PredicateFactory.isNull(fieldId) : PredicateFactory.eq(fieldId, value));
        }
        List found = HibernateApi.getInstance().findEntitiesByDomainQuery(dq);
        for (Object other : found) {
            if (other != this && (getPrimaryKey() == null || !getPrimaryKey().equals(((Entity) other).getPrimaryKey()))) {
                return false;
            }
        }
        return true;
    }

    /**
     * @return the values of the entity's properties (references by primary key), with its name and key
     */
    public ValueObject getValueObject() {
        ValueObject vao = new ValueObject(getEntityName());
        vao.setEntityPrimaryKey(getPrimaryKey());
        for (String property : persistentProperties()) {
            Object value = EntityProperties.readProperty(this, property);
            if (value instanceof Collection) {
                continue;
            }
            vao.setFieldValue(MetafieldIdFactory.valueOf(property), EntityProperties.keyOf(value));
        }
        if (_dynamicFields != null) {
            for (Map.Entry<String, Object> entry : _dynamicFields.entrySet()) {
                vao.setFieldValue(MetafieldIdFactory.valueOf(entry.getKey()), entry.getValue());
            }
        }
        return vao;
    }

    /**
     * @return the values of the listed fields (references by primary key), with the entity's name and key;
     * all properties when the list is null
     */
    public ValueObject getValueObject(MetafieldIdList inFieldIds) {
        if (inFieldIds == null) {
            return getValueObject();
        }
        ValueObject vao = new ValueObject(getEntityName());
        vao.setEntityPrimaryKey(getPrimaryKey());
        for (MetafieldId fieldId : inFieldIds) {
            vao.setFieldValue(fieldId, EntityProperties.keyOf(getFieldValue(fieldId)));
        }
        return vao;
    }

    /**
     * @return the names of the instance fields declared by the entity's classes below this one
     */
    List<String> persistentProperties() {
        List<String> names = new ArrayList<String>();
        for (Class c = getClass(); c != null && c != HibernatingEntity.class; c = c.getSuperclass()) {
            for (java.lang.reflect.Field field : c.getDeclaredFields()) {
                int modifiers = field.getModifiers();
                // a generated persistence base (*Hbr) may name its properties' fields "_property"
                String name = field.getName().startsWith("_") && c.getSimpleName().endsWith("Hbr") ? field.getName().substring(1) : field.getName();
                if (!java.lang.reflect.Modifier.isStatic(modifiers) && !java.lang.reflect.Modifier.isTransient(modifiers)
                        && !name.startsWith("_") && !names.contains(name)) {
                    names.add(name);
                }
            }
        }
        return names;
    }

    @Override
    public String toString() {
        return getEntityName() + "[" + getPrimaryKey() + "]";
    }
}
