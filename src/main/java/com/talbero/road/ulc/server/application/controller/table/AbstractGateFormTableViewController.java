/*
 * Base for gate-form tables built from a table variform, adding a refresh entry to the context
 * menu after the inherited table setup.
 */
package com.talbero.road.ulc.server.application.controller.table;

import com.talbero.framework.presentation.command.IEntityCommand;
import com.talbero.framework.presentation.table.ITableDefinition;
import com.talbero.framework.presentation.util.FrameworkUserActions;
import com.talbero.framework.presentation.variforms.api.TableVariform;
import com.talbero.framework.ulc.server.application.controller.table.DefaultTableActionDescriptions;
import com.talbero.framework.ulc.server.application.controller.table.TableLocation;
import com.talbero.framework.ulc.server.application.controller.table.VariformTableViewController;
import com.talbero.framework.ulc.server.application.view.table.IMetafieldTableView;

public abstract class AbstractGateFormTableViewController extends VariformTableViewController {

  public	AbstractGateFormTableViewController(String inTableVariformId) {
    super( inTableVariformId );
  }

  protected	AbstractGateFormTableViewController(TableVariform inTable) {
    super( inTable );
  }

  protected void configureTableView(IMetafieldTableView inTableView) {
    // The inherited setup runs first, and the refresh entry is then added on top of it.
    super.configureTableView(inTableView);
    ITableDefinition tableDefinition = getTableDefinition();
    boolean isAllowed = tableDefinition.isAllowed(FrameworkUserActions.REFRESH);
    // Permission and display are checked separately. When refresh is displayed but not allowed,
    // the entry is still added, only with a null command. When it is not displayed, no entry is
    // added even if it is allowed.
    IEntityCommand	command = isAllowed ? createRefreshCommand() : null;
    if (tableDefinition.isDisplayed(FrameworkUserActions.REFRESH)) {
      addActionElement(FrameworkUserActions.REFRESH, DefaultTableActionDescriptions.REFRESH_DESCRIPTION, TableLocation.CONTEXT_MENU, command);
    }
  }
}
