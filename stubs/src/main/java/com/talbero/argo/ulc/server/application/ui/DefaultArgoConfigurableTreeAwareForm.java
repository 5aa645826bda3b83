// Stand-in for the host platform's com.talbero.argo.ulc.server.application.ui.DefaultArgoConfigurableTreeAwareForm: a plain shell holding only the members the module calls.
package com.talbero.argo.ulc.server.application.ui;

public class DefaultArgoConfigurableTreeAwareForm {

    public java.lang.Object getSelectedNode() { return null; }

    public void initComponents() {}
}
