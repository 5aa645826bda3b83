/*
 * Asks the user to confirm removing vessel preadvise transaction type entries. The base delete
 * command provides the title and the prompt for the selected keys. The yes/no answer goes to a
 * GateConfigPreadVesselTranTypeDeleteAnswerCommand built with this command and the same keys.
 */
package com.talbero.road.ulc.server.application.controller.tree;

import com.talbero.framework.presentation.command.ShowDeleteFormCommand;
import com.talbero.framework.presentation.ui.message.ButtonTypes;
import com.talbero.framework.presentation.ui.message.OptionDialog;
import com.talbero.framework.presentation.variforms.Form;

import java.io.Serializable;

/**
 * Delete command for vessel preadvise entries. It asks a yes/no question before anything is
 * removed.
 */
class ShowGateConfigPreadVesselTranTypeDeleteFormCommand extends ShowDeleteFormCommand {

	final GateConfigPreadVesselTranTypeTreeViewNodeController nodeController;

    ShowGateConfigPreadVesselTranTypeDeleteFormCommand(GateConfigPreadVesselTranTypeTreeViewNodeController nodeController, String inFormId) {
        super( inFormId );
        this.nodeController = nodeController;
    }
    /**
     * Nothing is deleted here. The option command given to the dialog does the work once the user
     * answers.
     */
    protected void show(final Form inForm, final Serializable[] inPrimaryKeys) {
    	final String entityName = "GateStageTranType";
        // The prompt and the answer handler share one key array, so the handler gets exactly the
        // rows the user was asked about.
        OptionDialog.showQuestion(getPromptMessage(inPrimaryKeys),
                getTitleMessage(),
                ButtonTypes.YES_NO, new GateConfigPreadVesselTranTypeDeleteAnswerCommand(this, inPrimaryKeys));
    }

}
