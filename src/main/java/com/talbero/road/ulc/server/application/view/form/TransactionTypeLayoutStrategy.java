/*
 * Lays out the transaction-type form as a top section with the form id and description, above a
 * tab strip with a single Fields tab that holds the transaction field table.
 */
package com.talbero.road.ulc.server.application.view.form;

import com.talbero.argo.ArgoFormsField;
import com.talbero.argo.ArgoPropertyKeys;
import com.talbero.framework.ulc.server.application.view.form.NullSafeLayoutStrategy;
import com.talbero.framework.ulc.server.application.view.panel.AbstractLayoutPanel;
import com.talbero.framework.ulc.server.application.view.panel.MultipleFieldLayoutPanel;
import com.talbero.framework.ulc.server.application.view.panel.SingleFieldLayoutPanel;
import com.talbero.framework.ulc.server.application.view.panel.TabLayoutPanel;
import com.talbero.framework.ulc.server.application.view.panel.TabPanel;
import com.talbero.framework.ulc.server.application.view.panel.TopBottomLayoutPanel;
import com.talbero.road.RoadBizMetafield;
import com.ulcjava.base.application.ULCComponent;

import java.util.Map;

public class TransactionTypeLayoutStrategy extends NullSafeLayoutStrategy {

    /**
     * Overrides the layout hook of NullSafeLayoutStrategy; the same widget map feeds both halves,
     * and each half picks out its widgets by metafield id.
     */
    protected ULCComponent safeLayout(Map inOrderedFormWidgets) {
        TopBottomLayoutPanel panel = new TopBottomLayoutPanel();
        panel.setTopPanel(createTopPanel(inOrderedFormWidgets));
        panel.setBottomPanel(createTabPanel(inOrderedFormWidgets));
        return panel.getComponent();
    }

    private AbstractLayoutPanel createTopPanel(Map inWidgets) {
        MultipleFieldLayoutPanel panel = new MultipleFieldLayoutPanel(inWidgets);

        // The id is added first and the description second.
        panel.addFieldAndLabel(ArgoFormsField.DFORM_ID);
        panel.addFieldAndLabel(ArgoFormsField.DFORM_DESCRIPTION);

        return panel;
    }

    private AbstractLayoutPanel createTabPanel(Map inWidgets) {
        TabLayoutPanel tabPane = new TabLayoutPanel();
        tabPane.addTab(new TabPanel(ArgoPropertyKeys.FIELDS, createStagesPane(inWidgets)));

        return tabPane;
    }

    private AbstractLayoutPanel createStagesPane(Map inWidgets) {
        SingleFieldLayoutPanel panel = new SingleFieldLayoutPanel(inWidgets);
        // The table field is added without a label of its own, so the tab title is its only
        // caption.
        panel.setFieldWithoutLabel(RoadBizMetafield.TRANSACTION_FIELD_TABLE_KEY);
        return panel;
    }
}
