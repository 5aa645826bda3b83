// Stand-in for the host platform's com.talbero.framework.business.model.AbstractPurgeManager: a module's purge manager, which names the queries of the entities to purge.
package com.talbero.framework.business.model;

public class AbstractPurgeManager {

    private static final long MILLIS_PER_DAY = 24L * 60L * 60L * 1000L;

    /**
     * @return the time the setting's number of days to retain before inNowInMilliSeconds
     */
    public java.util.Date getCutoffDate(com.talbero.framework.portal.UserContext a0, long a1, com.talbero.framework.configuration.LongConfig a2) {
        return new java.util.Date(a1 - a2.getValue(a0) * MILLIS_PER_DAY);
    }

    /**
     * @return the purge queries by name, in the order they run
     */
    public java.util.Map<java.lang.String, com.talbero.framework.business.model.PurgeQuery> getPurgeQueries(com.talbero.framework.portal.UserContext a0, long a1) {
        return new java.util.LinkedHashMap<java.lang.String, com.talbero.framework.business.model.PurgeQuery>();
    }
}
