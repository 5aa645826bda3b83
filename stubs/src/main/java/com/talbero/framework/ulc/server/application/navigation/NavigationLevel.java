// Stand-in for the host platform's com.talbero.framework.ulc.server.application.navigation.NavigationLevel: a plain shell holding only the members the module calls.
package com.talbero.framework.ulc.server.application.navigation;

public class NavigationLevel {

    public static java.lang.Object FUNCTIONAL_MODULE;

    public static java.lang.Object FUNCTIONAL_SUB_MODULE;

    public static java.lang.Object SEPARATOR;
}
