// Stand-in for the host platform's com.talbero.argo.business.platform.AbstractArgoPlatformComponentManager: turns stored entities of one name into platform components.
package com.talbero.argo.business.platform;

public abstract class AbstractArgoPlatformComponentManager<T> {

    private final java.lang.String _componentType;
    private final java.lang.String _entityName;
    private java.lang.String _supportedContentType;
    private java.lang.String _supportedExportType;

    public AbstractArgoPlatformComponentManager(java.lang.String inComponentType, java.lang.String inEntityName) {
        _componentType = inComponentType;
        _entityName = inEntityName;
    }

    protected abstract com.talbero.platform.business.IPlatformComponent convertEntityToPlatformComponent(T inEntity, com.talbero.platform.business.IPlatformComponentMutator inComponent);

    /**
     * @return a query for all stored entities of the manager's entity name
     */
    protected com.talbero.framework.portal.query.DomainQuery createDomainQuery() {
        return com.talbero.framework.portal.QueryUtils.createDomainQuery(_entityName);
    }

    public void setOperatorScope(com.talbero.platform.business.IPlatformComponentMutator a0, com.talbero.argo.business.model.Operator a1) {}

    public void setSupportedContentType(java.lang.String inSupportedContentType) {
        _supportedContentType = inSupportedContentType;
    }

    public void setSupportedExportType(java.lang.String inSupportedExportType) {
        _supportedExportType = inSupportedExportType;
    }
}
