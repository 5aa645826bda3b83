// Stand-in for the host platform's disjunction: holds where one of its predicates holds (so nowhere when it has none).
package com.talbero.framework.portal.query;

public class Disjunction extends Junction {

    @Override
    boolean matches(Object inCandidate, Context inContext) {
        for (PredicateIntf predicate : getPredicates()) {
            if (test(predicate, inCandidate, inContext)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public String toString() {
        return toString("OR");
    }
}
