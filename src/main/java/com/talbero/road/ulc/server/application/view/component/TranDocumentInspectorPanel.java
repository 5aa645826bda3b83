/*
 * Shows the documents belonging to one transaction as a child table, passing the transaction key
 * and entity name to the base class together with a document table controller built for that same
 * entity.
 */
package com.talbero.road.ulc.server.application.view.component;

import com.talbero.argo.ulc.server.application.view.component.AbstractChildTableViewInspectorPanel;
import com.talbero.framework.ulc.server.application.view.ViewHelper;
import com.talbero.road.RoadPropertyKeys;
import com.talbero.road.ulc.server.application.controller.table.TranDocumentChildTableViewController;

import java.io.Serializable;

/**
 * Inspector for the Documents section of the horizontal split of Transaction Manager.
 *
 */
public class TranDocumentInspectorPanel extends AbstractChildTableViewInspectorPanel {

  public TranDocumentInspectorPanel( Serializable inTranGkey, String inEntityName ) {
    // The (String) cast binds the null to a String-typed parameter, so the call compiles to a
    // single controller constructor.
    super( inTranGkey, inEntityName,
           new TranDocumentChildTableViewController( "ROD051", (String)null, inEntityName ) );
  }

  public String getInspectorName() {
    return ViewHelper.getTranslation( RoadPropertyKeys.INSPECTOR_DOCUMENTS );
  }

}
