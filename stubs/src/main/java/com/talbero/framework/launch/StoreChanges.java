// Stand-in for the host platform's change audit: what one entry point created, changed and deleted in the in-memory store, for the launcher to print.
package com.talbero.framework.launch;

import com.talbero.framework.persistence.Entity;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.persistence.HibernatingEntity;
import com.talbero.framework.util.AtomizedEnum;

import java.io.PrintStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Take a snapshot before the entry runs ({@link #snapshot()}), then {@link #printSince} prints one line per
 * entity created or deleted and per field changed since. The fields are the entity classes' instance fields
 * of value types (a leading "_" dropped); collections, caches and the "...Changed" stamps are left out; a reference shows as the
 * referenced entity's name and key.
 */
public class StoreChanges {

    private final Map<String, Map<String, String>> _before;

    private StoreChanges(Map<String, Map<String, String>> inBefore) {
        _before = inBefore;
    }

    public static StoreChanges snapshot() {
        return new StoreChanges(read());
    }

    /**
     * Prints the changes made since the snapshot, indented under inTitle.
     *
     * @return the printed lines
     */
    public List<String> printSince(PrintStream inOut, String inTitle) {
        Map<String, Map<String, String>> after = read();
        List<String> lines = new ArrayList<String>();
        for (Map.Entry<String, Map<String, String>> entry : after.entrySet()) {
            Map<String, String> old = _before.get(entry.getKey());
            if (old == null) {
                lines.add("created " + entry.getKey() + label(entry.getValue()));
                continue;
            }
            for (Map.Entry<String, String> field : entry.getValue().entrySet()) {
                String was = old.get(field.getKey());
                if (was == null ? field.getValue() != null : !was.equals(field.getValue())) {
                    lines.add("changed " + entry.getKey() + " " + field.getKey() + ": " + was + " -> " + field.getValue());
                }
            }
        }
        for (String key : _before.keySet()) {
            if (!after.containsKey(key)) {
                lines.add("deleted " + key + label(_before.get(key)));
            }
        }
        inOut.println(inTitle + ": " + (lines.isEmpty() ? "nothing changed in the store" : lines.size() + " change(s)"));
        for (String line : lines) {
            inOut.println("  " + line);
        }
        return lines;
    }

    /**
     * @return the first id-like values of an entity, to name it in a line
     */
    private static String label(Map<String, String> inValues) {
        StringBuilder label = new StringBuilder();
        for (Map.Entry<String, String> field : inValues.entrySet()) {
            String name = field.getKey().toLowerCase();
            if (field.getValue() != null && (name.endsWith("id") || name.endsWith("nbr")) && label.length() < 60) {
                label.append(label.length() == 0 ? " (" : ", ").append(field.getKey()).append('=').append(field.getValue());
            }
        }
        return label.length() == 0 ? "" : label.append(')').toString();
    }

    private static Map<String, Map<String, String>> read() {
        Map<String, Map<String, String>> all = new TreeMap<String, Map<String, String>>();
        for (Object entity : HibernateApi.getInstance().allEntities()) {
            if (!(entity instanceof HibernatingEntity)) {
                continue;
            }
            HibernatingEntity he = (HibernatingEntity) entity;
            Map<String, String> values = new LinkedHashMap<String, String>();
            List<Class> classes = new ArrayList<Class>();
            for (Class c = he.getClass(); c != null && c != HibernatingEntity.class && c != Object.class; c = c.getSuperclass()) {
                classes.add(0, c);
            }
            for (Class c : classes) {
                for (Field field : c.getDeclaredFields()) {
                    String name = field.getName().startsWith("_") ? field.getName().substring(1) : field.getName();
                    if (Modifier.isStatic(field.getModifiers()) || Modifier.isTransient(field.getModifiers())
                            || !isValueType(field.getType()) || name.endsWith("Changed") || values.containsKey(name)) {
                        continue;
                    }
                    field.setAccessible(true);
                    try {
                        values.put(name, text(field.get(he)));
                    } catch (IllegalAccessException e) {
                        throw new IllegalStateException(e);
                    }
                }
            }
            all.put(he.getEntityName() + " " + he.getPrimaryKey(), values);
        }
        return all;
    }

    /**
     * @return whether a field of the type holds a persistent value: text, number, date, enum or entity (not a
     * collection or a cache of other objects)
     */
    private static boolean isValueType(Class inType) {
        return inType.isPrimitive() || inType == String.class || Number.class.isAssignableFrom(inType) || inType == Boolean.class
                || Date.class.isAssignableFrom(inType) || AtomizedEnum.class.isAssignableFrom(inType) || inType.isEnum()
                || Entity.class.isAssignableFrom(inType) || inType == Object.class || inType == java.io.Serializable.class;
    }

    private static String text(Object inValue) {
        if (inValue == null) {
            return null;
        }
        if (inValue instanceof AtomizedEnum) {
            return ((AtomizedEnum) inValue).getKey();
        }
        if (inValue instanceof Entity) {
            return ((Entity) inValue).getEntityName() + " " + ((Entity) inValue).getPrimaryKey();
        }
        if (inValue instanceof Date) {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format((Date) inValue);
        }
        return inValue.toString();
    }
}
