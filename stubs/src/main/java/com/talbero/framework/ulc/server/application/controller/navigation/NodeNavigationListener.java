// Stand-in for the host platform's com.talbero.framework.ulc.server.application.controller.navigation.NodeNavigationListener: a plain shell holding only the members the module calls.
package com.talbero.framework.ulc.server.application.controller.navigation;

public class NodeNavigationListener {

    public NodeNavigationListener(java.lang.Object a0) {
        }

    public void initIfNeeded() {}
}
