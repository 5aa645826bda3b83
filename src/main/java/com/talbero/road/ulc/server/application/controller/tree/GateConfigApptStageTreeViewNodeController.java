/*
 * Subclass of the appointment stage node controller that keeps the gate configuration tree view
 * controller and supplies its own update and delete commands. The superclass calls these factory
 * methods with a form id. The update command opens a modal configuration form. The delete command
 * is handed this node, so the commands that follow it can read the tree view controller from the
 * node's field.
 */
package com.talbero.road.ulc.server.application.controller.tree;

import com.talbero.community.ulc.server.application.controller.tree.EntityTreeNodeController;
import com.talbero.community.ulc.server.application.controller.tree.IEntityTreeController;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.presentation.command.IEntityCommand;

/**
 * Node controller extending GateConfigApptStageTreeNodeController. It replaces the update and
 * delete commands.
 */
class GateConfigApptStageTreeViewNodeController extends GateConfigApptStageTreeNodeController {

	/**
	 * Set once in the constructor. Delete commands built from this node read it through the node
	 * rather than holding their own copy.
	 */
	final GateConfigTreeViewController treeViewController;


	GateConfigApptStageTreeViewNodeController(GateConfigTreeViewController treeViewController, IEntityTreeController inTreeController, EntityTreeNodeController inNodeParent, MetafieldId inNodeIdField, MetafieldId inNodeParentField, String inNodeTableId, String inNodeFormId) {
        super(inTreeController, inNodeParent, inNodeIdField, inNodeParentField, inNodeTableId, inNodeFormId);
		this.treeViewController = treeViewController;
	}


    protected IEntityCommand createUpdateCommand(final String inFormId) {
		// The update form is modal with no LOV key and no stage id, unlike the appointment
		// transaction type forms.
		return new ShowConfigurationUpdateFormCommand(inFormId, true, null, null);
    }

    protected IEntityCommand createDeleteCommand(final String inFormId) {
        // The delete command reaches the tree view controller through this node.
        return new ShowGateConfigApptStageDeleteFormCommand(this, inFormId);

    }
}
