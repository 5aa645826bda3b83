// Stand-in for the host platform's com.talbero.framework.ulc.server.application.navigation.INavigationTreeProvider: a plain shell holding only the members the module calls.
package com.talbero.framework.ulc.server.application.navigation;

/** Provides the navigation tree of a session. */
public interface INavigationTreeProvider {

    com.talbero.framework.ulc.server.application.navigation.INavigation getRoot();
}
