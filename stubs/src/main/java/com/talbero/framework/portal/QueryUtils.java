// Stand-in for the host platform's query utilities: makes the domain query of an entity.
package com.talbero.framework.portal;

import com.talbero.framework.portal.query.DomainQuery;

public final class QueryUtils {

    private QueryUtils() {
    }

    /**
     * @param inEntityName the entity's name, the simple name of its class (e.g. "TruckTransaction");
     *                     subclasses' entities are found too
     */
    public static DomainQuery createDomainQuery(String inEntityName) {
        return new DomainQuery(inEntityName);
    }

    /**
     * @return the values of those fields of the entity of that name and primary key, for the request context's user,
     * or null when there is no such entity
     */
    public static com.talbero.framework.util.ValueObject retrieveValueObjectForEntity(
            com.talbero.framework.presentation.context.RequestContext inRequestContext, String inEntityName,
            java.io.Serializable inPrimaryKey, com.talbero.framework.metafields.MetafieldIdList inFields) {
        java.util.List<String> fieldIds = new java.util.ArrayList<String>();
        if (inFields != null) {
            for (int i = 0; i < inFields.size(); i++) {
                fieldIds.add(inFields.get(i).getFieldId());
            }
        }
        return CrudDelegate.retrieveValueObjectForEntity(inRequestContext == null ? null : inRequestContext.getUserContext(),
                inEntityName, inPrimaryKey, fieldIds.toArray(new String[fieldIds.size()]));
    }
}
