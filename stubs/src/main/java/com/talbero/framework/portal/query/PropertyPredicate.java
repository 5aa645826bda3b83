// Stand-in for the host platform's property-comparing predicate: two fields of the entity (or one of the enclosing query's entity) are equal.
package com.talbero.framework.portal.query;

import com.talbero.framework.metafields.MetafieldId;

class PropertyPredicate extends BasePredicate {

    private final MetafieldId _fieldId;
    private final MetafieldId _otherFieldId;

    PropertyPredicate(MetafieldId inFieldId, MetafieldId inOtherFieldId) {
        _fieldId = inFieldId;
        _otherFieldId = inOtherFieldId;
    }

    @Override
    boolean matches(Object inCandidate, Context inContext) {
        final Object other = read(inCandidate, _otherFieldId, inContext);
        Object value = read(inCandidate, _fieldId, inContext);
        return any(value, new ValueTest() {
            public boolean holds(final Object inValue) {
                return any(other, new ValueTest() {
                    public boolean holds(Object inOther) {
                        return same(inValue, inOther);
                    }
                });
            }
        });
    }

    @Override
    public String toString() {
        return _fieldId + " = " + (_otherFieldId instanceof OuterQueryMetafieldId ? "outer." : "") + _otherFieldId;
    }
}
