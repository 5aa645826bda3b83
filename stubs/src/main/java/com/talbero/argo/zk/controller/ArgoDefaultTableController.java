// Stand-in for the host platform's com.talbero.argo.zk.controller.ArgoDefaultTableController: a plain shell holding only the members the module calls.
package com.talbero.argo.zk.controller;

public class ArgoDefaultTableController {

    public void doAfterCompose(org.zkoss.zk.ui.Component a0) {}

    public java.lang.Object getSharedUiTableManager() { return null; }

    public boolean getTable() { return false; }
}
