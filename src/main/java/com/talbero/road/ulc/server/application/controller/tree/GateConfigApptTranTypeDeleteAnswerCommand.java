/*
 * Acts on the user's answer to the delete question for appointment transaction type entries. On
 * YES it first sends a configuration-changed request for the first key, then deletes all keys
 * through RoadDelegate. After that it either reports the failure through the tree view controller
 * or removes the node of every key from the tree. The show-form command supplies the cancel
 * message and, through its node controller, the tree view controller. Both the show-form command
 * and that node controller must therefore be set before the answer arrives.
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
 * Handles the answer to the delete question for one or more appointment transaction type entries.
 */
class GateConfigApptTranTypeDeleteAnswerCommand extends AbstractCarinaOptionCommand {
	GateConfigApptTranTypeDeleteAnswerCommand(ShowGateConfigApptTranTypeDeleteFormCommand deleteCommand, Serializable[] inPrimaryKeys) {
		this.deleteCommand = deleteCommand;
    	this.inPrimaryKeys = inPrimaryKeys;
    }
    protected void safeExecute(ButtonType inOption) {
		// Any answer other than YES only shows the cancel message.
		if (!ButtonType.YES.equals(inOption)) {
			PropertyKey message = deleteCommand.getCancelMessage();
			ControllerHelper.setStatusBarMessage(message);
		} else {
			GateConfigTreeViewController treeViewController = deleteCommand.nodeController.treeViewController;
			// Flag the gate configuration as changed before deleting the entry
			BizRequest req = new BizRequest(treeViewController.getUlcRequestContext().getUserContext());
			req.setParameter(RoadBizMetafield.ENTITY_NAME.getFieldId(), "GateStageTranType");
			// Only the first key is flagged. An empty key array fails here before any request is
			// sent.
			req.setParameter(RoadBizMetafield.ENTITY_PK.getFieldId(), inPrimaryKeys[0]);
			// The flag request runs even when the delete below then fails.
			CrudDelegate.executeBizRequest(req, "rodMarkConfigurationChanged");

			// All selected keys go to the delete, and on success each is removed from
			// the tree.
			BizResponse response = RoadDelegate.deleteGateStageTranType(treeViewController.getRequestContext().getUserContext(), inPrimaryKeys);
			// The result of the flag request is never checked. Only this delete response decides
			// between reporting an error and removing nodes from the tree.
			if (response.hasRequestFailed()) {
				treeViewController.processErrorMessage(response, RoadPropertyKeys.GATE_CANNOT_DELETE_GATE_STAGE_TRAN_TYPE);
			} else {
				for (Serializable primaryKey : inPrimaryKeys) {
					deleteCommand.nodeController.deleteEntityNodeInResponseToUiEvent(primaryKey);
				}
			}
		}
	}
	/**
	 * Stored by reference as passed in. With keys k1 and k2, only k1 is flagged, both are sent to
	 * the delete, and on success both nodes are removed.
	 */
	final Serializable[] inPrimaryKeys;
	final ShowGateConfigApptTranTypeDeleteFormCommand deleteCommand;
}
