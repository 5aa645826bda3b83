/*
 * Table of chargeable appointment events that adds four correction and cancel actions on top of
 * the base variform table setup, and files its popup menu entries under "Road".
 */
package com.talbero.road.ulc.server.application.appointment.controller.table;

import com.talbero.argo.presentation.util.ArgoUserActions;
import com.talbero.argo.ulc.server.application.controller.table.ArgoDefaultVariformTableViewController;
import com.talbero.framework.ulc.server.application.controller.table.TableLocation;
import com.talbero.framework.ulc.server.application.view.table.IMetafieldTableView;

public class ChargeableAppointmentEventTableViewController extends ArgoDefaultVariformTableViewController {

    public ChargeableAppointmentEventTableViewController(String inTableVariformId){
        super(inTableVariformId);
    }


    @Override
    protected void configureTableView(IMetafieldTableView inTableView) {
        super.configureTableView(inTableView);
        TableLocation.TableLocationList tableLocations = new TableLocation.TableLocationList();
        tableLocations.add(TableLocation.CONTEXT_MENU);
        tableLocations.add(TableLocation.DOUBLE_CLICK);
        // This is the list passed to all four actions, so they show in the context menu and the
        // drop-down button pane, not on double-click.
        tableLocations = new TableLocation.TableLocationList();
        tableLocations.add(TableLocation.CONTEXT_MENU);
        tableLocations.add(TableLocation.DROP_DOWN_BUTTON_PANE);

        addRegisteredActionElement(ArgoUserActions.ROD_CORRECT_APPOINTMENT_EVENT_ATTRIBUTES, tableLocations);
        addRegisteredActionElement(ArgoUserActions.ROD_CORRECT_UNIT_EVENT_ATTRIBUTES, tableLocations);
        addRegisteredActionElement(ArgoUserActions.ROD_CORRECT_APPOINTMENT_EVENT_FLEX_FIELD, tableLocations);
        addRegisteredActionElement(ArgoUserActions.ROD_CANCEL_APPOINTMENT_EVENT, tableLocations);
    }


    /**
     * Category under which this table's popup menu actions are grouped.
     */
    protected String getPopupMenuGroupCategory() {
        return "Road";
    }
}
