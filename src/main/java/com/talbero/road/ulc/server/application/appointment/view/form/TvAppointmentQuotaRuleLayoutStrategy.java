/*
 * Builds the appointment quota rule form as a vertical stack of five sections: general identity,
 * timing, quota, time-slot rules, and an associated truck visit appointments tab. The sections are
 * nested top-bottom panels holding two parts each, so the stack order comes from how safeLayout
 * pairs them rather than from a list. Each builder gets the same widget map and places fields by
 * metafield id. The class keeps no state between calls.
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

public class TvAppointmentQuotaRuleLayoutStrategy extends NullSafeLayoutStrategy {
    @Override
    protected ULCComponent safeLayout(Map inOrderedFormWidgets) {
        // The general fields sit above the timing block in the first pair.
        TopBottomLayoutPanel topPanel = new TopBottomLayoutPanel();
        topPanel.setTopPanel(getBasicPane(inOrderedFormWidgets));
        topPanel.setBottomPanel(getTimingPane(inOrderedFormWidgets));

        TopBottomLayoutPanel middlePanel = new TopBottomLayoutPanel();
        middlePanel.setTopPanel(getQuotaPane(inOrderedFormWidgets));
        middlePanel.setBottomPanel(getApptRulesPane(inOrderedFormWidgets));

        // The quota and slot-rules pair is nested as the top of this panel so the tab ends up
        // last, below all four field sections.
        TopBottomLayoutPanel bottomPanel = new TopBottomLayoutPanel();
        bottomPanel.setTopPanel(middlePanel);
        bottomPanel.setBottomPanel(createAppointmentsTabPane(inOrderedFormWidgets));

        // The outermost pair; with the nesting above, the order from top to bottom is general,
        // timing, quota, slot rules, then the tab.
        TopBottomLayoutPanel panel = new TopBottomLayoutPanel();
        panel.setTopPanel(topPanel);
        panel.setBottomPanel(bottomPanel);

        return panel.getComponent();
    }

    /**
     * Identity section holding the rule id and description in a single column.
     */
    private AbstractLayoutPanel getBasicPane(Map inWidgets) {
        MultipleFieldLayoutPanel panel = new MultipleFieldLayoutPanel(inWidgets);
        panel.setTitle(ArgoPropertyKeys.GENERAL);
        panel.addFieldAndLabel(RoadApptsField.ARULE_ID);
        panel.addFieldAndLabel(RoadApptsField.ARULE_DESCRIPTION);
        return panel;
    }

    /**
     * Start and end values are added one after the other to the left and right columns. The seven
     * weekday flags alternate between the columns, starting with Sunday on the left and ending
     * with Saturday on the left.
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

    private static AbstractLayoutPanel getQuotaPane(Map inWidgets) {
        // A two-column panel that holds a single left field, the quota value.
        TwoColumnMultipleFieldLayoutPanel panel = new TwoColumnMultipleFieldLayoutPanel(inWidgets);
        panel.setTitle(RoadApptsPropertyKeys.LABEL_APPT_QUTA_RULE_QUOTA);
        panel.addLeftFieldAndLabel(RoadApptsField.TVARULE_QUOTA);
        return panel;
    }


    private static AbstractLayoutPanel getApptRulesPane(Map inWidgets) {
        TwoColumnMultipleFieldLayoutPanel panel = new TwoColumnMultipleFieldLayoutPanel(inWidgets);
        panel.setTitle(RoadApptsPropertyKeys.LABEL_APPT_TIME_SLOT_RULES);

        // Four fields go left (combine, update times, overage, priority group maximum trucks) and
        // three go right (tolerance minutes, end-time flag, peak-hour flag). The peak-hour flag
        // comes from the ARULE field set, while the rest are TVARULE fields.
        panel.addLeftFieldAndLabel(RoadApptsField.TVARULE_COMBINE_GAPPT_RULE);
        panel.addRightFieldAndLabel(RoadApptsField.TVARULE_TOLERANCE_MIN);

        panel.addLeftFieldAndLabel(RoadApptsField.TVARULE_UPDATE_GAPPT_TIMES_RULE);
        panel.addRightFieldAndLabel(RoadApptsField.TVARULE_IS_TIME_END_GAPPT_END_TIME);

        panel.addLeftFieldAndLabel(RoadApptsField.TVARULE_OVERAGE);
        panel.addRightFieldAndLabel(RoadApptsField.ARULE_IS_PEAK_HOUR);

        panel.addLeftFieldAndLabel(RoadApptsField.TVARULE_PRIORITY_GROUP_MAX_TRUCKS);

        return panel;
    }

    private AbstractLayoutPanel createAppointmentsTabPane(Map inWidgets) {
        TabLayoutPanel tabPane = new TabLayoutPanel();
        SingleFieldLayoutPanel panel = new SingleFieldLayoutPanel(inWidgets);
        // Shows the child table of appointments linked to this rule as one unlabelled field inside
        // the single tab.
        panel.setFieldWithoutLabel(RoadApptsBizMetafield.TVARULE_APPOINTMENTS_CHILD_TABLE_KEY);
        tabPane.addTab(new TabPanel(RoadApptsPropertyKeys.LABEL_ASSOCIATED_TV_APPTS, panel));
        return tabPane;
    }
}
