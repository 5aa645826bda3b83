// Stand-in for the host platform's com.talbero.framework.presentation.command.AbstractBaseCommand: a plain shell holding only the members the module calls.
package com.talbero.framework.presentation.command;

public class AbstractBaseCommand {

    public void execute() {}

    public void execute(java.lang.String a0, java.io.Serializable[] a1) {}

    public java.lang.Object execute(java.util.Map<java.lang.String, java.lang.Object> a0) { return null; }

    public com.talbero.framework.zk.view.ZPopupMenuButton getAddButton() { return null; }

    public java.lang.Object getAttribute(java.lang.String a0) { return null; }

    public java.lang.Object getAttributes() { return null; }

    public java.lang.Object getParent() { return null; }

    public com.talbero.framework.presentation.context.RequestContext getRequestContext() { return null; }

    public com.talbero.argo.presentation.ui.IDefaultArgoTreeAwareNode getSelectedNode() { return null; }

    public java.lang.Object getSource() { return null; }

    public java.io.Serializable[] getSourceAsArray() { return null; }

    public java.lang.Object getTreeControllerHelpButton() { return null; }

    public void reconfigureAddButton() {}

    public void setAttribute(java.lang.String a0, java.lang.Object a1) {}

    public void setAttribute(java.lang.String a0, java.lang.String a1) {}

    public void setAttributes(java.lang.Object a0) {}

    public void setAttributes(java.util.Map<java.lang.String,java.lang.Object> a0) {}

    public void setId(java.lang.String a0) {}

    public void setTitle(java.lang.String a0) {}
}
