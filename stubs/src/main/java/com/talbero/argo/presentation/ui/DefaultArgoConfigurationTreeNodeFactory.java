// Stand-in for the host platform's com.talbero.argo.presentation.ui.DefaultArgoConfigurationTreeNodeFactory: a plain shell holding only the members the module calls.
package com.talbero.argo.presentation.ui;

public class DefaultArgoConfigurationTreeNodeFactory {

    protected void decorateNode(com.talbero.framework.presentation.ui.ITreeNode a0) {}

    public java.util.List<com.talbero.framework.presentation.command.IBaseCommand> getContextMenu(com.talbero.framework.presentation.ui.BaseTreeNode a0) { return null; }
}
