// Stand-in for the host platform's com.talbero.argo.ulc.server.application.view.component.AbstractChildTableViewInspectorPanel: a plain shell holding only the members the module calls.
package com.talbero.argo.ulc.server.application.view.component;

public class AbstractChildTableViewInspectorPanel {

    public AbstractChildTableViewInspectorPanel(java.io.Serializable a0, java.lang.String a1, java.lang.Object a2) {
        }

    public java.lang.String getInspectorName() { return null; }

    public com.talbero.security.authorization.securable.ISecurableObject getSecuredObject() { return null; }
}
