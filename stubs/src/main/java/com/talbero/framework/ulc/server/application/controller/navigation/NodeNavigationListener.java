// Stand-in for the host platform's com.talbero.framework.ulc.server.application.controller.navigation.NodeNavigationListener: written by hand from the module's calls; plain, in memory.
package com.talbero.framework.ulc.server.application.controller.navigation;

import com.talbero.framework.ulc.server.application.controller.panel.IPanelController;
import com.talbero.framework.ulc.server.application.navigation.INavigation;

/** Hears the navigation node of a panel controller being activated (shown) and deactivated. */
public class NodeNavigationListener {

    private final IPanelController _owner;

    public NodeNavigationListener(IPanelController inOwner) {
        _owner = inOwner;
    }

    public IPanelController getOwner() { return _owner; }

    public void nodeActivated(INavigation inNavigation) {
        handleNavigationNodeActivated(inNavigation);
    }

    public void nodeDeactivated(INavigation inNavigation) {
        handleNavigationNodeDeactivated(inNavigation);
    }

    /** What the owner does when its navigation node becomes active: nothing here. */
    protected void handleNavigationNodeActivated(INavigation inNavigation) {
    }

    /** What the owner does when its navigation node is left: nothing here. */
    protected void handleNavigationNodeDeactivated(INavigation inNavigation) {
    }
}
