// Stand-in for the host platform's com.talbero.framework.query.presentation.QueryLovFactory: a plain shell holding only the members the module calls.
package com.talbero.framework.query.presentation;

public class QueryLovFactory {

    public static java.lang.Object SAVED_QUERY_FOR_USER;
}
