/*
 * Lays out the trucking company line form as a two-column top section with the line, alias,
 * status, dates and house-trucker flag, above a single Restriction tab holding the restriction
 * table. Both parts read their widgets from the same map passed to safeLayout.
 */
package com.talbero.road.ulc.server.application.view.form;

import com.talbero.framework.ulc.server.application.view.form.NullSafeLayoutStrategy;
import com.talbero.framework.ulc.server.application.view.panel.AbstractLayoutPanel;
import com.talbero.framework.ulc.server.application.view.panel.SingleFieldLayoutPanel;
import com.talbero.framework.ulc.server.application.view.panel.TabLayoutPanel;
import com.talbero.framework.ulc.server.application.view.panel.TabPanel;
import com.talbero.framework.ulc.server.application.view.panel.TopBottomLayoutPanel;
import com.talbero.framework.ulc.server.application.view.panel.TwoColumnMultipleFieldLayoutPanel;
import com.talbero.road.RoadField;
import com.talbero.road.RoadPropertyKeys;
import com.talbero.road.web.RoadGuiMetafield;
import com.ulcjava.base.application.ULCComponent;

import java.util.Map;

public class TruckingCompanyLineLayoutStrategy extends NullSafeLayoutStrategy {

    protected ULCComponent safeLayout(Map inWidgets) {
        TopBottomLayoutPanel panel = new TopBottomLayoutPanel();
        panel.setTopPanel(createTopPanel(inWidgets));
        panel.setBottomPanel(createTabPanel(inWidgets));
        return panel.getComponent();
    }

    private AbstractLayoutPanel createTopPanel(Map inWidgets) {

        TwoColumnMultipleFieldLayoutPanel panel = new TwoColumnMultipleFieldLayoutPanel(inWidgets);
        // Each left and right pair forms one row; for example, the line sits beside the alias id,
        // and the credit expiration date beside the status.
        panel.addLeftFieldAndLabel(RoadField.TRKCLINE_LINE);
        panel.addRightFieldAndLabel(RoadField.TRKCLINE_ALIAS_ID);

        panel.addLeftFieldAndLabel(RoadField.TRKCLINE_CREDIT_EXPIRATION_DATE);
        panel.addRightFieldAndLabel(RoadField.TRKCLINE_STATUS);

        panel.addLeftFieldAndLabel(RoadField.TRKCLINE_INSURANCE_EXPIRATION_DATE);
        panel.addRightFieldAndLabel(RoadField.TRKCLINE_EXPIRATION_DATE);

        // The house-trucker flag is added without a right-hand partner.
        panel.addLeftFieldAndLabel(RoadField.TRKCLINE_IS_HOUSE_TRUCKER);

        return panel;
    }

    private AbstractLayoutPanel createTabPanel(Map inWidgets) {
        TabLayoutPanel tabPane = new TabLayoutPanel();

        // The strip holds a single tab, titled from the TRKCLINE_RESTRICTION property key.
        tabPane.addTab(new TabPanel(RoadPropertyKeys.TRKCLINE_RESTRICTION, createRestrictionPane(inWidgets)));
        return tabPane;
    }

    private AbstractLayoutPanel createRestrictionPane(Map inWidgets) {
        SingleFieldLayoutPanel panel = new SingleFieldLayoutPanel(inWidgets);
        // The restriction table key comes from RoadGuiMetafield rather than RoadField, and it is
        // shown without a label.
        panel.setFieldWithoutLabel(RoadGuiMetafield.TRKCLINE_RESTRICTION_TABLE_KEY);
        return panel;
    }

}
