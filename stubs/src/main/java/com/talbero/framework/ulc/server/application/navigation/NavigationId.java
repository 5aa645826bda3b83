// Stand-in for the host platform's com.talbero.framework.ulc.server.application.navigation.NavigationId: a plain shell holding only the members the module calls.
package com.talbero.framework.ulc.server.application.navigation;

public class NavigationId {

    public static com.talbero.framework.ulc.server.application.navigation.NavigationId getInstance(java.lang.String a0) { return null; }

    public java.lang.Object getName() { return null; }
}
