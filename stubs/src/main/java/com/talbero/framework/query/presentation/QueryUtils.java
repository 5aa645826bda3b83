// Stand-in for the host platform's com.talbero.framework.query.presentation.QueryUtils: a plain shell holding only the members the module calls.
package com.talbero.framework.query.presentation;

public class QueryUtils {

    public static com.talbero.framework.util.ValueObject retrieveValueObjectForEntity(com.talbero.framework.presentation.context.RequestContext a0, java.lang.String a1, java.io.Serializable a2, com.talbero.framework.metafields.MetafieldIdList a3) { return null; }

    public static java.lang.Object retrieveValueObjectForEntity(com.talbero.framework.presentation.context.RequestContext a0, java.lang.String a1, java.lang.Long a2, com.talbero.framework.metafields.MetafieldIdList a3) { return null; }
}
