/*
 * Binds the pre-advise gate form to a GatePreadviseFormController and a
 * ZkPreadviseGateFormLayoutStrategy, and throws a programming failure if either has another type.
 * updateTranHelpButton enables the transaction help button only once both a stage and a
 * transaction type are set.
 */
package com.talbero.road.zk.view;

import com.talbero.framework.presentation.context.PresentationContextUtils;
import com.talbero.framework.util.BizFailure;
import com.talbero.framework.zk.help.HelpManager;
import com.talbero.road.presentation.controller.GatePreadviseFormController;

import org.zkoss.zul.Window;

public class GatePreadviseZkForm extends AbstractGateZkForm {

    @Override
    protected void configureGateFormController() {
        if (getFormController() instanceof GatePreadviseFormController) {
            // The controller is kept in the shared gate controller field and given this form as
            // its gate UI processor.
            _gateFormController = (GatePreadviseFormController) getFormController();
            _gateFormController.setGateUiProcessor(this);
        } else {
            throw BizFailure.createProgrammingFailure("For Gate forms the layout strategy has to of type GatePreadviseFormController");
        }

    }

    @Override
    void configureLayoutStrategy() {
        // With no strategy configured, the "gatePreadviseFormLayoutStrategy" bean is taken from
        // the request context; a configured strategy must be the pre-advise type.
        if(_layoutStrategy==null) {
            _gateFormLayoutStrategy = (ZkPreadviseGateFormLayoutStrategy) PresentationContextUtils.getRequestContext().getBean("gatePreadviseFormLayoutStrategy");
        } else if( _layoutStrategy instanceof ZkPreadviseGateFormLayoutStrategy){
            _gateFormLayoutStrategy = (ZkPreadviseGateFormLayoutStrategy) _layoutStrategy;
        }else {
            throw BizFailure.createProgrammingFailure("For Gate forms the layout strategy has to be an instance of ZkPreadviseGateFormLayoutStrategy");
        }
    }

    @Override
    public void updateTranHelpButton() {
        Window window = (Window) getSpaceOwner();
        // Both a stage and a transaction type must be set; if either is missing the button is
        // disabled.
        if (_gateFormController.getStageId() == null || _gateFormController.getSelectedTransactionType() == null) {
            _gateFormController.getTranHelpButton().setEnabled(false);
        } else {
            // One help form serves every transaction type and stage, unlike the IFT form, which
            // builds the id from both.
            String formId = "FORM_PREADVISE_TRANSACTIONS";
            HelpManager.enableHelpOnButton(_gateFormController.getTranHelpButton(), window, formId);
        }
    }
}
