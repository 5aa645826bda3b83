// Stand-in for the host platform's persistence API: entities kept in memory per class, with generated Long keys, and domain queries evaluated over them.
package com.talbero.framework.persistence;

import com.talbero.framework.portal.FieldChange;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.query.common.api.QueryResult;
import com.talbero.framework.util.TransactionParms;
import org.hibernate.NonUniqueResultException;
import org.hibernate.ObjectNotFoundException;
import org.hibernate.classic.Lifecycle;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

/**
 * One store for the process. Saving gives an entity without a key the next Long key of one sequence
 * (set through its primary-key setter, e.g. setGateGkey) and keeps it under its class; entities it
 * refers to, or holds in collections, that have no key yet are saved with it, as they are on a flush.
 * Saving stamps a null "...Created" date property; updating stamps "...Changed". Saving a new entity runs
 * its insert hook first (preProcessInsert, its further changes applied), then its checks (validateChanges,
 * every field it has a value for being a change), as the host's persistence does, unless the CRUD already
 * ran them (processInsert); a violation stops the save (a BizFailure of the violation's message).
 * Deleting removes the entity. The one-to-many collection of an entity that a stored entity refers to, and
 * that holds entities of its class, is kept in step with it, as the host reads it back from its database
 * (after the transaction that saved or deleted the child).
 * A transaction ({@link #beginTransaction}) that is rolled back puts back what was stored and the stored
 * entities' field values.
 */
public class HibernateApi {

    private static final HibernateApi INSTANCE = new HibernateApi();

    private final Map<Class, Map<Serializable, Object>> _store = new LinkedHashMap<Class, Map<Serializable, Object>>();
    private final AtomicLong _sequence = new AtomicLong();
    private boolean _obsoletableDeleteEnabled = true;
    private boolean _entityScoping = true;
    /** The new entities whose insert hook has run ahead of their save (the CRUD's), by identity. */
    private final Map<Object, Boolean> _insertProcessed = new IdentityHashMap<Object, Boolean>();
    /** The thread's open transactions, the innermost last. */
    private final ThreadLocal<List<Snapshot>> _transactions = new ThreadLocal<List<Snapshot>>() {
        @Override
        protected List<Snapshot> initialValue() {
            return new ArrayList<Snapshot>();
        }
    };
    /** The classes that a collection field was seen holding. */
    private final Map<Field, java.util.Set<Class>> _elementClasses = new java.util.HashMap<Field, java.util.Set<Class>>();
    private static final Map<Class, List<Field>> FIELDS = new java.util.concurrent.ConcurrentHashMap<Class, List<Field>>();
    private static final Map<Class, List<Field>> MAPPED_FIELDS = new java.util.concurrent.ConcurrentHashMap<Class, List<Field>>();

    protected HibernateApi() {
    }

    public static HibernateApi getInstance() {
        return INSTANCE;
    }

    /**
     * Forgets every stored entity, as a new database would (the launcher's and the tests' start).
     */
    public synchronized void clear() {
        _store.clear();
        _transactions.get().clear();
        _insertProcessed.clear();
    }

    /**
     * Runs a new entity's insert hook: preProcessInsert, and the further changes it gives applied to the
     * entity. Its save then does not run the hook again.
     *
     * @return the further changes
     */
    public synchronized FieldChanges processInsert(HibernatingEntity inEntity) {
        FieldChanges moreChanges = new FieldChanges();
        inEntity.preProcessInsert(moreChanges);
        inEntity.applyFieldChanges(moreChanges);
        _insertProcessed.put(inEntity, Boolean.TRUE);
        return moreChanges;
    }

    /**
     * Keeps the entity, giving it a key when it has none.
     *
     * @return the entity's key
     */
    public Serializable save(Object inEntity) {
        Map<Object, Boolean> seen = new IdentityHashMap<Object, Boolean>();
        store(inEntity, true, seen);
        cascade(inEntity, seen);
        return key(inEntity);
    }

    /**
     * Saves an entity that has no key yet, else keeps it as changed.
     */
    public void saveOrUpdate(Object inEntity) {
        if (key(inEntity) == null) {
            save(inEntity);
        } else {
            update(inEntity);
        }
    }

