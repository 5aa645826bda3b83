// Stand-in for the host platform's com.talbero.argo.presentation.ArgoLovFactory: a plain shell holding only the members the module calls.
package com.talbero.argo.presentation;

public class ArgoLovFactory {

    public static final com.talbero.framework.presentation.lovs.key.LovKey EMPTY_LOV = com.talbero.framework.presentation.lovs.key.LovKeyFactory.valueOf("argoLov.empty");
}
