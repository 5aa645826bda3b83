/*
 * Lays out the quota rule set form: the set's id and description above a tab pane with two tabs.
 * Each tab shows one table widget without a label. Both sections are built over the widget map
 * given to safeLayout, so every field id referenced must have a widget in that map.
 */
package com.talbero.road.ulc.server.application.appointment.view.form;

import com.talbero.framework.ulc.server.application.view.form.NullSafeLayoutStrategy;
import com.talbero.framework.ulc.server.application.view.panel.AbstractLayoutPanel;
import com.talbero.framework.ulc.server.application.view.panel.MultipleFieldLayoutPanel;
import com.talbero.framework.ulc.server.application.view.panel.SingleFieldLayoutPanel;
import com.talbero.framework.ulc.server.application.view.panel.TabLayoutPanel;
import com.talbero.framework.ulc.server.application.view.panel.TabPanel;
import com.talbero.framework.ulc.server.application.view.panel.TopBottomLayoutPanel;
import com.talbero.road.RoadApptsBizMetafield;
import com.talbero.road.RoadApptsField;
import com.talbero.road.RoadApptsPropertyKeys;
import com.ulcjava.base.application.ULCComponent;

import java.util.Map;

public class AppointmentQuotaRuleSetLayoutStrategy extends NullSafeLayoutStrategy {

  /**
   * Top panel first, tab pane below. The order of the two set calls fixes that vertical order.
   */
  protected ULCComponent safeLayout(Map inWidgets) {
    TopBottomLayoutPanel panel = new TopBottomLayoutPanel();
    panel.setTopPanel(createTopPanel(inWidgets));
    panel.setBottomPanel(createTabPanel(inWidgets));

    return panel.getComponent();
  }

  private AbstractLayoutPanel createTopPanel(Map inWidgets) {
    MultipleFieldLayoutPanel panel = new MultipleFieldLayoutPanel(inWidgets);
    panel.addFieldAndLabel(RoadApptsField.ARULESET_ID);
    panel.addFieldAndLabel(RoadApptsField.ARULESET_DESCRIPTION);

    return panel;
  }

  /**
   * Each SingleFieldLayoutPanel is built over the same widget map but shows a different table key.
   * Tabs appear in addTab call order: the ordinary rules table first, then the TV rules table.
   */
  private AbstractLayoutPanel createTabPanel(Map inWidgets) {
    TabLayoutPanel tabPane = new TabLayoutPanel();

    SingleFieldLayoutPanel panel = new SingleFieldLayoutPanel(inWidgets);
    panel.setFieldWithoutLabel(RoadApptsBizMetafield.ARULESET_RULES_TABLE_KEY);

    SingleFieldLayoutPanel tvPanel = new SingleFieldLayoutPanel(inWidgets);
    tvPanel.setFieldWithoutLabel(RoadApptsBizMetafield.ARULESET_TV_RULES_TABLE_KEY);

    tabPane.addTab(new TabPanel(RoadApptsPropertyKeys.APPT_QUTA_RULES, panel));
    tabPane.addTab(new TabPanel(RoadApptsPropertyKeys.TV_APPT_QUTA_RULES, tvPanel));
    return tabPane;
  }
}
