// Stand-in for the host platform's conjunction: holds where all its predicates hold (and where it has none).
package com.talbero.framework.portal.query;

public class Conjunction extends Junction {

    @Override
    boolean matches(Object inCandidate, Context inContext) {
        for (PredicateIntf predicate : getPredicates()) {
            if (!test(predicate, inCandidate, inContext)) {
                return false;
            }
        }
        return true;
    }

    @Override
    public String toString() {
        return toString("AND");
    }
}
