// Stand-in for the host platform's com.talbero.framework.ulc.server.application.controller.panel.IPanelController: written by hand from the module's calls; plain, in memory.
package com.talbero.framework.ulc.server.application.controller.panel;

/** Controls a part of a screen: makes its component and disposes of it. */
public interface IPanelController {

    com.ulcjava.base.application.ULCComponent getComponent();

    void dispose();
}
