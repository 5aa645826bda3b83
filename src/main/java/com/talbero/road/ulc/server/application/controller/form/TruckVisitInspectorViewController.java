/*
 * Inspector for one truck visit details record, identified by the key given to the constructor.
 * The constructor also queries TruckVisitStats for the row that points at this truck visit and
 * keeps its key for the statistics and stages sub panels. defineFields builds the list of
 * metafields, obtainFreshValues loads their values into _values, and fillPanes lays those values
 * out in three panes: a truck icon pane, a visit pane and a status pane. The other sub panels
 * receive the truck visit key, and the actions button is disabled.
 */
package com.talbero.road.ulc.server.application.controller.form;

import com.talbero.argo.ulc.server.application.controller.form.AbstractArgoInspectorViewController;
import com.talbero.argo.ulc.server.application.view.form.ArgoInspectorView;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdList;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.CrudBizDelegate;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.presentation.util.UserAction;
import com.talbero.framework.ulc.server.application.view.IconFactory;
import com.talbero.framework.ulc.server.application.view.ViewHelper;
import com.talbero.framework.ulc.server.context.UlcRequestContext;
import com.talbero.framework.ulc.server.context.UlcRequestContextFactory;
import com.talbero.framework.util.ValueHolder;
import com.talbero.road.RoadApptsField;
import com.talbero.road.RoadField;
import com.talbero.road.RoadPropertyKeys;
import com.talbero.road.business.api.RoadCompoundField;
import com.talbero.road.ulc.server.application.view.component.TruckVisitMessagesInspectorPanel;
import com.talbero.road.ulc.server.application.view.component.TvdDocumentInspectorPanel;
import com.talbero.road.ulc.server.application.view.component.TvdImagesInspectorPanel;
import com.talbero.road.ulc.server.application.view.component.TvdLaneInspectorPanel;
import com.talbero.road.ulc.server.application.view.component.TvdStagesInspectorPanel;
import com.talbero.road.ulc.server.application.view.component.TvdStatisticsInspectorPanel;
import com.talbero.road.ulc.server.application.view.component.TvdTransInspectorPanel;
import com.talbero.services.ulc.server.application.view.component.EventHistoryInspectorPanel;
import com.ulcjava.base.application.ULCBoxPane;
import com.ulcjava.base.application.ULCLabel;
import com.ulcjava.base.application.util.ULCIcon;

import java.io.Serializable;

@SuppressWarnings ( { "ThisEscapedInObjectConstruction" } )
public class TruckVisitInspectorViewController extends AbstractArgoInspectorViewController {

  private Serializable _tvdtlsGkey;
  // Null when the stats query returns no value object; the statistics and stages panels then
  // receive null.
  private Serializable _tvstatPrimaryKey;

  // Built by defineFields; obtainFreshValues reads it to decide which values are fetched.
  private MetafieldIdList _fields;
  // Filled by obtainFreshValues and read by every addFieldToPane call, so the panes show whatever
  // values were loaded last.
  private ValueHolder _values;

  public TruckVisitInspectorViewController(Serializable inTvdPrimaryKey) {
    _tvdtlsGkey = inTvdPrimaryKey;
    // This instance method reads _tvdtlsGkey, so the key has to be assigned on the line before.
    _tvstatPrimaryKey = getTvstatPrimaryKey();
    _view = new ArgoInspectorView("ROD049");
  }

  protected String getTitle() {
    return ViewHelper.getTranslation(RoadPropertyKeys.TRUCK_INSPECTOR_GENERAL_TITLE, null);
  }

  @Override
  protected void defineFields() {
    // A new list on each call, so repeated calls do not pile up duplicate fields.
    _fields = new MetafieldIdList();
    addField(RoadCompoundField.TVDTLS_GATE_ID);
    addField(RoadField.TVDTLS_POSITION);
    addField(RoadCompoundField.TVDTLS_TRKC_ID);
    addField(RoadField.TVDTLS_ENTERED_YARD);
    addField(RoadField.TVDTLS_EXITED_YARD);
    addField(RoadField.TVDTLS_STATUS);
    addField(RoadField.TVDTLS_PRIORITY);
    addField(RoadField.TVDTLS_NEXT_STAGE_ID);

    // Each field listed here is placed in exactly one of the two field panes below; a field added
    // to a pane must also be listed here for its value to be fetched.
    addField(RoadField.TVDTLS_TRUCK_LICENSE_NBR);
    addField(RoadField.TVDTLS_TRUCK_ID);
    addField(RoadField.TVDTLS_DRIVER_CARD_ID);
    addField(RoadField.TVDTLS_DRIVER_LICENSE_NBR);
    addField(RoadField.TVDTLS_DRIVER_NAME);
    addField(RoadField.TVDTLS_BAT_NBR);
    addField(RoadField.TVDTLS_OUT_BAT_NBR);
    addField(RoadField.TVDTLS_CREATED);
    addField(RoadField.TVDTLS_FLEX_STRING01);
    addField(RoadField.TVDTLS_FLEX_STRING02);
    addField(RoadField.TVDTLS_FLEX_STRING03);
    addField(RoadField.TVDTLS_FLEX_DATE01);
    // The appointment number comes from the appointment field set but is fetched on the same truck
    // visit details entity.
    addField(RoadApptsField.TVAPPT_NBR);
  }

  private void addField(MetafieldId inField) {
    _fields.add(inField);
  }

  protected void fillPanes() {
    // Panes are cleared first so that a repeated fill does not add the same rows twice.
    _view.clearPanes();
    fillTvPane();
    fillVisitPane();
    fillStatusPane();
  }

