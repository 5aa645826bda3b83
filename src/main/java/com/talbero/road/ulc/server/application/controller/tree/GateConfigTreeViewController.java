/*
 * Builds the gate configuration tree once, in the constructor, and then serves as the tree
 * controller for every node. For the view node controllers it is passed twice, as their tree
 * controller and as the tree view controller that their commands reach back to. The delete answer
 * commands call into it for the request context, for failed-request dialogs and for the menu
 * warning. The selected node is the only state that changes after construction.
 */
package com.talbero.road.ulc.server.application.controller.tree;

import com.talbero.argo.ArgoField;
import com.talbero.community.ulc.server.application.controller.tree.EntityTreeNode;
import com.talbero.community.ulc.server.application.controller.tree.EntityTreeNodeController;
import com.talbero.community.ulc.server.application.controller.tree.IEntityTreeController;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.presentation.context.RequestContext;
import com.talbero.framework.presentation.ui.message.MessageDialog;
import com.talbero.framework.presentation.ui.message.OptionDialog;
import com.talbero.framework.ulc.server.context.UlcRequestContext;
import com.talbero.framework.ulc.server.context.UlcRequestContextFactory;
import com.talbero.framework.util.internationalization.PropertyKey;
import com.talbero.framework.util.internationalization.PropertyKeyFactory;
import com.talbero.road.RoadField;
import com.talbero.road.RoadPropertyKeys;
import com.talbero.road.business.api.RoadCompoundField;

/**
 * Tree view controller of the gate configuration screen. The tree shows the operators, their gate
 * configurations, the stages of each configuration by stage type (IN/OUT, appointment, pre-advise
 * vessel, pre-advise rail and IFT) and, below each stage, its transaction types and, where the
 * stage type has them, its truck visit types.
 */
public class GateConfigTreeViewController implements IEntityTreeController {

    /**
     * Set once in the constructor to the operator node, from which every other node controller
     * hangs.
     */
    private final EntityTreeNodeController _rootNodeController;
    /**
     * Null until setSelectedNode is called, and this class only stores and returns it.
     */
    private EntityTreeNode _selectedNode;

    public GateConfigTreeViewController() {
        // createNodeControllers is overridable and runs from the constructor, so a subclass
        // override runs before that subclass's own fields are set.
        _rootNodeController = createNodeControllers();
    }

