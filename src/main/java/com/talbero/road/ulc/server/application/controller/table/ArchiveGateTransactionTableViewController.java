/*
 * Archived gate transaction table that takes update and view off double click, offers the archived
 * truck transaction inspect action in the context menu and on double click, and files its popup
 * menu under a fixed group.
 */
package com.talbero.road.ulc.server.application.controller.table;

import com.talbero.argo.presentation.util.ArgoUserActions;
import com.talbero.argo.ulc.server.application.controller.table.ArgoDefaultVariformTableViewController;
import com.talbero.framework.presentation.util.FrameworkUserActions;
import com.talbero.framework.ulc.server.application.controller.table.TableLocation;
import com.talbero.framework.ulc.server.application.view.table.IMetafieldTableView;

public class ArchiveGateTransactionTableViewController extends ArgoDefaultVariformTableViewController {

  public ArchiveGateTransactionTableViewController(String inTableVariformId) {
    super(inTableVariformId);
  }

  protected void configureTableView(IMetafieldTableView inTableView) {
    super.configureTableView(inTableView);
    TableLocation.TableLocationList inspectorTableLocations = new TableLocation.TableLocationList();
    inspectorTableLocations.add(TableLocation.CONTEXT_MENU);
    inspectorTableLocations.add(TableLocation.DOUBLE_CLICK);

    // Update and view are removed from the double-click location so that location is left to the
    // inspect action registered below.
    this.removeActionElement( FrameworkUserActions.UPDATE, TableLocation.DOUBLE_CLICK );
    this.removeActionElement( FrameworkUserActions.VIEW, TableLocation.DOUBLE_CLICK );

    addRegisteredActionElement(ArgoUserActions.ROD_INSPECT_ARCHIVED_TRUCK_TRANSACTION, inspectorTableLocations);
  }

  /**
   * Popup menu entries for this table are grouped under the fixed Road category.
   */
  protected String getPopupMenuGroupCategory() {
    return "Road";
  }

}
