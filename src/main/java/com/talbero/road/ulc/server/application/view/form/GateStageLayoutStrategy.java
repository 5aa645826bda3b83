/*
 * Builds the gate stage form. The top section holds stage order, id, description and menu id as
 * labelled fields in that order. The bottom tab strip has one transaction types tab, which holds
 * the transaction type table without a label. Every helper takes the same widget map and looks
 * fields up by key.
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

public class GateStageLayoutStrategy extends NullSafeLayoutStrategy {

    //~ Methods ----------------------------------------------------------------
    protected ULCComponent safeLayout(Map inOrderedFormWidgets) {
        TopBottomLayoutPanel panel = new TopBottomLayoutPanel();
        // The same map is passed unchanged to both helpers, so one widget map must contain both
        // the stage fields and the table key.
        panel.setTopPanel(createTopPanel(inOrderedFormWidgets));
        panel.setBottomPanel(createTabPanel(inOrderedFormWidgets));
        return panel.getComponent();
    }

	private AbstractLayoutPanel createTopPanel(Map inWidgets) {
        MultipleFieldLayoutPanel panel = new MultipleFieldLayoutPanel(inWidgets);
		panel.addFieldAndLabel(RoadField.STAGE_ORDER);
		panel.addFieldAndLabel(RoadField.STAGE_ID);
		panel.addFieldAndLabel(RoadField.STAGE_DESCRIPTION);
		panel.addFieldAndLabel(RoadField.STAGE_MENU_ID);
		return panel;
	}

    private AbstractLayoutPanel createTabPanel(Map inWidgets) {
        TabLayoutPanel panel = new TabLayoutPanel();
        // One tab only, titled with ArgoPropertyKeys.TRANSACTION_TYPES; its content pane comes
        // from createStagesPane.
        panel.addTab(new TabPanel(ArgoPropertyKeys.TRANSACTION_TYPES, createStagesPane(inWidgets)));

        return panel;
    }

    private AbstractLayoutPanel createStagesPane(Map inWidgets) {
        SingleFieldLayoutPanel panel = new SingleFieldLayoutPanel(inWidgets);
        // The table widget fills the pane on its own and no label is created for it.
        panel.setFieldWithoutLabel(RoadBizMetafield.TRANSACTION_TYPE_TABLE_KEY);
        return panel;
    }
}
