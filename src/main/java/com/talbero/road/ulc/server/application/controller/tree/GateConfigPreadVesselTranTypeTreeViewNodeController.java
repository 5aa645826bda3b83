/*
 * Builds the create, update and delete commands for vessel preadvise transaction type nodes on top
 * of GateConfigPreadTranTypeTreeNodeController. All three commands get this node, which gives the
 * delete answer command its way to treeViewController. The update command also gets a fixed LOV
 * key and stage, so create and update open with the same field list. The tree view controller
 * creates one under the vessel preadvise stage node.
 */
package com.talbero.road.ulc.server.application.controller.tree;

import com.talbero.community.ulc.server.application.controller.tree.EntityTreeNodeController;
import com.talbero.community.ulc.server.application.controller.tree.IEntityTreeController;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.presentation.command.IEntityCommand;
import com.talbero.road.presentation.preadvise.PreadviseLovFactory;

import java.io.Serializable;

/**
 * Tree node controller for vessel preadvise transaction types. Each command it builds keeps a path
 * back to it, and through it to the tree view controller.
 */
class GateConfigPreadVesselTranTypeTreeViewNodeController extends GateConfigPreadTranTypeTreeNodeController {

	/**
	 * Set once in the constructor and read by the commands through their reference to this node.
	 */
	final GateConfigTreeViewController treeViewController;


	/**
	 * Assigned after super, so the superclass constructor sees this field as null.
	 */
	GateConfigPreadVesselTranTypeTreeViewNodeController(GateConfigTreeViewController treeViewController, IEntityTreeController inTreeController, EntityTreeNodeController inNodeParent, MetafieldId inNodeIdField, MetafieldId inNodeParentField, String inNodeTableId, String inNodeFormId) {
        super(inTreeController, inNodeParent, inNodeIdField, inNodeParentField, inNodeTableId, inNodeFormId);
		this.treeViewController = treeViewController;
	}


    /**
     * The parent key and path are passed through unchanged to the create command.
     */
    protected IEntityCommand createCreateCommand(final String inFormId, final Serializable inParentPrimaryKey, final MetafieldId inPathToParent) {
        // The create form gets the vessel field lists and the subtype listener.
        return new ShowGateConfigPreadVesselTranTypeCreateFormCommand(this, inFormId, inParentPrimaryKey, inPathToParent);

    }

    protected IEntityCommand createUpdateCommand(final String inFormId) {
		// Update forms are modal and open with the vessel export field list and stage padv_vessel,
		// the same as the create form.
		return new ShowGateConfigPreadVesselTranTypeUpdateFormCommand(this, inFormId, true, PreadviseLovFactory.PREADV_EXPORT_FIELDS_VESSEL.getKey(), "padv_vessel");
    }

    /**
     * Without this override the delete command would not have this node to reach the tree view
     * controller.
     */
    protected IEntityCommand createDeleteCommand(final String inFormId) {
        // The delete command reaches the tree view controller through this node.
        return new ShowGateConfigPreadVesselTranTypeDeleteFormCommand(this, inFormId);

    }
}
