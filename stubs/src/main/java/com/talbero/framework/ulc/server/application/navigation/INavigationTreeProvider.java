// Stand-in for the host platform's com.talbero.framework.ulc.server.application.navigation.INavigationTreeProvider: a plain shell holding only the members the module calls.
package com.talbero.framework.ulc.server.application.navigation;

public interface INavigationTreeProvider {

    default java.lang.Object getRoot() { return null; }
}
