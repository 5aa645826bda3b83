/*
 * Gate-form appointments table whose model starts as an empty query result and whose visible
 * columns can be narrowed to those a road facade derives from an appointments tab filter. The
 * filter id is read while the view configuration is being created, so setFilterId has to come
 * before that for the filter to count. The facade is looked up by bean name each time the
 * configuration is built.
 */
package com.talbero.road.ulc.server.application.controller.table;

import com.talbero.framework.metafields.MetafieldIdList;
import com.talbero.framework.portal.context.PortalApplicationContext;
import com.talbero.framework.presentation.variforms.api.TableVariform;
import com.talbero.framework.query.common.impl.QueryResultImpl;
import com.talbero.framework.ulc.server.application.model.table.AbstractMetafieldTableModel;
import com.talbero.framework.ulc.server.application.model.table.QueryResultTableModel;
import com.talbero.framework.ulc.server.application.view.table.DefaultMetafieldTableViewConfiguration;
import com.talbero.framework.ulc.server.application.view.table.IMetafieldTableViewConfiguration;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.framework.util.message.MessageCollectorFactory;
import com.talbero.road.portal.IRoadBizFacade;

import java.util.Collections;

public class GateFormAppointmentsTableViewController extends AbstractGateFormTableViewController {

  public GateFormAppointmentsTableViewController(TableVariform inTable) {
    super( inTable );
  }

  public GateFormAppointmentsTableViewController(String inTableVariformId ) {
    super( inTableVariformId );
  }

  protected AbstractMetafieldTableModel createTableModel() {
    MetafieldIdList inViewableFields = getTableDefinition().getViewableFields( getRequestContext() );
    // The model is created empty over the table definition's viewable fields for the
    // GateAppointment entity, and no rows are fetched here.
    final QueryResultTableModel tableModel = new QueryResultTableModel(new QueryResultImpl(Collections.emptyList()),
            inViewableFields, "GateAppointment", getTableDefinition());

    return tableModel;
  }

  protected IMetafieldTableViewConfiguration createTableViewConfiguration() {
    final IMetafieldTableViewConfiguration configuration = super.createTableViewConfiguration();
    // Field narrowing applies only to the default configuration type. Any other configuration is
    // returned exactly as super built it.
    if (configuration instanceof DefaultMetafieldTableViewConfiguration) {
      MetafieldIdList viewableFields = getConfiguredViewableFields();
      // An empty field list leaves the visible fields as super configured them, for example when
      // the filter yields no display fields.
      if (viewableFields.getSize() > 0) {
        ((DefaultMetafieldTableViewConfiguration)configuration).setVisibleFields(viewableFields);
      }
    }
    return configuration;
  }

  private MetafieldIdList getConfiguredViewableFields() {
    IRoadBizFacade roadBizFacade = (IRoadBizFacade) PortalApplicationContext.getBean("roadBizFacade");
    MessageCollector mc = MessageCollectorFactory.createMessageCollector();
    // Passes the stored filter id as it is, which is null if setFilterId was never called.
    return roadBizFacade.getDisplayFieldsFromAppointmentsTabFilter(getUserContext(), mc, _defaultFilterId);
  }

  private String _defaultFilterId;

  public void setFilterId(String inFilterId) {
    _defaultFilterId = inFilterId;
  }


}
