// Stand-in for the host platform's com.talbero.argo.business.util.QueryUtil: a plain shell holding only the members the module calls.
package com.talbero.argo.business.util;

public class QueryUtil {

    public static java.lang.Double getQuerySum(com.talbero.framework.portal.query.DomainQuery a0) { return null; }
}
