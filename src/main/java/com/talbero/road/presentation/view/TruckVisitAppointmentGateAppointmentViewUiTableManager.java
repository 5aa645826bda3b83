/*
 * Table manager for the gate appointments attached to one truck visit appointment. createQuery
 * narrows the inherited query to gate appointments whose truck visit appointment is the first key
 * in the parent command's "source" list. getEntityDeleteCommand replaces the usual delete with a
 * prompt whose confirmation calls AppointmentHelper.disassociateGateAppts for the selected rows.
 * The truck visit appointment key used there is read at submit time from the DELETE command's
 * "masterRefFieldValue" attribute.
 */
package com.talbero.road.presentation.view;

import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.query.DataQuery;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.presentation.FrameworkPresentationUtils;
import com.talbero.framework.presentation.command.DeleteFormDataCommand;
import com.talbero.framework.presentation.command.IBaseCommand;
import com.talbero.framework.presentation.command.IEntityCommand;
import com.talbero.framework.presentation.command.ShowDeleteFormCommand;
import com.talbero.framework.presentation.command.VariformUiCommand;
import com.talbero.framework.presentation.ui.table.ITableController;
import com.talbero.framework.presentation.util.FrameworkUserActions;
import com.talbero.road.RoadApptsField;
import com.talbero.road.RoadPropertyKeys;
import com.talbero.road.presentation.AppointmentHelper;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

public class TruckVisitAppointmentGateAppointmentViewUiTableManager extends GateAppointmentSharedUiTableManager {

    @Override
    public DataQuery createQuery() {
        DomainQuery domainQuery = (DomainQuery) super.createQuery();

        //Retrieving the attached tvappt - to filter the list of gate appointments displayed.
        Object parent = getAttribute("parent");
        // Without a VariformUiCommand parent no filter is added, and the inherited query is
        // returned unchanged.
        if (parent != null && parent instanceof VariformUiCommand) {
            VariformUiCommand tvapptCommand = (VariformUiCommand) parent;
            List<Serializable> gkeys = (List<Serializable>) tvapptCommand.getAttribute("source");
            // Only the first source key is used, so with source [88] the query keeps rows whose
            // truck visit appointment equals 88.
            if (!gkeys.isEmpty()) {
                domainQuery.addDqPredicate(PredicateFactory.eq(RoadApptsField.GAPPT_TRUCK_VISIT_APPOINTMENT, gkeys.get(0)));
            }
        }
        return domainQuery;

    }

    @Override
    protected IEntityCommand getEntityDeleteCommand(final String inFormId, final Map inArgs) {
        final Map attributes = inArgs;
        // The submitter runs when the user confirms, not when this method runs. So it looks up the
        // controller and its DELETE command from the captured argument map at that later time.
        DeleteFormDataCommand.IDeleteSubmitter deleteSubmitter = new DeleteFormDataCommand.IDeleteSubmitter() {
            @Override
            public BizResponse[] submit(String inEntityName, Serializable[] inPrimaryKeys) {
                ITableController tableController = (ITableController) attributes.get("controller");
                IBaseCommand deleteCommand = (IBaseCommand) tableController.getCommand(FrameworkUserActions.DELETE);
                final Serializable truckVisitAppointmentGkey = (Serializable) deleteCommand.getAttribute("masterRefFieldValue");
                // One response covers all selected primary keys, since the helper is called once
                // with the whole array.
                return new BizResponse[]{AppointmentHelper.disassociateGateAppts(FrameworkPresentationUtils.getUserContext(), inPrimaryKeys, truckVisitAppointmentGkey)};
            }
        };

        DeleteFormDataCommand deleteCommand = new DeleteFormDataCommand();
        deleteCommand.setSubmitter(deleteSubmitter);
        deleteCommand.setDeleteFailedMessage(RoadPropertyKeys.DISASSOCIATE_GATE_APPOINTMENT_FAILED);

        // The show command wraps the delete command, so the prompt and title keys are shown before
        // the submitter is reached.
        ShowDeleteFormCommand showDeleteCommand = new ShowDeleteFormCommand(inFormId);
        showDeleteCommand.setDeleteCommand(deleteCommand);
        showDeleteCommand.setPromptMessage(RoadPropertyKeys.GATE__DISASSOCIATE_ALL_SELECTED_GATE_APPOINTMENTS);
        showDeleteCommand.setTitleMessage(RoadPropertyKeys.DISASSOCIATE_GATE_APPOINTMENT);

        return showDeleteCommand;
    }
}
