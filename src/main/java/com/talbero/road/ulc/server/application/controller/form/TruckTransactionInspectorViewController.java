/*
 * Shows an inspector for one truck transaction, identified by its gkey. defineFields lists the
 * metafields and obtainFreshValues loads them for the TruckTransaction entity into _values.
 * fillPanes clears the view and fills three panes (truck, transaction and status) from those
 * values. createSubPanels adds detail panels that share the same gkey, and the actions button is
 * disabled. obtainFreshValues reads _fields and the pane fillers read _values, so defineFields
 * must run before obtainFreshValues, and that before fillPanes.
 */
package com.talbero.road.ulc.server.application.controller.form;

import com.talbero.argo.ArgoPropertyKeys;
import com.talbero.argo.ulc.server.application.controller.form.AbstractArgoInspectorViewController;
import com.talbero.argo.ulc.server.application.view.form.ArgoInspectorView;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdList;
import com.talbero.framework.presentation.metafields.MetafieldPresentationUtils;
import com.talbero.framework.ulc.server.application.view.IconFactory;
import com.talbero.framework.ulc.server.application.view.ViewHelper;
import com.talbero.framework.ulc.server.context.UlcRequestContext;
import com.talbero.framework.ulc.server.context.UlcRequestContextFactory;
import com.talbero.framework.util.ValueHolder;
import com.talbero.road.RoadField;
import com.talbero.road.RoadPropertyKeys;
import com.talbero.road.business.api.RoadCompoundField;
import com.talbero.road.ulc.server.application.view.component.TranCargoInspectorPanel;
import com.talbero.road.ulc.server.application.view.component.TranChassisInspectorPanel;
import com.talbero.road.ulc.server.application.view.component.TranDocumentInspectorPanel;
import com.talbero.road.ulc.server.application.view.component.TranEquipmentInspectorPanel;
import com.talbero.road.ulc.server.application.view.component.TranGoodsInspectorPanel;
import com.talbero.road.ulc.server.application.view.component.TranMessagesInspectorPanel;
import com.talbero.road.ulc.server.application.view.component.TranRoutingInspectorPanel;
import com.talbero.road.ulc.server.application.view.component.TranStagesInspectorPanel;
import com.talbero.road.ulc.server.application.view.component.TransactionPlacardsInspectorPanel;
import com.ulcjava.base.application.ULCBoxPane;
import com.ulcjava.base.application.ULCLabel;
import com.ulcjava.base.application.util.ULCIcon;

import java.io.Serializable;

import org.jetbrains.annotations.Nullable;

public class TruckTransactionInspectorViewController extends AbstractArgoInspectorViewController {

  /**
   * The same key is used for the value lookup, every sub panel and the flex field lookup.
   */
  private Serializable _tranGkey;
  /**
   * Rebuilt on each defineFields call, so repeated calls do not accumulate duplicate entries.
   */
  private MetafieldIdList _fields;
  private ValueHolder _values;

  public TruckTransactionInspectorViewController(Serializable inTranGkey) {
    _tranGkey = inTranGkey;
    _view = new ArgoInspectorView("ROD050");
  }

  @Nullable
  @Override
  protected String getTitle() {
    return ViewHelper.getTranslation(RoadPropertyKeys.TRUCK_TRANSACTION_INSPECTOR_GENERAL_TITLE, null);
  }

  @Override
  protected void defineFields() {
    // All thirteen fields listed here are displayed by the three panes. A field added to a pane
    // must also be added here, or its value is not fetched.
    _fields = new MetafieldIdList();
    addField(RoadField.TRAN_NBR);
    addField(RoadField.TRAN_SUB_TYPE);
    addField(RoadField.TRAN_CTR_NBR);
    addField(RoadField.TRAN_CHS_NBR);
    addField(RoadField.TRAN_EQO_NBR);
    addField(RoadField.TRAN_STATUS);
    addField(RoadField.TRAN_STAGE_ID);
    addField(RoadField.TRAN_CREATED);
    addField(RoadField.TRAN_NEXT_STAGE_ID);
    addField(RoadCompoundField.TRAN_TVDTLS_GATE_ID);
    addField(RoadCompoundField.TRAN_TVDTLS_TRUCK_LICENSE_NBR);
    addField(RoadField.TRAN_CREATOR);
    addField(RoadField.TRAN_CHANGER);
  }

  private void addField(MetafieldId inField) {
    _fields.add(inField);
  }

  @Override
  protected void fillPanes() {
    // Clearing first lets a refresh refill the panes instead of appending a second copy of every
    // row.
    _view.clearPanes();

    fillTruckPane();
    fillTransactionPane();
    fillStatusPane();
  }

