/*
 * Shows the messages belonging to one transaction as a child table, handing the base class the
 * transaction key, entity name and a message table controller built for that entity.
 */
package com.talbero.road.ulc.server.application.view.component;

import com.talbero.argo.ulc.server.application.view.component.AbstractChildTableViewInspectorPanel;
import com.talbero.framework.ulc.server.application.view.ViewHelper;
import com.talbero.road.RoadPropertyKeys;
import com.talbero.road.ulc.server.application.controller.table.TranMessagesChildTableViewController;

import java.io.Serializable;

/**
 * Inspector for the Messages section of the horizontal split of Transaction Manager.
 *
 */
public class TranMessagesInspectorPanel extends AbstractChildTableViewInspectorPanel {
  public TranMessagesInspectorPanel( Serializable inTranGkey, String inEntityName ) {
    // The controller gets a fixed "ROD068" first argument and the panel's own entity name; the
    // cast binds the null to a String-typed parameter.
    super( inTranGkey, inEntityName,
           new TranMessagesChildTableViewController( "ROD068", (String)null, inEntityName ) );
  }

  public String getInspectorName() {
    return ViewHelper.getTranslation( RoadPropertyKeys.INSPECTOR_MESSAGES );
  }
}
