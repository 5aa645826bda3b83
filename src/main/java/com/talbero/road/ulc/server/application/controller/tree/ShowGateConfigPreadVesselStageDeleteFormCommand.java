/*
 * Confirms deletion of vessel preadvise stages. show reads the first selected stage's
 * STAGE_MENU_ID while the row still exists, then opens a yes/no question. The answer goes to a
 * GateConfigPreadVesselStageDeleteAnswerCommand built with this command, all the selected keys and
 * that one menu id.
 */
package com.talbero.road.ulc.server.application.controller.tree;

import com.talbero.framework.presentation.command.ShowDeleteFormCommand;
import com.talbero.framework.presentation.ui.message.ButtonTypes;
import com.talbero.framework.presentation.ui.message.OptionDialog;
import com.talbero.framework.presentation.variforms.Form;
import com.talbero.framework.ulc.server.application.view.ViewHelper;
import com.talbero.road.RoadField;

import java.io.Serializable;

/**
 * Delete command for vessel preadvise stages.
 */
class ShowGateConfigPreadVesselStageDeleteFormCommand extends ShowDeleteFormCommand {
	final GateConfigPreadVesselStageTreeViewNodeController nodeController;

    ShowGateConfigPreadVesselStageDeleteFormCommand(GateConfigPreadVesselStageTreeViewNodeController nodeController, String inFormId) {
        super(inFormId);
        this.nodeController = nodeController;
    }
    /**
     * Only index 0 of the key array is used for the menu id lookup, so a multi-row selection
     * passes on the first stage's menu id alone.
     */
    protected void show(final Form inForm, final Serializable[] inPrimaryKeys) {
		final String entityName = "GateConfigStage";
		// The stage menu id is read now, while the stage still exists, and handed to the answer
		// handler for the warning after the delete.
		final String menuId=(String) ViewHelper.getEntityFieldValue("GateConfigStage", inPrimaryKeys[0], RoadField.STAGE_MENU_ID);
		// The base delete command builds the title and the prompt text.
		OptionDialog.showQuestion(getPromptMessage(inPrimaryKeys),
                getTitleMessage(),
                ButtonTypes.YES_NO, new GateConfigPreadVesselStageDeleteAnswerCommand(this, inPrimaryKeys, menuId));
    }
}
