// Stand-in for the host platform's com.talbero.argo.zk.view.form.inspector.DefaultArgoZkInspectorVariformUiCommandLayoutStrategy: a plain shell holding only the members the module calls.
package com.talbero.argo.zk.view.form.inspector;

public class DefaultArgoZkInspectorVariformUiCommandLayoutStrategy {

    public java.lang.Object getSource() { return null; }

    public void populateMenus() {}
}
