/*
 * Archived truck visit query table that takes update and view off double click and registers the
 * archived truck visit inspect action for the context menu and double click.
 */
package com.talbero.road.ulc.server.application.controller.table;

import com.talbero.argo.presentation.util.ArgoUserActions;
import com.talbero.argo.ulc.server.application.controller.table.ArgoDefaultVariformTableViewController;
import com.talbero.framework.presentation.util.FrameworkUserActions;
import com.talbero.framework.ulc.server.application.controller.table.TableLocation;
import com.talbero.framework.ulc.server.application.view.table.IMetafieldTableView;

public class ArchiveTruckVisitQueryTableViewController extends ArgoDefaultVariformTableViewController {

  public ArchiveTruckVisitQueryTableViewController(String inTableVariformId) {
    super(inTableVariformId);
  }

  protected void configureTableView(IMetafieldTableView inTableView) {
    super.configureTableView(inTableView);
    TableLocation.TableLocationList tableLocations = new TableLocation.TableLocationList();
    tableLocations.add(TableLocation.CONTEXT_MENU);
    tableLocations.add(TableLocation.DOUBLE_CLICK);

    // Update and view are removed only at the double-click location, leaving double click to the
    // inspect action added below.
    this.removeActionElement( FrameworkUserActions.UPDATE, TableLocation.DOUBLE_CLICK );
    this.removeActionElement( FrameworkUserActions.VIEW, TableLocation.DOUBLE_CLICK );

    // The same location list carries the inspect action to both the context menu and double click.
    addRegisteredActionElement(ArgoUserActions.ROD_INSPECT_ARCHIVED_TRUCK_VISIT, tableLocations);
  }

}
