/*
 * Node controller for IN/OUT gate stages that holds the tree view controller for the delete path.
 * The delete command it creates keeps this node, and the answer command reads treeViewController
 * through it.
 */
package com.talbero.road.ulc.server.application.controller.tree;

import com.talbero.community.ulc.server.application.controller.tree.EntityTreeNodeController;
import com.talbero.community.ulc.server.application.controller.tree.IEntityTreeController;
import com.talbero.framework.presentation.command.IEntityCommand;

/**
 * Stage node controller that replaces only the delete command.
 */
class GateConfigStageTreeViewNodeController extends GateConfigStageTreeNodeController {



	/**
	 * Assigned after super, so the field is null while the superclass constructor runs.
	 */
	GateConfigStageTreeViewNodeController(GateConfigTreeViewController treeViewController, IEntityTreeController inTreeController, EntityTreeNodeController inNodeParent) {
        super(inTreeController, inNodeParent);
		this.treeViewController = treeViewController;
	}


    protected IEntityCommand createDeleteCommand(final String inFormId) {
        // The delete command reaches the tree view controller through this node.
        return new ShowGateConfigStageDeleteFormCommand(this, inFormId);
    }
	
/**
 * Read when the delete answer arrives, through the delete command's nodeController field.
 */
final GateConfigTreeViewController treeViewController;
}
