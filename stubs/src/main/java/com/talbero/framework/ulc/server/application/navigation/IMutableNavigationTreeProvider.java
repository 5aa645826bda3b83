// Stand-in for the host platform's com.talbero.framework.ulc.server.application.navigation.IMutableNavigationTreeProvider: a plain shell holding only the members the module calls.
package com.talbero.framework.ulc.server.application.navigation;

public interface IMutableNavigationTreeProvider {

    default java.lang.Object addNavigation(com.talbero.framework.ulc.server.application.navigation.IDynamicNavigationTemplate a0, com.talbero.framework.ulc.server.application.navigation.NavigationId a1, java.lang.Object a2, com.talbero.framework.ulc.server.application.navigation.NavigationId a3) { return null; }

    default void addNavigation(com.talbero.framework.ulc.server.application.navigation.IDynamicNavigationTemplate a0, com.talbero.framework.ulc.server.application.navigation.NavigationId a1, java.lang.Object a2, com.talbero.framework.ulc.server.application.navigation.NavigationId a3, boolean a4) {}

    default java.lang.Object getRoot() { return null; }

    default void removeNavigation(com.talbero.framework.ulc.server.application.navigation.NavigationId a0, com.talbero.framework.ulc.server.application.navigation.INavigation a1) {}
}
