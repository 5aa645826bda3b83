// Stand-in for the host platform's UI side of a tree screen: redraws the tree and selects a node.
package com.talbero.argo.presentation.ui;

public interface ITreeAwareUiProcessor {

    void refreshTreeAndSelectNode(com.talbero.framework.presentation.ui.ITreeNode inNode);
}
