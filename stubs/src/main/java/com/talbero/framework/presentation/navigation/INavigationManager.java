// Stand-in for the host platform's com.talbero.framework.presentation.navigation.INavigationManager: a plain shell holding only the members the module calls.
package com.talbero.framework.presentation.navigation;

/** Knows the navigation nodes open in the session (their tabs) and closes them. */
public interface INavigationManager {

    void closeNode(com.talbero.framework.ulc.server.application.navigation.INavigation a0);

    com.talbero.framework.ulc.server.application.navigation.INavigation[] getOpenNodes();
}
