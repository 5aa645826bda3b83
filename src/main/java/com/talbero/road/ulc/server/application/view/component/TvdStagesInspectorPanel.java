/*
 * Shows the stages of one truck visit as a child table tab. It passes the key and a controller
 * looked up by name to the base panel, gives no entity name, and uses a translated label.
 */
package com.talbero.road.ulc.server.application.view.component;

import com.talbero.argo.ulc.server.application.view.component.AbstractChildTableViewInspectorPanel;
import com.talbero.framework.ulc.server.application.view.ViewHelper;
import com.talbero.road.RoadPropertyKeys;

import java.io.Serializable;

/**
 * Truck Visit Stages table viewer.
 *
 */

public class TvdStagesInspectorPanel extends AbstractChildTableViewInspectorPanel {

  public TvdStagesInspectorPanel(Serializable inTvstatGkey) {
    super(inTvstatGkey, null, lookupChildTableViewController("truckVisitStageChildTableViewController"));
  }

  @Override
  public String getInspectorName() {
    return ViewHelper.getTranslation(RoadPropertyKeys.TVD_STAGES);
  }

}
