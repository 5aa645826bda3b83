// Stand-in for the host platform's atomized enum: a fixed set of named values per class, each registered as it is built.
package com.talbero.framework.util;

import com.talbero.framework.util.internationalization.PropertyKey;
import com.talbero.framework.util.internationalization.PropertyKeyFactory;

import java.io.ObjectStreamException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Base of the enumerations. Each value is kept under its name in the registry of its own class, in the
 * order the values were built; two values are equal when they are of the same class and have the same name.
 */
public abstract class AtomizedEnum implements Serializable, Comparable {

    private static final Map<Class, Map<String, AtomizedEnum>> REGISTRY = new HashMap<Class, Map<String, AtomizedEnum>>();

    private final String _name;
    private final String _descriptionResKey;
    private final String _codeResKey;
    private final String _backgroundColor;
    private final String _foregroundColor;

    protected AtomizedEnum(String inName, String inDescriptionResKey, String inCodeResKey,
                           String inBackgroundColor, String inForegroundColor, String inIconIdPath) {
        if (inName == null || inName.length() == 0) {
            throw new IllegalArgumentException("An enum value needs a name: " + getClass().getName());
        }
        _name = inName;
        _descriptionResKey = inDescriptionResKey;
        _codeResKey = inCodeResKey;
        _backgroundColor = inBackgroundColor;
        _foregroundColor = inForegroundColor;
        synchronized (REGISTRY) {
            Map<String, AtomizedEnum> values = REGISTRY.get(getClass());
            if (values == null) {
                values = new LinkedHashMap<String, AtomizedEnum>();
                REGISTRY.put(getClass(), values);
            }
            if (values.containsKey(inName)) {
                throw new IllegalArgumentException("Enum value " + inName + " is defined twice in " + getClass().getName());
            }
            values.put(inName, this);
        }
    }

    /**
     * @return the value of that class with that name, null when there is none (or the name is null)
     */
    public static AtomizedEnum getEnum(Class inEnumClass, String inName) {
        if (inName == null) {
            return null;
        }
        return values(inEnumClass).get(inName);
    }

    /**
     * Same as getEnum: the value of that class with that name, or null.
     */
    public static AtomizedEnum resolve(Class inEnumClass, String inName) {
        return getEnum(inEnumClass, inName);
    }

    /**
     * @return name to value, in the order the values were built (read-only)
     */
    public static Map getEnumMap(Class inEnumClass) {
        return Collections.unmodifiableMap(values(inEnumClass));
    }

    /**
     * @return the values in the order they were built (read-only)
     */
    public static List getEnumList(Class inEnumClass) {
        return Collections.unmodifiableList(new ArrayList<AtomizedEnum>(values(inEnumClass).values()));
    }

    public static Iterator iterator(Class inEnumClass) {
        return getEnumList(inEnumClass).iterator();
    }

    private static Map<String, AtomizedEnum> values(Class inEnumClass) {
        if (inEnumClass == null) {
            throw new IllegalArgumentException("No enum class given");
        }
        // A class literal does not run the class's static initializer, so make sure its values are built.
        try {
            Class.forName(inEnumClass.getName(), true, inEnumClass.getClassLoader());
        } catch (ClassNotFoundException e) {
            throw new IllegalArgumentException("Enum class cannot be loaded: " + inEnumClass.getName(), e);
        }
        synchronized (REGISTRY) {
            Map<String, AtomizedEnum> values = REGISTRY.get(inEnumClass);
            return values == null ? new LinkedHashMap<String, AtomizedEnum>() : new LinkedHashMap<String, AtomizedEnum>(values);
        }
    }

    public String getName() {
        return _name;
    }

    public String getKey() {
        return _name;
    }

    public PropertyKey getDescriptionPropertyKey() {
        return PropertyKeyFactory.valueOf(_descriptionResKey);
    }

    public PropertyKey getCodePropertyKey() {
        return PropertyKeyFactory.valueOf(_codeResKey);
    }

    public String getBackgroundColor() {
        return _backgroundColor;
    }

    public String getForegroundColor() {
        return _foregroundColor;
    }

    /**
     * @return the name of the class that stores this enum in the database, null when none is named
     */
    public String getMappingClassName() {
        return null;
    }

    @Override
    public boolean equals(Object inOther) {
        if (this == inOther) {
            return true;
        }
        if (inOther == null || inOther.getClass() != getClass()) {
            return false;
        }
        return _name.equals(((AtomizedEnum) inOther)._name);
    }

    @Override
    public int hashCode() {
        return getClass().getName().hashCode() * 31 + _name.hashCode();
    }

    /**
     * Orders by name.
     */
    public int compareTo(Object inOther) {
        return _name.compareTo(((AtomizedEnum) inOther)._name);
    }

    @Override
    public String toString() {
        return _name;
    }

    /**
     * A value read back from a stream is the one registered under its name.
     */
    protected Object readResolve() throws ObjectStreamException {
        AtomizedEnum registered = getEnum(getClass(), _name);
        return registered != null ? registered : this;
    }
}
