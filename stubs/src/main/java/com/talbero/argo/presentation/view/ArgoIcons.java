// Stand-in for the host platform's com.talbero.argo.presentation.view.ArgoIcons: a plain shell holding only the members the module calls.
package com.talbero.argo.presentation.view;

public class ArgoIcons {

    public static java.lang.Object APPLY_16x16_NORMAL;

    public static java.lang.Object INSPECT_16x16_NORMAL;

    public static java.lang.Object WARNING_16x16_NORMAL;
}
