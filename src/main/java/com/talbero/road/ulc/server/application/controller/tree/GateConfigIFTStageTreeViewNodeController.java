/*
 * Subclass of the IFT stage node controller that stores the gate configuration tree view
 * controller and builds a delete command holding this node. Create and update commands come
 * unchanged from the superclass. The IFT stage delete answer command later reads the tree view
 * controller from this node to send its requests and report errors.
 */
package com.talbero.road.ulc.server.application.controller.tree;

import com.talbero.community.ulc.server.application.controller.tree.EntityTreeNodeController;
import com.talbero.community.ulc.server.application.controller.tree.IEntityTreeController;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.presentation.command.IEntityCommand;

/**
 * Extends GateConfigIFTStageTreeNodeController and replaces only the delete command.
 */
class GateConfigIFTStageTreeViewNodeController extends GateConfigIFTStageTreeNodeController {



	GateConfigIFTStageTreeViewNodeController(GateConfigTreeViewController treeViewController, IEntityTreeController inTreeController, EntityTreeNodeController inNodeParent, MetafieldId inNodeIdField, MetafieldId inNodeParentField, String inNodeTableId, String inNodeFormId) {
        super(inTreeController, inNodeParent, inNodeIdField, inNodeParentField, inNodeTableId, inNodeFormId);
		this.treeViewController = treeViewController;
	}


    protected IEntityCommand createDeleteCommand(final String inFormId) {
        // The delete command reaches the tree view controller through this node.
        return new ShowGateConfigIFTStageDeleteFormCommand(this, inFormId);

    }
	
/**
 * Package-visible, so the answer commands in this package read it directly through the node.
 */
final GateConfigTreeViewController treeViewController;
}
