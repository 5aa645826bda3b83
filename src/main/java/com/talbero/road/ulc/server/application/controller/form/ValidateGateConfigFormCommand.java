/*
 * Opens update form ROD093 for a gate configuration, but on submit it sends the form's changes to
 * a gate configuration validation call instead of a plain update. execute() acts only for the
 * GateConfiguration entity and only on the first primary key. The nested update command replaces
 * the submitter and sets the failure and success messages used for that validation.
 */
package com.talbero.road.ulc.server.application.controller.form;

import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.ulc.server.application.controller.form.IUpdateFormDataCommand;
import com.talbero.framework.ulc.server.application.controller.form.ShowUpdateFormCommand;
import com.talbero.framework.ulc.server.application.controller.form.UpdateFormDataCommand;
import com.talbero.framework.ulc.server.application.view.form.IMetafieldFormView;
import com.talbero.framework.ulc.server.context.UlcRequestContextFactory;
import com.talbero.road.RoadPropertyKeys;
import com.talbero.road.presentation.RoadDelegate;
import com.ulcjava.base.application.ULCRootPane;

import java.io.Serializable;

public class ValidateGateConfigFormCommand extends ShowUpdateFormCommand {


    public ValidateGateConfigFormCommand(){
        super("ROD093");
    }

    @Override
    public void execute(String inEntityName, Serializable[] inPrimaryKeys) {
        // Any other entity name makes execute a no-op, with no form and no message.
        if("GateConfiguration".equals(inEntityName)){
            // Only the first key is used, so further keys are ignored, and an empty key array
            // throws ArrayIndexOutOfBoundsException.
            super.execute(inEntityName, new Serializable[]{inPrimaryKeys[0]});
        }
    }

    /**
     * Supplies the validation-specific update command in place of the default one for the form
     * window.
     */
    protected IUpdateFormDataCommand createCommand(ULCRootPane inFormWindow, IMetafieldFormView inMetafieldFormView) {
        return new ValidateConfigUpdateFormDataCommand(inMetafieldFormView, inFormWindow);
    }

    private static class ValidateConfigUpdateFormDataCommand extends UpdateFormDataCommand {

        ValidateConfigUpdateFormDataCommand(IMetafieldFormView inFormView, ULCRootPane inFormWindow) {
            super(inFormView, inFormWindow);
            setSubmitter(new IUpdateSubmitter() {
                public BizResponse submit(String inEntityName, Serializable inPrimaryKey, FieldChanges inChanges) {
                    // Takes the user from the request context current when submit runs, not when
                    // the command was built.
                    UserContext userContext = UlcRequestContextFactory.currentUlcRequestContext().getUserContext();
                    return RoadDelegate.validateGateConfiguration(userContext, inPrimaryKey, inChanges, inEntityName);
                }
            });
            // These message keys replace the defaults, so the user sees wording about validation
            // rather than a generic update result.
            setUpdateFailedMessage(RoadPropertyKeys.GATE__ERROR_VALIDATING_CONFIG);
            setUpdateSuccessfulMessage(RoadPropertyKeys.GATE_CONFIG_VALIDATION_IS_DONE);
        }
    }

}
