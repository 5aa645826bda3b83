/*
 * Builds the chassis inspector for one archived truck transaction. A single field fetch fills
 * _tranValues, three titled panes show chassis basics, ownership and capabilities side by side,
 * and a second tab lists the archived chassis damages. createComponent must call fetchValues
 * before building anything, because every pane and the damages table's master key read
 * _tranValues. The damages tab is keyed by the compound damage gkey from that fetch rather than by
 * the transaction gkey.
 */
package com.talbero.road.ulc.server.application.view.component;

import com.talbero.argo.ulc.server.application.controller.form.AbstractInspectorPanel;
import com.talbero.community.ulc.server.application.view.SimpleInspectorPaneBuilder;
import com.talbero.framework.metafields.MetafieldIdList;
import com.talbero.framework.ulc.server.application.view.ViewHelper;
import com.talbero.framework.util.ValueHolder;
import com.talbero.inventory.InventoryPropertyKeys;
import com.talbero.inventory.ulc.server.application.view.component.ArchiveDamagesInspectorPanel;
import com.talbero.road.RoadArchiveField;
import com.talbero.road.RoadPropertyKeys;
import com.talbero.road.business.api.RoadArchiveCompoundField;
import com.ulcjava.base.application.ULCBoxPane;
import com.ulcjava.base.application.ULCComponent;
import com.ulcjava.base.application.ULCTabbedPane;

import java.io.Serializable;

import org.jetbrains.annotations.Nullable;

public class ArchiveTranChassisInspectorPanel extends AbstractInspectorPanel {

    /**
     * Gkey of the archived transaction, set once in the constructor and used both for the field
     * fetch and to construct the damages panel.
     */
    private Serializable _arTranGkey;
    /**
     * Field values filled by fetchValues; null until createComponent runs.
     */
    private ValueHolder _tranValues;

    public ArchiveTranChassisInspectorPanel(Serializable inArchiveTranGkey) {
        _arTranGkey = inArchiveTranGkey;
    }

    @Nullable
    @Override
    public String getInspectorName() {
        return ViewHelper.getTranslation(InventoryPropertyKeys.CHASSIS);
    }

    @Override
    protected ULCComponent createComponent() {
        // Must precede the pane builders and the damages pane, which all read _tranValues.
        fetchValues();
        // Three columns in one row, each expanding, hold the basics, ownership and capabilities
        // panes from left to right.
        ULCBoxPane upperPane = new ULCBoxPane(3, 1);
        upperPane.add(ULCBoxPane.BOX_EXPAND_EXPAND, getPaneLeft());
        upperPane.add(ULCBoxPane.BOX_EXPAND_EXPAND, getPaneCenter());
        upperPane.add(ULCBoxPane.BOX_EXPAND_EXPAND, getPaneRight());

        // A one-cell wrapper anchors the three-pane row at the top left of the Chassis tab.
        ULCBoxPane chspane = new ULCBoxPane(1, 1);
        chspane.add(ULCBoxPane.BOX_LEFT_TOP, upperPane);

        ULCTabbedPane totalpane = new ULCTabbedPane();
        totalpane.addTab("Chassis", chspane);
        totalpane.addTab("Chassis Damages", createArchivedDamagesPane());

        return totalpane;
    }

    private ULCComponent createArchivedDamagesPane() {
        // The override changes where the damages table gets its master key: it reads
        // AR_TRAN_CHS_DMG_GKEY from _tranValues, so it relies on fetchValues having already run.
        ArchiveDamagesInspectorPanel dmgsPnl = new ArchiveDamagesInspectorPanel(_arTranGkey) {
            @Override
            protected void attachMasterPrimaryKey() {
                Serializable dmgKey = (Serializable) _tranValues.getFieldValue(RoadArchiveCompoundField.AR_TRAN_CHS_DMG_GKEY);
                getChildTableViewController().setMasterPrimaryKey(dmgKey);
            }
        };
        return dmgsPnl.getComponent();
    }

