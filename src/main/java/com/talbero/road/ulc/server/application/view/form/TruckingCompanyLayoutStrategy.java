/*
 * Lays out the trucking company maintenance form as a titled two-column top section, holding
 * identity, status, credit and contact fields, above a tab strip with one table per related list.
 * safeLayout hands the same widget map to every sub-panel, and each sub-panel takes the widgets
 * for the metafield ids it is given. The left and right add calls come mostly in pairs, so each
 * pair forms a row, and the notes field closes the section across both columns.
 */
package com.talbero.road.ulc.server.application.view.form;

import com.talbero.argo.ArgoBizMetafield;
import com.talbero.argo.ArgoPropertyKeys;
import com.talbero.argo.ArgoRefField;
import com.talbero.argo.business.api.ArgoCompoundField;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdFactory;
import com.talbero.framework.ulc.server.application.view.form.NullSafeLayoutStrategy;
import com.talbero.framework.ulc.server.application.view.panel.AbstractLayoutPanel;
import com.talbero.framework.ulc.server.application.view.panel.SingleFieldLayoutPanel;
import com.talbero.framework.ulc.server.application.view.panel.TabLayoutPanel;
import com.talbero.framework.ulc.server.application.view.panel.TabPanel;
import com.talbero.framework.ulc.server.application.view.panel.TopBottomLayoutPanel;
import com.talbero.framework.ulc.server.application.view.panel.TwoColumnMultipleFieldLayoutPanel;
import com.talbero.road.RoadApptsBizMetafield;
import com.talbero.road.RoadBizMetafield;
import com.talbero.road.RoadField;
import com.talbero.road.RoadPropertyKeys;
import com.ulcjava.base.application.ULCComponent;

import java.util.Map;

public class TruckingCompanyLayoutStrategy extends NullSafeLayoutStrategy {

    /**
     * This is the hook called by the NullSafeLayoutStrategy base; it places the top section first
     * and the tab strip below it.
     */
    protected ULCComponent safeLayout(Map inOrderedFormWidgets) {
        TopBottomLayoutPanel panel = new TopBottomLayoutPanel();
        panel.setTopPanel(createTopPanel(inOrderedFormWidgets));
        panel.setBottomPanel(createTabPanel(inOrderedFormWidgets));
        return panel.getComponent();
    }

    private AbstractLayoutPanel createTopPanel(Map inWidgets) {

        TwoColumnMultipleFieldLayoutPanel panel = new TwoColumnMultipleFieldLayoutPanel(inWidgets);

        panel.setTitle(RoadPropertyKeys.TRUCKING_COMP_INFO_TITLE);

        // A left call followed by a right call fills one row; for example, the id sits beside the
        // name, then SCAC beside BIC.
        panel.addLeftFieldAndLabel(ArgoRefField.BZU_ID);
        panel.addRightFieldAndLabel(ArgoRefField.BZU_NAME);

        panel.addLeftFieldAndLabel(ArgoRefField.BZU_SCAC);
        panel.addRightFieldAndLabel(ArgoRefField.BZU_BIC);

        panel.addLeftFieldAndLabel(ArgoRefField.BZU_IS_EQ_OPERATOR);
        panel.addRightFieldAndLabel(ArgoRefField.BZU_IS_EQ_OWNER);

        panel.addLeftFieldAndLabel(ArgoRefField.BZU_CREDIT_STATUS);
        panel.addRightFieldAndLabel(RoadField.TRKC_INSURANCE_EXPIRATION);

        panel.addLeftFieldAndLabel(RoadField.TRKC_DEFAULT_EDO);
        panel.addRightFieldAndLabel(ArgoCompoundField.BZU_CT_NAME);

        panel.addLeftFieldAndLabel(ArgoCompoundField.BZU_CT_EMAIL);
        panel.addRightFieldAndLabel(ArgoCompoundField.BZU_CT_ADDR1);

        panel.addLeftFieldAndLabel(ArgoCompoundField.BZU_CT_ADDR2);
        panel.addRightFieldAndLabel(ArgoCompoundField.BZU_CT_ADDR3);
        // Two right-hand fields are added back to back here, so from this point the right column
        // holds one more entry than the left.
        panel.addRightFieldAndLabel(ArgoRefField.BZU_PER_UNIT_GUARANTEE_LIMIT);

        panel.addLeftFieldAndLabel(ArgoCompoundField.BZU_CT_CITY);
        panel.addRightFieldAndLabel(ArgoCompoundField.BZU_CT_STATE);

        panel.addLeftFieldAndLabel(ArgoCompoundField.BZU_CT_COUNTRY);
        panel.addRightFieldAndLabel(ArgoCompoundField.BZU_CT_MAIL_CODE);

        panel.addLeftFieldAndLabel(ArgoCompoundField.BZU_CT_TEL);
        panel.addRightFieldAndLabel(ArgoCompoundField.BZU_CT_FAX);

        panel.addLeftFieldAndLabel(ArgoCompoundField.BZU_CT_SMS);
        panel.addRightFieldAndLabel(ArgoCompoundField.BZU_CT_WEBSITE);


        // Status is added on the left only; because of the extra right entry above, the two
        // columns hold equal counts again after this call.
        panel.addLeftFieldAndLabel(RoadField.TRKC_STATUS);

        panel.addLeftFieldAndLabel(RoadField.TRKC_IS_EXAM_SITE_CARRIER);
        panel.addRightFieldAndLabel(RoadField.TRKC_IS_SEIZED_CARGO_CARRIER);

        panel.addLeftFieldAndLabel(RoadField.TRKC_EXAM_AUTH_EXPIRATION);
        panel.addRightFieldAndLabel(RoadField.TRKC_SEIZED_CARGO_AUTH_EXPIRATION);

        // Notes spans both columns and ends the top section.
        panel.addSpanBothColumnsFieldAndLabel(ArgoRefField.BZU_NOTES);

        return panel;
    }

