// Stand-in for the host platform's com.talbero.framework.ulc.server.application.view.panel.TabPanel: a plain shell holding only the members the module calls.
package com.talbero.framework.ulc.server.application.view.panel;

public class TabPanel {

    public TabPanel(com.talbero.framework.util.internationalization.PropertyKey a0) {
        }

    public TabPanel(com.talbero.framework.util.internationalization.PropertyKey a0, com.talbero.framework.ulc.server.application.view.panel.SingleFieldLayoutPanel a1) {
        }

    public void setContent(com.ulcjava.base.application.ULCComponent a0) {}
}
