/*
 * Reacts to entity UI events by adding a child node to a gate configuration tree node when an
 * entity has been created under it. The listener keeps the form controller it was built with and
 * acts only when all of these hold: the controller is a GateConfigTreeFormController with a
 * selected node, the event is a CarinaEntityUIEvent whose source is a GateConfigTreeNode, and the
 * action is CREATE. Every other event is ignored.
 */
package com.talbero.road.presentation.controller.tree;

import com.talbero.argo.presentation.ui.IDefaultArgoTreeAwareNode;
import com.talbero.framework.presentation.ui.IFormController;
import com.talbero.framework.presentation.ui.event.ICarinaUIEvent;
import com.talbero.framework.presentation.ui.event.listener.ICarinaUIEventListener;
import com.talbero.framework.presentation.util.FrameworkUserActions;
import com.talbero.framework.presentation.util.UserAction;
import com.talbero.framework.ulc.server.application.event.CarinaEntityUIEvent;
import com.talbero.road.presentation.GateConfigTreeNode;
import com.talbero.road.presentation.controller.GateConfigTreeFormController;

@Deprecated
public class GateConfigTreeNodeUiListener implements ICarinaUIEventListener {
    public GateConfigTreeNodeUiListener(IFormController inFormController) {
        this._formController = inFormController;
    }

    public void onCarinaUIEvent(ICarinaUIEvent inEvent) {
        if (inEvent instanceof CarinaEntityUIEvent) {
            //When event fired from entity
            CarinaEntityUIEvent event = (CarinaEntityUIEvent) inEvent;
            if (this._formController instanceof GateConfigTreeFormController) {
                //When event fired from tree's form controller
                GateConfigTreeFormController formController = (GateConfigTreeFormController) this._formController;
                // The selected node is only checked for null. The node that gets the new child is
                // the event source, not the selected node, so nothing is added while the tree has
                // no selection.
                IDefaultArgoTreeAwareNode selectedNode = formController.getSelectedNode();
                if (selectedNode != null) {
                    UserAction sourceAction = event.getAction();
                    if (event.getSource() instanceof GateConfigTreeNode) {
                        GateConfigTreeNode sourceNode = (GateConfigTreeNode) event.getSource();
                        // Only the first primary key of the event is passed on, together with the
                        // entity name, so an event carrying several keys adds one child for the
                        // first key.
                        if (FrameworkUserActions.CREATE.equals(sourceAction)) {
                            //If a create action has been done of an entity node, add a child to that node
                            //so as to reflect the created entity
                            sourceNode.addEntityNodeInResponseToUiEvent(event.getPrimaryKeys()[0], event.getEntityName());
                        }
                    }
                }
            }
        }
    }

    /**
     * Set once by the constructor, and its runtime type decides whether any event is handled at
     * all.
     */
    private IFormController _formController;
}
