// Stand-in for the host platform's com.talbero.argo.presentation.view.ArgoDefaultSharedUiTableManager: a plain shell holding only the members the module calls.
package com.talbero.argo.presentation.view;

public class ArgoDefaultSharedUiTableManager {

    public java.util.List<java.io.Serializable> getSource() { return null; }
}
