/*
 * Acts on the user's answer to the delete question for a gate configuration. A non-YES answer puts
 * the show-form command's cancel message on the status bar. A YES answer removes the node of the
 * first key from the tree, then deletes all keys through RoadDelegate. A failed delete is reported
 * through the tree view controller, which is reached via the node controller.
 */
package com.talbero.road.ulc.server.application.controller.tree;

import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.presentation.ui.event.listener.AbstractCarinaOptionCommand;
import com.talbero.framework.presentation.ui.message.ButtonType;
import com.talbero.framework.ulc.server.application.controller.ControllerHelper;
import com.talbero.framework.util.internationalization.PropertyKey;
import com.talbero.road.RoadPropertyKeys;
import com.talbero.road.presentation.RoadDelegate;

import java.io.Serializable;

/**
 * Handles the answer to the delete question for a gate configuration.
 */
class GateConfigDeleteAnswerCommand extends AbstractCarinaOptionCommand {

	GateConfigDeleteAnswerCommand(ShowGateConfigDeleteFormCommand deleteCommand, Serializable[] inPrimaryKeys) {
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
			// Here the tree node is removed before the delete request is sent, and no
			// configuration-changed flag is sent for a configuration delete.
			deleteCommand.nodeController.deleteEntityNodeInResponseToUiEvent(inPrimaryKeys[0]);
			// The tree removal above does not depend on this response, so it stays in place
			// whether or not the delete succeeds.
			BizResponse response = RoadDelegate.deleteGateConfiguration(treeViewController.getRequestContext().getUserContext(), inPrimaryKeys);
			// A failed delete only reports the error through the tree view controller.
			if (response.hasRequestFailed()) {
				treeViewController.processErrorMessage(response, RoadPropertyKeys.GATE_CANNOT_DELETE_GATE_CONFIG);
			}
		}
	}

	/**
	 * Stored by reference as passed in. The first key chooses which tree node is removed, and the
	 * whole array goes to the delete request.
	 */
	final Serializable[] inPrimaryKeys;
	final ShowGateConfigDeleteFormCommand deleteCommand;
}
