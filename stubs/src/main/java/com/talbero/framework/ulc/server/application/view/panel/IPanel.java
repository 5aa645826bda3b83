// Stand-in for the host platform's panel type of com.talbero.framework.ulc.server.application.view.panel: written by hand from the module's calls; plain, in memory.
package com.talbero.framework.ulc.server.application.view.panel;

/** A part of a screen with one component. */
public interface IPanel {

    com.ulcjava.base.application.ULCComponent getComponent();
}
