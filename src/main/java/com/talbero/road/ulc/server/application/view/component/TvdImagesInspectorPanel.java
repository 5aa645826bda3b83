package com.talbero.road.ulc.server.application.view.component;

import com.talbero.argo.ulc.server.application.view.component.AbstractChildTableViewInspectorPanel;
import com.talbero.framework.ulc.server.application.view.ViewHelper;
import com.talbero.road.RoadPropertyKeys;
import com.talbero.road.ulc.server.application.controller.table.TruckVisitImagesChildTableViewController;

import java.io.Serializable;

/**
 * Inspector panel for the Truck Visit Images
 *
 */
public class TvdImagesInspectorPanel extends AbstractChildTableViewInspectorPanel {


  public TvdImagesInspectorPanel(Serializable inTvGkey, String inEntityName) {
    // The entity name is shared with the controller. The last argument is handed to the controller
    // unchanged.
    super(inTvGkey, inEntityName, new TruckVisitImagesChildTableViewController("ROD106", null, inEntityName, "getImagesForTruckVisit"));

  }

  /**
   * Returns a name that should be displayed on the inspector frame's tab itself.
   *
   * @return This inspector's label.
   */
  public String getInspectorName() {
    return ViewHelper.getTranslation(RoadPropertyKeys.INSPECTOR_IMAGES);
  }

}
