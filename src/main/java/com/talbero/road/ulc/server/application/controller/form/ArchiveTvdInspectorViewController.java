/*
 * Shows one archived truck visit, keyed by _arTvdPrimaryKey, in an inspector with three panes and
 * five sub-panels. defineFields lists 19 field ids, obtainFreshValues loads them from the
 * ArchiveTruckVisitDetails entity into _values, and fillPanes lays them out: pane 0 holds only an
 * icon, the visit pane 8 fields and the status pane the other 11, so each listed field appears
 * exactly once. createSubPanels never reads _values; it fetches single values through
 * getFieldValue, so it does not depend on obtainFreshValues having run.
 */
package com.talbero.road.ulc.server.application.controller.form;

import com.talbero.argo.ArgoArchiveField;
import com.talbero.argo.business.atoms.LogicalEntityEnum;
import com.talbero.argo.ulc.server.application.controller.form.AbstractArgoInspectorViewController;
import com.talbero.argo.ulc.server.application.view.form.ArgoInspectorView;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdList;
import com.talbero.framework.ulc.server.application.view.IconFactory;
import com.talbero.framework.ulc.server.application.view.ViewHelper;
import com.talbero.framework.util.ValueHolder;
import com.talbero.inventory.ulc.server.application.view.component.ArchiveEventHistoryInspectorPanel;
import com.talbero.road.RoadArchiveField;
import com.talbero.road.RoadPropertyKeys;
import com.talbero.road.ulc.server.application.view.component.ArchiveTvdDocumentInspectorPanel;
import com.talbero.road.ulc.server.application.view.component.ArchiveTvdImagesInspectorPanel;
import com.talbero.road.ulc.server.application.view.component.ArchiveTvdLaneInspectorPanel;
import com.talbero.road.ulc.server.application.view.component.ArchiveTvdTransInspectorPanel;
import com.ulcjava.base.application.ULCBoxPane;
import com.ulcjava.base.application.ULCLabel;
import com.ulcjava.base.application.util.ULCIcon;

import java.io.Serializable;

import org.jetbrains.annotations.Nullable;

/**
 * Controller for inspector dialog for archived truck visits
 */
public class ArchiveTvdInspectorViewController extends AbstractArgoInspectorViewController {

    /**
     * Primary key of the archived visit row; both the bulk and the single-value lookups use it.
     */
    private Serializable _arTvdPrimaryKey;

    private MetafieldIdList _fields;
    /**
     * Filled by obtainFreshValues; fillVisitPane and fillStatusPane read it, so it must be loaded
     * before fillPanes.
     */
    private ValueHolder _values;

    public ArchiveTvdInspectorViewController(Serializable inArTvdPrimaryKey) {
        _arTvdPrimaryKey = inArTvdPrimaryKey;
        _view = new ArgoInspectorView("RODA003");
    }

    @Nullable
    protected String getTitle() {
        return ViewHelper.getTranslation(RoadPropertyKeys.ARCHIVED_TRUCK_INSPECTOR_GENERAL_TITLE, null);
    }

    protected void defineFields() {
        // A new list on each call, so redefining never duplicates ids; a field shown in either
        // pane must be listed here to be fetched.
        _fields = new MetafieldIdList();

        addField(RoadArchiveField.AR_TVDTLS_GATE_ID);
        addField(RoadArchiveField.AR_TVDTLS_POSITION_COMP);
        addField(RoadArchiveField.AR_TVDTLS_TRK_COMPANY_ID);
        addField(RoadArchiveField.AR_TVDTLS_ENTERED_YARD);
        addField(RoadArchiveField.AR_TVDTLS_EXITED_YARD);

        addField(RoadArchiveField.AR_TVDTLS_STATUS);
        addField(RoadArchiveField.AR_TVDTLS_PRIORITY);
        addField(RoadArchiveField.AR_TVDTLS_NEXT_STAGE_ID);
        addField(RoadArchiveField.AR_TVDTLS_TRUCK_LICENSE_NBR);
        addField(RoadArchiveField.AR_TVDTLS_TRUCK_ID);

        addField(RoadArchiveField.AR_TVDTLS_DRIVER_LICENSE_NBR);
        addField(RoadArchiveField.AR_TVDTLS_DRIVER_NAME);
        addField(RoadArchiveField.AR_TVDTLS_BAT_NBR);
        addField(RoadArchiveField.AR_TVDTLS_OUT_BAT_NBR);
        addField(RoadArchiveField.AR_TVDTLS_CREATED);

        addField(RoadArchiveField.AR_TVDTLS_FLEX_STRING01);
        addField(RoadArchiveField.AR_TVDTLS_FLEX_STRING02);
        addField(RoadArchiveField.AR_TVDTLS_FLEX_STRING03);
        addField(RoadArchiveField.AR_TVDTLS_FLEX_DATE01);
    }

    private void addField(MetafieldId inField) {
        _fields.add(inField);
    }

    protected void fillPanes() {
        _view.clearPanes();

        // These fill panes 0, 1 and 2 in turn: truck icon, visit, status.
        fillTvPane();
        fillVisitPane();
        fillStatusPane();
    }

