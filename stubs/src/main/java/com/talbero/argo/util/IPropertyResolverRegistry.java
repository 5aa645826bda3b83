// Stand-in for the host platform's com.talbero.argo.util.IPropertyResolverRegistry: where the modules register, per value type, how an SNX attribute's text becomes a value.
package com.talbero.argo.util;

public interface IPropertyResolverRegistry {

    /**
     * @return the resolver registered before for the type, or null
     */
    java.lang.Object put(java.lang.Class a0, com.talbero.argo.business.snx.IPropertyResolver a1);
}
