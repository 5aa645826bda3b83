// Stand-in for the host platform's com.talbero.argo.portal.context.ArgoUserContextProvider (bean "userContextProvider"): makes a user's context at given scope coordinates, holding only the members the module calls.
package com.talbero.argo.portal.context;

public class ArgoUserContextProvider {

    public com.talbero.framework.portal.UserContext createUserContext(java.io.Serializable a0, java.lang.String a1, com.talbero.framework.util.scope.ScopeCoordinates a2) {
        return com.talbero.framework.portal.context.UserContextUtils.createUserContext(a0, a1, a2);
    }

    public com.talbero.framework.portal.UserContext createUserContext(java.lang.Object a0, java.lang.String a1, com.talbero.framework.util.scope.ScopeCoordinates a2) {
        return createUserContext((java.io.Serializable) a0, a1, a2);
    }
}