    /**
     * Keeps a changed entity (it is stored again under its key).
     */
    public void update(Object inEntity) {
        if (key(inEntity) == null) {
            save(inEntity);
            return;
        }
        Map<Object, Boolean> seen = new IdentityHashMap<Object, Boolean>();
        store(inEntity, false, seen);
        cascade(inEntity, seen);
    }

    /**
     * @return the stored entity of that class (or a subclass) and key; null for a null key (nothing to load)
     * @throws ObjectNotFoundException when there is none
     */
    public Object load(Class inClass, Serializable inKey) {
        if (inKey == null) {
            return null;
        }
        Object entity = get(inClass, inKey);
        if (entity == null) {
            throw new ObjectNotFoundException(inKey, inClass.getName());
        }
        return entity;
    }

    /**
     * @return the stored entity of that entity name (simple or full class name) and key
     * @throws ObjectNotFoundException when there is none
     */
    public synchronized Object load(String inEntityName, Serializable inKey) {
        Serializable key = inKey instanceof Number && !(inKey instanceof Long) ? Long.valueOf(((Number) inKey).longValue()) : inKey;
        for (Map.Entry<Class, Map<Serializable, Object>> entry : _store.entrySet()) {
            if (isNamed(entry.getKey(), inEntityName)) {
                Object entity = entry.getValue().get(key);
                if (entity != null) {
                    return entity;
                }
            }
        }
        throw new ObjectNotFoundException(inKey, inEntityName);
    }

    /**
     * @return the stored entity of that class (or a subclass) and key, or null
     */
    public synchronized Object get(Class inClass, Serializable inKey) {
        if (inKey == null) {
            return null;
        }
        Serializable key = inKey instanceof Number && !(inKey instanceof Long) ? Long.valueOf(((Number) inKey).longValue()) : inKey;
        for (Map.Entry<Class, Map<Serializable, Object>> entry : _store.entrySet()) {
            if (inClass.isAssignableFrom(entry.getKey())) {
                Object entity = entry.getValue().get(key);
                if (entity != null) {
                    return entity;
                }
            }
        }
        return null;
    }

    /**
     * @return the entity seen as an instance of inClass: entities are plain objects here, so the entity itself
     */
    public <T> T downcast(Object inEntity, Class<T> inClass) {
        if (inEntity != null && !inClass.isInstance(inEntity)) {
            throw new ClassCastException(inEntity.getClass().getName() + " is no " + inClass.getName());
        }
        return inClass.cast(inEntity);
    }

    /**
     * Removes the entity from the store.
     */
    public synchronized void delete(Object inEntity) {
        if (inEntity == null) {
            return;
        }
        // onDelete gets a null session in this stub, where Hibernate passes the Session doing the
        // delete; a true result still vetoes the delete, as it does in Hibernate.
        if (inEntity instanceof Lifecycle && ((Lifecycle) inEntity).onDelete(null)) {
            return;
        }
        Serializable key = key(inEntity);
        Map<Serializable, Object> byKey = _store.get(inEntity.getClass());
        if (key != null && byKey != null) {
            byKey.remove(key);
        }
        linkToParents(inEntity, true);
    }

    /**
     * Removes the entity from the store; inForce is for the platform's checks on deleting, which this
     * store does not make.
     */
    public void delete(Object inEntity, boolean inForce) {
        delete(inEntity);
    }

    /**
     * Deletes every entity the query finds.
     */
    public void deleteByDomainQuery(DomainQuery inDq) {
        for (Object entity : findEntitiesByDomainQuery(inDq)) {
            delete(entity);
        }
    }

    /**
     * Deletes the entities of that name and keys.
     */
    public void batchDelete(String inEntityName, Serializable[] inKeys) {
        for (Object entity : entitiesByKeys(inEntityName, inKeys)) {
            delete(entity);
        }
    }

    /**
     * Applies the field changes to each entity of that name and keys.
     */
    public void batchUpdate(String inEntityName, Serializable[] inKeys, FieldChanges inChanges) {
        for (Object entity : entitiesByKeys(inEntityName, inKeys)) {
            for (Iterator it = inChanges.getIterator(); it.hasNext(); ) {
                FieldChange change = (FieldChange) it.next();
                ((Entity) entity).setFieldValue(change.getMetafieldId(), change.getNewValue());
            }
            update(entity);
        }
    }

