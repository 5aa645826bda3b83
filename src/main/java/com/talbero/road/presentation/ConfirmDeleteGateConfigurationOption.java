/*
 * Acts on the answer to the delete-gate-configuration question. Any button other than YES puts the
 * command's cancel message in the status bar. YES asks the road delegate to delete all the
 * selected keys. On failure it shows an error dialog; on success it removes the node of the first
 * key from the tree.
 */
package com.talbero.road.presentation;

import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.presentation.ui.event.listener.AbstractCarinaOptionCommand;
import com.talbero.framework.presentation.ui.message.ButtonType;
import com.talbero.framework.presentation.ui.message.MessageDialog;
import com.talbero.framework.util.internationalization.PropertyKey;
import com.talbero.road.RoadPropertyKeys;

import java.io.Serializable;

/**
 * Handle the delete gate configuration confirmation choice.
 */
class ConfirmDeleteGateConfigurationOption extends AbstractCarinaOptionCommand {

	final Serializable[] primaryKeys;
	final DeleteGateConfigurationCommand command;

	ConfirmDeleteGateConfigurationOption(DeleteGateConfigurationCommand inCommand, Serializable[] inPrimaryKeys) {
		command = inCommand;
		primaryKeys = inPrimaryKeys;
	}

	protected void safeExecute(ButtonType inOption) {
  	if (!ButtonType.YES.equals(inOption)) {
			PropertyKey message = command.getCancelMessage();
      command.gateConfigurationNode.setStatusBarMessage(message);
  	} else	{
			BizResponse response = RoadDelegate.deleteGateConfiguration(command.gateConfigurationNode.getRequestContext().getUserContext(),primaryKeys);
			if(response.hasRequestFailed()) {
				MessageDialog.showMessageDialog(response,null,RoadPropertyKeys.GATE_CANNOT_DELETE_GATE_CONFIG);
			} else {
				// Only primaryKeys[0] is removed from the tree, the same key the command checked
				// for referencing gates.
				command.gateConfigurationNode.deleteEntityNodeInResponseToUiEvent(primaryKeys[0]);
			}
		}
  }
}
