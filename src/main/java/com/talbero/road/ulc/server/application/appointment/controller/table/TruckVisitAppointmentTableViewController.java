/*
 * Sets up the truck visit appointment table. The inspect action opens on double click and in the
 * context menu, and the road appointment actions go in the drop-down button pane and the context
 * menu. A selection listener sends the primary keys of all selected rows to the appointment
 * facade. That single answer enables or disables both the cancel and the close actions in both
 * places. Creating and updating rows use the truck visit appointment form commands.
 */
package com.talbero.road.ulc.server.application.appointment.controller.table;

import com.talbero.argo.presentation.util.ArgoUserActions;
import com.talbero.argo.ulc.server.application.controller.table.ArgoDefaultVariformTableViewController;
import com.talbero.framework.portal.context.PortalApplicationContext;
import com.talbero.framework.presentation.command.IEntityCommand;
import com.talbero.framework.presentation.util.FrameworkUserActions;
import com.talbero.framework.presentation.util.UserAction;
import com.talbero.framework.ulc.server.application.controller.listener.AbstractCarinaListSelectionListener;
import com.talbero.framework.ulc.server.application.controller.table.TableLocation;
import com.talbero.framework.ulc.server.application.model.table.IMetafieldTableModel;
import com.talbero.framework.ulc.server.application.view.table.IMetafieldTableView;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.framework.util.message.MessageCollectorFactory;
import com.talbero.road.portal.IAppointmentBizFacade;
import com.talbero.road.ulc.server.application.controller.RoadUiEntityCommandProvider;
import com.talbero.road.ulc.server.application.controller.form.TruckVisitAppointmentCreateFormCommand;
import com.talbero.road.ulc.server.application.controller.form.TruckVisitAppointmentUpdateFormCommand;
import com.ulcjava.base.application.ULCComponent;
import com.ulcjava.base.application.ULCListSelectionModel;
import com.ulcjava.base.application.event.ListSelectionEvent;

import java.util.List;

public class TruckVisitAppointmentTableViewController extends ArgoDefaultVariformTableViewController {

    public TruckVisitAppointmentTableViewController(String inTableVariformId, String inFormVariformId) {
        super(inTableVariformId, inFormVariformId);
    }

    /**
     * Configures table controller
     *
     * @param inTableView - table view
     */
    @Override
    protected void configureTableView(IMetafieldTableView inTableView){
        super.configureTableView(inTableView);

        // Adds the selection listener that turns cancel and close on or off.
        configureUserActions(inTableView);

        // These locations are used only for the inspect action registered below.
        TableLocation.TableLocationList tableLocations = new TableLocation.TableLocationList();
        tableLocations.add(TableLocation.CONTEXT_MENU);
        tableLocations.add(TableLocation.DOUBLE_CLICK);
        // Update and view are taken off double click so that double click opens only the inspect
        // action.
        removeActionElement(FrameworkUserActions.UPDATE, TableLocation.DOUBLE_CLICK);
        //on double click opens appointment inspect so remove view action from the locations
        removeActionElement(FrameworkUserActions.VIEW, TableLocation.DOUBLE_CLICK);
        addRegisteredActionElement(ArgoUserActions.ROD_INSPECT_TRUCK_VISIT_APPOINTMENT, tableLocations);

        // A fresh list, so the road actions go to the drop-down pane and the context menu but not
        // to double click.
        tableLocations = new TableLocation.TableLocationList();
        tableLocations.add(TableLocation.DROP_DOWN_BUTTON_PANE);
        tableLocations.add(TableLocation.CONTEXT_MENU);

        List<UserAction> actions = RoadUiEntityCommandProvider.getTvapptActions();

        for (UserAction userAction : actions) {
            addRegisteredActionElement(userAction, tableLocations);
        }
    }

    /**
     * Adds listener on selection on the table; this listener sends the selected gkeys to the cancel/close
     * secondary check
     *
     * @param inTableView - table view
     */
    private void configureUserActions(final IMetafieldTableView inTableView){
        // The model and selection model are captured for the listener, which maps selected row
        // indices to primary keys.
        final IMetafieldTableModel tableModel = inTableView.getTable().getMetafieldTableModel();
        final ULCListSelectionModel selectionModel = inTableView.getTable().getSelectionModel();

        inTableView.getTable().getSelectionModel().addListSelectionListener(new AbstractCarinaListSelectionListener(){
            @Override
            protected void safeValueChanged(ListSelectionEvent inEvent) {
                // The array is sized by the selection count. For example, selecting rows 2 and 5
                // gives indices [2, 5] and two keys, each cast to Long.
                Long[] apptGkeys = new Long[selectionModel.getSelectedIndicesCount()];
                int[] selectedIndices = selectionModel.getSelectedIndices();
                for (int index = 0; index < apptGkeys.length; index++) {
                    apptGkeys[index] = ((Long)tableModel.getPrimaryKey(selectedIndices[index]));
                }

                // The facade is looked up by bean name each time the selection changes.
                IAppointmentBizFacade apptBizFacade = (IAppointmentBizFacade) PortalApplicationContext.getBean("appointmentBizFacade");
                MessageCollector mc = MessageCollectorFactory.createMessageCollector();
                // The facade gives one answer for the whole selection; the messages it collects
                // are not shown to the user here.
                Boolean canEnable = apptBizFacade.isCancelOrCloseAllowedForTVAppointment(getUserContext(), mc, apptGkeys);

                // Cancel and close always get the same enabled state.
                enableDisableCancelCloseAction(ArgoUserActions.ROD_CANCEL_TRUCK_VISIT_APPOINTMENT, canEnable);
                enableDisableCancelCloseAction(ArgoUserActions.ROD_CLOSE_TRUCK_VISIT_APPOINTMENT, canEnable);
            }
        });
    }

    /**
     * Enables/disables user action elements
     *
     * @param inUserAction - action for which we need to enable/disable buttons/menus
     * @param inIsEnabled - true/false to set the enabled state for the action.
     */
    private void enableDisableCancelCloseAction(UserAction inUserAction, boolean inIsEnabled) {
        // Actions the user is not granted are left alone.
        if (isGrantedBySecurity(inUserAction)) {
            // In the drop-down pane the element is found under the select-action group; in the
            // context menu it is found directly.
            ULCComponent element = getActionElement(FrameworkUserActions.SELECT_ACTION, inUserAction, TableLocation.DROP_DOWN_BUTTON_PANE);
            element.setEnabled(inIsEnabled);
            element = getActionElement(inUserAction, TableLocation.CONTEXT_MENU);
            element.setEnabled(inIsEnabled);
        }
    }

    @Override
    protected String getPopupMenuGroupCategory() {
        // Category name used to group this table's popup menu entries.
        return "Road";
    }

    @Override
    protected IEntityCommand createCreateCommand(String inFormId, IMetafieldTableView inTableView) {
        // Creating from this table opens the truck visit appointment create command for the given
        // form.
        return new TruckVisitAppointmentCreateFormCommand(inFormId);
    }

    @Override
    protected IEntityCommand createUpdateCommand(String inFormId, IMetafieldTableView inTableView) {
        // Updating uses the matching update command; neither command uses the table view.
        return new TruckVisitAppointmentUpdateFormCommand(inFormId);
    }
}