    /**
     * Saves every entity reachable from a stored one that has no key yet.
     */
    public void flush() {
        Map<Object, Boolean> seen = new IdentityHashMap<Object, Boolean>();
        for (Object entity : allEntities()) {
            cascade(entity, seen);
        }
    }

    /**
     * Nothing to re-read: the stored entity is the object itself.
     */
    public void refresh(Object inEntity) {
    }

    /**
     * @return the session bound to the thread: the transaction parameters while a persistence callback
     * runs, else null
     */
    public Object getCurrentSession() {
        return TransactionParms.isBound() ? TransactionParms.getBoundParms() : null;
    }

    /**
     * Deletes are always removals in this store; the setting is kept for callers that switch it.
     */
    public void setObsoletableDeleteEnabled(boolean inEnabled) {
        _obsoletableDeleteEnabled = inEnabled;
    }

    public boolean getObsoletableDeleteEnabled() {
        return _obsoletableDeleteEnabled;
    }

    /**
     * Entities are not scoped in this store; the setting is kept for callers that switch it.
     */
    public void setEntityScoping(Boolean inEnabled) {
        _entityScoping = inEnabled == null || inEnabled;
    }

    public List findEntitiesByDomainQuery(DomainQuery inDq) {
        return inDq.evaluate(this);
    }

    /**
     * @return the one entity the query finds, or null
     * @throws NonUniqueResultException when it finds more than one
     */
    public Entity getUniqueEntityByDomainQuery(DomainQuery inDq) {
        List found = findEntitiesByDomainQuery(inDq);
        if (found.size() > 1) {
            throw new NonUniqueResultException(found.size());
        }
        return found.isEmpty() ? null : (Entity) found.get(0);
    }

    public Serializable[] findPrimaryKeysByDomainQuery(DomainQuery inDq) {
        List found = findEntitiesByDomainQuery(inDq);
        Serializable[] keys = new Serializable[found.size()];
        for (int i = 0; i < keys.length; i++) {
            keys[i] = key(found.get(i));
        }
        return keys;
    }

    /**
     * @return the rows of the query's fields (all of them aggregated when it has aggregate fields)
     */
    public QueryResult findValuesByDomainQuery(DomainQuery inDq) {
        return inDq.evaluateValues(this);
    }

    public int findCountByDomainQuery(DomainQuery inDq) {
        return inDq.evaluateCount(this);
    }

    public boolean existsByDomainQuery(DomainQuery inDq) {
        return inDq.evaluateCount(this) > 0;
    }

    /**
     * @return the stored entities whose class, or a superclass of it, is named inEntityName (simple or full name)
     */
    public synchronized List<Object> findEntitiesByName(String inEntityName) {
        List<Object> found = new ArrayList<Object>();
        for (Map.Entry<Class, Map<Serializable, Object>> entry : _store.entrySet()) {
            if (isNamed(entry.getKey(), inEntityName)) {
                found.addAll(entry.getValue().values());
            }
        }
        return found;
    }

    /**
     * @return every stored entity
     */
    public synchronized List<Object> allEntities() {
        List<Object> all = new ArrayList<Object>();
        for (Map<Serializable, Object> byKey : _store.values()) {
            all.addAll(byKey.values());
        }
        return all;
    }

    /**
     * @return the last key given so far: the entities stored later have greater keys (a transaction's start, for
     * {@link #forgetCreatedSince})
     */
    public long lastKey() {
        return _sequence.get();
    }

    /**
     * A failed transaction's rollback, as far as the store goes: the entities stored since inLastKey was the last key
     * given are forgotten (changes to the entities stored before are not undone).
     */
    public synchronized void forgetCreatedSince(long inLastKey) {
        for (Map<Serializable, Object> byKey : _store.values()) {
            for (Iterator<Serializable> it = byKey.keySet().iterator(); it.hasNext(); ) {
                Serializable key = it.next();
                if (key instanceof Long && (Long) key > inLastKey) {
                    it.remove();
                }
            }
        }
    }

