/*
 * Builds the create, update and delete commands for truck transaction type nodes under the IN/OUT
 * stage. Create and delete commands get this node and so can reach treeViewController. The update
 * command is a ShowConfigurationUpdateFormCommand that gets no node and so has no path back to the
 * tree view controller. Create and update both work with the truck transaction field LOV and the
 * trucktran stage.
 */
package com.talbero.road.ulc.server.application.controller.tree;

import com.talbero.community.ulc.server.application.controller.tree.EntityTreeNodeController;
import com.talbero.community.ulc.server.application.controller.tree.IEntityTreeController;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.presentation.command.IEntityCommand;
import com.talbero.road.presentation.RoadFieldsLovFactory;

import java.io.Serializable;

/**
 * Tree node controller for truck transaction types. Unlike the preadvise nodes it extends
 * GateConfigTranTypeTreeNodeController and has no subtype switching.
 */
class GateConfigTranTypeTreeViewNodeController extends GateConfigTranTypeTreeNodeController {

	/**
	 * Set once in the constructor and read by the commands that hold this node.
	 */
	final GateConfigTreeViewController treeViewController;


	/**
	 * Assigned after super, so the superclass constructor sees this field as null.
	 */
	GateConfigTranTypeTreeViewNodeController(GateConfigTreeViewController treeViewController, IEntityTreeController inTreeController, EntityTreeNodeController inNodeParent, MetafieldId inNodeIdField, MetafieldId inNodeParentField, String inNodeTableId, String inNodeFormId) {
        super(inTreeController, inNodeParent, inNodeIdField, inNodeParentField, inNodeTableId, inNodeFormId);
		this.treeViewController = treeViewController;
	}


    /**
     * The parent key and path go to the create command unchanged.
     */
    protected IEntityCommand createCreateCommand(final String inFormId, final Serializable inParentPrimaryKey, final MetafieldId inPathToParent) {
        // The create form uses the truck transaction field LOV.
        return new ShowGateConfigTranTypeCreateFormCommand(this, inFormId, inParentPrimaryKey, inPathToParent);

    }

    /**
     * Because no node is passed, any update behaviour tied to the tree view controller must come
     * from elsewhere.
     */
    protected IEntityCommand createUpdateCommand(final String inFormId) {
		// The update form is a plain modal configuration form with the same LOV key and stage as
		// create, and no listener.
		return new ShowConfigurationUpdateFormCommand(inFormId, true, RoadFieldsLovFactory.LOV_KEY_TRUCK_TRANSACTION_FIELD.getKey(), "trucktran");
    }

    /**
     * Without this override the delete command would have no node through which to reach the tree
     * view controller.
     */
    protected IEntityCommand createDeleteCommand(final String inFormId) {
        // The delete command reaches the tree view controller through this node.
        return new ShowGateConfigTranTypeDeleteFormCommand(this, inFormId);

    }
}
