// Stand-in for the host platform's com.talbero.argo.business.api.ArgoManager: a plain shell holding only the members the module calls.
package com.talbero.argo.business.api;

public class ArgoManager {

    public com.talbero.framework.util.scope.ScopeCoordinates getScopeCoordinates(java.lang.String a0, java.lang.String a1, java.lang.String a2, java.lang.String a3) { return null; }

    public void loadExchangeAreasFromYardModel(java.lang.Long a0) {}
}
