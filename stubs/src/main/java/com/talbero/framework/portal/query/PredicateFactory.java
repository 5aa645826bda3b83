// Stand-in for the host platform's predicate factory as the module calls it (the predicates are made by PredicateFactoryBase).
package com.talbero.framework.portal.query;

public class PredicateFactory extends PredicateFactoryBase {

    protected PredicateFactory() {
    }
}
