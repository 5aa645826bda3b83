// Stand-in for the host platform's com.talbero.framework.ulc.server.application.controller.AbstractUiEntityCommand: a plain shell holding only the members the module calls.
package com.talbero.framework.ulc.server.application.controller;

public class AbstractUiEntityCommand {

    public AbstractUiEntityCommand(com.talbero.framework.util.internationalization.PropertyKey a0, java.lang.Object a1, java.lang.Object a2, boolean a3) {
        }

    public static java.lang.Object _addButton;

    public static java.lang.Object _subcontrollerMenu;

    public org.jdom.Element getChildren() { return null; }

    public boolean getParent() { return false; }

    public com.talbero.argo.presentation.ui.IDefaultArgoTreeAwareNode getSelectedNode() { return null; }
}
