// Stand-in for the host platform's com.talbero.framework.portal.query.NullDataQuery: a plain shell holding only the members the module calls.
package com.talbero.framework.portal.query;

public class NullDataQuery {

    public static com.talbero.framework.portal.query.DataQuery create() { return null; }
}
