/*
 * Builds the driver form from a map of widgets. The top section has two columns of labelled driver
 * fields. The bottom tab strip has one trucking company tab, which holds the trucking company
 * table without a label. safeLayout is the NullSafeLayoutStrategy hook, and each helper wraps the
 * same widget map in a layout panel and looks fields up by key.
 */
package com.talbero.road.ulc.server.application.view.form;

import com.talbero.argo.ArgoPropertyKeys;
import com.talbero.framework.ulc.server.application.view.form.NullSafeLayoutStrategy;
import com.talbero.framework.ulc.server.application.view.panel.AbstractLayoutPanel;
import com.talbero.framework.ulc.server.application.view.panel.SingleFieldLayoutPanel;
import com.talbero.framework.ulc.server.application.view.panel.TabLayoutPanel;
import com.talbero.framework.ulc.server.application.view.panel.TabPanel;
import com.talbero.framework.ulc.server.application.view.panel.TopBottomLayoutPanel;
import com.talbero.framework.ulc.server.application.view.panel.TwoColumnMultipleFieldLayoutPanel;
import com.talbero.road.RoadBizMetafield;
import com.talbero.road.RoadField;
import com.ulcjava.base.application.ULCComponent;

import java.util.Map;

public class DriverLayoutStrategy extends NullSafeLayoutStrategy {

    //~ Methods ----------------------------------------------------------------
    protected ULCComponent safeLayout(Map inWidgets) {
        TopBottomLayoutPanel panel = new TopBottomLayoutPanel();
        panel.setTopPanel(createTopPanel(inWidgets));
        panel.setBottomPanel(createTabPanel(inWidgets));
        return panel.getComponent();
    }

    private AbstractLayoutPanel createTopPanel(Map inWidgets) {
        // Sixteen fields are added: eight through addLeftFieldAndLabel and eight through
        // addRightFieldAndLabel, each side kept in call order. Changing a call from left to right
        // moves that field to the other column. Reordering calls on one side changes only that
        // column's order.
        TwoColumnMultipleFieldLayoutPanel panel = new TwoColumnMultipleFieldLayoutPanel(inWidgets);
        panel.addLeftFieldAndLabel(RoadField.DRIVER_NAME);
        panel.addRightFieldAndLabel(RoadField.DRIVER_CARD_ID);
        // Two right calls follow one left call here, so the card id and its expiration are
        // consecutive entries on the right side.
        panel.addRightFieldAndLabel(RoadField.DRIVER_CARD_EXPIRATION);
        panel.addLeftFieldAndLabel(RoadField.DRIVER_LICENSE_NBR);
        panel.addRightFieldAndLabel(RoadField.DRIVER_LICENSE_STATE);
        panel.addLeftFieldAndLabel(RoadField.DRIVER_BAT_NBR);
        panel.addRightFieldAndLabel(RoadField.DRIVER_EMAIL_ADDRESS);
        panel.addLeftFieldAndLabel(RoadField.DRIVER_BIRTH_DATE);
        panel.addRightFieldAndLabel(RoadField.DRIVER_SUSPENDED);
        //Hazardous materials license fields
        panel.addLeftFieldAndLabel(RoadField.DRIVER_HAZ_LICENSE_NBR);
        panel.addRightFieldAndLabel(RoadField.DRIVER_HAZ_LICENSE_EXP);
        // Status and the first flex string are both added on the left with no right call between
        // them, so the left side runs ahead of the right at this point.
        panel.addLeftFieldAndLabel(RoadField.DRIVER_STATUS);
        panel.addLeftFieldAndLabel(RoadField.DRIVER_FLEX_STRING01);
        panel.addRightFieldAndLabel(RoadField.DRIVER_FLEX_STRING02);
        panel.addLeftFieldAndLabel(RoadField.DRIVER_FLEX_STRING03);
        panel.addRightFieldAndLabel(RoadField.DRIVER_FLEX_STRING04);
        return panel;
    }

    private AbstractLayoutPanel createTabPanel(Map inWidgets) {
        // A single tab is created; its title comes from ArgoPropertyKeys.TRUCKING_COMPANY rather
        // than a road key.
        TabLayoutPanel tabPane = new TabLayoutPanel();
        tabPane.addTab(new TabPanel(ArgoPropertyKeys.TRUCKING_COMPANY, createTruckingCompanyPane(inWidgets)));
        return tabPane;
    }

    private AbstractLayoutPanel createTruckingCompanyPane(Map inWidgets) {
        SingleFieldLayoutPanel panel = new SingleFieldLayoutPanel(inWidgets);
        // The table widget fills the tab pane on its own and no label is created for it.
        panel.setFieldWithoutLabel(RoadBizMetafield.TRK_TABLE_KEY);
        return panel;
    }
}
