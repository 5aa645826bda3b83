// Stand-in for the host platform's com.talbero.framework.portal.query.NullDomainQuery: a plain shell holding only the members the module calls.
package com.talbero.framework.portal.query;

/** A domain query that finds nothing (of the wrapped query's entity). */
public class NullDomainQuery extends DomainQuery {

    private NullDomainQuery(java.lang.String inEntityName) {
        super(inEntityName);
    }

    public static DomainQuery wrap(com.talbero.framework.portal.query.DomainQuery a0) { return new NullDomainQuery(a0.getEntityName()); }

    @Override
    public java.util.List evaluate(com.talbero.framework.persistence.HibernateApi inApi) { return new java.util.ArrayList(); }

    @Override
    public int evaluateCount(com.talbero.framework.persistence.HibernateApi inApi) { return 0; }
}
