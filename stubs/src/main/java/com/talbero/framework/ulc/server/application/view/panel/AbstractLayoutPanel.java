// Stand-in for the host platform's com.talbero.framework.ulc.server.application.view.panel.AbstractLayoutPanel: a plain shell holding only the members the module calls.
package com.talbero.framework.ulc.server.application.view.panel;

public class AbstractLayoutPanel {

    public java.lang.Object getComponent() { return null; }
}
