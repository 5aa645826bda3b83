/*
 * Shows the goods of one archived truck transaction: a General pane with four fields and, below
 * it, a table of hazardous cargo. The two keys have separate roles: _arTranGkey fetches the
 * transaction's own fields, while _arTranOriginalGkey is handed to ArchiveTranHazInspectorPanel,
 * which matches hazard records against it. createComponent runs the fetch, builds the general pane
 * from the returned holder and then creates a new hazards panel, so each call replaces the panel
 * held in _arHazardsInspectorPanel.
 */
package com.talbero.road.ulc.server.application.view.component;

import com.talbero.argo.ulc.server.application.controller.form.AbstractInspectorPanel;
import com.talbero.community.ulc.server.application.view.SimpleInspectorPaneBuilder;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdList;
import com.talbero.framework.ulc.server.application.view.ViewHelper;
import com.talbero.framework.util.ValueHolder;
import com.talbero.inventory.InventoryPropertyKeys;
import com.talbero.road.RoadArchiveField;
import com.ulcjava.base.application.ULCBoxPane;
import com.ulcjava.base.application.ULCComponent;
import com.ulcjava.base.application.ULCContainer;

import java.io.Serializable;

import org.jetbrains.annotations.Nullable;

public class ArchiveTranGoodsInspectorPanel extends AbstractInspectorPanel {
    private Serializable _arTranGkey;
    private Serializable _arTranOriginalGkey;
    private ArchiveTranHazInspectorPanel _arHazardsInspectorPanel;

    public ArchiveTranGoodsInspectorPanel(Serializable inArTranGkey, Serializable inArTranOriginalGkey ){
        _arTranGkey = inArTranGkey;
        _arTranOriginalGkey = inArTranOriginalGkey;
    }

    @Nullable
    @Override
    public String getInspectorName() {
        return ViewHelper.getTranslation(InventoryPropertyKeys.INSPECTOR_GOODS);
    }

    @Override
    protected ULCComponent createComponent() {
        // The values stay local and are passed down, so nothing outside this call depends on them.
        ValueHolder currentValues = fetchValues();
        ULCContainer generalPane = createGeneralPane(currentValues);
        _arHazardsInspectorPanel = new ArchiveTranHazInspectorPanel(_arTranOriginalGkey);
        ULCComponent hazardsPane = ViewHelper.createTitledBorderPane(_arHazardsInspectorPanel.getComponent(), "Hazardous Cargo Details");

        // The general pane is fixed at the top with BOX_EXPAND_TOP, and the hazards pane expands
        // into the remaining space.
        ULCBoxPane inspectorPane = new ULCBoxPane(true);
        inspectorPane.add(ULCBoxPane.BOX_EXPAND_TOP, generalPane);
        inspectorPane.add(ULCBoxPane.BOX_EXPAND_EXPAND, hazardsPane);

        return inspectorPane;
    }

    private ValueHolder fetchValues() {
        MetafieldIdList fields = new MetafieldIdList();
        fields.add(RoadArchiveField.AR_TRAN_COMMODITY_CODE);
        fields.add(RoadArchiveField.AR_TRAN_COMMODITY_DESCRIPTION);
        fields.add(RoadArchiveField.AR_TRAN_IS_HAZARD);
        fields.add(RoadArchiveField.AR_TRAN_CTR_FREIGHT_KIND);
        // Fetches only the four fields that createGeneralPane shows, by the archive record's own
        // key.
        return ViewHelper.getEntityFieldValues("ArchiveTruckTransaction", _arTranGkey, fields, true);
    }

    private ULCContainer createGeneralPane(ValueHolder inCurrentValues) {
        // Two by two grid; each of the four fetched fields gets its own cell built by
        // getDetailGeneralPane.
        ULCBoxPane generalInspectorPanel = new ULCBoxPane(2, 2);
        generalInspectorPanel.add(ULCBoxPane.BOX_EXPAND_EXPAND, getDetailGeneralPane(inCurrentValues, RoadArchiveField.AR_TRAN_COMMODITY_CODE));
        generalInspectorPanel.add(ULCBoxPane.BOX_EXPAND_EXPAND, getDetailGeneralPane(inCurrentValues, RoadArchiveField.AR_TRAN_COMMODITY_DESCRIPTION));
        generalInspectorPanel.add(ULCBoxPane.BOX_EXPAND_EXPAND, getDetailGeneralPane(inCurrentValues, RoadArchiveField.AR_TRAN_CTR_FREIGHT_KIND));
        generalInspectorPanel.add(ULCBoxPane.BOX_EXPAND_EXPAND, getDetailGeneralPane(inCurrentValues, RoadArchiveField.AR_TRAN_IS_HAZARD));
        return ViewHelper.createTitledBorderPane(generalInspectorPanel, "General");
    }

    private ULCComponent getDetailGeneralPane(ValueHolder inValues, MetafieldId inFieldId) {
        // No title is passed, since the surrounding grid is already wrapped in the titled General
        // border.
        SimpleInspectorPaneBuilder pb = new SimpleInspectorPaneBuilder(null, false);
        pb.addFieldToPane(inFieldId, inValues);
        return pb.getComponent();
    }
}
