/*
 * Shows one archived truck transaction, picked by its gkey, in an inspector view with three field
 * panes and seven sub-panels. defineFields lists the ids in _fields, obtainFreshValues loads them
 * from the ArchiveTruckTransaction entity into _values, and fillPanes lays the values out in the
 * truck, transaction and status panes. createSubPanels passes each sub-panel either the archive
 * gkey or the original gkey read from _values. Both fillPanes and createSubPanels read _values, so
 * they need defineFields and then obtainFreshValues to have run first.
 */
package com.talbero.road.ulc.server.application.controller.form;

import com.talbero.argo.ulc.server.application.controller.form.AbstractArgoInspectorViewController;
import com.talbero.argo.ulc.server.application.view.form.ArgoInspectorView;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdList;
import com.talbero.framework.ulc.server.application.view.IconFactory;
import com.talbero.framework.ulc.server.application.view.ViewHelper;
import com.talbero.framework.util.ValueHolder;
import com.talbero.road.RoadArchiveField;
import com.talbero.road.RoadPropertyKeys;
import com.talbero.road.business.api.RoadArchiveCompoundField;
import com.talbero.road.ulc.server.application.view.component.ArchiveTranChassisInspectorPanel;
import com.talbero.road.ulc.server.application.view.component.ArchiveTranDocumentInspectorPanel;
import com.talbero.road.ulc.server.application.view.component.ArchiveTranEquipmentInspectorPanel;
import com.talbero.road.ulc.server.application.view.component.ArchiveTranGoodsInspectorPanel;
import com.talbero.road.ulc.server.application.view.component.ArchiveTranMessagesInspectorPanel;
import com.talbero.road.ulc.server.application.view.component.ArchiveTranPlacardsInspectorPanel;
import com.talbero.road.ulc.server.application.view.component.ArchiveTranRoutingInspectorPanel;
import com.ulcjava.base.application.ULCBoxPane;
import com.ulcjava.base.application.ULCLabel;
import com.ulcjava.base.application.util.ULCIcon;

import java.io.Serializable;

import org.jetbrains.annotations.Nullable;

public class ArchiveTruckTransactionInspectorViewController extends AbstractArgoInspectorViewController {

    /**
     * Key of the archived transaction; the value lookup and four of the sub-panels use it.
     */
    private Serializable _arTranGkey;

    private MetafieldIdList _fields;
    /**
     * Holds values for exactly the ids in _fields; each obtainFreshValues call replaces it.
     */
    private ValueHolder _values;


    public ArchiveTruckTransactionInspectorViewController(Serializable inArTranGkey) {
        _arTranGkey = inArTranGkey;
        _view = new ArgoInspectorView("RODA006");
    }

    @Nullable
    protected String getTitle() {
        return ViewHelper.getTranslation(RoadPropertyKeys.ARCHIVE_TRUCK_TRANSACTION_INSPECTOR_GENERAL_TITLE, null);
    }

    @Override
    protected void defineFields() {
        // A new list on each call, so redefining never duplicates ids. Every field read from
        // _values later must be listed here, since only these are fetched; all are, including
        // AR_TRAN_ORIGINAL_GKEY, which no pane shows but createSubPanels reads.
        _fields = new MetafieldIdList();
        addField(RoadArchiveField.AR_TRAN_NBR);
        addField(RoadArchiveField.AR_TRAN_SUB_TYPE);
        addField(RoadArchiveField.AR_TRAN_CTR_NBR);
        addField(RoadArchiveField.AR_TRAN_CHS_NBR);
        addField(RoadArchiveField.AR_TRAN_EQO_NBR);

        addField(RoadArchiveField.AR_TRAN_STATUS);
        addField(RoadArchiveField.AR_TRAN_ORIGINAL_GKEY);
        addField(RoadArchiveField.AR_TRAN_STAGE_ID);
        addField(RoadArchiveField.AR_TRAN_CREATED);
        addField(RoadArchiveField.AR_TRAN_NEXT_STAGE_ID);

        addField(RoadArchiveCompoundField.AR_TRAN_TVDTLS_GATE_ID);
        addField(RoadArchiveCompoundField.AR_TRAN_TVDTLS_TRUCK_LICENSE_NBR);

        addField(RoadArchiveField.AR_TRAN_CREATOR);
        addField(RoadArchiveField.AR_TRAN_CHANGER);
    }

    private void addField(MetafieldId inField) {
        _fields.add(inField);
    }

