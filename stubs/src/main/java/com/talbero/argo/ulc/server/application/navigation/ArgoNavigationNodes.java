// Stand-in for the host platform's com.talbero.argo.ulc.server.application.navigation.ArgoNavigationNodes: a plain shell holding only the members the module calls.
package com.talbero.argo.ulc.server.application.navigation;

public class ArgoNavigationNodes {

    public static com.talbero.framework.ulc.server.application.navigation.NavigationId MID_GATE =
            com.talbero.framework.ulc.server.application.navigation.NavigationId.getInstance("MID_GATE");
}
