// Stand-in for the host platform's com.talbero.framework.presentation.table.TableQueryFactory: a plain shell holding only the members the module calls.
package com.talbero.framework.presentation.table;

public class TableQueryFactory {

    public com.talbero.framework.portal.query.DomainQuery createDomainQuery(java.lang.Object a0, java.lang.Object a1) { return null; }
}
