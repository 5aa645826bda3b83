/*
 * Builds the gate form from a map of widgets that already exist. The top is a titled general
 * section with six labelled gate fields. Below it is a tab strip with lanes, yards and consoles
 * tabs, and each tab holds one table widget with no label. safeLayout joins the two halves top to
 * bottom and returns the combined component. Each helper gets the same widget map and picks its
 * widgets out of it by field key.
 */
package com.talbero.road.ulc.server.application.view.form;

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
import com.ulcjava.base.application.ULCComponent;

import java.util.Map;

/**
 * Lays out the gate form: general gate fields on top, lanes, yards and consoles tabs below.
 */
public class GateReferenceLayoutStrategy extends NullSafeLayoutStrategy {

    /**
     * The top panel is set before the bottom panel. The method returns the ULC component of the
     * combined layout, not the layout panel object.
     */
    protected ULCComponent safeLayout(Map inWidgets) {
        TopBottomLayoutPanel layout = new TopBottomLayoutPanel();
        layout.setTopPanel(createTopPanel(inWidgets));
        layout.setBottomPanel(createTabPanel(inWidgets));
        return layout.getComponent();
    }

    /**
     * Fields are added in the order of these calls, so moving a line changes the order in which
     * the general section receives them.
     */
    private AbstractLayoutPanel createTopPanel(Map inWidgets) {
        MultipleFieldLayoutPanel layout = new MultipleFieldLayoutPanel(inWidgets);
        layout.setTitle(ArgoPropertyKeys.GENERAL);
        layout.addFieldAndLabel(RoadField.GATE_ID);
        layout.addFieldAndLabel(RoadField.GATE_DESCRIPTION);
        layout.addFieldAndLabel(RoadField.GATE_FACILITY);
        layout.addFieldAndLabel(RoadField.GATE_CONFIG);
        layout.addFieldAndLabel(RoadField.GATE_CONFIG_INTERNAL_TRUCK);
        layout.addFieldAndLabel(RoadField.GATE_APPT_RULE_SET);
        return layout;
    }
    
    /**
     * The tabs are added as lanes, yards, then consoles. Each tab pairs a title key with a pane
     * built from the same widget map.
     */
    private AbstractLayoutPanel createTabPanel(Map inWidgets) {
        TabLayoutPanel tabPane = new TabLayoutPanel();
        tabPane.addTab(new TabPanel(ArgoPropertyKeys.LANES, createLanesPane(inWidgets)));
        tabPane.addTab(new TabPanel(ArgoPropertyKeys.YARDS, createYardsPane(inWidgets)));
        tabPane.addTab(new TabPanel(ArgoPropertyKeys.CONSOLES, createConsolesPane(inWidgets)));
        return tabPane;
    }
    
    /**
     * The three pane builders differ only in the table key they pass. Each shows that one widget
     * with no label.
     */
    private AbstractLayoutPanel createLanesPane(Map inWidgets) {
        SingleFieldLayoutPanel layout = new SingleFieldLayoutPanel(inWidgets);
        layout.setFieldWithoutLabel(RoadBizMetafield.GATE_LANE_TABLE_KEY);
        return layout;
    }

    private AbstractLayoutPanel createYardsPane(Map inWidgets) {
        SingleFieldLayoutPanel layout = new SingleFieldLayoutPanel(inWidgets);
        layout.setFieldWithoutLabel(RoadBizMetafield.GATE_YARD_TABLE_KEY);
        return layout;
    }

    private AbstractLayoutPanel createConsolesPane(Map inWidgets) {
        SingleFieldLayoutPanel layout = new SingleFieldLayoutPanel(inWidgets);
        layout.setFieldWithoutLabel(RoadBizMetafield.GATE_CONSOLE_TABLE_KEY);
        return layout;
    }
}
