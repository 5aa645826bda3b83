/*
 * Builds the console hardware form from a map of widgets. The top section has a border title and
 * five labelled fields. The bottom tab strip has one printers tab, which holds the printer table
 * widget with no label. safeLayout is the NullSafeLayoutStrategy hook. Each private helper wraps
 * the same widget map in a layout panel and picks its fields by key.
 */
package com.talbero.road.ulc.server.application.view.form;

import com.talbero.argo.ArgoField;
import com.talbero.argo.ArgoPropertyKeys;
import com.talbero.framework.ulc.server.application.view.form.NullSafeLayoutStrategy;
import com.talbero.framework.ulc.server.application.view.panel.AbstractLayoutPanel;
import com.talbero.framework.ulc.server.application.view.panel.MultipleFieldLayoutPanel;
import com.talbero.framework.ulc.server.application.view.panel.SingleFieldLayoutPanel;
import com.talbero.framework.ulc.server.application.view.panel.TabLayoutPanel;
import com.talbero.framework.ulc.server.application.view.panel.TabPanel;
import com.talbero.framework.ulc.server.application.view.panel.TopBottomLayoutPanel;
import com.talbero.road.RoadBizMetafield;
import com.talbero.road.RoadField;
import com.talbero.road.RoadPropertyKeys;
import com.ulcjava.base.application.ULCComponent;

import java.util.Map;

public class ConsoleLayoutStrategy extends NullSafeLayoutStrategy {

    //~ Methods ----------------------------------------------------------------
    protected ULCComponent safeLayout(Map inWidgets) {
        // Both sections go on one TopBottomLayoutPanel, and only its component is returned, so the
        // helper panels are not kept after layout.
        TopBottomLayoutPanel panel = new TopBottomLayoutPanel();
        panel.setTopPanel(createTopPanel(inWidgets));
        panel.setBottomPanel(createTabPanel(inWidgets));
        return panel.getComponent();
    }

    private AbstractLayoutPanel createTopPanel(Map inWidgets) {
        MultipleFieldLayoutPanel panel = new MultipleFieldLayoutPanel(inWidgets);
        // Adds border title
        panel.setTitle(RoadPropertyKeys.CONSOLE_REQUIRED);
        // Fields are shown in the order they are added here; the last one is keyed from RoadField,
        // the first four from ArgoField.
        panel.addFieldAndLabel(ArgoField.HW_ID);
        panel.addFieldAndLabel(ArgoField.HW_LOCATION);
        panel.addFieldAndLabel(ArgoField.HWCONSOLE_MAC_ADDRESS);
        panel.addFieldAndLabel(ArgoField.HWCONSOLE_ID_EXTERNAL);
        panel.addFieldAndLabel(RoadField.HW_LANE_SELECTED);

        return panel;
    }

    private AbstractLayoutPanel createTabPanel(Map inWidgets) {
        // Only one tab is added; any further tab would need its own pane builder passed to addTab
        // in the same way.
        TabLayoutPanel tabPane = new TabLayoutPanel();
        tabPane.addTab(new TabPanel(ArgoPropertyKeys.PRINTERS, createPrintersPane(inWidgets)));
        return tabPane;
    }

    private AbstractLayoutPanel createPrintersPane(Map inWidgets) {
        SingleFieldLayoutPanel panel = new SingleFieldLayoutPanel(inWidgets);
        // The table widget fills the whole pane and no label is created for it.
        panel.setFieldWithoutLabel(RoadBizMetafield.CONSOLE_PRINTER_TABLE_KEY);
        return panel;
    }
}
