/*
 * Lays out the line trucking company form as a top panel and a bottom panel stacked vertically.
 * The top holds seven fields with labels in a two-column grid, and the bottom is a tab panel whose
 * single tab shows the restriction table without a label. Both sub-panels look up their widgets by
 * metafield id in the same widget map passed to safeLayout.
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

/**
 * A layout strategy for the line trucking company form: a two-column top panel with a
 * restriction tab below it.
 *
 */
public class LineTruckingCompanyLayoutStrategy extends NullSafeLayoutStrategy {

  protected ULCComponent safeLayout(Map inWidgets) {
    TopBottomLayoutPanel panel = new TopBottomLayoutPanel();
    // Top and bottom are built from the same widget map, each taking only the fields it names.
    panel.setTopPanel(createTopPanel(inWidgets));
    panel.setBottomPanel(createTabPanel(inWidgets));
    return panel.getComponent();
  }

  private AbstractLayoutPanel createTopPanel(Map inWidgets) {
    TwoColumnMultipleFieldLayoutPanel panel = new TwoColumnMultipleFieldLayoutPanel(inWidgets);
    // Fields go in left and right pairs, so each left/right call pair fills one row; the seventh
    // field is left alone on the fourth row with an empty right cell.
    panel.addLeftFieldAndLabel(RoadField.TRKCLINE_TRKCO);
    panel.addRightFieldAndLabel(RoadField.TRKCLINE_ALIAS_ID);
    panel.addLeftFieldAndLabel(RoadField.TRKCLINE_CREDIT_EXPIRATION_DATE);
    panel.addRightFieldAndLabel(RoadField.TRKCLINE_STATUS);
    panel.addLeftFieldAndLabel(RoadField.TRKCLINE_INSURANCE_EXPIRATION_DATE);
    panel.addRightFieldAndLabel(RoadField.TRKCLINE_EXPIRATION_DATE);
    panel.addLeftFieldAndLabel(RoadField.TRKCLINE_IS_HOUSE_TRUCKER);
    return panel;
  }

  private AbstractLayoutPanel createTabPanel(Map inWidgets) {
    TabLayoutPanel tabPane = new TabLayoutPanel();
    // The tab title comes from the restriction property key, and the tab content is the
    // restriction pane built below.
    tabPane.addTab(new TabPanel(RoadPropertyKeys.TRKCLINE_RESTRICTION, createRestrictionPane(inWidgets)));
    return tabPane;
  }

  private AbstractLayoutPanel createRestrictionPane(final Map inWidgets) {
    SingleFieldLayoutPanel panel = new SingleFieldLayoutPanel(inWidgets);
    // The restriction table fills the pane and is added without a label.
    panel.setFieldWithoutLabel(RoadGuiMetafield.TRKCLINE_RESTRICTION_TABLE_KEY);
    return panel;
  }
}
