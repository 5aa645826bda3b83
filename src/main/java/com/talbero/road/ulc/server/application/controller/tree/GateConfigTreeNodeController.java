/*
 * Node controller for gate configurations under the operator node. It keeps the tree view
 * controller so the delete command built here can reach it. Its constructor, unlike the stage node
 * controllers, also takes a table field, and all settings except the tree view controller go up to
 * EntityTreeNodeController.
 */
package com.talbero.road.ulc.server.application.controller.tree;

import com.talbero.community.ulc.server.application.controller.tree.EntityTreeNodeController;
import com.talbero.community.ulc.server.application.controller.tree.IEntityTreeController;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.presentation.command.IEntityCommand;

/**
 * Tree node controller for gate configurations. Only the delete command is replaced, and the other
 * commands come from EntityTreeNodeController.
 */
class GateConfigTreeNodeController extends EntityTreeNodeController {



	/**
	 * The tree view controller passes GATE_CONFIG_ID as both id and parent field and
	 * GATE_CONFIG_OPERATOR as the table field. The field is set after super, so it is null during
	 * the superclass constructor.
	 */
	GateConfigTreeNodeController(GateConfigTreeViewController treeViewController, IEntityTreeController inTreeController, EntityTreeNodeController inNodeParent, MetafieldId inNodeIdField, MetafieldId inNodeParentField, MetafieldId inNodeTableField, String inNodeTableId, String inNodeFormId) {
        super(inTreeController, inNodeParent, inNodeIdField, inNodeParentField, inNodeTableField, inNodeTableId, inNodeFormId);
		this.treeViewController = treeViewController;
	}

    protected IEntityCommand createDeleteCommand(final String inFormId) {
        // The delete command reads the tree view controller through this node.
        return new ShowGateConfigDeleteFormCommand(this, inFormId);
    }
	
/**
 * Read by the delete command through its reference to this node.
 */
final GateConfigTreeViewController treeViewController;
}
