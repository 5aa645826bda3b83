// Stand-in for the host platform's com.talbero.framework.portal.query.NullDomainQuery: a plain shell holding only the members the module calls.
package com.talbero.framework.portal.query;

public class NullDomainQuery {

    public static java.lang.Object wrap(com.talbero.framework.portal.query.DomainQuery a0) { return null; }
}
