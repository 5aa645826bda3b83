/*
 * Builds a form for a gate lane. The top has ten labelled lane fields, and below it a single tab
 * shows the lane printer table with no label. Most top fields use general lane keys; the lane
 * class and needs-appointment fields use road-specific keys. safeLayout stacks the two panels top
 * to bottom and returns the resulting component. Both helpers take their widgets from the same map
 * by key.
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
import com.ulcjava.base.application.ULCComponent;

import java.util.Map;

public class PrinterLayoutStrategy extends NullSafeLayoutStrategy {

    protected ULCComponent safeLayout(Map inOrderedFormWidgets) {
        TopBottomLayoutPanel layout = new TopBottomLayoutPanel();
        layout.setTopPanel(createTopPane(inOrderedFormWidgets));
        layout.setBottomPanel(createTabPane(inOrderedFormWidgets));
        return layout.getComponent();
    }

    /**
     * Fields are added in call order. The two road-specific keys are placed between the general
     * lane keys, at the second and sixth positions.
     */
    private AbstractLayoutPanel createTopPane(Map inWidgets) {
        MultipleFieldLayoutPanel topPane = new MultipleFieldLayoutPanel(inWidgets);
        topPane.addFieldAndLabel(ArgoField.LANE_ID);
        topPane.addFieldAndLabel(RoadField.GATELN_CLASS);
        topPane.addFieldAndLabel(ArgoField.LANE_DESCRIPTION);
        topPane.addFieldAndLabel(ArgoField.LANE_CARRIER_VISIT);
        topPane.addFieldAndLabel(ArgoField.LANE_PEDESTAL_ID);
        topPane.addFieldAndLabel(RoadField.GATELN_NEEDS_APPOINTMENT);
        topPane.addFieldAndLabel(ArgoField.LANE_HAS_LOOP_DETECTOR);
        topPane.addFieldAndLabel(ArgoField.LANE_STATUS);
        topPane.addFieldAndLabel(ArgoField.LANE_ASSIGNMENT_PRIORITY);
        topPane.addFieldAndLabel(ArgoField.LANE_CLEARANCE_DELAY_SECS);
        return topPane;
    }

    /**
     * Only one tab is built, titled by the gate-lane-printers key.
     */
    private AbstractLayoutPanel createTabPane(Map inWidgets) {
        TabLayoutPanel tabPane = new TabLayoutPanel();
        tabPane.addTab(new TabPanel(ArgoPropertyKeys.GATE_LANE_PRINTERS, createGateLanePrintersPane(inWidgets)));
        return tabPane;
    }
    
    /**
     * The printer table widget fills this pane alone, with no label.
     */
    private AbstractLayoutPanel createGateLanePrintersPane(Map inWidgets) {
        SingleFieldLayoutPanel layout = new SingleFieldLayoutPanel(inWidgets);
        layout.setFieldWithoutLabel(RoadBizMetafield.GATE_LANE_PRINTER_TABLE_KEY);
        return layout;
    }
}
