// Stand-in helper for the host platform's entity metadata: reads and writes entity properties by name through getters and setters (reflection).
package com.talbero.framework.persistence;

import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.ValueSource;
import com.talbero.framework.util.AtomizedEnum;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A property "tranNbr" is read through getTranNbr() (or isTranNbr()) and written through setTranNbr(..),
 * whatever their visibility; without such a method the field of that name is used. A dotted path
 * "a.b.c" reads a, then b of that value, then c; through a collection it reads each element and
 * gives the list of the values found.
 */
public final class EntityProperties {

    private static final Object NONE = new Object();
    private static final Map<String, Object> GETTERS = new ConcurrentHashMap<String, Object>();

    private EntityProperties() {
    }

    /**
     * @return the value of the (possibly dotted) field id on inBean; an entity or other value source
     * on the way resolves the rest of the id itself
     */
    public static Object getValue(Object inBean, MetafieldId inFieldId) {
        if (inBean == null || inFieldId == null) {
            return null;
        }
        if (inBean instanceof ValueSource) {
            return ((ValueSource) inBean).getFieldValue(inFieldId);
        }
        return readPath(inBean, inFieldId.getFieldId());
    }

    /**
     * Reads a (possibly dotted) path with no help from the bean's own getFieldValue for the first node.
     */
    public static Object readPath(Object inBean, String inPath) {
        if (inBean == null) {
            return null;
        }
        int dot = inPath.indexOf('.');
        if (dot < 0) {
            return readProperty(inBean, inPath);
        }
        Object head = readProperty(inBean, inPath.substring(0, dot));
        return readRest(head, inPath.substring(dot + 1));
    }

    /**
     * Reads inRest from inValue: a collection gives the list of the values of its elements.
     */
    public static Object readRest(Object inValue, String inRest) {
        if (inValue == null) {
            return null;
        }
        if (inValue instanceof Collection) {
            List<Object> values = new ArrayList<Object>();
            for (Object element : (Collection) inValue) {
                Object value = readRest(element, inRest);
                if (value instanceof Collection) {
                    values.addAll((Collection) value);
                } else if (value != null) {
                    values.add(value);
                }
            }
            return values;
        }
        if (inValue instanceof ValueSource) {
            return ((ValueSource) inValue).getFieldValue(com.talbero.framework.metafields.MetafieldIdFactory.valueOf(inRest));
        }
        return readPath(inValue, inRest);
    }

    /**
     * @return whether inBean has a getter or a field for inProperty
     */
    public static boolean hasProperty(Object inBean, String inProperty) {
        return inBean != null && findGetter(inBean.getClass(), inProperty) != NONE;
    }

    /**
     * Reads one property (no dot).
     *
     * @throws IllegalArgumentException when the bean has neither a getter nor a field of that name
     */
    public static Object readProperty(Object inBean, String inProperty) {
        Object accessor = findGetter(inBean.getClass(), inProperty);
        if (accessor == NONE) {
            throw new IllegalArgumentException("No field '" + inProperty + "' on " + inBean.getClass().getName());
        }
        try {
            if (accessor instanceof Method) {
                return ((Method) accessor).invoke(inBean);
            }
            return ((Field) accessor).get(inBean);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        } catch (InvocationTargetException e) {
            throw rethrow(e);
        }
    }

    /**
     * Writes one property (no dot) through its setter, or its field when there is no setter. A key
     * given for an entity-valued property is replaced by the entity of that key; numbers, strings and
     * enum names are converted to the property's type.
     *
     * @return false when the bean has neither a setter nor a field of that name
     */
    public static boolean writeProperty(Object inBean, String inProperty, Object inValue) {
        String setterName = "set" + capitalize(inProperty);
        Method best = null;
        for (Class c = inBean.getClass(); c != null && best == null; c = c.getSuperclass()) {
            for (Method m : c.getDeclaredMethods()) {
                if (m.getName().equals(setterName) && m.getParameterTypes().length == 1 && !Modifier.isStatic(m.getModifiers())) {
                    if (best == null || accepts(m.getParameterTypes()[0], inValue)) {
                        best = m;
                    }
                }
            }
        }
        try {
            if (best != null) {
                best.setAccessible(true);
                best.invoke(inBean, convert(inValue, best.getParameterTypes()[0]));
                return true;
            }
            Field field = findField(inBean.getClass(), inProperty);
            if (field != null) {
                field.set(inBean, convert(inValue, field.getType()));
                return true;
            }
            return false;
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        } catch (InvocationTargetException e) {
            throw rethrow(e);
        }
    }