    private void fillTvPane() {
        _view.setPaneTitle(0, RoadPropertyKeys.TVD_TRUCK);
        ULCIcon icon = IconFactory.getIcon("/images/truck.xp.gif");
        ULCLabel iconLabel = new ULCLabel(icon);
        // The icon is the only content of pane 0; no field values appear there.
        _view.addComponent(0, 2, ULCBoxPane.BOX_CENTER_TOP, iconLabel);
        _view.addFillerRow(0);
    }

    private void fillVisitPane() {
        _view.setPaneTitle(1, RoadPropertyKeys.TVD_VISIT);
        // Visit identity: gate, trucking company, truck, driver, then BAT_NBR and OUT_BAT_NBR.
        _view.addFieldToPane(1, RoadArchiveField.AR_TVDTLS_GATE_ID, _values, true);
        _view.addFieldToPane(1, RoadArchiveField.AR_TVDTLS_TRK_COMPANY_ID, _values, true);
        _view.addFieldToPane(1, RoadArchiveField.AR_TVDTLS_TRUCK_LICENSE_NBR, _values, true);
        _view.addFieldToPane(1, RoadArchiveField.AR_TVDTLS_TRUCK_ID, _values, true);
        _view.addFieldToPane(1, RoadArchiveField.AR_TVDTLS_DRIVER_LICENSE_NBR, _values, true);
        _view.addFieldToPane(1, RoadArchiveField.AR_TVDTLS_DRIVER_NAME, _values, true);
        _view.addFieldToPane(1, RoadArchiveField.AR_TVDTLS_BAT_NBR, _values, true);
        _view.addFieldToPane(1, RoadArchiveField.AR_TVDTLS_OUT_BAT_NBR, _values, true);
        _view.addFillerRow(1);
    }

    private void fillStatusPane() {
        _view.setPaneTitle(2, RoadPropertyKeys.TVD_STATUS);

        // Status, priority, stage and timing fields, then position and the four flex fields, all
        // in pane 2.
        addRight(RoadArchiveField.AR_TVDTLS_STATUS);
        addRight(RoadArchiveField.AR_TVDTLS_PRIORITY);
        addRight(RoadArchiveField.AR_TVDTLS_NEXT_STAGE_ID);
        addRight(RoadArchiveField.AR_TVDTLS_CREATED);
        addRight(RoadArchiveField.AR_TVDTLS_ENTERED_YARD);
        addRight(RoadArchiveField.AR_TVDTLS_EXITED_YARD);
        addRight(RoadArchiveField.AR_TVDTLS_POSITION_COMP);
        addRight(RoadArchiveField.AR_TVDTLS_FLEX_STRING01);
        addRight(RoadArchiveField.AR_TVDTLS_FLEX_STRING02);
        addRight(RoadArchiveField.AR_TVDTLS_FLEX_STRING03);
        addRight(RoadArchiveField.AR_TVDTLS_FLEX_DATE01);

        _view.addFillerRow(2);
    }

    /**
     * Fixed to pane 2, unlike the transaction controller's addRight, which takes the pane index.
     */
    private void addRight(MetafieldId inField) {
        _view.addFieldToPane(2, inField, _values, true);
    }

    @Override
    protected void createSubPanels() {
        addSubPanel(new ArchiveTvdTransInspectorPanel(_arTvdPrimaryKey));
        addSubPanel(new ArchiveTvdLaneInspectorPanel(_arTvdPrimaryKey));
        // The truck id is cast to String and the original gkey to Serializable; a value of another
        // type throws ClassCastException here. The original gkey comes from ArgoArchiveField and
        // is not in _fields, so it is read only through getFieldValue.
        addSubPanel(new ArchiveEventHistoryInspectorPanel((String) getFieldValue(RoadArchiveField.AR_TVDTLS_TRUCK_ID),
                (Serializable) getFieldValue(ArgoArchiveField.AR_CVD_ORIGINAL_GKEY),
                "INVA010",
                LogicalEntityEnum.TV.getName()));
        // Looks the original gkey up again; each getFieldValue call is a separate lookup.
        addSubPanel(new ArchiveTvdDocumentInspectorPanel((Serializable) getFieldValue(ArgoArchiveField.AR_CVD_ORIGINAL_GKEY)));
        // Images are keyed by the archive primary key, as are the transaction and lane panels.
        addSubPanel(new ArchiveTvdImagesInspectorPanel(_arTvdPrimaryKey, "TruckVisitImage"));
    }

    @Nullable
    public Object getFieldValue(MetafieldId inMfid) {
        // Fetches one field for this visit directly, apart from _fields and _values, so it can
        // read ids not listed in defineFields.
        return ViewHelper.getEntityFieldValue("ArchiveTruckVisitDetails", _arTvdPrimaryKey, inMfid);
    }

    protected void obtainFreshValues() {
        // Only the ids in _fields are fetched, so defineFields must have run first; each call
        // replaces _values.
        _values = ViewHelper.getEntityFieldValues("ArchiveTruckVisitDetails", _arTvdPrimaryKey, _fields, false);
    }

    @Override
    protected void createActionsMenuItems() {
        // No actions are offered for an archived visit; the button is shown disabled.
        _view.getActionsButton().setEnabled(false);
    }

}
