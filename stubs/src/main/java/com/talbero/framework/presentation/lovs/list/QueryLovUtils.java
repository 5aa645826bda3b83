// Stand-in for the host platform's com.talbero.framework.presentation.lovs.list.QueryLovUtils: a plain shell holding only the members the module calls.
package com.talbero.framework.presentation.lovs.list;

/** Lists for queries that may find many rows. */
public class QueryLovUtils {

    public static com.talbero.framework.presentation.lovs.Lov getLargeLov(com.talbero.framework.portal.query.DomainQuery a0, com.talbero.framework.presentation.lovs.Style a1) {
        return new DomainQueryLov(a0, a1);
    }

    public static com.talbero.framework.presentation.lovs.Lov getLargeObsoletableLov(com.talbero.framework.portal.query.DomainQuery a0, com.talbero.framework.presentation.lovs.Style a1, java.lang.Object a2) {
        return new ObsoleteFilteredDomainQueryLov(a0, a1, a2);
    }
}
