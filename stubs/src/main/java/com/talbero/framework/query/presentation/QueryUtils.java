// Stand-in for the host platform's com.talbero.framework.query.presentation.QueryUtils: the entity value lookup of com.talbero.framework.portal.QueryUtils.
package com.talbero.framework.query.presentation;

public class QueryUtils {

    public static com.talbero.framework.util.ValueObject retrieveValueObjectForEntity(com.talbero.framework.presentation.context.RequestContext a0, java.lang.String a1,
                                                                                      java.io.Serializable a2, com.talbero.framework.metafields.MetafieldIdList a3) {
        return com.talbero.framework.portal.QueryUtils.retrieveValueObjectForEntity(a0, a1, a2, a3);
    }
}
