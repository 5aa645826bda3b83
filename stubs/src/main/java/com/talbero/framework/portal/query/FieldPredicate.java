// Stand-in for the host platform's field predicates: a field compared with values (eq, ne, lt, le, gt, ge, like, in, between, null, not null), tested in memory.
package com.talbero.framework.portal.query;

import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.portal.KeyValuePair;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.regex.Pattern;

class FieldPredicate extends BasePredicate {

    enum Verb { EQ, NE, LT, LE, GT, GE, LIKE, IN, BETWEEN, NULL, NOT_NULL }

    private final MetafieldId _fieldId;
    private final Verb _verb;
    private final Object _value;
    private final Object _value2;
    private final List<Object> _values;
    private final Pattern _pattern;

    FieldPredicate(MetafieldId inFieldId, Verb inVerb, Object inValue, Object inValue2) {
        _fieldId = inFieldId;
        _verb = inVerb;
        _value = inValue;
        _value2 = inValue2;
        _values = inVerb == Verb.IN ? toList(inValue) : null;
        _pattern = inVerb == Verb.LIKE && inValue != null ? likePattern(inValue.toString()) : null;
    }

    @Override
    boolean matches(Object inCandidate, Context inContext) {
        Object value = read(inCandidate, _fieldId, inContext);
        switch (_verb) {
            case NULL:
                return isNullValue(value);
            case NOT_NULL:
                return !isNullValue(value);
            case EQ:
                return any(value, new ValueTest() {
                    public boolean holds(Object inValue) {
                        return same(inValue, _value);
                    }
                });
            case NE:
                return any(value, new ValueTest() {
                    public boolean holds(Object inValue) {
                        return !same(inValue, _value);
                    }
                });
            case LT:
            case LE:
            case GT:
            case GE:
                return any(value, new ValueTest() {
                    public boolean holds(Object inValue) {
                        Integer order = compare(inValue, _value);
                        if (order == null) {
                            return false;
                        }
                        switch (_verb) {
                            case LT:
                                return order < 0;
                            case LE:
                                return order <= 0;
                            case GT:
                                return order > 0;
                            default:
                                return order >= 0;
                        }
                    }
                });
            case BETWEEN:
                return any(value, new ValueTest() {
                    public boolean holds(Object inValue) {
                        Integer low = compare(inValue, _value);
                        Integer high = compare(inValue, _value2);
                        return low != null && high != null && low >= 0 && high <= 0;
                    }
                });
            case LIKE:
                return _pattern != null && any(value, new ValueTest() {
                    public boolean holds(Object inValue) {
                        return _pattern.matcher(inValue.toString()).matches();
                    }
                });
            case IN:
                return any(value, new ValueTest() {
                    public boolean holds(Object inValue) {
                        for (Object candidate : _values) {
                            if (same(inValue, candidate)) {
                                return true;
                            }
                        }
                        return false;
                    }
                });
            default:
                throw new IllegalStateException(String.valueOf(_verb));
        }
    }

    /**
     * A field read through a collection is null when no element gives a value.
     */
    private static boolean isNullValue(Object inValue) {
        if (inValue instanceof Collection) {
            for (Object element : (Collection) inValue) {
                if (element != null) {
                    return false;
                }
            }
            return true;
        }
        return inValue == null;
    }

    @Override
    public KeyValuePair[] getFieldValues() {
        return new KeyValuePair[]{new KeyValuePair(_fieldId, _verb == Verb.IN ? _values : _value)};
    }

    @Override
    public String toString() {
        return _fieldId + " " + _verb + (_verb == Verb.IN ? " " + _values : _verb == Verb.NULL || _verb == Verb.NOT_NULL ? "" : " " + _value)
                + (_verb == Verb.BETWEEN ? " AND " + _value2 : "");
    }

    private static List<Object> toList(Object inValues) {
        List<Object> values = new ArrayList<Object>();
        if (inValues instanceof Collection) {
            values.addAll((Collection) inValues);
        } else if (inValues instanceof Object[]) {
            values.addAll(Arrays.asList((Object[]) inValues));
        } else if (inValues != null && inValues.getClass().isArray()) {
            int length = java.lang.reflect.Array.getLength(inValues);
            for (int i = 0; i < length; i++) {
                values.add(java.lang.reflect.Array.get(inValues, i));
            }
        } else if (inValues != null) {
            values.add(inValues);
        }
        return values;
    }

    /**
     * SQL LIKE: '%' is any run of characters, '_' any one character.
     */
    private static Pattern likePattern(String inLike) {
        StringBuilder regex = new StringBuilder();
        StringBuilder literal = new StringBuilder();
        for (char c : inLike.toCharArray()) {
            if (c == '%' || c == '_') {
                if (literal.length() > 0) {
                    regex.append(Pattern.quote(literal.toString()));
                    literal.setLength(0);
                }
                regex.append(c == '%' ? ".*" : ".");
            } else {
                literal.append(c);
            }
        }
        if (literal.length() > 0) {
            regex.append(Pattern.quote(literal.toString()));
        }
        return Pattern.compile(regex.toString(), Pattern.DOTALL);
    }
}