    /**
     * Builds the node controllers of the tree, each one registering with its parent.
     *
     * @return the node controller of the operators, the top level of the tree
     */
    protected EntityTreeNodeController createNodeControllers() {
        // Operators, then the gate configurations of each operator
        final EntityTreeNodeController operatorNode = new EntityTreeNodeController(this, null, ArgoField.OPR_ID,
                ArgoField.OPR_ID, null, "ARG048", "ARG049");
        // Construction order matters: each parent must exist before the children that are passed
        // to it, so operators come first, then configurations, stages, transaction types and truck
        // visit types.
        final EntityTreeNodeController gateConfigNode = new GateConfigTreeNodeController(this, this, operatorNode,
                RoadField.GATE_CONFIG_ID, RoadField.GATE_CONFIG_ID, RoadField.GATE_CONFIG_OPERATOR, "ROD053", "ROD054");

        // The stages of a gate configuration, one node controller per stage type
        final EntityTreeNodeController stageNode = new GateConfigStageTreeViewNodeController(this, this, gateConfigNode);
        // The appointment, vessel, rail and IFT stage nodes all use STAGE_ID and STAGE_GATE_CONFIG
        // and differ only in their two ids and their controller class.
        final EntityTreeNodeController apptStageNode = new GateConfigApptStageTreeViewNodeController(this, this, gateConfigNode,
                RoadField.STAGE_ID, RoadField.STAGE_GATE_CONFIG, "APT001", "APT002");
        final EntityTreeNodeController padvVesselStageNode = new GateConfigPreadVesselStageTreeViewNodeController(this, this, gateConfigNode,
                RoadField.STAGE_ID, RoadField.STAGE_GATE_CONFIG, "PRE001", "PRE002");
        final EntityTreeNodeController padvRailStageNode = new GateConfigPreadRailStageTreeViewNodeController(this, this, gateConfigNode,
                RoadField.STAGE_ID, RoadField.STAGE_GATE_CONFIG, "PRE003", "PRE004");
        final EntityTreeNodeController iftStageNode = new GateConfigIFTStageTreeViewNodeController(this, this, gateConfigNode,
                RoadField.STAGE_ID, RoadField.STAGE_GATE_CONFIG, "IFT001", "IFT002");

        // The transaction types of each stage
        new GateConfigTranTypeTreeViewNodeController(this, this, stageNode,
                RoadCompoundField.TRAN_TYPE_FORM_ID, RoadField.TRANTYPE_STAGE, "ROD045", "ROD046");
        // Every transaction type node uses TRAN_TYPE_FORM_ID and TRANTYPE_STAGE and hangs under
        // its own stage node.
        new GateConfigApptTranTypeTreeViewNodeController(this, this, apptStageNode,
                RoadCompoundField.TRAN_TYPE_FORM_ID, RoadField.TRANTYPE_STAGE, "APT003", "APT004");
        // The vessel and rail preadvise transaction type nodes share PRE005 and differ only in
        // their second id.
        new GateConfigPreadVesselTranTypeTreeViewNodeController(this, this, padvVesselStageNode,
                RoadCompoundField.TRAN_TYPE_FORM_ID, RoadField.TRANTYPE_STAGE, "PRE005", "FORM_GATE_CONFIG_PADV_VSL_TRAN_STAGE");
        new GateConfigPreadRailTranTypeTreeViewNodeController(this, this, padvRailStageNode,
                RoadCompoundField.TRAN_TYPE_FORM_ID, RoadField.TRANTYPE_STAGE, "PRE005", "FORM_GATE_CONFIG_PADV_RAIL_TRAN_STAGE");
        // The IFT transaction type controller gets only this as tree controller, with no separate
        // tree view controller argument.
        new GateConfigIFTTranTypeTreeNodeController(this, iftStageNode,
                RoadCompoundField.TRAN_TYPE_FORM_ID, RoadField.TRANTYPE_STAGE, "IFT003", "IFT004");

        // The truck visit types: IN/OUT and appointment stages only, as pre-advise and IFT stages have none
        new EntityTreeNodeController(this, stageNode, RoadCompoundField.TV_TYPE_FORM_ID,
                RoadCompoundField.TV_TYPE_FORM_ID, RoadField.TVTYPE_STAGE, "ROD055", "ROD056");
        // The appointment truck visit node reuses ROD055 with its own second id, while the IN/OUT
        // one is a plain EntityTreeNodeController.
        new GateConfigApptTruckVisitTreeNodeController(this, apptStageNode,
                RoadCompoundField.TV_TYPE_FORM_ID, RoadField.TVTYPE_STAGE, "ROD055", "FORM_GATE_CONFIG_APPT_TRUCK_VISIT_STAGE");

        // Only the root is returned. The other controllers stay reachable because each was given
        // its parent when it was built.
        return operatorNode;
    }

    public EntityTreeNodeController getRootNodeController() {
        return _rootNodeController;
    }

    public EntityTreeNode getSelectedNode() {
        return _selectedNode;
    }

    public void setSelectedNode(EntityTreeNode inSelectedNode) {
        _selectedNode = inSelectedNode;
    }

    public UlcRequestContext getUlcRequestContext() {
        // Fetched from UlcRequestContextFactory on every call and never cached in this object.
        return UlcRequestContextFactory.currentUlcRequestContext();
    }

    public RequestContext getRequestContext() {
        // Returns the same object as getUlcRequestContext, so the flag request and the delete in
        // the answer commands share one user context.
        return getUlcRequestContext();
    }

    /**
     * Shows the messages of a failed request under the given message.
     */
    public void processErrorMessage(BizResponse inResponse, PropertyKey inMsgKey) {
        // The answer commands call this only after hasRequestFailed returns true.
        MessageDialog.showMessageDialog(inResponse, null, inMsgKey);
    }

    /**
     * Warns that the menu of a deleted stage no longer works. Null or blank menu ids show no warning.
     */
    public void showWarningIfMenuExisits(String inMenuId) {
        // A menu id of only spaces trims to empty and is skipped, and an id such as X1 becomes the
        // single message argument.
        if (inMenuId != null && !inMenuId.trim().isEmpty()) {
            PropertyKey messageKey = PropertyKeyFactory.valueOf(RoadPropertyKeys.GATE_MENU_DOESNT_WORK, new String[]{inMenuId});
            // The same key is used for both arguments of showWarning.
            OptionDialog.showWarning(messageKey, messageKey);
        }
    }
}