    /**
     * Tabs are added in the order line agreements, drivers, agents, groups and priority groups,
     * and each holds one field without a label.
     */
    private AbstractLayoutPanel createTabPanel(Map inWidgets) {
        TabLayoutPanel tabPane = new TabLayoutPanel();
        tabPane.addTab(new TabPanel(RoadPropertyKeys.TRUCKING_LINE_AGREEMENTS_TITLE, createLineAgreementPane(inWidgets)));
        tabPane.addTab(new TabPanel(RoadPropertyKeys.DRIVERS_TITLE, createDriverPane(inWidgets)));
        tabPane.addTab(new TabPanel(ArgoPropertyKeys.AGENT_TITLE, createAgentsPane(inWidgets)));
        tabPane.addTab(new TabPanel(ArgoPropertyKeys.GROUP_TITLE, createGroupsPane(inWidgets)));
        tabPane.addTab(new TabPanel(ArgoPropertyKeys.PRIORITY_GROUP_TITLE, createPriorityGroupsPane(inWidgets)));
        return tabPane;
    }

    private AbstractLayoutPanel createLineAgreementPane(Map inWidgets) {
        SingleFieldLayoutPanel panel = new SingleFieldLayoutPanel(inWidgets);
        panel.setFieldWithoutLabel(RoadBizMetafield.TRUCKING_COMPANY_LINE_TABLE_KEY);
        return panel;
    }

    private AbstractLayoutPanel createDriverPane(Map inWidgets) {
        SingleFieldLayoutPanel panel = new SingleFieldLayoutPanel(inWidgets);
        panel.setFieldWithoutLabel(RoadBizMetafield.DRIVER_TABLE_KEY);
        return panel;
    }

    private AbstractLayoutPanel createAgentsPane(Map inWidgets) {
        SingleFieldLayoutPanel panel = new SingleFieldLayoutPanel(inWidgets);
        panel.setFieldWithoutLabel(ArgoBizMetafield.REP_AGENT_TABLE_KEY);
        return panel;
    }

    private AbstractLayoutPanel createGroupsPane(Map inWidgets) {
        SingleFieldLayoutPanel panel = new SingleFieldLayoutPanel(inWidgets);
        // Unlike the other tabs, this one uses the business unit's group set reference field
        // rather than a table-key metafield.
        panel.setFieldWithoutLabel(ArgoRefField.BZU_GRP_SET);
        return panel;
    }


    private AbstractLayoutPanel createPriorityGroupsPane(Map inWidgets) {
        SingleFieldLayoutPanel panel = new SingleFieldLayoutPanel(inWidgets);
        panel.setFieldWithoutLabel(RoadApptsBizMetafield.PRIORITY_GROUP_TABLE_KEY);
        return panel;
    }

    /**
     * Combines the contact reference field BZU_CTCT with the given field into one compound
     * metafield id through MetafieldIdFactory.
     */
    private MetafieldId getContactInfoCompoundMetafieldId(MetafieldId inMetafieldId) {
        return MetafieldIdFactory.getCompoundMetafieldId(ArgoRefField.BZU_CTCT, inMetafieldId);
    }
}
