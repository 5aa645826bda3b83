/*
 * Carries out the user's answer to the delete question for vessel preadvise stages. The question
 * command passes in itself, the selected primary keys and the stage menu id. On YES, safeExecute
 * takes the tree view controller from that command's node controller and works in a fixed order.
 * It marks the GateConfigStage entity of the first key as changed, deletes every key through
 * RoadDelegate, and then either shows the failure or removes a tree node. It ends with the menu
 * warning. Any other answer touches neither the server nor the tree.
 */
package com.talbero.road.ulc.server.application.controller.tree;

import com.talbero.framework.portal.BizRequest;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.CrudDelegate;
import com.talbero.framework.presentation.ui.event.listener.AbstractCarinaOptionCommand;
import com.talbero.framework.presentation.ui.message.ButtonType;
import com.talbero.framework.ulc.server.application.controller.ControllerHelper;
import com.talbero.framework.util.internationalization.PropertyKey;
import com.talbero.road.RoadBizMetafield;
import com.talbero.road.RoadPropertyKeys;
import com.talbero.road.presentation.RoadDelegate;

import java.io.Serializable;

/**
 * Handles the answer to the delete question for one or more vessel preadvise stages.
 */
class GateConfigPreadVesselStageDeleteAnswerCommand extends AbstractCarinaOptionCommand {
	/**
	 * Stores only references: the key array is the caller's own array, so it must still hold at
	 * least one key when the answer arrives.
	 */
	GateConfigPreadVesselStageDeleteAnswerCommand(ShowGateConfigPreadVesselStageDeleteFormCommand deleteCommand, Serializable[] inPrimaryKeys, String menuId) {
		this.deleteCommand = deleteCommand;
    	this.inPrimaryKeys = inPrimaryKeys;
    	this.menuId= menuId;
    }
    protected void safeExecute(ButtonType inOption) {
		// Any answer other than YES only shows the cancel message.
		if (!ButtonType.YES.equals(inOption)) {
			PropertyKey message = deleteCommand.getCancelMessage();
			ControllerHelper.setStatusBarMessage(message);
		} else {
			// Both the question command and its node controller must be set by now, since the
			// controller is read through them and not stored here.
			GateConfigTreeViewController treeViewController = deleteCommand.nodeController.treeViewController;
			// Flag the gate configuration as changed before deleting the stage
			BizRequest req = new BizRequest(treeViewController.getUlcRequestContext().getUserContext());
			req.setParameter(RoadBizMetafield.ENTITY_NAME.getFieldId(), "GateConfigStage");
			// Only the first key is flagged. An empty key array fails here before any request is
			// sent.
			req.setParameter(RoadBizMetafield.ENTITY_PK.getFieldId(), inPrimaryKeys[0]);
			// The returned response is not checked, so the delete below goes ahead whatever this
			// request reports.
			CrudDelegate.executeBizRequest(req, "rodMarkConfigurationChanged");

			// All keys go to the delete, but on success only the first is removed from the tree.
			BizResponse response = RoadDelegate.deleteGateConfigStage(treeViewController.getRequestContext().getUserContext(), inPrimaryKeys);
			// On failure no node is removed, and the dialog uses the stage message key with the
			// response's own messages.
			if (response.hasRequestFailed()) {
				treeViewController.processErrorMessage(response, RoadPropertyKeys.GATE_CANNOT_DELETE_GATE_STAGE);
			} else {
				deleteCommand.nodeController.deleteEntityNodeInResponseToUiEvent(inPrimaryKeys[0]);
			}
			// Runs after both success and failure, using the menu id read before the question was
			// shown.
			treeViewController.showWarningIfMenuExisits(menuId);
		}
	}
	final Serializable[] inPrimaryKeys;
	final String menuId;
	final ShowGateConfigPreadVesselStageDeleteFormCommand deleteCommand;

}