    private void fetchValues() {
        // Gathers the fields the panes and damages tab read, including the compound damage gkey,
        // so one getEntityFieldValues call on ArchiveTruckTransaction serves them all.
        MetafieldIdList roadArchiveFields = new MetafieldIdList();
        roadArchiveFields.add(RoadArchiveField.AR_TRAN_LINE_ID);
        roadArchiveFields.add(RoadArchiveField.AR_TRAN_CHS_TYPE_ID);
        roadArchiveFields.add(RoadArchiveField.AR_TRAN_CHS_NBR_ASSIGNED);
        roadArchiveFields.add(RoadArchiveField.AR_TRAN_CHS_TARE_WEIGHT);
        roadArchiveFields.add(RoadArchiveField.AR_TRAN_CHS_SAFE_WEIGHT);
        roadArchiveFields.add(RoadArchiveField.AR_TRAN_CHS_NBR);
        roadArchiveFields.add(RoadArchiveField.AR_TRAN_CHS_OWNER_ID);
        roadArchiveFields.add(RoadArchiveCompoundField.AR_TRAN_CHS_DMG_GKEY);
        roadArchiveFields.add(RoadArchiveField.AR_TRAN_EQ_GRADE_ID);
        roadArchiveFields.add(RoadArchiveField.AR_TRAN_MATERIAL);
        roadArchiveFields.add(RoadArchiveField.AR_TRAN_CHS_OPERATOR_ID);
        roadArchiveFields.add(RoadArchiveField.AR_TRAN_SEAL_NBR1);
        roadArchiveFields.add(RoadArchiveField.AR_TRAN_SEAL_NBR2);
        roadArchiveFields.add(RoadArchiveField.AR_TRAN_SEAL_NBR3);
        roadArchiveFields.add(RoadArchiveField.AR_TRAN_SEAL_NBR4);
        _tranValues = ViewHelper.getEntityFieldValues("ArchiveTruckTransaction", _arTranGkey, roadArchiveFields, true);
    }

    private ULCComponent getPaneLeft() {
        String title = ViewHelper.getTranslation(RoadPropertyKeys.CHASSIS_BASICS);
        // Each pane follows the same pattern: a titled builder, one row per field read from
        // _tranValues, then a filler row.
        SimpleInspectorPaneBuilder pb = new SimpleInspectorPaneBuilder(title, true);

        pb.addFieldToPane(RoadArchiveField.AR_TRAN_CHS_NBR, _tranValues);
        pb.addFieldToPane(RoadArchiveField.AR_TRAN_CHS_TYPE_ID, _tranValues);
        pb.addFieldToPane(RoadArchiveField.AR_TRAN_MATERIAL, _tranValues);
        pb.addFieldToPane(RoadArchiveField.AR_TRAN_EQ_GRADE_ID, _tranValues);
        pb.addFieldToPane(RoadArchiveField.AR_TRAN_CHS_TARE_WEIGHT, _tranValues);

        pb.addFillerRow();
        return pb.getComponent();
    }

    private ULCComponent getPaneCenter() {
        String title = ViewHelper.getTranslation(RoadPropertyKeys.OWNERSHIP);
        SimpleInspectorPaneBuilder pb = new SimpleInspectorPaneBuilder(title, true);

        pb.addFieldToPane(RoadArchiveField.AR_TRAN_CHS_OPERATOR_ID, _tranValues);
        pb.addFieldToPane(RoadArchiveField.AR_TRAN_LINE_ID, _tranValues);
        pb.addFieldToPane(RoadArchiveField.AR_TRAN_CHS_OWNER_ID, _tranValues);

        pb.addFillerRow();
        return pb.getComponent();
    }

    private ULCComponent getPaneRight() {
        String title = ViewHelper.getTranslation(RoadPropertyKeys.CAPABILITIES);
        SimpleInspectorPaneBuilder pb = new SimpleInspectorPaneBuilder(title, true);

        // The capabilities pane holds a single field, the safe weight.
        pb.addFieldToPane(RoadArchiveField.AR_TRAN_CHS_SAFE_WEIGHT, _tranValues);

        pb.addFillerRow();
        return pb.getComponent();
    }
}
