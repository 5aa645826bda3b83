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
}