    /**
     * Starts a transaction: remembers which entities are stored and the field values of each (a collection by its
     * elements), for {@link #rollback}.
     *
     * @return the transaction, to end with {@link #commit} or {@link #rollback}
     */
    public synchronized Object beginTransaction() {
        Snapshot snapshot = new Snapshot();
        snapshot._lastKey = _sequence.get();
        for (Map.Entry<Class, Map<Serializable, Object>> entry : _store.entrySet()) {
            snapshot._stored.put(entry.getKey(), new LinkedHashMap<Serializable, Object>(entry.getValue()));
            for (Object entity : entry.getValue().values()) {
                snapshot._values.put(entity, capture(entity));
            }
        }
        _transactions.get().add(snapshot);
        return snapshot;
    }

    /**
     * Ends the transaction keeping its work. A transaction commits on its own: one it ran inside that is rolled back
     * later puts back what this one left, not what was there before it.
     */
    public synchronized void commit(Object inTransaction) {
        List<Snapshot> open = _transactions.get();
        open.remove(inTransaction);
        Snapshot done = (Snapshot) inTransaction;
        List<Snapshot> outers = new ArrayList<Snapshot>(open);
        open.clear();
        try {
            for (Object[] link : done._links) {
                linkToParents(link[0], (Boolean) link[1]);
            }
        } finally {
            open.addAll(outers);
        }
        if (open.isEmpty()) {
            return;
        }
        for (Map.Entry<Class, Map<Serializable, Object>> entry : _store.entrySet()) {
            for (Map.Entry<Serializable, Object> stored : entry.getValue().entrySet()) {
                Object entity = stored.getValue();
                Object[] before = done._values.get(entity);
                Object[] now = capture(entity);
                for (Snapshot outer : open) {
                    Object[] kept = outer._values.get(entity);
                    if (before == null && kept == null) {
                        outer._values.put(entity, now);
                        Map<Serializable, Object> byKey = outer._stored.get(entry.getKey());
                        if (byKey == null) {
                            byKey = new LinkedHashMap<Serializable, Object>();
                            outer._stored.put(entry.getKey(), byKey);
                        }
                        byKey.put(stored.getKey(), entity);
                    } else if (kept != null) {
                        for (int i = 0; i < now.length; i++) {
                            if (before == null || !same(before[i], now[i])) {
                                kept[i] = now[i];
                            }
                        }
                    }
                }
            }
        }
        for (Map.Entry<Class, Map<Serializable, Object>> entry : done._stored.entrySet()) {
            Map<Serializable, Object> byKey = _store.get(entry.getKey());
            for (Map.Entry<Serializable, Object> stored : entry.getValue().entrySet()) {
                if (byKey == null || byKey.get(stored.getKey()) != stored.getValue()) {
                    for (Snapshot outer : open) {
                        Map<Serializable, Object> outerByKey = outer._stored.get(entry.getKey());
                        if (outerByKey != null && outerByKey.get(stored.getKey()) == stored.getValue()) {
                            outerByKey.remove(stored.getKey());
                        }
                    }
                }
            }
        }
    }

    /**
     * Ends the transaction undoing its work: the entities stored since it began are forgotten (and their keys given
     * again), those deleted are stored again, and every entity stored at its start gets back the field values it had
     * then.
     */
    public synchronized void rollback(Object inTransaction) {
        _transactions.get().remove(inTransaction);
        Snapshot snapshot = (Snapshot) inTransaction;
        _store.clear();
        long lastKey = snapshot._lastKey;
        for (Map.Entry<Class, Map<Serializable, Object>> entry : snapshot._stored.entrySet()) {
            _store.put(entry.getKey(), new LinkedHashMap<Serializable, Object>(entry.getValue()));
            for (Serializable key : entry.getValue().keySet()) {
                if (key instanceof Long && (Long) key > lastKey) {
                    lastKey = (Long) key;
                }
            }
        }
        // the keys given since are given again, as far as nothing kept (a transaction committed inside) has them
        _sequence.set(lastKey);
        for (Map.Entry<Object, Object[]> entry : snapshot._values.entrySet()) {
            restore(entry.getKey(), entry.getValue());
        }
    }

