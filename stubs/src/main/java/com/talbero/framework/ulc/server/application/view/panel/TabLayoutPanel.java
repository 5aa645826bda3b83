// Stand-in for the host platform's com.talbero.framework.ulc.server.application.view.panel.TabLayoutPanel: a plain shell holding only the members the module calls.
package com.talbero.framework.ulc.server.application.view.panel;

import java.util.ArrayList;
import java.util.List;

/** Tabs, in the order added. */
public class TabLayoutPanel extends AbstractLayoutPanel {

    private final List<TabPanel> _tabs = new ArrayList<TabPanel>();

    public void addTab(TabPanel inTab) { _tabs.add(inTab); }

    protected com.ulcjava.base.application.ULCComponent createComponent() {
        com.ulcjava.base.application.ULCTabbedPane pane = new com.ulcjava.base.application.ULCTabbedPane();
        for (TabPanel tab : _tabs) {
            pane.addTab(com.talbero.framework.ulc.server.application.view.ViewHelper.getTranslation(tab.getTitle()), tab.getContent());
        }
        return pane;
    }
}
