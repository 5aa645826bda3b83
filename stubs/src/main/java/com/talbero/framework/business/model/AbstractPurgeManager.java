// Stand-in for the host platform's com.talbero.framework.business.model.AbstractPurgeManager: a plain shell holding only the members the module calls.
package com.talbero.framework.business.model;

public class AbstractPurgeManager {

    public java.util.Date getCutoffDate(com.talbero.framework.portal.UserContext a0, long a1, com.talbero.framework.configuration.LongConfig a2) { return null; }

    public java.util.Map<java.lang.String, com.talbero.framework.business.model.PurgeQuery> getPurgeQueries(com.talbero.framework.portal.UserContext a0, long a1) { return null; }
}
