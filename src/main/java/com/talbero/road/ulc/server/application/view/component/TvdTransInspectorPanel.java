/*
 * Lists the transactions of one truck visit as a child table tab. The visit key goes to the base
 * panel, and the controller created here is given two ids and the TRAN_TRUCK_VISIT field, with no
 * entity name passed.
 */
package com.talbero.road.ulc.server.application.view.component;

import com.talbero.argo.ulc.server.application.view.component.AbstractChildTableViewInspectorPanel;
import com.talbero.framework.ulc.server.application.controller.form.widget.VariformUiCommandChildTableViewController;
import com.talbero.framework.ulc.server.application.view.ViewHelper;
import com.talbero.road.RoadField;
import com.talbero.road.RoadPropertyKeys;

import java.io.Serializable;

/**
 * TRUCK  VISIT TRANSACTION Inspector Panel
 */
public class TvdTransInspectorPanel extends AbstractChildTableViewInspectorPanel {

  public TvdTransInspectorPanel(Serializable inTvdGkey) {
    super(inTvdGkey, null,  new VariformUiCommandChildTableViewController( "ROD_TABLE_TRUCK_VISIT_TRANSACTIONS", "ROD037F", RoadField.TRAN_TRUCK_VISIT));
  }

  /**
   * Get the display name of this inspector.
   *
   * @return The display name.
   */
  public String getInspectorName() {
    return ViewHelper.getTranslation( RoadPropertyKeys.TVD_TRANS );
  }
}
