// Stand-in helper for the host platform's query predicates: the in-memory test every predicate makes, and how field values are read and compared.
package com.talbero.framework.portal.query;

import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdFactory;
import com.talbero.framework.metafields.ValueSource;
import com.talbero.framework.persistence.EntityProperties;
import com.talbero.framework.portal.KeyValuePair;
import com.talbero.framework.util.AtomizedEnum;

import java.math.BigDecimal;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.Map;

/**
 * A field read through a collection gives the values of all its elements; a comparison holds when it
 * holds for one of them. As in SQL, a comparison with a null field value does not hold. An entity is
 * compared by its primary key, so a reference field may be compared with a key.
 */
abstract class BasePredicate implements PredicateIntf {

    /**
     * @param inCandidate the entity (or value source) tested
     * @param inContext   the enclosing query's entity and the query's join aliases, or null
     */
    abstract boolean matches(Object inCandidate, Context inContext);

    public boolean isSatisfiedBy(ValueSource inValues) {
        return matches(inValues, null);
    }

    public KeyValuePair[] getFieldValues() {
        return new KeyValuePair[0];
    }

    /**
     * What a predicate is tested in: the entity of the enclosing query, and the joins of its own query.
     */
    static final class Context {
        final Object _outer;
        final Context _outerContext;
        final Map<String, MetafieldId> _joins;

        Context(Object inOuter, Context inOuterContext, Map<String, MetafieldId> inJoins) {
            _outer = inOuter;
            _outerContext = inOuterContext;
            _joins = inJoins != null ? inJoins : Collections.<String, MetafieldId>emptyMap();
        }
    }

    /**
     * Reads the field from the candidate, or from the enclosing query's entity for an outer-query id; a
     * first node naming a join alias stands for the joined path.
     */
    static Object read(Object inCandidate, MetafieldId inFieldId, Context inContext) {
        if (inFieldId instanceof OuterQueryMetafieldId) {
            if (inContext == null || inContext._outer == null) {
                throw new IllegalStateException("Outer-query field " + inFieldId + " used outside a subquery");
            }
            return read(inContext._outer, MetafieldIdFactory.valueOf(inFieldId.getFieldId()), inContext._outerContext);
        }
        MetafieldId fieldId = inFieldId;
        if (inContext != null && !inContext._joins.isEmpty()) {
            String id = inFieldId.getFieldId();
            int dot = id.indexOf('.');
            MetafieldId joined = inContext._joins.get(dot < 0 ? id : id.substring(0, dot));
            if (joined != null) {
                fieldId = dot < 0 ? joined : MetafieldIdFactory.valueOf(joined.getFieldId() + id.substring(dot));
            }
        }
        return EntityProperties.getValue(inCandidate, fieldId);
    }

    /**
     * @return whether inTest holds for the value, or for one value of a collection
     */
    static boolean any(Object inValue, ValueTest inTest) {
        if (inValue instanceof Collection) {
            for (Object element : (Collection) inValue) {
                if (element != null && inTest.holds(element)) {
                    return true;
                }
            }
            return false;
        }
        return inValue != null && inTest.holds(inValue);
    }

    static boolean isEmpty(Object inValue) {
        return inValue == null || inValue instanceof Collection && ((Collection) inValue).isEmpty();
    }

    interface ValueTest {
        boolean holds(Object inValue);
    }

    /**
     * @return the value as compared: an entity's key, a calendar's time
     */
    static Object normalize(Object inValue) {
        if (inValue instanceof java.util.Calendar) {
            return ((java.util.Calendar) inValue).getTime();
        }
        return EntityProperties.keyOf(inValue);
    }

    /**
     * @return whether the two values are the same: numbers by value, entities by key, enums (and an enum and
     * text) by key
     */
    static boolean same(Object inA, Object inB) {
        Object a = normalize(inA);
        Object b = normalize(inB);
        if (a == null || b == null) {
            return a == b;
        }
        if (a instanceof Number && b instanceof Number) {
            return toBigDecimal((Number) a).compareTo(toBigDecimal((Number) b)) == 0;
        }
        // a number given as text (e.g. an XML attribute) is bound to a numeric field as its value
        if (a instanceof Number && b instanceof String || a instanceof String && b instanceof Number) {
            String text = (a instanceof String ? (String) a : (String) b).trim();
            Number number = a instanceof Number ? (Number) a : (Number) b;
            return text.matches("-?[0-9]+(\\.[0-9]+)?") && toBigDecimal(number).compareTo(new BigDecimal(text)) == 0;
        }
        if (a instanceof AtomizedEnum && b instanceof String) {
            return ((AtomizedEnum) a).getKey().equals(b);
        }
        if (a instanceof AtomizedEnum && b instanceof AtomizedEnum) {
            // stored by key, as the database holds them
            return ((AtomizedEnum) a).getKey().equals(((AtomizedEnum) b).getKey());
        }
        if (a instanceof String && b instanceof AtomizedEnum) {
            return a.equals(((AtomizedEnum) b).getKey());
        }
        if (a instanceof Date && b instanceof Date) {
            return ((Date) a).getTime() == ((Date) b).getTime();
        }
        return a.equals(b);
    }

    /**
     * @return the order of the two values (numbers by value, dates by time, enums by key, strings as
     * strings), or null when they do not compare
     */
    @SuppressWarnings("unchecked")
    static Integer compare(Object inA, Object inB) {
        Object a = normalize(inA);
        Object b = normalize(inB);
        if (a == null || b == null) {
            return null;
        }
        if (a instanceof Number && b instanceof Number) {
            return toBigDecimal((Number) a).compareTo(toBigDecimal((Number) b));
        }
        if (a instanceof Date && b instanceof Date) {
            long x = ((Date) a).getTime();
            long y = ((Date) b).getTime();
            return x < y ? -1 : x == y ? 0 : 1;
        }
        if (a instanceof AtomizedEnum) {
            a = ((AtomizedEnum) a).getKey();
        }
        if (b instanceof AtomizedEnum) {
            b = ((AtomizedEnum) b).getKey();
        }
        if (a instanceof Comparable && a.getClass().isInstance(b)) {
            return ((Comparable) a).compareTo(b);
        }
        if (a instanceof Boolean || b instanceof Boolean || a instanceof String || b instanceof String) {
            return a.toString().compareTo(b.toString());
        }
        return null;
    }

    private static BigDecimal toBigDecimal(Number inNumber) {
        if (inNumber instanceof BigDecimal) {
            return (BigDecimal) inNumber;
        }
        if (inNumber instanceof Double || inNumber instanceof Float) {
            return BigDecimal.valueOf(inNumber.doubleValue());
        }
        return new BigDecimal(inNumber.toString());
    }
}
