/*
 * Node controller for appointment transaction types that keeps the gate configuration tree view
 * controller and overrides the create, update and delete command factories. The create and delete
 * commands receive this node, so the show-form commands and the answer commands they lead to can
 * reach the tree view controller. The update command is built without the node and opens a modal
 * configuration form with a fixed LOV key and stage string.
 */
package com.talbero.road.ulc.server.application.controller.tree;

import com.talbero.community.ulc.server.application.controller.tree.EntityTreeNodeController;
import com.talbero.community.ulc.server.application.controller.tree.IEntityTreeController;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.presentation.command.IEntityCommand;

import java.io.Serializable;

/**
 * Tree node controller for appointment transaction types. Each command keeps a path back to it for
 * the tree view controller.
 */
class GateConfigApptTranTypeTreeViewNodeController extends GateConfigApptTranTypeTreeNodeController {

	/**
	 * Package-visible and final. Answer commands read it through a chain of the form
	 * deleteCommand.nodeController.treeViewController.
	 */
	final GateConfigTreeViewController treeViewController;


	GateConfigApptTranTypeTreeViewNodeController(GateConfigTreeViewController treeViewController, IEntityTreeController inTreeController, EntityTreeNodeController inNodeParent, MetafieldId inNodeIdField, MetafieldId inNodeParentField, String inNodeTableId, String inNodeFormId) {
        super(inTreeController, inNodeParent, inNodeIdField, inNodeParentField, inNodeTableId, inNodeFormId);
		this.treeViewController = treeViewController;
	}


    /**
     * The parent primary key and the path to the parent are forwarded unchanged, together with
     * this node.
     */
    protected IEntityCommand createCreateCommand(final String inFormId, final Serializable inParentPrimaryKey, final MetafieldId inPathToParent) {
        // The create form uses the appointment field id LOV.
        return new ShowGateConfigApptTranTypeCreateFormCommand(this, inFormId, inParentPrimaryKey, inPathToParent);

    }

    protected IEntityCommand createUpdateCommand(final String inFormId) {
		// The update form is modal and uses the same LOV key and stage appt as the create form.
		return new ShowConfigurationUpdateFormCommand(inFormId, true, "appointmentsLov.appointmentFieldIds", "appt");
    }

    protected IEntityCommand createDeleteCommand(final String inFormId) {
        // The delete command reaches the tree view controller through this node.
        return new ShowGateConfigApptTranTypeDeleteFormCommand(this, inFormId);

    }
}
