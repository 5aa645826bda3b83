// Stand-in for the host platform's com.talbero.framework.ulc.server.application.controller.ControllerHelper: a plain shell holding only the members the module calls.
package com.talbero.framework.ulc.server.application.controller;

public class ControllerHelper {

    /** The session's navigation listeners, held in a list. */
    public static com.talbero.framework.ulc.server.application.controller.navigation.INavigationListenerManager getNavigationListenerManager() { return NAVIGATION_LISTENERS; }

    private static final com.talbero.framework.ulc.server.application.controller.navigation.INavigationListenerManager NAVIGATION_LISTENERS =
            new com.talbero.framework.ulc.server.application.controller.navigation.INavigationListenerManager() {
                private final java.util.List<com.talbero.framework.ulc.server.application.controller.navigation.NodeNavigationListener> _listeners =
                        new java.util.ArrayList<com.talbero.framework.ulc.server.application.controller.navigation.NodeNavigationListener>();

                public void addNavigationListener(com.talbero.framework.ulc.server.application.controller.navigation.NodeNavigationListener inListener) { _listeners.add(inListener); }

                public void removeNavigationListener(com.talbero.framework.ulc.server.application.controller.navigation.NodeNavigationListener inListener) { _listeners.remove(inListener); }
            };

    public static com.talbero.framework.ulc.server.application.controller.navigation.INavigator getNavigator() { return null; }

    public static StatusBarController getStatusBarController() { return STATUS_BAR; }

    private static final StatusBarController STATUS_BAR = new StatusBarController();

    private static final IUiEntityCommandRegistry REGISTRY = new IUiEntityCommandRegistry() {
        private final java.util.Map<com.talbero.framework.presentation.util.UserAction, AbstractUiEntityCommandFactory> _factories =
                new java.util.HashMap<com.talbero.framework.presentation.util.UserAction, AbstractUiEntityCommandFactory>();

        public IUiEntityCommand get(com.talbero.framework.presentation.util.UserAction inAction) {
            AbstractUiEntityCommandFactory factory = _factories.get(inAction);
            return factory == null ? null : factory.create();
        }

        public void put(com.talbero.framework.presentation.util.UserAction inAction, AbstractUiEntityCommandFactory inFactory) { _factories.put(inAction, inFactory); }
    };

    /** The commands registered by user action. */
    public static com.talbero.framework.ulc.server.application.controller.IUiEntityCommandRegistry getUiEntityCommandRegistry() { return REGISTRY; }

    /** No security is configured here: every action is granted. */
    public static boolean isGrantedBySecurity(com.talbero.framework.presentation.util.UserAction a0, java.lang.String a1) { return true; }

    public static void setStatusBarMessage(com.talbero.framework.util.internationalization.PropertyKey a0) {}
}
