package com.talbero.road.ulc.server.application.view.component;

import com.talbero.argo.ulc.server.application.view.component.AbstractChildTableViewInspectorPanel;
import com.talbero.framework.ulc.server.application.view.ViewHelper;
import com.talbero.road.RoadPropertyKeys;
import com.talbero.road.ulc.server.application.controller.table.TruckVisitMessagesChildTableViewController;

import java.io.Serializable;

/**
 * Inspector panel for the Truck Visit Messages
 */
public class TruckVisitMessagesInspectorPanel extends AbstractChildTableViewInspectorPanel {

  /**
   * Constructor
   *
   * @param inTvGkey The TV gkey used to filter the child childTableViewController.
   */
  public TruckVisitMessagesInspectorPanel(Serializable inTvGkey, String inEntityName) {
    // inEntityName goes to both the panel and the controller, so they stay in step. The (String)
    // cast picks the constructor overload whose second parameter is a String.
    super(inTvGkey, inEntityName, new TruckVisitMessagesChildTableViewController("ROD068", (String)null, inEntityName));
  }

  /**
   * Name that should be displayed on the inspector frame's tab itself.
   *
   * @return This inspector's label.
   */
  @Override
  public String getInspectorName() {
    // This text is the label on the inspector's tab.
    return ViewHelper.getTranslation( RoadPropertyKeys.INSPECTOR_MESSAGES );
  }
}
