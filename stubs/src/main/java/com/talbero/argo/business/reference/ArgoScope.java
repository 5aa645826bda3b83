// Stand-in for the host platform's com.talbero.argo.business.reference.ArgoScope: a plain shell holding only the members the module calls.
package com.talbero.argo.business.reference;

public class ArgoScope {

    public static java.lang.Object OPERATOR;
}
