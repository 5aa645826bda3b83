// Stand-in for the host platform's com.talbero.framework.ulc.server.application.controller.navigation.INavigationListenerManager: a plain shell holding only the members the module calls.
package com.talbero.framework.ulc.server.application.controller.navigation;

public interface INavigationListenerManager {

    default void addNavigationListener(com.talbero.framework.ulc.server.application.controller.navigation.NodeNavigationListener a0) {}

    default void removeNavigationListener(com.talbero.framework.ulc.server.application.controller.navigation.NodeNavigationListener a0) {}
}
