// Stand-in for the host platform's generic CRUD handler: the bean behind the "processCrud" request, which creates, updates and deletes entities of a named class by their field changes.
package com.talbero.framework.portal;

import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.persistence.Entity;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.persistence.HibernatingEntity;
import com.talbero.framework.util.BizFailure;
import com.talbero.framework.util.BizViolation;

import java.io.Serializable;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.springframework.util.ClassUtils;

/**
 * Runs each CRUD operation of the request: create (1) makes an entity of the named class, applies the
 * changes and saves it, reporting its key in a CRUD result; update (2) applies the changes to each
 * entity of the primary keys; delete (3) deletes them. The entity's hooks (preProcessInsert,
 * preProcessUpdate, preProcessDelete) run first, then its checks (validateChanges on the changed entity,
 * validateDeletion); a violation stops that operation, leaves the entity as it was, and is reported on
 * the response.
 */
public class CrudRequestHandler {

    /** The packages searched for an entity class by its name. */
    private static final String ENTITY_PACKAGES = "com.talbero";

    private static final Map<String, Class> ENTITY_CLASSES = new ConcurrentHashMap<String, Class>();

    public void processCrud(BizRequest inRequest, BizResponse inOutResponse) {
        for (Iterator it = inRequest.getCrudOperationIterator(); it.hasNext(); ) {
            CrudOperation crud = (CrudOperation) it.next();
            try {
                switch (crud.getAction()) {
                    case CrudOperation.CREATE:
                        create(crud, inOutResponse);
                        break;
                    case CrudOperation.UPDATE:
                        update(crud);
                        break;
                    case CrudOperation.DELETE:
                        delete(crud);
                        break;
                    default:
                        throw BizFailure.create("no generic CRUD action has the code " + crud.getAction());
                }
            } catch (BizViolation bv) {
                inOutResponse.registerExceptions(bv);
            }
        }
    }

    private void create(CrudOperation inCrud, BizResponse inOutResponse) throws BizViolation {
        Class entityClass = findEntityClass(inCrud.getClassName());
        HibernatingEntity entity;
        try {
            entity = (HibernatingEntity) entityClass.newInstance();
        } catch (Exception e) {
            throw BizFailure.create("cannot make an entity of " + entityClass.getName() + ": " + e);
        }
        FieldChanges changes = inCrud.getFieldChanges() != null ? new FieldChanges(inCrud.getFieldChanges()) : new FieldChanges();
        entity.applyFieldChanges(changes);
        FieldChanges moreChanges = HibernateApi.getInstance().processInsert(entity);
        changes.addFieldChanges(moreChanges);
        throwIfAny(entity.validateChanges(changes));
        HibernateApi.getInstance().save(entity);
        CrudResult result = new CrudResult(inCrud.getKey());
        result.registerNewInstanceKey(entity.getPrimaryKey());
        inOutResponse.addCrudResult(result);
    }

    private void update(CrudOperation inCrud) throws BizViolation {
        FieldChanges changes = inCrud.getFieldChanges() != null ? inCrud.getFieldChanges() : new FieldChanges();
        for (Object key : keysOf(inCrud)) {
            HibernatingEntity entity = (HibernatingEntity) findEntity(inCrud.getClassName(), (Serializable) key);
            if (entity == null) {
                throw BizFailure.create("no " + inCrud.getClassName() + " has the key " + key);
            }
            FieldChanges moreChanges = new FieldChanges();
            entity.preProcessUpdate(changes, moreChanges);
            FieldChanges allChanges = new FieldChanges(changes);
            allChanges.addFieldChanges(moreChanges);
            // there is no rollback: the prior values are put back when the entity finds the changes wrong
            FieldChanges priorValues = new FieldChanges();
            for (MetafieldId fieldId : allChanges.getFieldIds()) {
                priorValues.setFieldChange(fieldId, entity.getFieldValue(fieldId));
            }
            entity.applyFieldChanges(allChanges);
            BizViolation violation = entity.validateChanges(allChanges);
            if (violation != null) {
                entity.applyFieldChanges(priorValues);
                throw violation;
            }
            HibernateApi.getInstance().update(entity);
        }
    }

    private void delete(CrudOperation inCrud) throws BizViolation {
        for (Object key : keysOf(inCrud)) {
            Object entity = findEntity(inCrud.getClassName(), (Serializable) key);
            if (entity == null) {
                continue;
            }
            if (entity instanceof HibernatingEntity) {
                HibernatingEntity hibernatingEntity = (HibernatingEntity) entity;
                throwIfAny(hibernatingEntity.validateDeletion());
                hibernatingEntity.preProcessDelete(new FieldChanges());
            }
            HibernateApi.getInstance().delete(entity);
        }
    }

    private static Object[] keysOf(CrudOperation inCrud) {
        return inCrud.getPrimaryKeys() != null ? inCrud.getPrimaryKeys()
                : inCrud.getKey() != null ? new Object[]{inCrud.getKey()} : new Object[0];
    }

    private static void throwIfAny(BizViolation inViolation) throws BizViolation {
        if (inViolation != null) {
            throw inViolation;
        }
    }

    /**
     * @return the stored entity of that name (simple class name) and primary key, or null
     */
    static Entity findEntity(String inEntityName, Serializable inKey) {
        if (inKey == null) {
            return null;
        }
        Serializable key = inKey instanceof Number && !(inKey instanceof Long) ? Long.valueOf(((Number) inKey).longValue()) : inKey;
        for (Object entity : HibernateApi.getInstance().findEntitiesByName(inEntityName)) {
            if (entity instanceof Entity && key.equals(((Entity) entity).getPrimaryKey())) {
                return (Entity) entity;
            }
        }
        return null;
    }

    /**
     * @return the entity class (a HibernatingEntity under com.talbero) of that simple or full name
     */
    public static Class findEntityClass(String inEntityName) {
        Class found = ENTITY_CLASSES.get(inEntityName);
        if (found != null) {
            return found;
        }
        for (String className : com.talbero.framework.launch.HostClassPathScanner.findClassNames(ENTITY_PACKAGES, HibernatingEntity.class)) {
            if (className.equals(inEntityName) || ClassUtils.getShortName(className).equals(inEntityName)) {
                found = ClassUtils.resolveClassName(className, CrudRequestHandler.class.getClassLoader());
                ENTITY_CLASSES.put(inEntityName, found);
                return found;
            }
        }
        throw BizFailure.create("no entity class is named " + inEntityName);
    }
}
