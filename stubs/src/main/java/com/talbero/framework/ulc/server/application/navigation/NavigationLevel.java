// Stand-in for the host platform's com.talbero.framework.ulc.server.application.navigation.NavigationLevel: a plain shell holding only the members the module calls.
package com.talbero.framework.ulc.server.application.navigation;

/** The level of a navigation node in the menu. */
public enum NavigationLevel {
    FUNCTIONAL_MODULE, FUNCTIONAL_SUB_MODULE, SEPARATOR
}