  @Override
  protected void createSubPanels() {
    // Every sub panel gets the transaction gkey; the document and message panels also get an
    // entity name string.
    addSubPanel(new TranEquipmentInspectorPanel(_tranGkey));
    addSubPanel(new TranChassisInspectorPanel(_tranGkey));
    addSubPanel(new TranRoutingInspectorPanel(_tranGkey));
    addSubPanel(new TranGoodsInspectorPanel(_tranGkey));
    addSubPanel(new TransactionPlacardsInspectorPanel(_tranGkey));
    addSubPanel(new TranStagesInspectorPanel(_tranGkey));
    addSubPanel(new TranCargoInspectorPanel(_tranGkey));
    addSubPanel(new TranDocumentInspectorPanel(_tranGkey, "Document"));
    addSubPanel(new TranMessagesInspectorPanel(_tranGkey, "DocumentMessage"));
  }

  @Override
  protected void obtainFreshValues() {
    // Fetches only the fields in _fields, replacing any earlier values, so each refresh shows
    // current data.
    _values = ViewHelper.getEntityFieldValues("TruckTransaction", _tranGkey, _fields, false);
  }

  @Override
  protected void createActionsMenuItems() {
    // No actions are offered, so the actions button is disabled rather than populated.
    _view.getActionsButton().setEnabled(false);
  }


  /**
   * Pane 0 holds the truck icon, the transaction number and the truck license, followed by a
   * filler row.
   */
  private void fillTruckPane() {
    ULCIcon icon = IconFactory.getIcon("/images/truck.xp.gif");
    ULCLabel iconLabel = new ULCLabel(icon);

    _view.setPaneTitle(0, RoadPropertyKeys.TVD_TRUCK);
    _view.addComponent(0, 2, ULCBoxPane.BOX_CENTER_TOP, iconLabel);
    _view.addFieldToPane(0, RoadField.TRAN_NBR, _values, true);
    // The returned label is named after the short name of the compound field id with its rightmost
    // node excluded, rather than after the full compound field.
    ULCLabel truckLicenseLabel = _view.addFieldToPane(0, RoadCompoundField.TRAN_TVDTLS_TRUCK_LICENSE_NBR, _values, true);
    String truckLicenseLabelName = MetafieldPresentationUtils.getFieldShortName(getUlcRequestContext(), RoadCompoundField.TRAN_TVDTLS_TRUCK_LICENSE_NBR.getMfidExcludeRightMostNode());
    truckLicenseLabel.setName(truckLicenseLabelName);
    _view.addFillerRow(0);
  }

  private UlcRequestContext getUlcRequestContext() {
    return UlcRequestContextFactory.currentUlcRequestContext();
  }


  /**
   * Pane 1 lists the gate, subtype, equipment numbers and the creator and changer fields.
   */
  private void fillTransactionPane() {
    _view.setPaneTitle(1, RoadPropertyKeys.TVD_TRANS);
    _view.addFieldToPane(1, RoadCompoundField.TRAN_TVDTLS_GATE_ID, _values, true);
    _view.addFieldToPane(1, RoadField.TRAN_SUB_TYPE, _values, true);
    _view.addFieldToPane(1, RoadField.TRAN_CTR_NBR, _values, true);
    _view.addFieldToPane(1, RoadField.TRAN_CHS_NBR, _values, true);
    _view.addFieldToPane(1, RoadField.TRAN_EQO_NBR, _values, true);
    _view.addFieldToPane(1, RoadField.TRAN_CREATOR, _values, true);
    _view.addFieldToPane(1, RoadField.TRAN_CHANGER, _values, true);
    _view.addFillerRow(1);
  }

  /**
   * Pane 2 lists the fixed status fields first, then the flex fields of the transaction field
   * group, and ends with a filler row.
   */
  private void fillStatusPane() {
    _view.setPaneTitle(2, RoadPropertyKeys.TVD_STATUS);
    addRight(RoadField.TRAN_STATUS);
    addRight(RoadField.TRAN_STAGE_ID);
    addRight(RoadField.TRAN_NEXT_STAGE_ID);
    addRight(RoadField.TRAN_CREATED);
    // The flex fields are looked up by entity name and the same transaction gkey and placed in
    // pane 2 below the fixed fields.
    _view.addFlexFieldsByGroup("ROD037", "TruckTransaction", _tranGkey,
            2, ArgoPropertyKeys.FIELD_GROUP_TRANSACTION);
    _view.addFillerRow(2);
  }

  /**
   * Adds the field to pane 2 using the shared _values, so it reads whatever obtainFreshValues last
   * loaded.
   */
  private void addRight(MetafieldId inField) {
    _view.addFieldToPane(2, inField, _values, true);
  }

}
