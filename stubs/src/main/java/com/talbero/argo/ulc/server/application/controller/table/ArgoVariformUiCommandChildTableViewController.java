// Stand-in for the host platform's com.talbero.argo.ulc.server.application.controller.table.ArgoVariformUiCommandChildTableViewController: a plain shell holding only the members the module calls.
package com.talbero.argo.ulc.server.application.controller.table;

public class ArgoVariformUiCommandChildTableViewController {

    public ArgoVariformUiCommandChildTableViewController() {
        }

    public ArgoVariformUiCommandChildTableViewController(java.lang.String a0, java.lang.String a1, java.lang.String a2) {
        }

    public java.util.Map<java.lang.Object, java.lang.Object> enhanceArgMapForCreateCustomModel(java.util.HashMap<java.lang.Object,java.lang.Object> a0) { return null; }

    public java.lang.Object getAttribute(java.lang.String a0) { return null; }

    public java.lang.Object getSharedUiTableManager() { return null; }

    public com.talbero.framework.ulc.server.application.view.table.IMetafieldTableView getTableView() { return null; }
}
