// Stand-in for the host platform's negated predicate: holds where the predicate it wraps does not.
package com.talbero.framework.portal.query;

class NotPredicate extends BasePredicate {

    private final PredicateIntf _predicate;

    NotPredicate(PredicateIntf inPredicate) {
        _predicate = inPredicate;
    }

    @Override
    boolean matches(Object inCandidate, Context inContext) {
        return !Junction.test(_predicate, inCandidate, inContext);
    }

    @Override
    public String toString() {
        return "NOT (" + _predicate + ")";
    }
}
