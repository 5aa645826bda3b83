/*
 * Shows the documents of one truck visit as a child table tab. The visit key and entity name go to
 * the base panel, and the entity name is also passed into the document controller created here.
 */
package com.talbero.road.ulc.server.application.view.component;

import com.talbero.argo.ulc.server.application.view.component.AbstractChildTableViewInspectorPanel;
import com.talbero.framework.ulc.server.application.view.ViewHelper;
import com.talbero.road.RoadPropertyKeys;
import com.talbero.road.ulc.server.application.controller.table.TruckVisitDocumentChildTableViewController;

import java.io.Serializable;

/**
 *  TRUCK  VISIT DOCUMENTS Inspector
 *
 *
 */
public class TvdDocumentInspectorPanel extends AbstractChildTableViewInspectorPanel {


  public TvdDocumentInspectorPanel(Serializable inTvGkey, String inEntityName) {
    super(inTvGkey, inEntityName, new TruckVisitDocumentChildTableViewController("ROD080", (String)null, inEntityName));
  }

  /**
   * Get the display name of this inspector.
   *
   * @return The display name.
   */
  public String getInspectorName() {
    return ViewHelper.getTranslation(RoadPropertyKeys.INSPECTOR_DOCUMENTS);
  }

}
