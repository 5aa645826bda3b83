// Stand-in for the host platform's predicate junction: a list of predicates joined by AND (conjunction) or OR (disjunction).
package com.talbero.framework.portal.query;

import com.talbero.framework.metafields.ValueSource;
import com.talbero.framework.portal.KeyValuePair;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public abstract class Junction extends BasePredicate {

    private final List<PredicateIntf> _predicates = new ArrayList<PredicateIntf>();

    Junction() {
    }

    public Junction add(PredicateIntf inPredicate) {
        if (inPredicate != null) {
            _predicates.add(inPredicate);
        }
        return this;
    }

    List<PredicateIntf> getPredicates() {
        return _predicates;
    }

    @Override
    public KeyValuePair[] getFieldValues() {
        List<KeyValuePair> pairs = new ArrayList<KeyValuePair>();
        for (PredicateIntf predicate : _predicates) {
            pairs.addAll(Arrays.asList(predicate.getFieldValues()));
        }
        return pairs.toArray(new KeyValuePair[pairs.size()]);
    }

    String toString(String inOperator) {
        StringBuilder text = new StringBuilder("(");
        for (int i = 0; i < _predicates.size(); i++) {
            if (i > 0) {
                text.append(' ').append(inOperator).append(' ');
            }
            text.append(_predicates.get(i));
        }
        return text.append(')').toString();
    }

    /**
     * Tests any predicate, this stand-in's own in the given context.
     */
    static boolean test(PredicateIntf inPredicate, Object inCandidate, Context inContext) {
        if (inPredicate instanceof BasePredicate) {
            return ((BasePredicate) inPredicate).matches(inCandidate, inContext);
        }
        if (!(inCandidate instanceof ValueSource)) {
            throw new IllegalArgumentException("Cannot test " + inPredicate + " on " + inCandidate);
        }
        return inPredicate.isSatisfiedBy((ValueSource) inCandidate);
    }
}
