/*
 * Shows the stages of a truck transaction in a child table for trouble transactions, using a
 * controller looked up by name and the transaction key. It differs from the regular stages panel
 * only in that controller name and shares the same tab label.
 */
package com.talbero.road.ulc.server.application.view.component;

import com.talbero.argo.ulc.server.application.view.component.AbstractChildTableViewInspectorPanel;
import com.talbero.framework.ulc.server.application.view.ViewHelper;
import com.talbero.road.RoadPropertyKeys;

import java.io.Serializable;

/**
 * Truck Transaction Stages table viewer for trouble transactions.
 *
 */

public class TranStagesForTroublePanel extends AbstractChildTableViewInspectorPanel {

  public TranStagesForTroublePanel(Serializable inTranGkey) {
    super(inTranGkey, null, lookupChildTableViewController("truckTransactionStageForTroubleChildTableViewController"));
  }

  @Override
  public String getInspectorName() {
    return ViewHelper.getTranslation(RoadPropertyKeys.TT_STAGES);
  }

}
