/*
 * Binds a preadvise gate form to its GatePreadviseFormController and keeps the transaction help
 * button bound to the preadvise transactions help entry while a stage and a transaction type are
 * selected.
 */
package com.talbero.road.ulc.server.application.appointment.view.form;

import com.talbero.framework.ulc.server.application.help.HelpManager;
import com.talbero.framework.util.BizFailure;
import com.talbero.road.presentation.controller.GatePreadviseFormController;
import com.ulcjava.base.application.ULCAbstractButton;

public class GatePreadviseUlcForm extends AbstractGateUlcForm {

    @Override
    protected void configureGateFormController() {

        // A controller of any other type raises a programming failure, so updateTranHelpButton can
        // rely on _gateFormController being set.
        if (getFormController() instanceof GatePreadviseFormController) {

            _gateFormController = (GatePreadviseFormController)getFormController();
            _gateFormController.setGateUiProcessor(this);
        } else {

            throw BizFailure.createProgrammingFailure("For Gate forms the layout strategy has to of type GatePreadviseFormController");
        }
    }

    @Override
    public void updateTranHelpButton()
    {
        ULCAbstractButton ulcTranHelpButton = (ULCAbstractButton) (Object) _gateFormController.getTranHelpButton().getAdapterButton();

        // With both a stage id and a transaction type present, help is bound; otherwise the button
        // is just disabled.
        if (_gateFormController.getStageId() != null && _gateFormController.getSelectedTransactionType() != null) {

            if (!_gateFormController.getTranHelpButton().isEnabled()) {

            }

            HelpManager.getHelp().enableHelpOnButton(ulcTranHelpButton, "FORM_PREADVISE_TRANSACTIONS");
        } else {

            _gateFormController.getTranHelpButton().setEnabled(false);
        }
    }
}
