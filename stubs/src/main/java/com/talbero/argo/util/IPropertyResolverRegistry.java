// Stand-in for the host platform's com.talbero.argo.util.IPropertyResolverRegistry: a plain shell holding only the members the module calls.
package com.talbero.argo.util;

public interface IPropertyResolverRegistry {

    default java.lang.Object put(java.lang.Class<com.talbero.argo.business.atoms.DocTypeUsageEnum> a0, com.talbero.argo.business.snx.IPropertyResolver a1) { return null; }

    default java.lang.Object put(java.lang.Object a0, com.talbero.argo.business.snx.IPropertyResolver a1) { return null; }
}
