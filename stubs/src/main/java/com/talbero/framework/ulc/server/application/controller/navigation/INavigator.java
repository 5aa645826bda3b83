// Stand-in for the host platform's com.talbero.framework.ulc.server.application.controller.navigation.INavigator: a plain shell holding only the members the module calls.
package com.talbero.framework.ulc.server.application.controller.navigation;

public interface INavigator {

    default void closePanel(com.talbero.framework.ulc.server.application.navigation.INavigation a0) {}

    default com.talbero.framework.ulc.server.application.navigation.INavigation[] getOpenNodes() { return null; }

    default void openPanel(com.talbero.framework.ulc.server.application.navigation.INavigation a0, boolean a1) {}
}
