// Stand-in for the host platform's com.talbero.framework.presentation.navigation.NavigationUtils: a plain shell holding only the members the module calls.
package com.talbero.framework.presentation.navigation;

public class NavigationUtils {

    /** @return the node of that id in the navigation tree of the current request's session, or null */
    public static com.talbero.framework.ulc.server.application.navigation.INavigation getNode(com.talbero.framework.ulc.server.application.navigation.NavigationId a0) {
        com.talbero.framework.ulc.server.application.navigation.INavigationTreeProvider provider =
                com.talbero.framework.presentation.context.PresentationContextUtils.getRequestContext().getNavigationTreeProvider();
        return provider == null || provider.getRoot() == null ? null : provider.getRoot().find(a0);
    }
}
