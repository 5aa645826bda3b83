/*
 * Shows the entry, exchange, exit and trouble lane ids of one truck visit details record in a
 * single titled, scrollable pane. createComponent loads the four values from the TruckVisitDetails
 * entity and passes the holder straight to the pane builder, so no field state is kept apart from
 * the key.
 */
package com.talbero.road.ulc.server.application.view.component;

import com.talbero.argo.ulc.server.application.controller.form.AbstractInspectorPanel;
import com.talbero.community.ulc.server.application.view.SimpleInspectorPaneBuilder;
import com.talbero.framework.metafields.MetafieldIdList;
import com.talbero.framework.ulc.server.application.view.ViewHelper;
import com.talbero.framework.util.ValueHolder;
import com.talbero.road.RoadPropertyKeys;
import com.talbero.road.business.api.RoadCompoundField;
import com.ulcjava.base.application.ULCBoxPane;
import com.ulcjava.base.application.ULCComponent;
import com.ulcjava.base.application.ULCScrollPane;

import java.io.Serializable;

/**
 * Truck Visit Lanes Inspector
 */
public class TvdLaneInspectorPanel extends AbstractInspectorPanel {


  public TvdLaneInspectorPanel(Serializable inTvdPrimaryKey) {
    // Only the key is stored; the values are fetched again each time createComponent runs.
    _tvdPrimaryKey = inTvdPrimaryKey;
  }


  public String getInspectorName() {
    return ViewHelper.getTranslation(RoadPropertyKeys.TVD_LANES);
  }

  protected ULCComponent createComponent() {
    ValueHolder values = fetchValues();
    ULCBoxPane upperPane = new ULCBoxPane(false);
    upperPane.add(ULCBoxPane.BOX_EXPAND_EXPAND, getPaneLeft(values));
    return upperPane;
  }

  private ValueHolder fetchValues() {
    MetafieldIdList fields = new MetafieldIdList();
    fields.add(RoadCompoundField.TVDTLS_ENTRY_LANE_ID);
    fields.add(RoadCompoundField.TVDTLS_EXCHANGE_LANE_ID);
    fields.add(RoadCompoundField.TVDTLS_EXIT_LANE_ID);
    fields.add(RoadCompoundField.TVDTLS_TROUBLE_LANE_ID);
    // The pane below shows exactly these four fields, so a field added there must also be added
    // here to have a value.
    return ViewHelper.getEntityFieldValues("TruckVisitDetails", _tvdPrimaryKey, fields, false);
  }

  private ULCComponent getPaneLeft(ValueHolder inValues) {
    //Create Left side
    String title = ViewHelper.getTranslation(RoadPropertyKeys.TVD_LANES);
    SimpleInspectorPaneBuilder pb = new SimpleInspectorPaneBuilder(title, true);
    pb.addFieldToPane(RoadCompoundField.TVDTLS_ENTRY_LANE_ID, inValues);
    pb.addFieldToPane(RoadCompoundField.TVDTLS_EXCHANGE_LANE_ID, inValues);
    pb.addFieldToPane(RoadCompoundField.TVDTLS_EXIT_LANE_ID, inValues);
    pb.addFieldToPane(RoadCompoundField.TVDTLS_TROUBLE_LANE_ID, inValues);

    pb.addFillerRow();
    // Wrapping the builder's component in a scroll pane lets the lane rows scroll when the tab is
    // shorter than they are.
    return new ULCScrollPane(pb.getComponent());
  }

  private Serializable _tvdPrimaryKey = null;
}
