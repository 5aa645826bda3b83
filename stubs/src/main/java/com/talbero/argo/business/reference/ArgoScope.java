// Stand-in for the host platform's com.talbero.argo.business.reference.ArgoScope: a plain shell holding only the members the module calls.
package com.talbero.argo.business.reference;

public class ArgoScope {

    public static final java.lang.Integer OPERATOR = com.talbero.framework.util.scope.ScopeCoordinates.SCOPE_LEVEL_1;

    public static java.lang.Object COMPLEX;

    public static java.lang.Object FACILITY;

    public static java.lang.Object YARD;
}
