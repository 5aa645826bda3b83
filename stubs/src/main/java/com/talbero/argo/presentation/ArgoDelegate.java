// Stand-in for the host platform's com.talbero.argo.presentation.ArgoDelegate: a plain shell holding only the members the module calls.
package com.talbero.argo.presentation;

public class ArgoDelegate {

    public static java.lang.String[] getScopePathByScopeCoordinates(com.talbero.framework.portal.UserContext a0) { return null; }

    public static void storeEntitiesOnError(com.talbero.framework.portal.UserContext a0, com.talbero.framework.portal.BizResponse a1) {}
}
