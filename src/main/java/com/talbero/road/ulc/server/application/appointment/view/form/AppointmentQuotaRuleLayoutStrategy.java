/*
 * Builds the quota rule form by stacking four sections from top to bottom: general identity
 * fields, timing fields, quota fields, and a tab holding the associated appointments table.
 * safeLayout nests three TopBottomLayoutPanels. The first pairs general over timing, the second
 * pairs quota over the tab, and the outer one stacks the first pair above the second. Each helper
 * builds a fresh panel over the same widget map passed to safeLayout and adds fields to it by
 * their id. Adding, removing or reordering a field therefore means editing the matching helper's
 * call sequence.
 */
package com.talbero.road.ulc.server.application.appointment.view.form;

import com.talbero.argo.ArgoPropertyKeys;
import com.talbero.framework.ulc.server.application.view.form.NullSafeLayoutStrategy;
import com.talbero.framework.ulc.server.application.view.panel.AbstractLayoutPanel;
import com.talbero.framework.ulc.server.application.view.panel.MultipleFieldLayoutPanel;
import com.talbero.framework.ulc.server.application.view.panel.SingleFieldLayoutPanel;
import com.talbero.framework.ulc.server.application.view.panel.TabLayoutPanel;
import com.talbero.framework.ulc.server.application.view.panel.TabPanel;
import com.talbero.framework.ulc.server.application.view.panel.TopBottomLayoutPanel;
import com.talbero.framework.ulc.server.application.view.panel.TwoColumnMultipleFieldLayoutPanel;
import com.talbero.road.RoadApptsBizMetafield;
import com.talbero.road.RoadApptsField;
import com.talbero.road.RoadApptsPropertyKeys;
import com.ulcjava.base.application.ULCComponent;

import java.util.Map;

public class AppointmentQuotaRuleLayoutStrategy extends NullSafeLayoutStrategy {

  /**
   * The order of the setTopPanel and setBottomPanel calls decides the vertical order of the
   * sections. Swapping the two calls on an inner panel swaps those two sections on screen.
   */
  protected ULCComponent safeLayout(Map inOrderedFormWidgets) {
    TopBottomLayoutPanel topPanel = new TopBottomLayoutPanel();
    topPanel.setTopPanel(getBasicPane(inOrderedFormWidgets));
    topPanel.setBottomPanel(getTimingPane(inOrderedFormWidgets));

    TopBottomLayoutPanel bottomPanel = new TopBottomLayoutPanel();
    bottomPanel.setTopPanel(getQuotaPane(inOrderedFormWidgets));
    bottomPanel.setBottomPanel(createAppointmentsTabPane(inOrderedFormWidgets));

    // The outer panel holds the two inner pairs rather than the four sections directly, so each
    // pair stays grouped when laid out.
    TopBottomLayoutPanel panel = new TopBottomLayoutPanel();
    panel.setTopPanel(topPanel);
    panel.setBottomPanel(bottomPanel);

    return panel.getComponent();
  }

  /**
   * Single-column section titled with the shared GENERAL key, holding only the rule id and its
   * description.
   */
  private AbstractLayoutPanel getBasicPane(Map inWidgets) {
    MultipleFieldLayoutPanel panel = new MultipleFieldLayoutPanel(inWidgets);
    panel.setTitle(ArgoPropertyKeys.GENERAL);
    panel.addFieldAndLabel(RoadApptsField.ARULE_ID);
    panel.addFieldAndLabel(RoadApptsField.ARULE_DESCRIPTION);
    return panel;
  }

  /**
   * Fields go into the column named by each call, in call order. The left column gets ten entries:
   * rule type, start date, daily start, start slack, slot duration, window open hour, and Sunday,
   * Tuesday, Thursday and Saturday. The right column gets seven. Moving a field between the left
   * and right calls shifts where every later field in that column lands.
   */
  private AbstractLayoutPanel getTimingPane(Map inWidgets) {
    TwoColumnMultipleFieldLayoutPanel panel = new TwoColumnMultipleFieldLayoutPanel(inWidgets);
    panel.setTitle(RoadApptsPropertyKeys.LABEL_APPT_QUTA_RULE_TIMING);
    panel.addLeftFieldAndLabel(RoadApptsField.ARULE_RULE_TYPE);
    panel.addLeftFieldAndLabel(RoadApptsField.ARULE_EFFECT_START_DATE);
    panel.addRightFieldAndLabel(RoadApptsField.ARULE_EFFECT_END_DATE);
    panel.addLeftFieldAndLabel(RoadApptsField.ARULE_DAILY_START_TIME);
    panel.addRightFieldAndLabel(RoadApptsField.ARULE_DAILY_END_TIME);
    panel.addLeftFieldAndLabel(RoadApptsField.ARULE_START_SLACK_TIME_MIN);
    panel.addRightFieldAndLabel(RoadApptsField.ARULE_END_SLACK_TIME_MIN);
    // Slot duration and the window open hour are both added on the left with no right entry
    // between them. The left column therefore runs ahead of the right from this point on.
    panel.addLeftFieldAndLabel(RoadApptsField.ARULE_SLOT_DURATION_MIN);
    panel.addLeftFieldAndLabel(RoadApptsField.ARULE_APPT_WINDOW_OPEN_HOUR);
    panel.addRightFieldAndLabel(RoadApptsField.ARULE_APPT_WINDOW_CLOSE_HOUR);
    panel.addLeftFieldAndLabel(RoadApptsField.ARULE_INCLUDES_SUNDAY);
    panel.addRightFieldAndLabel(RoadApptsField.ARULE_INCLUDES_MONDAY);
    panel.addLeftFieldAndLabel(RoadApptsField.ARULE_INCLUDES_TUESDAY);
    panel.addRightFieldAndLabel(RoadApptsField.ARULE_INCLUDES_WEDNESDAY);
    panel.addLeftFieldAndLabel(RoadApptsField.ARULE_INCLUDES_THURSDAY);
    panel.addRightFieldAndLabel(RoadApptsField.ARULE_INCLUDES_FRIDAY);
    panel.addLeftFieldAndLabel(RoadApptsField.ARULE_INCLUDES_SATURDAY);
    return panel;
  }

