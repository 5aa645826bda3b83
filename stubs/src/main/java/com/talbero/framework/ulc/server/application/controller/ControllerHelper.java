// Stand-in for the host platform's com.talbero.framework.ulc.server.application.controller.ControllerHelper: a plain shell holding only the members the module calls.
package com.talbero.framework.ulc.server.application.controller;

public class ControllerHelper {

    public static com.talbero.framework.ulc.server.application.controller.navigation.INavigationListenerManager getNavigationListenerManager() { return null; }

    public static com.talbero.framework.ulc.server.application.controller.navigation.INavigator getNavigator() { return null; }

    public static java.lang.Object getStatusBarController() { return null; }

    public static com.talbero.framework.ulc.server.application.controller.IUiEntityCommandRegistry getUiEntityCommandRegistry() { return null; }

    public static boolean isGrantedBySecurity(com.talbero.framework.presentation.util.UserAction a0, java.lang.String a1) { return false; }

    public static boolean isGrantedBySecurity(java.lang.Object a0, java.lang.String a1) { return false; }

    public static void setStatusBarMessage(com.talbero.framework.util.internationalization.PropertyKey a0) {}
}
