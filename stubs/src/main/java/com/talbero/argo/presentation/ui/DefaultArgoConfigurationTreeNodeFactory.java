// Stand-in for the host platform's com.talbero.argo.presentation.ui.DefaultArgoConfigurationTreeNodeFactory: a plain shell holding only the members the module calls.
package com.talbero.argo.presentation.ui;

/** Completes a configuration tree's nodes: decorates each node under the root and gives it its context menu. */
public class DefaultArgoConfigurationTreeNodeFactory {

    /** Decorates the root and every node below it. */
    public void createRootNode(com.talbero.framework.presentation.ui.ITreeNode inRootNode) {
        if (inRootNode == null) {
            return;
        }
        decorateNode(inRootNode);
        java.util.List<com.talbero.framework.presentation.ui.ITreeNode> children = inRootNode.getChildren();
        if (children != null) {
            for (com.talbero.framework.presentation.ui.ITreeNode child : new java.util.ArrayList<com.talbero.framework.presentation.ui.ITreeNode>(children)) {
                createRootNode(child);
            }
        }
    }

    /** Gives the node its context menu when it has none. */
    protected void decorateNode(com.talbero.framework.presentation.ui.ITreeNode a0) {
        if (a0 instanceof com.talbero.framework.presentation.ui.BaseTreeNode && a0.getContextMenu() == null) {
            a0.setContextMenu(getContextMenu((com.talbero.framework.presentation.ui.BaseTreeNode) a0));
        }
    }

    /** @return the node's context menu; an empty one here */
    public java.util.List<com.talbero.framework.presentation.command.IBaseCommand> getContextMenu(com.talbero.framework.presentation.ui.BaseTreeNode a0) {
        return new java.util.ArrayList<com.talbero.framework.presentation.command.IBaseCommand>();
    }
}
