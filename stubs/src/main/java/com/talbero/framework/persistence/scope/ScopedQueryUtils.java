// Stand-in for the host platform's com.talbero.framework.persistence.scope.ScopedQueryUtils: a plain shell holding only the members the module calls.
package com.talbero.framework.persistence.scope;

public class ScopedQueryUtils {

    /**
     * @return a predicate every entity meets: the stand-in keeps all entities in one scope
     */
    public static com.talbero.framework.portal.query.PredicateIntf getEntityPredicateForEffectiveScope(com.talbero.framework.util.scope.ScopeCoordinates a0, com.talbero.framework.metafields.MetafieldId a1, com.talbero.framework.metafields.MetafieldId a2) {
        return com.talbero.framework.portal.query.PredicateFactoryBase.conjunction();
    }

    public static com.talbero.framework.portal.query.DomainQuery getEntityQueryForBroadestViewableScope(com.talbero.framework.portal.UserContext a0, java.lang.String a1, com.talbero.framework.metafields.MetafieldId a2, com.talbero.framework.metafields.MetafieldId a3) { return null; }
}
