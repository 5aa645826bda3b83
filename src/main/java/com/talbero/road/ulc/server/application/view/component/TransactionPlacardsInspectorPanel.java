/*
 * Lists the placards of one truck transaction in a child table inspector tab, with all table work
 * done by the base panel and the controller passed to it.
 */
package com.talbero.road.ulc.server.application.view.component;

import com.talbero.argo.ulc.server.application.controller.table.ArgoDefaultVariformChildTableViewController;
import com.talbero.argo.ulc.server.application.view.component.AbstractChildTableViewInspectorPanel;
import com.talbero.framework.ulc.server.application.view.ViewHelper;
import com.talbero.road.RoadField;
import com.talbero.road.RoadPropertyKeys;

import java.io.Serializable;

/**
 * Inspector panel for the placards of a truck transaction.
 */
public class TransactionPlacardsInspectorPanel extends AbstractChildTableViewInspectorPanel {

  public TransactionPlacardsInspectorPanel(Serializable inUeGkey) {
    // The controller is created fresh for each panel rather than looked up by name, and it is
    // given the TRANPLACARD_TRAN field along with the key passed to the base class.
    super(inUeGkey, null, new ArgoDefaultVariformChildTableViewController("ROD082", null, RoadField.TRANPLACARD_TRAN) );
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public String getInspectorName() {
    return ViewHelper.getTranslation( RoadPropertyKeys.INSPECTOR_PLACARDS );
  }

}
