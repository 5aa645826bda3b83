// Stand-in for the host platform's com.talbero.framework.presentation.navigation.INavigationManager: a plain shell holding only the members the module calls.
package com.talbero.framework.presentation.navigation;

public interface INavigationManager {

    default void closeNode(com.talbero.framework.ulc.server.application.navigation.INavigation a0) {}

    default com.talbero.framework.ulc.server.application.navigation.INavigation[] getOpenNodes() { return null; }
}
