// Stand-in for the host platform's com.talbero.framework.presentation.navigation.NavigationUtils: a plain shell holding only the members the module calls.
package com.talbero.framework.presentation.navigation;

public class NavigationUtils {

    public static com.talbero.framework.ulc.server.application.navigation.INavigation getNode(com.talbero.framework.ulc.server.application.navigation.NavigationId a0) { return null; }
}