    /**
     * A transaction's start: the stored entities by class and key, and each one's field values.
     */
    private static final class Snapshot {
        final Map<Class, Map<Serializable, Object>> _stored = new LinkedHashMap<Class, Map<Serializable, Object>>();
        final Map<Object, Object[]> _values = new IdentityHashMap<Object, Object[]>();
        /** The entities saved (false) or deleted (true) in the transaction, for their parents' collections. */
        final List<Object[]> _links = new ArrayList<Object[]>();
        long _lastKey;
    }

    /**
     * A collection or map field's value with a copy of what it held.
     */
    private static final class Held {
        final Object _instance;
        final Object _contents;

        Held(Object inInstance) {
            _instance = inInstance;
            _contents = inInstance instanceof Map ? new LinkedHashMap((Map) inInstance) : new ArrayList((Collection) inInstance);
        }

        boolean holdsNow() {
            if (_instance instanceof Map) {
                return _contents.equals(new LinkedHashMap((Map) _instance));
            }
            List now = new ArrayList((Collection) _instance);
            List before = (List) _contents;
            if (now.size() != before.size()) {
                return false;
            }
            for (int i = 0; i < now.size(); i++) {
                if (now.get(i) != before.get(i)) {
                    return false;
                }
            }
            return true;
        }

        void putBack() {
            if (holdsNow()) {
                return;
            }
            if (_instance instanceof Map) {
                ((Map) _instance).clear();
                ((Map) _instance).putAll((Map) _contents);
            } else {
                ((Collection) _instance).clear();
                ((Collection) _instance).addAll((Collection) _contents);
            }
        }
    }

    /**
     * @return the entity's instance fields, from its class up
     */
    private static List<Field> fields(Class inClass) {
        List<Field> fields = FIELDS.get(inClass);
        if (fields == null) {
            fields = new ArrayList<Field>();
            for (Class c = inClass; c != null && c != Object.class; c = c.getSuperclass()) {
                for (Field field : c.getDeclaredFields()) {
                    if (!Modifier.isStatic(field.getModifiers())) {
                        field.setAccessible(true);
                        fields.add(field);
                    }
                }
            }
            FIELDS.put(inClass, fields);
        }
        return fields;
    }

    private static Object[] capture(Object inEntity) {
        List<Field> fields = fields(inEntity.getClass());
        Object[] values = new Object[fields.size()];
        for (int i = 0; i < values.length; i++) {
            Object value = fieldValue(fields.get(i), inEntity);
            values[i] = value instanceof Collection || value instanceof Map ? new Held(value) : value;
        }
        return values;
    }

