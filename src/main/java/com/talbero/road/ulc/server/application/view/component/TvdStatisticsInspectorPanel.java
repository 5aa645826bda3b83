/*
 * Shows statistics for one truck visit stats record in three side-by-side columns: general
 * figures, receive counts and delivery counts. createComponent fetches the values once and hands
 * the same holder to each column builder, and each column reads only from that holder. When no key
 * was given, the fetch returns an empty value object instead of querying, so the panes are still
 * built.
 */
package com.talbero.road.ulc.server.application.view.component;

import com.talbero.argo.ulc.server.application.controller.form.AbstractInspectorPanel;
import com.talbero.community.ulc.server.application.view.SimpleInspectorPaneBuilder;
import com.talbero.framework.metafields.MetafieldIdList;
import com.talbero.framework.ulc.server.application.view.ViewHelper;
import com.talbero.framework.util.ValueHolder;
import com.talbero.framework.util.ValueObject;
import com.talbero.road.RoadBizMetafield;
import com.talbero.road.RoadField;
import com.talbero.road.RoadPropertyKeys;
import com.talbero.road.business.api.RoadCompoundField;
import com.ulcjava.base.application.ULCBoxPane;
import com.ulcjava.base.application.ULCComponent;

import java.io.Serializable;

/**
 * Truck Visit Transaction  Statistics Inspector
 */
public class TvdStatisticsInspectorPanel extends AbstractInspectorPanel {

  public TvdStatisticsInspectorPanel(Serializable inTvstatPrimaryKey) {
    // A null key is allowed; fetchValues then skips the lookup.
    _tvstatPrimaryKey = inTvstatPrimaryKey;
  }


  public String getInspectorName() {
    return ViewHelper.getTranslation(RoadPropertyKeys.TVD_STATS);
  }

  protected ULCComponent createComponent() {
    ValueHolder values = fetchValues();
    // Three columns and one row, filled left to right in the order general, receive, delivery.
    ULCBoxPane upperPane = new ULCBoxPane(3, 1);
    upperPane.add(ULCBoxPane.BOX_EXPAND_EXPAND, getPaneLeft(values));
    upperPane.add(ULCBoxPane.BOX_EXPAND_EXPAND, getPaneRcv(values));
    upperPane.add(ULCBoxPane.BOX_EXPAND_EXPAND, getPaneDlv(values));
    return upperPane;
  }

  private ValueHolder fetchValues() {
    MetafieldIdList fields = new MetafieldIdList();
    fields.add(RoadField.TVSTAT_TURN_TIME);
    fields.add(RoadBizMetafield.TURN_TIME_STRING);
    fields.add(RoadField.TVSTAT_START);
    fields.add(RoadField.TVSTAT_END);
    fields.add(RoadField.TVSTAT_HAD_TROUBLE);
    fields.add(RoadField.TVSTAT_TRAN_COUNT);
    fields.add(RoadField.TVSTAT_RCV_FULL_COUNT);
    fields.add(RoadField.TVSTAT_RCV_MTY_COUNT);
    fields.add(RoadField.TVSTAT_RCV_CHS_COUNT);
    fields.add(RoadField.TVSTAT_DLV_FULL_COUNT);
    fields.add(RoadField.TVSTAT_DLV_MTY_COUNT);
    fields.add(RoadField.TVSTAT_DLV_CHS_COUNT);
    fields.add(RoadCompoundField.TVSTAT_LINE_RCV_ID);
    fields.add(RoadCompoundField.TVSTAT_LINE_DLV_ID);
    // With no key there is nothing to look up, so an empty TruckVisitStats value object is
    // returned and the panes are built from it. In that case the field list built above is not
    // used.
    if (_tvstatPrimaryKey == null)
      return new ValueObject("TruckVisitStats");

    return ViewHelper.getEntityFieldValues("TruckVisitStats", _tvstatPrimaryKey, fields, false);
  }

  private ULCComponent getPaneLeft(ValueHolder inValues) {
    //Create Left side
    String title = ViewHelper.getTranslation(RoadPropertyKeys.TVD_STATS);
    SimpleInspectorPaneBuilder pb = new SimpleInspectorPaneBuilder(title, true);
    pb.addFieldToPane(RoadField.TVSTAT_TRAN_COUNT, inValues);
    // The turn time is shown as the TURN_TIME_STRING business field, which is fetched alongside
    // TVSTAT_TURN_TIME.
    pb.addFieldToPane(RoadBizMetafield.TURN_TIME_STRING, inValues);
    pb.addFieldToPane(RoadField.TVSTAT_START, inValues);
    pb.addFieldToPane(RoadField.TVSTAT_END, inValues);
    pb.addFieldToPane(RoadField.TVSTAT_HAD_TROUBLE, inValues);
    pb.addFillerRow();
    return pb.getComponent();
  }

  private ULCComponent getPaneRcv(ValueHolder inValues) {
    //Create Middle side
    String title = ViewHelper.getTranslation(RoadPropertyKeys.TVD_STATS_RCV);
    SimpleInspectorPaneBuilder pb = new SimpleInspectorPaneBuilder(title, true);
    // The receive and delivery columns share one layout: the line id first, then the FULL, MTY and
    // CHS counts in that order. getPaneDlv mirrors this layout with the delivery fields.
    pb.addFieldToPane(RoadCompoundField.TVSTAT_LINE_RCV_ID, inValues);
    pb.addFieldToPane(RoadField.TVSTAT_RCV_FULL_COUNT, inValues);
    pb.addFieldToPane(RoadField.TVSTAT_RCV_MTY_COUNT, inValues);
    pb.addFieldToPane(RoadField.TVSTAT_RCV_CHS_COUNT, inValues);
    pb.addFillerRow();
    return pb.getComponent();
  }

  private ULCComponent getPaneDlv(ValueHolder inValues) {
    //Create Right side
    String title = ViewHelper.getTranslation(RoadPropertyKeys.TVD_STATS_DLV);
    SimpleInspectorPaneBuilder pb = new SimpleInspectorPaneBuilder(title, true);
    pb.addFieldToPane(RoadCompoundField.TVSTAT_LINE_DLV_ID, inValues);
    pb.addFieldToPane(RoadField.TVSTAT_DLV_FULL_COUNT, inValues);
    pb.addFieldToPane(RoadField.TVSTAT_DLV_MTY_COUNT, inValues);
    pb.addFieldToPane(RoadField.TVSTAT_DLV_CHS_COUNT, inValues);
    pb.addFillerRow();
    return pb.getComponent();
  }

  /**
   * Key of the TruckVisitStats record, or null when there is none to show.
   */
  private Serializable _tvstatPrimaryKey = null;
}
