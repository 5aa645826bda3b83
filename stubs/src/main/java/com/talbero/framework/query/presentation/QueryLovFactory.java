// Stand-in for the host platform's com.talbero.framework.query.presentation.QueryLovFactory: a plain shell holding only the members the module calls.
package com.talbero.framework.query.presentation;

public class QueryLovFactory {

    public static final com.talbero.framework.presentation.lovs.key.LovKey SAVED_QUERY_FOR_USER = com.talbero.framework.presentation.lovs.key.LovKeyFactory.valueOf("queryLov.savedQueryForUser");
}