    private static void restore(Object inEntity, Object[] inValues) {
        List<Field> fields = fields(inEntity.getClass());
        for (int i = 0; i < inValues.length; i++) {
            Field field = fields.get(i);
            Object value = inValues[i] instanceof Held ? ((Held) inValues[i])._instance : inValues[i];
            if (!Modifier.isFinal(field.getModifiers()) && fieldValue(field, inEntity) != value) {
                try {
                    field.set(inEntity, value);
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            }
            if (inValues[i] instanceof Held) {
                ((Held) inValues[i]).putBack();
            }
        }
    }

    /**
     * @return whether two captured field values are the same: a collection the same instance holding the same
     * elements, an entity the same object, any other value an equal one
     */
    private static boolean same(Object inA, Object inB) {
        if (inA instanceof Held || inB instanceof Held) {
            return inA instanceof Held && inB instanceof Held && ((Held) inA)._instance == ((Held) inB)._instance
                    && ((Held) inA)._contents.equals(((Held) inB)._contents);
        }
        return inA == inB || inA != null && !(inA instanceof Entity) && inA.equals(inB);
    }

    private static Object fieldValue(Field inField, Object inEntity) {
        try {
            return inField.get(inEntity);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Puts the entity in (or, inRemove, takes it out of) the collections that hold entities of its class in each
     * entity that it refers to, as the host's one-to-many collections are read back from the children's references:
     * at once outside a transaction, else when the transaction commits.
     */
    private void linkToParents(Object inEntity, boolean inRemove) {
        List<Snapshot> open = _transactions.get();
        if (!open.isEmpty()) {
            // the parents read their children back when the transaction is over (a caller may be going through them)
            open.get(open.size() - 1)._links.add(new Object[]{inEntity, inRemove});
            return;
        }
        for (Field reference : mappedFields(inEntity.getClass())) {
            Object parent = fieldValue(reference, inEntity);
            if (!(parent instanceof Entity) || parent == inEntity) {
                continue;
            }
            for (Field collectionField : mappedFields(parent.getClass())) {
                if (!Collection.class.isAssignableFrom(collectionField.getType()) || !holds(collectionField, parent, inEntity)) {
                    continue;
                }
                Collection children = (Collection) fieldValue(collectionField, parent);
                if (children == null) {
                    if (inRemove) {
                        continue;
                    }
                    children = collectionField.getType().isAssignableFrom(java.util.HashSet.class) ? new java.util.HashSet() : new ArrayList();
                    try {
                        collectionField.set(parent, children);
                    } catch (IllegalAccessException e) {
                        throw new IllegalStateException(e);
                    }
                }
                boolean held = false;
                List<Object> others = new ArrayList<Object>();
                for (Object child : children) {
                    if (child == inEntity) {
                        held = true;
                    } else {
                        others.add(child);
                    }
                }
                if (!inRemove && !held) {
                    children.add(inEntity);
                } else if (!inRemove && !children.contains(inEntity)) {
                    // put in the set before its save gave it the key its hash is made of: the host reads the set
                    // back, hashed by keys, in the next unit of work
                    others.add(inEntity);
                    children.clear();
                    children.addAll(others);
                } else if (inRemove && held) {
                    children.clear();
                    children.addAll(others);
                }
            }
        }
    }

    /**
     * @return whether the parent's collection field holds entities of the child's class: the element type it
     * declares, else the classes of what it was seen holding, else its name (e.g. gateLanes holds GateLane,
     * basetypeBizTasks GateBizTask)
     */
    private boolean holds(Field inCollection, Object inParent, Object inChild) {
        if (inCollection.getGenericType() instanceof java.lang.reflect.ParameterizedType) {
            java.lang.reflect.Type element = ((java.lang.reflect.ParameterizedType) inCollection.getGenericType()).getActualTypeArguments()[0];
            if (element instanceof Class) {
                return ((Class) element).isInstance(inChild);
            }
        }
        java.util.Set<Class> seen = _elementClasses.get(inCollection);
        if (seen == null) {
            seen = new java.util.HashSet<Class>();
            _elementClasses.put(inCollection, seen);
        }
        if (!seen.contains(inChild.getClass())) {
            Map<Serializable, Object> parents = _store.get(inParent.getClass());
            for (Object parent : parents == null ? java.util.Collections.singleton(inParent) : parents.values()) {
                Object children = fieldValue(inCollection, parent);
                if (children instanceof Collection) {
                    for (Object child : (Collection) children) {
                        if (child != null) {
                            seen.add(child.getClass());
                        }
                    }
                }
            }
        }
        if (seen.contains(inChild.getClass())) {
            return true;
        }
        String name = inCollection.getName().startsWith("_") ? inCollection.getName().substring(1) : inCollection.getName();
        int upper = 0;
        while (upper < name.length() && !Character.isUpperCase(name.charAt(upper))) {
            upper++;
        }
        String noun = upper < name.length() ? name.substring(upper) : Character.toUpperCase(name.charAt(0)) + name.substring(1);
        String one = noun.endsWith("s") ? noun.substring(0, noun.length() - 1) : noun;
        for (Class c = inChild.getClass(); c != null && c != HibernatingEntity.class && c != Object.class; c = c.getSuperclass()) {
            String simple = c.getSimpleName().endsWith("Hbr") ? c.getSimpleName().substring(0, c.getSimpleName().length() - 3) : c.getSimpleName();
            if (simple.endsWith(noun) || simple.endsWith(one)) {
                return true;
            }
        }
        return false;
    }

    /**
     * @return the mapped instance fields of the class (see reachable): references, collections and values
     */
    private static List<Field> mappedFields(Class inClass) {
        List<Field> mapped = MAPPED_FIELDS.get(inClass);
        if (mapped != null) {
            return mapped;
        }
        mapped = new ArrayList<Field>();
        for (Class c = inClass; c != null && c != HibernatingEntity.class && c != Object.class; c = c.getSuperclass()) {
            if (!c.getSimpleName().endsWith("Hbr") && hasGeneratedBase(c)) {
                continue;
            }
            for (Field field : c.getDeclaredFields()) {
                if (!Modifier.isStatic(field.getModifiers()) && !Modifier.isTransient(field.getModifiers())) {
                    field.setAccessible(true);
                    mapped.add(field);
                }
            }
        }
        MAPPED_FIELDS.put(inClass, mapped);
        return mapped;
    }

    private List<Object> entitiesByKeys(String inEntityName, Serializable[] inKeys) {
        List<Object> found = new ArrayList<Object>();
        if (inKeys == null) {
            return found;
        }
        for (Object entity : findEntitiesByName(inEntityName)) {
            for (Serializable key : inKeys) {
                if (key != null && key.equals(key(entity))) {
                    found.add(entity);
                }
            }
        }
        return found;
    }

    private static boolean isNamed(Class inClass, String inEntityName) {
        for (Class c = inClass; c != null && c != Object.class; c = c.getSuperclass()) {
            if (c.getSimpleName().equals(inEntityName) || c.getName().equals(inEntityName)) {
                return true;
            }
        }
        return false;
    }

    private static Serializable key(Object inEntity) {
        if (inEntity instanceof Entity) {
            return ((Entity) inEntity).getPrimaryKey();
        }
        throw new IllegalArgumentException("Not an entity: " + inEntity);
    }

    private synchronized void store(Object inEntity, boolean inIsSave, Map<Object, Boolean> inSeen) {
        if (inEntity == null || inSeen.containsKey(inEntity)) {
            return;
        }
        inSeen.put(inEntity, Boolean.TRUE);
        Serializable key = key(inEntity);
        boolean isNew = key == null;
        if (isNew) {
            if (inEntity instanceof HibernatingEntity && _insertProcessed.remove(inEntity) == null) {
                processInsert((HibernatingEntity) inEntity);
                _insertProcessed.remove(inEntity);
                com.talbero.framework.util.BizViolation violation = ((HibernatingEntity) inEntity).validateChanges(insertChanges(inEntity));
                if (violation != null) {
                    inSeen.remove(inEntity);
                    throw com.talbero.framework.util.BizFailure.wrap(violation);
                }
            }
            key = assignKey(inEntity);
            stamp(inEntity, "Created");
            emptyCollections(inEntity);
        } else if (!inIsSave) {
            stamp(inEntity, "Changed");
        }
        if (inEntity instanceof Lifecycle) {
            // a Lifecycle entity may veto its own save or update
            boolean veto = isNew || inIsSave ? ((Lifecycle) inEntity).onSave(null) : ((Lifecycle) inEntity).onUpdate(null);
            if (veto) {
                return;
            }
        }
        Map<Serializable, Object> byKey = _store.get(inEntity.getClass());
        if (byKey == null) {
            byKey = new LinkedHashMap<Serializable, Object>();
            _store.put(inEntity.getClass(), byKey);
        }
        byKey.put(key, inEntity);
        linkToParents(inEntity, false);
    }

    /**
     * @return whether a superclass of the class is a generated entity base ("...Hbr")
     */
    private static boolean hasGeneratedBase(Class inClass) {
        for (Class c = inClass.getSuperclass(); c != null && c != Object.class; c = c.getSuperclass()) {
            if (c.getSimpleName().endsWith("Hbr")) {
                return true;
            }
        }
        return false;
    }

    /**
     * @return the values a new entity has, each as a change from nothing: its mapped instance fields (see
     * reachable) of value and reference types (not collections) that are not null, by field id (a leading "_"
     * dropped)
     */
    private static FieldChanges insertChanges(Object inEntity) {
        FieldChanges changes = new FieldChanges();
        for (Field field : mappedFields(inEntity.getClass())) {
            if (Collection.class.isAssignableFrom(field.getType()) || Map.class.isAssignableFrom(field.getType())) {
                continue;
            }
            Object value = fieldValue(field, inEntity);
            if (value != null) {
                String name = field.getName().startsWith("_") ? field.getName().substring(1) : field.getName();
                changes.setFieldChange(com.talbero.framework.metafields.MetafieldIdFactory.valueOf(name), value);
            }
        }
        return changes;
    }

    /**
     * Sets the next key through the entity's primary-key property: the Long "...Gkey" property whose value
     * getPrimaryKey() then returns.
     */
    private Serializable assignKey(Object inEntity) {
        Long key = _sequence.incrementAndGet();
        for (String property : EntityProperties.primaryKeyCandidates(inEntity.getClass())) {
            EntityProperties.writeProperty(inEntity, property, key);
            if (key.equals(key(inEntity))) {
                return key;
            }
            EntityProperties.writeProperty(inEntity, property, null);
        }
        throw new IllegalStateException("Found no primary-key property to set on " + inEntity.getClass().getName());
    }

    /**
     * Sets the Date property ending in inSuffix ("Created", "Changed") to now, a "Created" one only when
     * it is null.
     */
    private static void stamp(Object inEntity, String inSuffix) {
        for (Class c = inEntity.getClass(); c != null && c != HibernatingEntity.class && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                if (field.getType() == Date.class && field.getName().endsWith(inSuffix) && !Modifier.isStatic(field.getModifiers())) {
                    field.setAccessible(true);
                    try {
                        if (!"Created".equals(inSuffix) || field.get(inEntity) == null) {
                            field.set(inEntity, new Date());
                        }
                    } catch (IllegalAccessException e) {
                        throw new IllegalStateException(e);
                    }
                }
            }
        }
    }

    /**
     * Gives the null collection properties of a new entity an empty collection, as a stored entity read
     * back by Hibernate has.
     */
    private static void emptyCollections(Object inEntity) {
        for (Class c = inEntity.getClass(); c != null && c != HibernatingEntity.class && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                Class type = field.getType();
                if (Modifier.isStatic(field.getModifiers()) || Modifier.isTransient(field.getModifiers())
                        || !(type == java.util.Set.class || type == List.class || type == Collection.class || type == Map.class)) {
                    continue;
                }
                field.setAccessible(true);
                try {
                    if (field.get(inEntity) == null) {
                        field.set(inEntity, type == Map.class ? new java.util.HashMap() : type == List.class ? new ArrayList() : new java.util.HashSet());
                    }
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
    }

    /**
     * Saves the entities without a key that inEntity refers to or holds in its collections, and theirs.
     */
    private void cascade(Object inEntity, Map<Object, Boolean> inSeen) {
        List<Object> pending = new ArrayList<Object>();
        pending.add(inEntity);
        Map<Object, Boolean> walked = new IdentityHashMap<Object, Boolean>();
        while (!pending.isEmpty()) {
            Object entity = pending.remove(pending.size() - 1);
            if (walked.containsKey(entity)) {
                continue;
            }
            walked.put(entity, Boolean.TRUE);
            for (Object reached : reachable(entity)) {
                if (reached instanceof Entity && ((Entity) reached).getPrimaryKey() == null) {
                    store(reached, true, inSeen);
                    pending.add(reached);
                }
            }
        }
    }

    /**
     * The mapped fields only: where an entity class extends a generated base ("...Hbr"), the fields that the
     * classes below that base add are working state, not stored, and are not followed.
     */
    private static List<Object> reachable(Object inEntity) {
        List<Object> reached = new ArrayList<Object>();
        for (Field field : mappedFields(inEntity.getClass())) {
            Class type = field.getType();
            if (!Entity.class.isAssignableFrom(type) && !Collection.class.isAssignableFrom(type) && type != Object.class) {
                continue;
            }
            Object value = fieldValue(field, inEntity);
            if (value instanceof Entity) {
                reached.add(value);
            } else if (value instanceof Collection) {
                for (Object element : new ArrayList<Object>((Collection) value)) {
                    if (element instanceof Entity) {
                        reached.add(element);
                    }
                }
            }
        }
        return reached;
    }
}
