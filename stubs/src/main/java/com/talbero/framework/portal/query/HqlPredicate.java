// Stand-in for the host platform's predicate written as an HQL fragment: the query text is kept, but this in-memory stand-in has no HQL engine to test it with.
package com.talbero.framework.portal.query;

class HqlPredicate extends BasePredicate {

    private final String _hql;
    private final Object[] _params;

    HqlPredicate(String inHql, Object[] inParams) {
        _hql = inHql;
        _params = inParams;
    }

    @Override
    boolean matches(Object inCandidate, Context inContext) {
        throw new UnsupportedOperationException("An HQL predicate cannot be tested in memory: " + _hql);
    }

    @Override
    public String toString() {
        return _hql + (_params == null ? "" : " " + java.util.Arrays.asList(_params));
    }
}