  // Pane 0 holds only the icon and a filler row, with no field values.
  private void fillTvPane() {
    _view.setPaneTitle(0, RoadPropertyKeys.TVD_TRUCK);
    ULCIcon icon = IconFactory.getIcon("/images/truck.xp.gif");
    ULCLabel iconLabel = new ULCLabel(icon);
    _view.addComponent(0, 2, ULCBoxPane.BOX_CENTER_TOP, iconLabel);
    _view.addFillerRow(0);
  }

  private void fillVisitPane()
  {

    _view.setPaneTitle(1, RoadPropertyKeys.TVD_VISIT);
    _view.addFieldToPane(1, RoadCompoundField.TVDTLS_GATE_ID, _values, true);
    _view.addFieldToPane(1, RoadCompoundField.TVDTLS_TRKC_ID, _values, true);


    _view.addFieldToPane(1, RoadField.TVDTLS_TRUCK_LICENSE_NBR, _values, true);
    _view.addFieldToPane(1, RoadField.TVDTLS_TRUCK_ID, _values, true);
    _view.addFieldToPane(1, RoadField.TVDTLS_DRIVER_CARD_ID, _values, true);
    _view.addFieldToPane(1, RoadField.TVDTLS_DRIVER_LICENSE_NBR, _values, true);
    _view.addFieldToPane(1, RoadField.TVDTLS_DRIVER_NAME, _values, true);
    _view.addFieldToPane(1, RoadField.TVDTLS_BAT_NBR, _values, true);
    _view.addFieldToPane(1, RoadField.TVDTLS_OUT_BAT_NBR, _values, true);

    _view.addFieldToPane(1, RoadApptsField.TVAPPT_NBR, _values, true);
    _view.addFillerRow(1);
  }

  private void fillStatusPane()
  {
    _view.setPaneTitle(2, RoadPropertyKeys.TVD_STATUS);
    addRight(RoadField.TVDTLS_STATUS);
    addRight(RoadField.TVDTLS_PRIORITY);
    addRight(RoadField.TVDTLS_NEXT_STAGE_ID);
    addRight(RoadField.TVDTLS_CREATED);
    addRight(RoadField.TVDTLS_ENTERED_YARD);
    addRight(RoadField.TVDTLS_EXITED_YARD);
    addRight(RoadField.TVDTLS_POSITION);
    addRight(RoadField.TVDTLS_FLEX_STRING01);
    addRight(RoadField.TVDTLS_FLEX_STRING02);
    addRight(RoadField.TVDTLS_FLEX_STRING03);
    addRight(RoadField.TVDTLS_FLEX_DATE01);
    _view.addFillerRow(2);
  }

  // Pane 2 is the status pane.
  private void addRight(final MetafieldId inField) {
    _view.addFieldToPane(2, inField, _values, true);
  }

  protected void createSubPanels() {
    addSubPanel(new TvdTransInspectorPanel(_tvdtlsGkey));
    addSubPanel(new TvdLaneInspectorPanel(_tvdtlsGkey));
    // These two panels get the stats key, which may be null, instead of the truck visit key.
    addSubPanel(new TvdStatisticsInspectorPanel(_tvstatPrimaryKey));
    addSubPanel(new TvdStagesInspectorPanel(_tvstatPrimaryKey));
    addSubPanel(new EventHistoryInspectorPanel(_tvdtlsGkey, METADATA_ENTITY_NAME));
    addSubPanel(new TvdDocumentInspectorPanel(_tvdtlsGkey, "Document"));
    addSubPanel(new TruckVisitMessagesInspectorPanel(_tvdtlsGkey, "DocumentMessage"));
    addSubPanel(new TvdImagesInspectorPanel(_tvdtlsGkey, "TruckVisitImage"));
  }

  protected void obtainFreshValues() {

    // Values are read again on each call for the fields in _fields, on the truck visit details
    // entity.
    _values = ViewHelper.getEntityFieldValues(METADATA_ENTITY_NAME, _tvdtlsGkey, _fields, false);
  }

  protected void createActionsMenuItems() {
    // Disables the actions button and adds no menu items.
    _view.getActionsButton().setEnabled(false);
  }

  protected void addToActionsMenu(final UserAction inUserAction) {
    // Binds each action to the truck visit details entity and this record's key.
    addToActionsMenu(null, inUserAction, METADATA_ENTITY_NAME, _tvdtlsGkey);
  }

  // Runs a query for TruckVisitStats whose truck visit equals this record's key, and returns the
  // primary key of the value object it gets back, or null if there is none.
  private Serializable getTvstatPrimaryKey() {

    Serializable gkey = null;
    final UlcRequestContext context = UlcRequestContextFactory.currentUlcRequestContext();
    DomainQuery dq = QueryUtils.createDomainQuery("TruckVisitStats").addDqPredicate(
            PredicateFactory.eq(RoadField.TVSTAT_TRUCK_VISIT, _tvdtlsGkey));

    // The crud delegate is looked up by bean name from the request context and cast.
    final CrudBizDelegate crudDelegate = (CrudBizDelegate) context.getBean("crudBizDelegate");
    BizResponse bizResponse = crudDelegate.processQuery(context, dq);
    ValueHolder vh = bizResponse.getValueObject("TruckVisitStats");

    if (vh != null) {
      gkey = vh.getEntityPrimaryKey();
    }
    return gkey;
  }

  // The entity name used for loading fields, for the event history panel and for actions.
  private static final String METADATA_ENTITY_NAME = "TruckVisitDetails";
}
