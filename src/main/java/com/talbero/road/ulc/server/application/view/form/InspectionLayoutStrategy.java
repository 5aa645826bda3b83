/*
 * Lays out a form's widgets in two columns, walking the widget map's keys in iteration order and
 * alternating left and right by position. The damage, bundle and placards fields are placed
 * without a label and every other field gets one, so the order the caller's map yields decides
 * which column and row each field lands in.
 */
package com.talbero.road.ulc.server.application.view.form;

import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.ulc.server.application.view.form.NullSafeLayoutStrategy;
import com.talbero.framework.ulc.server.application.view.panel.TwoColumnMultipleFieldLayoutPanel;
import com.talbero.road.RoadBizMetafield;
import com.ulcjava.base.application.ULCComponent;

import java.util.Map;
import java.util.Set;

/**
 * Creates form with two columns.
 *
 */
public class InspectionLayoutStrategy extends NullSafeLayoutStrategy {
    protected ULCComponent safeLayout(Map inWidgets) {
        TwoColumnMultipleFieldLayoutPanel panel = new TwoColumnMultipleFieldLayoutPanel(inWidgets);
        int fieldCtr = 0;
        // The counter is bumped after each call, so the first key gets 0 (left), the second 1
        // (right), the third 0 (left of the next row), and so on.
        for (MetafieldId fieldId : (Set<MetafieldId>) inWidgets.keySet()) {
            addFieldToPanel(panel, fieldId, fieldCtr++);
        }
        return panel.getComponent();
    }

    private void addFieldToPanel(TwoColumnMultipleFieldLayoutPanel inPanel, MetafieldId inFieldId, int inFieldCtr) {
        // Parity of the running position picks the column: position 4 gives 0 (left), position 5
        // gives 1 (right).
        int col = inFieldCtr % 2;
        boolean noLabel = (RoadBizMetafield.INSP_DAMAGE_VAO.equals(inFieldId) || RoadBizMetafield.INSP_BNDLE_VAO.equals(inFieldId) ||
                RoadBizMetafield.INSP_PLACARDS_VAO.equals(inFieldId));

        addFieldTo2ColumnPanel(inPanel, inFieldId, col, noLabel);
    }

    /**
     * Adds inFieldId to the specified two-column inPanel. If inNoLabel is false this method
     * adds an associated label. Otherwise, this method adds no label.
     */
    private void addFieldTo2ColumnPanel(TwoColumnMultipleFieldLayoutPanel inPanel, MetafieldId inFieldId,
                                        int inCol, boolean inNoLabel) {
        // Only columns 0 and 1 are handled; any other value adds nothing to the panel.
        if (inCol == 0) {
            if (inNoLabel) {
                inPanel.addLeftFieldWithoutLabel(inFieldId);
            } else {
                inPanel.addLeftFieldAndLabel(inFieldId);
            }
        } else if (inCol == 1) {
            if (inNoLabel) {
                inPanel.addRightFieldWithoutLabel(inFieldId);
            } else {
                inPanel.addRightFieldAndLabel(inFieldId);
            }
        }
    }
}
