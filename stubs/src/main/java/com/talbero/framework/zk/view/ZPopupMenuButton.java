// Stand-in for the host platform's com.talbero.framework.zk.view.ZPopupMenuButton: a plain shell holding only the members the module calls.
package com.talbero.framework.zk.view;

public class ZPopupMenuButton {

    public void removeCommands() {}

    public void setCommands(java.util.List<com.talbero.framework.presentation.command.IBaseCommand> a0) {}

    public void setDisabled(boolean a0) {}

    public void setLabel(java.lang.String a0) {}

    public void setSingleCommandMode(boolean a0) {}
}