    /**
     * @return inValue as an instance of inType where a plain conversion exists, else inValue itself
     */
    @SuppressWarnings("unchecked")
    public static Object convert(Object inValue, Class inType) {
        if (inValue == null) {
            return null;
        }
        Class type = box(inType);
        if (type.isInstance(inValue)) {
            return inValue;
        }
        if (inValue instanceof Number) {
            Number n = (Number) inValue;
            if (type == Long.class) {
                return n.longValue();
            } else if (type == Integer.class) {
                return n.intValue();
            } else if (type == Double.class) {
                return n.doubleValue();
            } else if (type == Float.class) {
                return n.floatValue();
            } else if (type == Short.class) {
                return n.shortValue();
            } else if (type == java.math.BigDecimal.class) {
                return new java.math.BigDecimal(n.toString());
            }
        }
        if (inValue instanceof String) {
            String s = (String) inValue;
            if (AtomizedEnum.class.isAssignableFrom(type)) {
                AtomizedEnum e = AtomizedEnum.getEnum(type, s);
                return e != null ? e : inValue;
            } else if (type == Boolean.class) {
                return Boolean.valueOf(s);
            } else if (type == Long.class && s.length() > 0) {
                return Long.valueOf(s);
            } else if (type == Integer.class && s.length() > 0) {
                return Integer.valueOf(s);
            } else if (type == Double.class && s.length() > 0) {
                return Double.valueOf(s);
            } else if (type == Number.class && s.length() > 0) {
                return s.matches("-?\\d+") ? (Number) Long.valueOf(s) : (Number) Double.valueOf(s);
            }
        }
        if (inValue instanceof java.io.Serializable && !(inValue instanceof String) && isEntityType(type)) {
            Object entity = HibernateApi.getInstance().get(type, (java.io.Serializable) inValue);
            return entity != null ? entity : inValue;
        }
        return inValue;
    }

    /**
     * @return the primary key of an entity, else the value itself
     */
    public static Object keyOf(Object inValue) {
        if (inValue instanceof Entity) {
            return ((Entity) inValue).getPrimaryKey();
        }
        return inValue;
    }

    /**
     * @return the primary-key property of an entity class: among its Long "...Gkey" properties with a
     * setter, the ones declared closest to the base come first, shorter names before longer
     */
    static List<String> primaryKeyCandidates(Class inClass) {
        List<Class> chain = new ArrayList<Class>();
        for (Class c = inClass; c != null && c != Object.class; c = c.getSuperclass()) {
            chain.add(0, c);
        }
        List<String> names = new ArrayList<String>();
        for (Class c : chain) {
            List<String> here = new ArrayList<String>();
            for (Method m : c.getDeclaredMethods()) {
                String name = m.getName();
                if (name.startsWith("set") && (name.endsWith("Gkey") || name.endsWith("Pk")) && m.getParameterTypes().length == 1
                        && (m.getParameterTypes()[0] == Long.class || m.getParameterTypes()[0] == java.io.Serializable.class)) {
                    String property = Character.toLowerCase(name.charAt(3)) + name.substring(4);
                    if (!names.contains(property) && !here.contains(property)) {
                        here.add(property);
                    }
                }
            }
            java.util.Collections.sort(here, new java.util.Comparator<String>() {
                public int compare(String inA, String inB) {
                    return inA.length() != inB.length() ? inA.length() - inB.length() : inA.compareTo(inB);
                }
            });
            names.addAll(here);
        }
        return names;
    }

    static boolean isEntityType(Class inType) {
        return Entity.class.isAssignableFrom(inType);
    }

    static String capitalize(String inProperty) {
        return inProperty.isEmpty() ? inProperty : Character.toUpperCase(inProperty.charAt(0)) + inProperty.substring(1);
    }

    private static Object findGetter(Class inClass, String inProperty) {
        String key = inClass.getName() + '#' + inProperty;
        Object accessor = GETTERS.get(key);
        if (accessor != null) {
            return accessor;
        }
        accessor = NONE;
        String cap = capitalize(inProperty);
        outer:
        for (Class c = inClass; c != null; c = c.getSuperclass()) {
            for (Method m : c.getDeclaredMethods()) {
                if (m.getParameterTypes().length == 0 && !Modifier.isStatic(m.getModifiers())
                        && (m.getName().equals("get" + cap) || m.getName().equals("is" + cap) && box(m.getReturnType()) == Boolean.class)) {
                    m.setAccessible(true);
                    accessor = m;
                    break outer;
                }
            }
        }
        if (accessor == NONE) {
            Field field = findField(inClass, inProperty);
            if (field != null) {
                accessor = field;
            }
        }
        GETTERS.put(key, accessor);
        return accessor;
    }

    private static Field findField(Class inClass, String inProperty) {
        for (Class c = inClass; c != null; c = c.getSuperclass()) {
            try {
                Field field = c.getDeclaredField(inProperty);
                if (!Modifier.isStatic(field.getModifiers())) {
                    field.setAccessible(true);
                    return field;
                }
            } catch (NoSuchFieldException e) {
                // look further up
            }
        }
        return null;
    }

    private static boolean accepts(Class inType, Object inValue) {
        return inValue == null ? !inType.isPrimitive() : box(inType).isInstance(inValue);
    }

    static Class box(Class inType) {
        if (!inType.isPrimitive()) {
            return inType;
        }
        if (inType == long.class) {
            return Long.class;
        } else if (inType == int.class) {
            return Integer.class;
        } else if (inType == boolean.class) {
            return Boolean.class;
        } else if (inType == double.class) {
            return Double.class;
        } else if (inType == float.class) {
            return Float.class;
        } else if (inType == short.class) {
            return Short.class;
        } else if (inType == byte.class) {
            return Byte.class;
        } else if (inType == char.class) {
            return Character.class;
        }
        return Void.class;
    }

    private static RuntimeException rethrow(InvocationTargetException inException) {
        Throwable cause = inException.getCause();
        if (cause instanceof RuntimeException) {
            return (RuntimeException) cause;
        }
        if (cause instanceof Error) {
            throw (Error) cause;
        }
        return new IllegalStateException(cause);
    }
}
