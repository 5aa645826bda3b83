/*
 * Manages the gate reference table and its create, update and delete actions. Create and update
 * open forms whose view factory applies the gate layout and watches the appointment rule-set
 * field. When a user picks a rule set that other gates already use, a warning lists those gates.
 * Delete sends one "rodDeleteGate" biz request per selected key and hands all responses back to
 * the framework's delete command.
 */
package com.talbero.road.ulc.server.application.controller.table;

import com.talbero.argo.ulc.server.application.controller.table.ArgoDefaultVariformTableViewController;
import com.talbero.framework.portal.BizRequest;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.CrudDelegate;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.presentation.command.DeleteFormDataCommand;
import com.talbero.framework.presentation.command.IEntityCommand;
import com.talbero.framework.presentation.command.ShowDeleteFormCommand;
import com.talbero.framework.presentation.variforms.Form;
import com.talbero.framework.presentation.variforms.FormAction;
import com.talbero.framework.ulc.server.application.controller.form.ShowCreateFormCommand;
import com.talbero.framework.ulc.server.application.controller.form.ShowUpdateFormCommand;
import com.talbero.framework.ulc.server.application.controller.listener.AbstractCarinaFormValueListener;
import com.talbero.framework.ulc.server.application.view.form.DefaultMetafieldFormViewFactory;
import com.talbero.framework.ulc.server.application.view.form.ILayoutStrategy;
import com.talbero.framework.ulc.server.application.view.form.IMetafieldForm;
import com.talbero.framework.ulc.server.application.view.form.IMetafieldFormView;
import com.talbero.framework.ulc.server.application.view.form.IMetafieldFormViewFactory;
import com.talbero.framework.ulc.server.application.view.form.widget.IFormWidget;
import com.talbero.framework.ulc.server.application.view.form.widget.event.FormValueEvent;
import com.talbero.framework.ulc.server.application.view.message.MessageDialog;
import com.talbero.framework.ulc.server.application.view.table.IMetafieldTableView;
import com.talbero.framework.ulc.server.context.UlcRequestContext;
import com.talbero.framework.ulc.server.context.UlcRequestContextFactory;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.BizWarning;
import com.talbero.framework.util.ValueHolder;
import com.talbero.road.RoadApptsPropertyKeys;
import com.talbero.road.RoadField;
import com.talbero.road.presentation.appointment.AppointmentDelegate;
import com.talbero.road.ulc.server.application.view.form.GateReferenceLayoutStrategy;

import java.io.Serializable;

/**
 * Gate Table ViewController for the Master Window. Adds listener capabilities available to the table
 *
 */
public class GateReferenceTableViewController extends ArgoDefaultVariformTableViewController {

    public GateReferenceTableViewController(String inTableVariformId, String inFormVariformId) {
        super(inTableVariformId, inFormVariformId);
    }

    @Override
    protected IEntityCommand createCreateCommand(String inFormId, IMetafieldTableView inTableView) {
        // The anonymous subclass only swaps the view factory, so create forms get the gate layout
        // and the rule-set listener while everything else stays the framework default.
        return new ShowCreateFormCommand(inFormId) {
            protected IMetafieldFormViewFactory createFormViewFactory(Form inForm, FormAction inFormAction) {
                return new GateReferenceMetafieldFormViewFactory(inForm, inFormAction);
            }
        };
    }

    @Override
    protected IEntityCommand createUpdateCommand(String inFormId, IMetafieldTableView inTableView) {
        // Same factory as create, so edit forms show the same layout and the same shared rule-set
        // warning.
        return new ShowUpdateFormCommand(inFormId){
            protected IMetafieldFormViewFactory createFormViewFactory(Form inForm, FormAction inFormAction) {
                return new GateReferenceMetafieldFormViewFactory(inForm, inFormAction);
            }
        };
    }

