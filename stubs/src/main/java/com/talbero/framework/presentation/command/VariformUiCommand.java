// Stand-in for the host platform's com.talbero.framework.presentation.command.VariformUiCommand: a plain shell holding only the members the module calls.
package com.talbero.framework.presentation.command;

public class VariformUiCommand implements com.talbero.framework.presentation.command.IBaseCommand {

    public VariformUiCommand(java.lang.Object a0) {
        }

    public VariformUiCommand(java.lang.String a0, boolean a1) {
        }

    public void addChild(java.lang.Object a0, int a1) {}

    public java.lang.Object createComponents(java.lang.Object a0) { return null; }

    public void dispose() {}

    public void execute() {}

    public void execute(java.lang.String a0, java.io.Serializable[] a1) {}

    public void execute(java.util.Map a0) {}

    public java.lang.Object getAttribute(java.lang.String a0) { return null; }

    public java.lang.Object getAttributes() { return null; }

    public java.util.List<com.talbero.framework.presentation.ui.ITreeNode> getChildren() { return null; }

    public java.lang.String getLabel() { return null; }

    public java.lang.Object getParent() { return null; }

    public java.lang.Object getTreeAwareUiProcessor() { return null; }

    public java.lang.Object getVariformId() { return null; }

    public boolean isRootNode() { return false; }

    public void setAttribute(java.lang.String a0, java.lang.Object a1) {}

    public void setAttributes(java.lang.Object a0) {}

    public void setAttributes(java.util.Map<java.lang.String,java.lang.Object> a0) {}

    public void setChildren(java.util.List<com.talbero.framework.presentation.ui.ITreeNode> a0) {}

    public void setContextMenu(java.util.List<com.talbero.framework.presentation.command.IBaseCommand> a0) {}

    public void setDestination(java.lang.Object a0) {}

    public void setLabel(java.lang.Object a0) {}

    public void setLabel(java.lang.String a0) {}

    public void setParent(java.lang.Object a0) {}

    public void setSource(java.util.List<java.io.Serializable> a0) {}

    public void setTitle(java.lang.Object a0) {}

    public void setTitle(java.lang.String a0) {}

    public void setUserAction(java.lang.String a0) {}
}
