// Stand-in for the host platform's com.talbero.framework.ulc.server.application.navigation.DynamicNavigation: a plain shell holding only the members the module calls.
package com.talbero.framework.ulc.server.application.navigation;

public class DynamicNavigation {

    public static java.lang.Object create(com.talbero.framework.ulc.server.application.navigation.NavigationId a0, java.lang.String a1, java.lang.Object a2) { return null; }
}