    @Override
    protected IEntityCommand createDeleteCommand(String inFormId, IMetafieldTableView inTableView) {
        // The submitter reads the user context of the current ULC request each time it runs, so
        // deletes go out under whoever is using the window at submit time.
        DeleteFormDataCommand.IDeleteSubmitter deleteSubmitter = new DeleteFormDataCommand.IDeleteSubmitter() {
            @Override
            public BizResponse[] submit(String inEntityName, Serializable[] inPrimaryKeys) {
                UlcRequestContext ulcRequestContext = UlcRequestContextFactory.currentUlcRequestContext();
                UserContext userContext = ulcRequestContext.getUserContext();
                // The response array matches the key array by index, so responses[i] belongs to
                // inPrimaryKeys[i]; an empty selection yields an empty array and sends no
                // requests.
                BizResponse[] responses = new BizResponse[inPrimaryKeys.length];
                for (int itr = 0; itr < inPrimaryKeys.length; itr++) {
                   // Each gate is deleted in its own request, so one failing key does not stop the
                   // keys after it.
                   responses[itr] = deleteGate(userContext, inPrimaryKeys[itr]);
                }
                return responses;
            }
        };

        DeleteFormDataCommand deleteCommand = new DeleteFormDataCommand();
        deleteCommand.setSubmitter(deleteSubmitter);

        // The show command opens the delete form and, on confirmation, runs the delete command
        // that holds the per-gate submitter.
        ShowDeleteFormCommand showDeleteCommand = new ShowDeleteFormCommand(inFormId);
        showDeleteCommand.setDeleteCommand(deleteCommand);

        return showDeleteCommand;
    }


    /**
     *  Wrapper for rodDeleteGate biz action. Returns the response for more checks.
     */
    private BizResponse deleteGate(UserContext inUserContext, Serializable inGateGkey){
        // The gate key travels under the GATE_GKEY field name as its parameter name. The response
        // is returned as is, so errors are left for the caller to report.
        BizRequest request = new BizRequest(inUserContext);
        request.setParameter(RoadField.GATE_GKEY.toString(), inGateGkey);

        return CrudDelegate.executeBizRequest(request, "rodDeleteGate");
    }

    /**
     * Gate View Factory
     */
    private class GateReferenceMetafieldFormViewFactory extends DefaultMetafieldFormViewFactory {

        private GateReferenceMetafieldFormViewFactory(Form inForm, FormAction inFormAction) {
            super(inForm, inFormAction);
        }

        /**
         * Gives gate forms the layout from GateReferenceLayoutStrategy in place of the default
         * one.
         */
        @Override
        protected ILayoutStrategy createLayout() {
            return new GateReferenceLayoutStrategy();
        }

        @Override
        protected void configureView(IMetafieldFormView inView) {
            super.configureView(inView);

            // The form's variform must contain GATE_APPT_RULE_SET; otherwise apptRuleWidget is
            // null and adding the listener fails.
            final IMetafieldForm form = inView.getForm();
            final IFormWidget apptRuleWidget = form.getFormWidget(RoadField.GATE_APPT_RULE_SET);
            apptRuleWidget.addFormValueListener(new AbstractCarinaFormValueListener() {
                public void safeValueChanged(FormValueEvent inEvent) {
                    // The ValueHolder holds the rule set the form was loaded with, which the check
                    // below compares to the widget's current value.
                    ValueHolder values = form.getValues();
                    Object persistedRuleSet = values.getFieldValue(RoadField.GATE_APPT_RULE_SET);

                    // The value of the edit and its old value will be the same when menu-tabs are clicked.
                    Serializable apptRuleGkey = (Serializable)apptRuleWidget.getValue();
                    // The warning fires only for a real, non-null change. Clearing the field or
                    // picking the rule set already stored stays silent.
                    if (apptRuleGkey != null && !apptRuleGkey.equals(persistedRuleSet)) {

                        // The widget will have the old value or null for new gates.
                        Serializable gateGkey = (Serializable)form.getValues().getEntityPrimaryKey();
                        // The current gate's key goes along with the rule set, and the returned
                        // ids name other gates using that rule set. A null key (new gate) is
                        // passed as is.
                        String[] gateIds = AppointmentDelegate.getAdditionalGateIdsUsingAppointmentRuleSet(getUserContext(), apptRuleGkey, gateGkey);
                        if (gateIds != null && gateIds.length > 0) {
                            StringBuffer ids = new StringBuffer();
                            // Joins the ids with ", " between entries, e.g. {"G1", "G2"} gives
                            // "G1, G2". A single id gets no separator.
                            for (int i = 0; i < gateIds.length; i++) {
                                if (i != 0) {
                                    ids.append(", "); // list seperator
                                }
                                ids.append(gateIds[i]);
                            }
                            // The message gets the rule set's display text from the widget and the
                            // joined gate ids. Null or empty results show no dialog.
                            BizViolation warning = BizWarning.create(RoadApptsPropertyKeys.WARNING_GATE_USES_SHARED_APPOINTMENT_RULE, null, apptRuleWidget.getUiValue(), ids.toString());
                            MessageDialog.showMessageDialog(warning, null, RoadApptsPropertyKeys.LABEL_DUPLICATE_APPT_RULE_SET_USE);
                        }
                    }
                }
            });
        }
    }
}
