/*
 * Restricts the form to GateConfiguration entities. Its submit command does not run the usual
 * create/update; it sends the form's changes to the road delegate's gate configuration validation.
 * On success the status bar shows a "validation done" message. An application error opens a
 * message dialog with the gate configuration error key.
 */
package com.talbero.road.presentation.controller;

import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.presentation.FrameworkPresentationUtils;
import com.talbero.framework.presentation.ui.FormController;
import com.talbero.framework.presentation.ui.IFormController;
import com.talbero.framework.presentation.ui.command.ISubmitFormCommand;
import com.talbero.framework.presentation.ui.command.SubmitFormCommand;
import com.talbero.framework.presentation.ui.event.listener.DefaultCreateAndUpdateListener;
import com.talbero.framework.presentation.ui.message.MessageDialog;
import com.talbero.road.RoadPropertyKeys;
import com.talbero.road.presentation.RoadDelegate;

import java.io.Serializable;

/**
 * This class triggers a submitCommand for validateGateConfiguration on a gate configuration
 */
@SuppressWarnings("serial")
public class ValidateGateConfigFormController extends FormController {

    /**
     * Checking for only Gate Configuration
     *
     * @return true or false
     */
    @Override
    public boolean initForm() {
        // The base initForm() runs first. The entity name is checked only if that call succeeds,
        // so the form opens only for GateConfiguration.
        return super.initForm()
                && "GateConfiguration".equals(getEntityName());
    }

    /**
     * Each call builds a new command. The listener and the overridden submit/error handling are
     * attached to that instance.
     */
    public ISubmitFormCommand  getCreateUpdateDataCommand() {
        return new SubmitFormCommand(this, new DefaultCreateAndUpdateListener() {
            @Override
            public void updateSuccessful(IFormController inSource, BizResponse inResponse) {
                // The outer-class reference is needed because this code runs inside the anonymous
                // listener, not the controller.
                ValidateGateConfigFormController.this.getFormUiProcessor().setStatusBarMessage(
                        RoadPropertyKeys.GATE_CONFIG_VALIDATION_IS_DONE);
            }

        }) {
            @Override
            public BizResponse submit(String inEntityName, Serializable inPrimaryKey, FieldChanges inChanges) {
                // The entity name, primary key and field changes from the form are passed through
                // unchanged, together with the current user context.
                return RoadDelegate.validateGateConfiguration(FrameworkPresentationUtils.getUserContext(), inPrimaryKey, inChanges, inEntityName);
            }

            // Replaces the default error handling so the dialog is parented to the form's window
            // and titled with the gate configuration error key.
            protected void handleApplicationError(BizResponse inBizResponse) {
                MessageDialog.showMessageDialog(getFormController().getParentWindow(), inBizResponse,
                        RoadPropertyKeys.GATE__ERROR_VALIDATING_CONFIG,
                        getFormController().getApplicationErrorPropertyKey());
            }
        };
    }


}
