// Stand-in for the host platform's com.talbero.argo.business.platform.AbstractArgoPlatformComponentManager: a plain shell holding only the members the module calls.
package com.talbero.argo.business.platform;

public class AbstractArgoPlatformComponentManager<T0> {

    public AbstractArgoPlatformComponentManager(java.lang.String a0, java.lang.String a1) {
        }

    protected com.talbero.platform.business.IPlatformComponent convertEntityToPlatformComponent(java.lang.Object a0, com.talbero.platform.business.IPlatformComponentMutator a1) { return null; }

    protected com.talbero.framework.portal.query.DomainQuery createDomainQuery() { return null; }

    public void setOperatorScope(com.talbero.platform.business.IPlatformComponentMutator a0, com.talbero.argo.business.model.Operator a1) {}

    public void setSupportedExportType(java.lang.String a0) {}
}
