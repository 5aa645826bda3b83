// Stand-in for the host platform's com.talbero.argo.business.snx.AbstractPropertyResolverProvider: a module's provider of SNX property resolvers, a bean the host asks to register them.
package com.talbero.argo.business.snx;

public class AbstractPropertyResolverProvider {

    /**
     * Registers the provider's resolvers; this base has none.
     */
    public void register(com.talbero.argo.util.IPropertyResolverRegistry inRegistry) {
    }
}
