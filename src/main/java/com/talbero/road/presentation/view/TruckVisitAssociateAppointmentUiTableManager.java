/*
 * Table manager for gate appointments associated with a truck visit appointment. createQuery keeps
 * only gate appointments whose truck visit appointment is the first key of the parent command's
 * "source" list. getEntityDeleteCommand turns the delete action into a confirmation prompt that
 * disassociates the selected gate appointments through AppointmentHelper. When the DELETE command
 * carries no "masterRefFieldValue", both paths read the same parent "source" list, so the delete
 * target matches the filter used for display.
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
import com.talbero.framework.presentation.view.DefaultSharedUiTableManager;
import com.talbero.road.RoadApptsField;
import com.talbero.road.RoadPropertyKeys;
import com.talbero.road.presentation.AppointmentHelper;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

public class TruckVisitAssociateAppointmentUiTableManager extends DefaultSharedUiTableManager {

    /**
     * Builds a ShowDeleteFormCommand for inFormId. Its inner DeleteFormDataCommand delegates to
     * the submitter below and reports DISASSOCIATE_GATE_APPOINTMENT_FAILED on failure.
     */
    protected IEntityCommand getEntityDeleteCommand(final String inFormId, final Map inArgs) {
        final Map attributes = inArgs;
        DeleteFormDataCommand.IDeleteSubmitter deleteSubmitter = new DeleteFormDataCommand.IDeleteSubmitter() {
            @Override
            public BizResponse[] submit(String inEntityName, Serializable[] inPrimaryKeys) {
                ITableController tableController = (ITableController) attributes.get("controller");
                IBaseCommand deleteCommand = (IBaseCommand) tableController.getCommand(FrameworkUserActions.DELETE);
                Serializable truckVisitAppointmentGkey = (Serializable) deleteCommand.getAttribute("masterRefFieldValue");
                // The master reference value takes precedence and the parent lookup is only a
                // fallback. If both fail, the helper receives a null truck visit appointment key.
                if (truckVisitAppointmentGkey == null) {
                    // The qualified this makes explicit that the attribute is read from the
                    // enclosing table manager rather than from the submitter.
                    Object parent = TruckVisitAssociateAppointmentUiTableManager.this.getAttribute("parent");
                    if (parent != null && parent instanceof VariformUiCommand) {
                        VariformUiCommand tvapptCommand = (VariformUiCommand) parent;
                        List<Serializable> gkeys = (List<Serializable>) tvapptCommand.getAttribute("source");
                        // For example, source [73, 90] gives 73, while a null or empty list leaves
                        // the key null.
                        truckVisitAppointmentGkey = gkeys != null && !gkeys.isEmpty() ? gkeys.get(0) : null;
                    }
                }
                return new BizResponse[]{AppointmentHelper.disassociateGateAppts(FrameworkPresentationUtils.getUserContext(), inPrimaryKeys, truckVisitAppointmentGkey)};
            }
        };

        DeleteFormDataCommand deleteCommand = new DeleteFormDataCommand();
        deleteCommand.setSubmitter(deleteSubmitter);
        deleteCommand.setDeleteFailedMessage(RoadPropertyKeys.DISASSOCIATE_GATE_APPOINTMENT_FAILED);

        ShowDeleteFormCommand showDeleteCommand = new ShowDeleteFormCommand(inFormId);
        showDeleteCommand.setDeleteCommand(deleteCommand);
        showDeleteCommand.setPromptMessage(RoadPropertyKeys.GATE__DISASSOCIATE_ALL_SELECTED_GATE_APPOINTMENTS);
        showDeleteCommand.setTitleMessage(RoadPropertyKeys.DISASSOCIATE_GATE_APPOINTMENT);

        return showDeleteCommand;
    }

    @Override
    public DataQuery createQuery() {
        DomainQuery domainQuery = (DomainQuery) super.createQuery();
        // With no VariformUiCommand parent, the inherited query is returned without the truck
        // visit appointment filter.
        Object parent = getAttribute("parent");
        if (parent != null && parent instanceof VariformUiCommand) {
            VariformUiCommand tvapptCommand = (VariformUiCommand) parent;
            List<Serializable> gkeys = (List<Serializable>) tvapptCommand.getAttribute("source");
            // As in the submitter above, a null or empty source list adds no filter.
            if (gkeys != null && !gkeys.isEmpty()) {
                domainQuery.addDqPredicate(PredicateFactory.eq(RoadApptsField.GAPPT_TRUCK_VISIT_APPOINTMENT, gkeys.get(0)));
            }
        }
        return domainQuery;
    }
}
