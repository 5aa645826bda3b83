// Stand-in for the host platform's com.talbero.argo.business.reference.ArgoScope: a plain shell holding only the members the module calls.
package com.talbero.argo.business.reference;

public class ArgoScope {

    public static final java.lang.Integer OPERATOR = com.talbero.framework.util.scope.ScopeCoordinates.SCOPE_LEVEL_1;

    public static final java.lang.Integer COMPLEX = com.talbero.framework.util.scope.ScopeCoordinates.SCOPE_LEVEL_2;

    public static final java.lang.Integer FACILITY = com.talbero.framework.util.scope.ScopeCoordinates.SCOPE_LEVEL_3;

    public static final java.lang.Integer YARD = com.talbero.framework.util.scope.ScopeCoordinates.SCOPE_LEVEL_4;
}
