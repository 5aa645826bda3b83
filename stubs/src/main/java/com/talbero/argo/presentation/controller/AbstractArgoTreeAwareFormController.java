// Stand-in for the host platform's com.talbero.argo.presentation.controller.AbstractArgoTreeAwareFormController: a plain shell holding only the members the module calls.
package com.talbero.argo.presentation.controller;

/**
 * The form of a tree screen: builds the tree (createNodeTree), keeps the selected node and whether obsolete entities
 * are shown; its UI processor redraws the tree.
 */
public class AbstractArgoTreeAwareFormController extends com.talbero.framework.presentation.ui.FormController {

    /** Builds the tree from the stored entities and makes its root the tree's root. */
    public com.talbero.framework.presentation.ui.ITreeNode buildTree() {
        _rootNode = createNodeTree();
        return _rootNode;
    }

    /** @return the tree's root, built from the stored entities; none here */
    protected com.talbero.framework.presentation.ui.ITreeNode createNodeTree() { return null; }

    public boolean getDoesShowAll() { return _doesShowAll; }

    public void setDoesShowAll(boolean inDoesShowAll) { _doesShowAll = inDoesShowAll; }

    protected java.lang.String getName() { return null; }

    public com.talbero.framework.presentation.ui.ITreeNode getRootNode() { return _rootNode; }

    public com.talbero.argo.presentation.ui.IDefaultArgoTreeAwareNode getSelectedNode() { return _selectedNode; }

    public void setSelectedNode(com.talbero.argo.presentation.ui.IDefaultArgoTreeAwareNode inSelectedNode) { _selectedNode = inSelectedNode; }

    protected java.lang.String getTabName() { return null; }

    public com.talbero.argo.presentation.ui.ITreeAwareUiProcessor getTreeAwareUiProcessor() { return _treeAwareUiProcessor; }

    public void setTreeAwareUiProcessor(com.talbero.argo.presentation.ui.ITreeAwareUiProcessor inProcessor) { _treeAwareUiProcessor = inProcessor; }

    /** The widget drawing the tree; null makes the next repaint draw a new one. */
    public java.lang.Object getTreeWidget() { return _treeWidget; }

    public void setTreeWidget(java.lang.Object inTreeWidget) { _treeWidget = inTreeWidget; }

    /** The edit button of the selected node was clicked: the node's form opens (a variform command) to update its entity. */
    public void handleEditButtonClicked() {
        if (_selectedNode == null || _selectedNode.getVariformId() == null) {
            return;
        }
        com.talbero.framework.presentation.command.VariformUiCommand command =
                new com.talbero.framework.presentation.command.VariformUiCommand(_selectedNode.getVariformId().toString());
        command.setAttribute("formAction", com.talbero.framework.presentation.variforms.FormAction.UPDATE);
        command.setParent(this);
        command.execute(_selectedNode.getEntityId() == null ? null : _selectedNode.getEntityId().getEntityName(),
                new java.io.Serializable[]{_selectedNode.getEntityGkey()});
    }

    /** Rebuilds the tree and has it redrawn, keeping the selected node. */
    public void resetVariformAndRedraw() throws com.talbero.framework.util.BizViolation {
        buildTree();
        if (_treeAwareUiProcessor != null) {
            _treeAwareUiProcessor.refreshTreeAndSelectNode(_selectedNode instanceof com.talbero.framework.presentation.ui.ITreeNode
                    ? (com.talbero.framework.presentation.ui.ITreeNode) _selectedNode : _rootNode);
        }
    }

    protected com.talbero.framework.presentation.ui.ITreeNode _rootNode;
    private com.talbero.argo.presentation.ui.IDefaultArgoTreeAwareNode _selectedNode;
    private com.talbero.argo.presentation.ui.ITreeAwareUiProcessor _treeAwareUiProcessor;
    private boolean _doesShowAll;
    private java.lang.Object _treeWidget;
}
