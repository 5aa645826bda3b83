/*
 * Builds the gate lane form as a single two-column section of lane id and lane scan fields, with
 * no bottom panel. safeLayout is the NullSafeLayoutStrategy hook, and createTopPanel looks up each
 * field by key in the given widget map.
 */
package com.talbero.road.ulc.server.application.view.form;

import com.talbero.argo.ArgoField;
import com.talbero.framework.ulc.server.application.view.form.NullSafeLayoutStrategy;
import com.talbero.framework.ulc.server.application.view.panel.AbstractLayoutPanel;
import com.talbero.framework.ulc.server.application.view.panel.TopBottomLayoutPanel;
import com.talbero.framework.ulc.server.application.view.panel.TwoColumnMultipleFieldLayoutPanel;
import com.talbero.road.RoadBizMetafield;
import com.ulcjava.base.application.ULCComponent;

import java.util.Map;

public class GateLaneLayoutStrategy extends NullSafeLayoutStrategy {

    //~ Methods ----------------------------------------------------------------
    protected ULCComponent safeLayout(Map inWidgets) {
        TopBottomLayoutPanel panel = new TopBottomLayoutPanel();
        // Only the top panel is set; unlike the console, driver and stage strategies, no tab panel
        // is added below it.
        panel.setTopPanel(createTopPanel(inWidgets));
        return panel.getComponent();
    }

    private AbstractLayoutPanel createTopPanel(Map inWidgets) {
        TwoColumnMultipleFieldLayoutPanel panel = new TwoColumnMultipleFieldLayoutPanel(inWidgets);
        // Lane id and truck license number go on the left and the BAT number on the right. Each
        // later group pairs a left call with one or two right calls.
        panel.addLeftFieldAndLabel(ArgoField.LANE_ID);
        panel.addLeftFieldAndLabel(RoadBizMetafield.LANE_SCAN_TRUCK_LICENSE_NBR);
        panel.addRightFieldAndLabel(RoadBizMetafield.LANE_SCAN_BAT_NBR);

        panel.addLeftFieldAndLabel(RoadBizMetafield.LANE_SCAN_TRUCK_CARD_ID);
        panel.addRightFieldAndLabel(RoadBizMetafield.LANE_SCAN_TRUCK_TAG_ID);

        panel.addLeftFieldAndLabel(RoadBizMetafield.LANE_SCAN_DRIVER_LICENSE_NBR);
        panel.addRightFieldAndLabel(RoadBizMetafield.LANE_SCAN_DRIVER_CARD_ID);

        //Container 1 related scan data
        panel.addLeftFieldAndLabel(RoadBizMetafield.LANE_SCAN_CTR1_ID);
        panel.addRightFieldAndLabel(RoadBizMetafield.LANE_SCAN_CTR1_TYPE);
        panel.addRightFieldAndLabel(RoadBizMetafield.LANE_SCAN_CTR1_IS_THROUGH);

        //Container 2 related scan data
        panel.addLeftFieldAndLabel(RoadBizMetafield.LANE_SCAN_CTR2_ID);
        panel.addRightFieldAndLabel(RoadBizMetafield.LANE_SCAN_CTR2_TYPE);
        panel.addRightFieldAndLabel(RoadBizMetafield.LANE_SCAN_CTR2_IS_THROUGH);

        //Hauling chassis related scan data
        panel.addLeftFieldAndLabel(RoadBizMetafield.LANE_SCAN_CHS1_ID);
        panel.addRightFieldAndLabel(RoadBizMetafield.LANE_SCAN_CHS2_ID);


        return panel;
    }
}
