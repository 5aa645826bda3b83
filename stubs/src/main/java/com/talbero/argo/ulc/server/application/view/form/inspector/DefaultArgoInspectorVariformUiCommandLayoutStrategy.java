// Stand-in for the host platform's com.talbero.argo.ulc.server.application.view.form.inspector.DefaultArgoInspectorVariformUiCommandLayoutStrategy: a plain shell holding only the members the module calls.
package com.talbero.argo.ulc.server.application.view.form.inspector;

public class DefaultArgoInspectorVariformUiCommandLayoutStrategy {

    public void enableAction(com.talbero.framework.presentation.util.UserAction a0, java.lang.Boolean a1) {}

    public java.io.Serializable getSource() { return null; }

    public void populateMenus() {}
}
