// Stand-in for the host platform's com.talbero.argo.presentation.controller.AbstractArgoTreeAwareFormController: a plain shell holding only the members the module calls.
package com.talbero.argo.presentation.controller;

public class AbstractArgoTreeAwareFormController {

    public static com.talbero.framework.presentation.ui.ITreeNode _rootNode;

    public void createRootNode(com.talbero.framework.presentation.ui.ITreeNode a0) {}

    public void createRootNode(java.lang.Object a0) {}

    public java.lang.Object getDoesShowAll() { return null; }

    public void handleEditButtonClicked() {}
}
