// Stand-in for the host platform's com.talbero.framework.presentation.ui.ITreeNode: a plain shell holding only the members the module calls.
package com.talbero.framework.presentation.ui;

/** A node of a tree screen: its label, parent, children and context menu, and the entity values it shows. */
public interface ITreeNode {

    void addChild(com.talbero.framework.presentation.ui.ITreeNode inChild);

    void addChild(com.talbero.framework.presentation.ui.ITreeNode inChild, int inIndex);

    java.util.List<com.talbero.framework.presentation.ui.ITreeNode> getChildren();

    void setChildren(java.util.List<com.talbero.framework.presentation.ui.ITreeNode> inChildren);

    java.util.List<com.talbero.framework.presentation.command.IBaseCommand> getContextMenu();

    void setContextMenu(java.util.List<com.talbero.framework.presentation.command.IBaseCommand> inContextMenu);

    java.lang.String getLabel();

    int getNodeLevel();

    com.talbero.framework.presentation.ui.ITreeNode getParent();

    boolean isRootNode();

    void setDoesShowAll(boolean inDoesShowAll);

    void setFormController(com.talbero.framework.presentation.ui.IFormController inFormController);

    void setNodeProperties(com.talbero.framework.util.ValueHolder inProperties);
}
