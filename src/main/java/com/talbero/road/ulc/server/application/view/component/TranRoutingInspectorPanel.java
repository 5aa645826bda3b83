/*
 * Shows the routing details of one truck transaction as an inspector tab. The constructor only
 * stores the transaction key. When createComponent runs, it first loads a set of field values for
 * that TruckTransaction entity into _tranValues in one call. It then builds a carrier column and a
 * ports column side by side, above a titled pane that holds the group and notes fields. All three
 * pane builders read the shared _tranValues, so they depend on that fetch having run first.
 */
package com.talbero.road.ulc.server.application.view.component;

import com.talbero.argo.ulc.server.application.controller.form.AbstractInspectorPanel;
import com.talbero.community.ulc.server.application.view.SimpleInspectorPaneBuilder;
import com.talbero.framework.metafields.MetafieldIdList;
import com.talbero.framework.ulc.server.application.view.ViewHelper;
import com.talbero.framework.util.ValueHolder;
import com.talbero.inventory.InventoryPropertyKeys;
import com.talbero.road.RoadField;
import com.talbero.road.RoadPropertyKeys;
import com.talbero.road.business.api.RoadCompoundField;
import com.ulcjava.base.application.ULCBoxPane;
import com.ulcjava.base.application.ULCComponent;

import java.io.Serializable;

/**
 * Truck Transaction Routing Inspector
 */
public class TranRoutingInspectorPanel extends AbstractInspectorPanel {

  public TranRoutingInspectorPanel(Serializable inTranGkey) {
    // Only the key is kept here, and no data is read until createComponent runs.
    _tranGkey = inTranGkey;

  }

  @Override
  public String getInspectorName() {
    return ViewHelper.getTranslation(InventoryPropertyKeys.INSPECTOR_ROUTING);
  }

  @Override
  protected ULCComponent createComponent() {
    // Must run before the pane builders below, since each of them reads _tranValues and would
    // otherwise see null.
    fetchTransactionValues();
    //  Create a pane with two columns for routing information
    ULCBoxPane upperPane = new ULCBoxPane(2,1);
    upperPane.add(ULCBoxPane.BOX_EXPAND_EXPAND,getPaneLeft());
    upperPane.add(ULCBoxPane.BOX_EXPAND_EXPAND,getPaneRight());

    //  Create a info line(s) pane spanning both above fields
    ULCComponent lowerComponent = getPaneLower();

    //  Create the total pane with up to two rows, inspector pane above, info lines below
    ULCBoxPane totalpane = new ULCBoxPane(1,2);
    // BOX_EXPAND_TOP lets the two columns fill the width but keeps them at the top, so any extra
    // height goes to the lower pane, which is added next with BOX_EXPAND_EXPAND.
    totalpane.add(ULCBoxPane.BOX_EXPAND_TOP,upperPane);
    totalpane.add(ULCBoxPane.BOX_EXPAND_EXPAND,lowerComponent);
    return totalpane;
  }


  private void fetchTransactionValues() {
    MetafieldIdList fields = new MetafieldIdList();
    fields.add(RoadField.TRAN_CARRIER_VISIT);
    fields.add(RoadField.TRAN_LOAD_POINT);
    fields.add(RoadField.TRAN_DISCHARGE_POINT1);
    fields.add(RoadField.TRAN_DISCHARGE_POINT2);
    fields.add(RoadField.TRAN_DISCHARGE_POINT3);
    fields.add(RoadField.TRAN_GROUP_ID);
    fields.add(RoadField.TRAN_OPTIONAL_POD1);
    fields.add( RoadField.TRAN_ORIGIN );
    fields.add( RoadField.TRAN_DESTINATION );
    fields.add( RoadField.TRAN_CONSIGNEE );
    fields.add( RoadField.TRAN_SHIPPER );
    fields.add( RoadField.TRAN_TRUCKING_COMPANY );
    fields.add( RoadField.TRAN_NOTES );

    fields.add(RoadCompoundField.TRAN_CV_ID);
    fields.add(RoadCompoundField.TRAN_CV_VISIT_NBR);
    fields.add(RoadCompoundField.TRAN_LOAD_POINT_ID);
    fields.add(RoadCompoundField.TRAN_DISCHARGE_POINT1_ID);
    fields.add(RoadCompoundField.TRAN_DISCHARGE_POINT2_ID);
    fields.add(RoadCompoundField.TRAN_OPTIONAL_POD1_ID);
    fields.add(RoadField.TRAN_LINE_ID);

    // The panes take their values only from the holder returned here, so a field added to a pane
    // should also be added to this list.
    _tranValues = ViewHelper.getEntityFieldValues("TruckTransaction", _tranGkey, fields, true);
  }


  private ULCComponent getPaneLeft() {
    //Create Left side
    String title = ViewHelper.getTranslation( RoadPropertyKeys.CARRIER );
    SimpleInspectorPaneBuilder pb = new SimpleInspectorPaneBuilder( title, true);
    pb.addFieldToPane(RoadField.TRAN_LINE_ID, _tranValues);
    pb.addFieldToPane(RoadCompoundField.TRAN_CV_ID, _tranValues);
    pb.addFieldToPane(RoadCompoundField.TRAN_CV_VISIT_NBR, _tranValues);
    pb.addFieldToPane(RoadField.TRAN_TRUCKING_COMPANY, _tranValues);
    pb.addFillerRow();
    return pb.getComponent();
  }

  private ULCComponent getPaneRight() {
    //Create Right side
    String title = ViewHelper.getTranslation( RoadPropertyKeys.PORTS );
    SimpleInspectorPaneBuilder pb = new SimpleInspectorPaneBuilder( title, true);
    pb.addFieldToPane(RoadField.TRAN_DESTINATION, _tranValues);
    pb.addFieldToPane(RoadCompoundField.TRAN_LOAD_POINT_ID, _tranValues);
    pb.addFieldToPane(RoadCompoundField.TRAN_DISCHARGE_POINT1_ID, _tranValues);
    pb.addFieldToPane(RoadCompoundField.TRAN_DISCHARGE_POINT2_ID, _tranValues);
    pb.addFieldToPane(RoadField.TRAN_ORIGIN, _tranValues);
    pb.addFieldToPane(RoadCompoundField.TRAN_OPTIONAL_POD1_ID, _tranValues);
    pb.addFillerRow();
    return pb.getComponent();
  }

  private ULCComponent getPaneLower() {
    //Create lower pane
    SimpleInspectorPaneBuilder pb = new SimpleInspectorPaneBuilder( null, false);
    pb.addFieldToPane(RoadField.TRAN_GROUP_ID, _tranValues, true,false);
    pb.addFieldToPane(RoadField.TRAN_NOTES, _tranValues,true,false);
    pb.addFillerRow();
    // The builder above was given no title, so the heading for this group comes from the titled
    // border wrapped around it here.
    return ViewHelper.createTitledBorderPane(pb.getComponent(),RoadPropertyKeys.ETC_PANE_TITLE);
  }

  /**
   * Key of the TruckTransaction entity whose values are fetched; it is set once by the
   * constructor.
   */
  private Serializable _tranGkey = null;
  /**
   * Null until fetchTransactionValues runs, then shared by all three pane builders.
   */
  private ValueHolder _tranValues;
}
