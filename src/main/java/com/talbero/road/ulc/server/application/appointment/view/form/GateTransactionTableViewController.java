/*
 * Drives the gate transactions table, keeping the gate form controller it was built with so the
 * table can be configured from it. Configuration adds a double-click update action whose command
 * GateFormUtil builds from that controller, after the inherited table setup.
 */
package com.talbero.road.ulc.server.application.appointment.view.form;

import com.talbero.framework.presentation.ui.FormController;
import com.talbero.framework.presentation.util.FrameworkUserActions;
import com.talbero.framework.ulc.server.application.controller.table.TableActionDescription;
import com.talbero.framework.ulc.server.application.controller.table.TableLocation;
import com.talbero.framework.ulc.server.application.view.table.IMetafieldTableView;
import com.talbero.road.presentation.IConfigurableGateFormController;
import com.talbero.road.presentation.util.GateFormUtil;
import com.talbero.road.ulc.server.application.controller.table.AbstractGateFormTableViewController;

public class GateTransactionTableViewController extends AbstractGateFormTableViewController {

    private IConfigurableGateFormController _gateFormController;

    public GateTransactionTableViewController(FormController inFormController) {

        super("TABLE_TRUCK_TRANSACTION");
        // The cast requires the form controller to implement IConfigurableGateFormController; any
        // other type fails here with a ClassCastException.
        _gateFormController = (IConfigurableGateFormController)inFormController;
    }

    @Override
    protected void configureTableView(IMetafieldTableView inTableView) {

        // Inherited setup runs first, then double-clicking a row triggers the update action with
        // the transactions command for this controller.
        super.configureTableView(inTableView);

        // Table Cell Actions
        addActionElement(FrameworkUserActions.UPDATE, new TableActionDescription(), TableLocation.DOUBLE_CLICK, GateFormUtil.getTransactionsTableDoubleClickCommand(_gateFormController));
    }

    public IConfigurableGateFormController getGateFormController() {

        return _gateFormController;
    }
}
