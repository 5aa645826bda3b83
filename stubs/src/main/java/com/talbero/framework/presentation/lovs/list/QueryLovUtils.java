// Stand-in for the host platform's com.talbero.framework.presentation.lovs.list.QueryLovUtils: a plain shell holding only the members the module calls.
package com.talbero.framework.presentation.lovs.list;

public class QueryLovUtils {

    public static com.talbero.framework.presentation.lovs.Lov getLargeLov(com.talbero.framework.portal.query.DomainQuery a0, java.lang.Object a1) { return null; }

    public static com.talbero.framework.presentation.lovs.Lov getLargeObsoletableLov(com.talbero.framework.portal.query.DomainQuery a0, java.lang.Object a1, java.lang.Object a2) { return null; }
}
