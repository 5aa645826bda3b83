/*
 * Binds the IFT gate form to a GateIFTFormController and a ZkIftGateFormLayoutStrategy, and throws
 * a programming failure if either has another type. updateTranHelpButton points the transaction
 * help button at a form id built from the controller's stage and transaction type.
 * noOpenDialogsPresent counts only open print dialogs.
 */
package com.talbero.road.zk.view;

import com.talbero.framework.presentation.context.PresentationContextUtils;
import com.talbero.framework.util.BizFailure;
import com.talbero.framework.zk.help.HelpManager;
import com.talbero.road.business.atoms.TranStatusEnum;
import com.talbero.road.presentation.controller.GateIFTFormController;

import org.apache.log4j.Logger;
import org.zkoss.zul.Window;

public class GateIftZkForm extends AbstractGateZkForm {


    @Override
    protected void configureGateFormController() {
        if (getFormController() instanceof GateIFTFormController) {
            // The controller is kept in the shared gate controller field and given this form as
            // its gate UI processor.
            _gateFormController = (GateIFTFormController) getFormController();
            _gateFormController.setGateUiProcessor(this);
        } else {
            throw BizFailure.createProgrammingFailure("For Gate forms the layout strategy has to of type GateIFTFormController");
        }

    }

    @Override
    protected void configureLayoutStrategy() {

        // With no strategy configured, the "gateIftFormLayoutStrategy" bean is taken from the
        // request context; a configured strategy must be the IFT type.
        if(_layoutStrategy==null) {
            _gateFormLayoutStrategy = (ZkIftGateFormLayoutStrategy) PresentationContextUtils.getRequestContext().getBean("gateIftFormLayoutStrategy");
        } else if( _layoutStrategy instanceof ZkIftGateFormLayoutStrategy){
            _gateFormLayoutStrategy = (ZkIftGateFormLayoutStrategy) _layoutStrategy;
        }else {
            throw BizFailure.createProgrammingFailure("For Gate forms the layout strategy has to be an instance of ZkIftGateFormLayoutStrategy");
        }

    }
    /**
     *  Enables the help button with a form id built from the selected transaction type and stage.
     */
    @Override
    public void updateTranHelpButton() {

        Window window = (Window) getSpaceOwner();

        // The trouble stage is checked first and always uses ROD058, even when no transaction type
        // is selected.
        if (TranStatusEnum.TROUBLE.getKey().equals(_gateFormController.getStageId())) {
            HelpManager.enableHelpOnButton(_gateFormController.getTranHelpButton(), window, "ROD058");
        } else if (_gateFormController.getSelectedTransactionType() != null && _gateFormController.getStageId() != null) {
            // Example: transaction type key "ABC" with stage id "ingate" gives
            // "FORM_TRUCK_TRANSACTION_ABC_INGATE"; the stage part is always upper-cased.
            String formId = "FORM_TRUCK_TRANSACTION_" + _gateFormController.getSelectedTransactionType().getKey() + "_" + _gateFormController.getStageId().toUpperCase();
            HelpManager.enableHelpOnButton(_gateFormController.getTranHelpButton(), window, formId);
        } else {
            // If the transaction type or the stage is missing, the button is disabled instead of
            // pointing at a partial id.
            _gateFormController.getTranHelpButton().setEnabled(false);
        }
    }

    @Override
    public boolean noOpenDialogsPresent() {
        return _openPrintDialogs.isEmpty();
    }


    private static final Logger LOGGER = Logger.getLogger(GateIftZkForm.class);

}
