// Stand-in for the host platform's com.talbero.framework.ulc.server.application.navigation.INavigation: a plain shell holding only the members the module calls.
package com.talbero.framework.ulc.server.application.navigation;

public interface INavigation {

    default boolean getCommand() { return false; }

    default boolean getController() { return false; }

    default java.lang.Object getId() { return null; }

    default java.lang.Object getText() { return null; }
}
