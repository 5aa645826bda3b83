// Stand-in for the host platform's com.talbero.framework.business.model.PurgeQuery: the query of the entities one purge removes, its description and the settings it depends on.
package com.talbero.framework.business.model;

public class PurgeQuery {

    private final com.talbero.framework.portal.query.DomainQuery _domainQuery;
    private final com.talbero.framework.util.internationalization.PropertyKey _description;
    private final java.util.List<com.talbero.framework.configuration.Config> _settings;

    public PurgeQuery(com.talbero.framework.portal.query.DomainQuery a0, com.talbero.framework.util.internationalization.PropertyKey a1, java.util.List<com.talbero.framework.configuration.Config> a2) {
        _domainQuery = a0;
        _description = a1;
        _settings = a2;
    }

    public com.talbero.framework.portal.query.DomainQuery getDomainQuery() {
        return _domainQuery;
    }

    public com.talbero.framework.util.internationalization.PropertyKey getDescription() {
        return _description;
    }

    public java.util.List<com.talbero.framework.configuration.Config> getSettings() {
        return _settings;
    }
}
