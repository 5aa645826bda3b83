// Stand-in for the host platform's com.talbero.framework.ulc.server.application.view.panel.TabLayoutPanel: a plain shell holding only the members the module calls.
package com.talbero.framework.ulc.server.application.view.panel;

public class TabLayoutPanel extends com.talbero.framework.ulc.server.application.view.panel.AbstractLayoutPanel {

    public void addTab(com.talbero.framework.ulc.server.application.view.panel.TabPanel a0) {}

    public java.lang.Object getComponent() { return null; }
}
