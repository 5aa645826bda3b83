// Stand-in for the host platform's com.talbero.argo.portal.context.ArgoUserContextProvider: a plain shell holding only the members the module calls.
package com.talbero.argo.portal.context;

public class ArgoUserContextProvider {

    public com.talbero.framework.portal.UserContext createUserContext(java.io.Serializable a0, java.lang.String a1, com.talbero.framework.util.scope.ScopeCoordinates a2) { return null; }

    public com.talbero.framework.portal.UserContext createUserContext(java.lang.Object a0, java.lang.String a1, com.talbero.framework.util.scope.ScopeCoordinates a2) { return null; }
}
