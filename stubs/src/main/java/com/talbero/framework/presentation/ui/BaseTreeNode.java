// Stand-in for the host platform's com.talbero.framework.presentation.ui.BaseTreeNode: a plain shell holding only the members the module calls.
package com.talbero.framework.presentation.ui;

/** Holds a tree node's key, label, level, parent, children and context menu. */
public abstract class BaseTreeNode implements com.talbero.framework.presentation.ui.ITreeNode {

    public BaseTreeNode(java.io.Serializable a0, java.lang.String a1, int a2, com.talbero.framework.presentation.ui.ITreeNode a3) {
        _primaryKey = a0;
        _label = a1;
        _nodeLevel = a2;
        _parent = a3;
    }

    public void addChild(com.talbero.framework.presentation.ui.ITreeNode inChild) { _children.add(inChild); }

    public void addChild(com.talbero.framework.presentation.ui.ITreeNode inChild, int inIndex) { _children.add(inIndex, inChild); }

    public java.util.List<com.talbero.framework.presentation.ui.ITreeNode> getChildren() { return _children; }

    public void setChildren(java.util.List<com.talbero.framework.presentation.ui.ITreeNode> inChildren) {
        _children = inChildren == null ? new java.util.ArrayList<com.talbero.framework.presentation.ui.ITreeNode>()
                : new java.util.ArrayList<com.talbero.framework.presentation.ui.ITreeNode>(inChildren);
    }

    public java.util.List<com.talbero.framework.presentation.command.IBaseCommand> getContextMenu() { return _contextMenu; }

    public void setContextMenu(java.util.List<com.talbero.framework.presentation.command.IBaseCommand> inContextMenu) { _contextMenu = inContextMenu; }

    public java.lang.String getLabel() { return _label; }

    public void setLabel(java.lang.String inLabel) { _label = inLabel; }

    public int getNodeLevel() { return _nodeLevel; }

    public com.talbero.framework.presentation.ui.ITreeNode getParent() { return _parent; }

    public java.io.Serializable getPrimaryKey() { return _primaryKey; }

    public boolean isRootNode() { return _parent == null; }

    private final java.io.Serializable _primaryKey;
    private final int _nodeLevel;
    private final com.talbero.framework.presentation.ui.ITreeNode _parent;
    private java.lang.String _label;
    private java.util.List<com.talbero.framework.presentation.ui.ITreeNode> _children = new java.util.ArrayList<com.talbero.framework.presentation.ui.ITreeNode>();
    private java.util.List<com.talbero.framework.presentation.command.IBaseCommand> _contextMenu;
}