    protected void fillPanes() {
        // Panes are cleared first so a refill starts empty rather than adding to earlier rows.
        _view.clearPanes();

        // These fill panes 0, 1 and 2 in turn: truck, transaction, status.
        fillTruckPane();
        fillTransactionPane();
        fillStatusPane();


    }

    @Override
    protected void createSubPanels() {
        addSubPanel(new ArchiveTranEquipmentInspectorPanel(_arTranGkey));
        addSubPanel(new ArchiveTranChassisInspectorPanel(_arTranGkey));
        addSubPanel(new ArchiveTranRoutingInspectorPanel(_arTranGkey));
        // The goods, placards and messages panels are keyed by the original gkey taken from
        // _values, so _values must be loaded before this runs or a NullPointerException follows;
        // the other panels use the archive gkey itself.
        addSubPanel(new ArchiveTranGoodsInspectorPanel(_arTranGkey,
                (Serializable)_values.getFieldValue(RoadArchiveField.AR_TRAN_ORIGINAL_GKEY)));
        addSubPanel(new ArchiveTranDocumentInspectorPanel(_arTranGkey, "ArchiveDocument"));
        addSubPanel(new ArchiveTranPlacardsInspectorPanel((Serializable)_values.getFieldValue(RoadArchiveField.AR_TRAN_ORIGINAL_GKEY)));
        addSubPanel(new ArchiveTranMessagesInspectorPanel((Serializable)_values.getFieldValue(RoadArchiveField.AR_TRAN_ORIGINAL_GKEY)));
    }

    @Override
    protected void obtainFreshValues() {
        // Fetches only the ids in _fields for the row keyed by _arTranGkey, so defineFields must
        // have run first.
        _values = ViewHelper.getEntityFieldValues("ArchiveTruckTransaction", _arTranGkey, _fields, false);
    }

    @Override
    protected void createActionsMenuItems() {
        // No actions are offered for an archived transaction; the button is shown disabled.
        _view.getActionsButton().setEnabled(false);
    }

    private void fillTruckPane() {
        // Pane 0 shows the truck icon above the transaction number and the truck license number.
        ULCIcon icon = IconFactory.getIcon("/images/truck.xp.gif");
        ULCLabel iconLabel = new ULCLabel(icon);

        _view.setPaneTitle(0, RoadPropertyKeys.TVD_TRUCK);
        _view.addComponent(0, 2, ULCBoxPane.BOX_CENTER_TOP, iconLabel);
        _view.addFieldToPane(0,RoadArchiveField.AR_TRAN_NBR, _values, true);
        _view.addFieldToPane(0,RoadArchiveCompoundField.AR_TRAN_TVDTLS_TRUCK_LICENSE_NBR, _values, true);
        _view.addFillerRow(0);
    }

    private void fillTransactionPane() {
        _view.setPaneTitle(1, RoadPropertyKeys.TVD_TRANS);
        _view.addFieldToPane(1, RoadArchiveCompoundField.AR_TRAN_TVDTLS_GATE_ID, _values, true);
        _view.addFieldToPane(1, RoadArchiveField.AR_TRAN_SUB_TYPE, _values, true);
        _view.addFieldToPane(1, RoadArchiveField.AR_TRAN_CTR_NBR, _values, true);
        _view.addFieldToPane(1, RoadArchiveField.AR_TRAN_CHS_NBR, _values, true);
        _view.addFieldToPane(1, RoadArchiveField.AR_TRAN_EQO_NBR, _values, true);
        _view.addFieldToPane(1, RoadArchiveField.AR_TRAN_CREATOR, _values, true);
        _view.addFieldToPane(1, RoadArchiveField.AR_TRAN_CHANGER, _values, true);
        _view.addFillerRow(1);
    }

    private void fillStatusPane() {
        // Status, stage, next stage and creation time, all placed through addRight into pane 2.
        _view.setPaneTitle(2, RoadPropertyKeys.TVD_STATUS);
        addRight(2, RoadArchiveField.AR_TRAN_STATUS);
        addRight(2, RoadArchiveField.AR_TRAN_STAGE_ID);
        addRight(2, RoadArchiveField.AR_TRAN_NEXT_STAGE_ID);
        addRight(2, RoadArchiveField.AR_TRAN_CREATED);

        _view.addFillerRow(2);
    }

    /**
     * Same addFieldToPane call the other panes make, with the pane index passed in; only the
     * status pane, index 2, uses it.
     */
    private void addRight(int inPane, MetafieldId inField) {
        _view.addFieldToPane(inPane, inField, _values, true);
    }

}
