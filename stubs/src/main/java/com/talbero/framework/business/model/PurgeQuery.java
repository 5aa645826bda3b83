// Stand-in for the host platform's com.talbero.framework.business.model.PurgeQuery: a plain shell holding only the members the module calls.
package com.talbero.framework.business.model;

public class PurgeQuery {

    public PurgeQuery(com.talbero.framework.portal.query.DomainQuery a0, com.talbero.framework.util.internationalization.PropertyKey a1, java.util.List<com.talbero.framework.configuration.Config> a2) {
        }
}