  /**
   * Static because it reads nothing but its argument. The calls strictly alternate left and right,
   * fourteen each, so each delivery quota sits in the left column and its receive counterpart in
   * the right. The last two pairs mix general rule flags and extension fields instead of delivery
   * and receive quotas.
   */
  private static AbstractLayoutPanel getQuotaPane(Map inWidgets) {
    TwoColumnMultipleFieldLayoutPanel panel = new TwoColumnMultipleFieldLayoutPanel(inWidgets);
    panel.setTitle(RoadApptsPropertyKeys.LABEL_APPT_QUTA_RULE_QUOTA);
    panel.addLeftFieldAndLabel(RoadApptsField.ARULE_DLV_FULL_QUOTA);
    panel.addRightFieldAndLabel(RoadApptsField.ARULE_RCV_FULL_QUOTA);
    panel.addLeftFieldAndLabel(RoadApptsField.ARULE_DLV_MTY_QUOTA);
    panel.addRightFieldAndLabel(RoadApptsField.ARULE_RCV_MTY_QUOTA);
    panel.addLeftFieldAndLabel(RoadApptsField.ARULE_DLV_CHASSIS_QUOTA);
    panel.addRightFieldAndLabel(RoadApptsField.ARULE_RCV_CHASSIS_QUOTA);
    panel.addLeftFieldAndLabel(RoadApptsField.ARULE_DLV_CARGO_QUOTA);
    panel.addRightFieldAndLabel(RoadApptsField.ARULE_RCV_CARGO_QUOTA);
    panel.addLeftFieldAndLabel(RoadApptsField.ARULE_THROUGH_CONTAINER_QUOTA);
    panel.addRightFieldAndLabel(RoadApptsField.ARULE_TOTAL_QUOTA);
    panel.addLeftFieldAndLabel(RoadApptsField.ARULE_TOTAL_DLV_QUOTA);
    panel.addRightFieldAndLabel(RoadApptsField.ARULE_TOTAL_RCV_QUOTA);
    panel.addLeftFieldAndLabel(RoadApptsField.ARULE_DLV_CTR_QUOTA);
    panel.addRightFieldAndLabel(RoadApptsField.ARULE_RCV_CTR_QUOTA);
    panel.addLeftFieldAndLabel(RoadApptsField.ARULE_DLV40_QUOTA);
    panel.addRightFieldAndLabel(RoadApptsField.ARULE_RCV40_QUOTA);
    panel.addLeftFieldAndLabel(RoadApptsField.ARULE_DLV20_QUOTA);
    panel.addRightFieldAndLabel(RoadApptsField.ARULE_RCV20_QUOTA);
    panel.addLeftFieldAndLabel(RoadApptsField.ARULE_DLV_HAZ_QUOTA);
    panel.addRightFieldAndLabel(RoadApptsField.ARULE_RCV_HAZ_QUOTA);
    panel.addLeftFieldAndLabel(RoadApptsField.ARULE_DLV_OOG_QUOTA);
    panel.addRightFieldAndLabel(RoadApptsField.ARULE_RCV_OOG_QUOTA);
    panel.addLeftFieldAndLabel(RoadApptsField.ARULE_DLV_REEFER_QUOTA);
    panel.addRightFieldAndLabel(RoadApptsField.ARULE_RCV_REEFER_QUOTA);
    panel.addLeftFieldAndLabel(RoadApptsField.GARULE_USE_ENTIRE_DURATION);
    panel.addRightFieldAndLabel(RoadApptsField.ARULE_IS_PEAK_HOUR);
    panel.addLeftFieldAndLabel(RoadApptsField.GARULE_PRIORITY_GROUP_MAX_VALUE);
    panel.addRightFieldAndLabel(RoadApptsField.ARULE_QUOTA_RULE_EXTENSION);
    return panel;
  }

  /**
   * Wraps the appointments child table in a one-tab pane. The table field is placed without a
   * label because the tab title already names it. Its key comes from RoadApptsBizMetafield, not
   * RoadApptsField, so it must be present in the widget map under that key.
   */
  private AbstractLayoutPanel createAppointmentsTabPane(Map inWidgets) {
    TabLayoutPanel tabPane = new TabLayoutPanel();

    SingleFieldLayoutPanel panel = new SingleFieldLayoutPanel(inWidgets);
    panel.setFieldWithoutLabel(RoadApptsBizMetafield.ARULE_APPOINTMENTS_CHILD_TABLE_KEY);

    tabPane.addTab(new TabPanel(RoadApptsPropertyKeys.LABEL_ASSOCIATED_APPTS, panel));

    return tabPane;
  }
}
