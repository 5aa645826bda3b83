/*
 * Builds the form for a gate yard entry. The top holds one labelled yard field, and below it a
 * single tab shows the yard-block table widget with no label. safeLayout stacks the two panels top
 * to bottom and returns the resulting component. Both helpers take their widgets from the same map
 * by field key.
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

public class GateYardBlockLayoutStrategy extends NullSafeLayoutStrategy {

    protected ULCComponent safeLayout(Map inOrderedFormWidgets) {
        TopBottomLayoutPanel layout = new TopBottomLayoutPanel();
        layout.setTopPanel(createTopPanel(inOrderedFormWidgets));
        layout.setBottomPanel(createTabPanel(inOrderedFormWidgets));
        return layout.getComponent();
    }

    /**
     * This top section gets no title, unlike the gate form's general section, and it holds only
     * the yard field.
     */
    private AbstractLayoutPanel createTopPanel(Map inWidgets) {
        MultipleFieldLayoutPanel layout = new MultipleFieldLayoutPanel(inWidgets);
        layout.addFieldAndLabel(RoadField.GATEYARD_YARD);
        return layout;
    }

    /**
     * A tab panel is used even though there is only one tab. That tab is titled by the
     * gate-yard-blocks key.
     */
    private AbstractLayoutPanel createTabPanel(Map inWidgets) {
        TabLayoutPanel tabPane = new TabLayoutPanel();
        tabPane.addTab(new TabPanel(ArgoPropertyKeys.GATE_YARD_BLOCKS, createBlocksPane(inWidgets)));
        return tabPane;
    }

    /**
     * Places the yard-block table key as the only widget, with no label.
     */
    private AbstractLayoutPanel createBlocksPane(Map inWidgets) {
        SingleFieldLayoutPanel layout = new SingleFieldLayoutPanel(inWidgets);
        layout.setFieldWithoutLabel(RoadBizMetafield.GATE_YARD_BLOCK_TABLE_KEY);
        return layout;
    }
}
