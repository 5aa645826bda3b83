/*
 * Shows the stages of one truck transaction as a child table tab. It hands the transaction key and
 * a controller looked up by name to the base panel, which does the table work, and uses a
 * translated key for its label.
 */
package com.talbero.road.ulc.server.application.view.component;

import com.talbero.argo.ulc.server.application.view.component.AbstractChildTableViewInspectorPanel;
import com.talbero.framework.ulc.server.application.view.ViewHelper;
import com.talbero.road.RoadPropertyKeys;

import java.io.Serializable;

/**
 * Truck Transaction Stages table viewer.
 *
 */

public class TranStagesInspectorPanel extends AbstractChildTableViewInspectorPanel {

  public TranStagesInspectorPanel(Serializable inTranGkey) {
    super(inTranGkey, null, lookupChildTableViewController("truckTransactionStageChildTableViewController"));
  }

  @Override
  public String getInspectorName() {
    return ViewHelper.getTranslation(RoadPropertyKeys.TT_STAGES);
  }

}
