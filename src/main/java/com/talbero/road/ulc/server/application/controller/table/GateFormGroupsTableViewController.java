/*
 * Gate-form groups table whose model starts as an empty query result over the table definition's
 * viewable fields. It inherits the refresh context entry from the gate-form base.
 */
package com.talbero.road.ulc.server.application.controller.table;

import com.talbero.framework.metafields.MetafieldIdList;
import com.talbero.framework.presentation.variforms.api.TableVariform;
import com.talbero.framework.query.common.impl.QueryResultImpl;
import com.talbero.framework.ulc.server.application.model.table.AbstractMetafieldTableModel;
import com.talbero.framework.ulc.server.application.model.table.QueryResultTableModel;

import java.util.Collections;

public class GateFormGroupsTableViewController extends AbstractGateFormTableViewController {

  public GateFormGroupsTableViewController(TableVariform inTable) {
    super( inTable );
  }

  public GateFormGroupsTableViewController(String inTableVariformId ) {
    super( inTableVariformId );
  }

  protected AbstractMetafieldTableModel createTableModel() {
    // The model uses the Group entity name, and no rows are fetched when it is created.
    MetafieldIdList inViewableFields = getTableDefinition().getViewableFields( getRequestContext() );
    final QueryResultTableModel tableModel = new QueryResultTableModel(new QueryResultImpl(Collections.emptyList()),
            inViewableFields, "Group", getTableDefinition());

    return tableModel;
  }
}
