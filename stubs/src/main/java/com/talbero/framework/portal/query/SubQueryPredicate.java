// Stand-in for the host platform's subquery predicates: a field in (or not in) a subquery's values, a subquery finding rows, or more than a count.
package com.talbero.framework.portal.query;

import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.persistence.HibernateApi;

import java.util.List;

/**
 * The subquery is evaluated for each entity tested, which its outer-query field ids refer to.
 */
class SubQueryPredicate extends BasePredicate {

    enum Kind { IN, NOT_IN, EXISTS, COUNT_GT }

    private final DomainQuery _subQuery;
    private final MetafieldId _fieldId;
    private final Kind _kind;
    private final long _count;

    SubQueryPredicate(DomainQuery inSubQuery, MetafieldId inFieldId, Kind inKind, long inCount) {
        _subQuery = inSubQuery;
        _fieldId = inFieldId;
        _kind = inKind;
        _count = inCount;
    }

    @Override
    boolean matches(Object inCandidate, Context inContext) {
        Context inner = new Context(inCandidate, inContext, null);
        List found = _subQuery.evaluate(HibernateApi.getInstance(), inner);
        switch (_kind) {
            case EXISTS:
                return !found.isEmpty();
            case COUNT_GT:
                return found.size() > _count;
            default:
                final List<Object> values = _subQuery.selectedValues(found, inner);
                Object value = read(inCandidate, _fieldId, inContext);
                boolean in = any(value, new ValueTest() {
                    public boolean holds(Object inValue) {
                        for (Object candidate : values) {
                            if (same(inValue, candidate)) {
                                return true;
                            }
                        }
                        return false;
                    }
                });
                return _kind == Kind.IN ? in : !isEmpty(value) && !in;
        }
    }

    @Override
    public String toString() {
        return (_fieldId != null ? _fieldId + " " : "") + _kind + " (" + _subQuery + ")";
    }
}
