// Stand-in for the host platform's com.talbero.argo.ulc.server.application.controller.form.AbstractInspectorPanel: a plain shell holding only the members the module calls.
package com.talbero.argo.ulc.server.application.controller.form;

public class AbstractInspectorPanel {

    public static com.ulcjava.base.application.ULCBoxPane ULCBoxPane;

    protected com.ulcjava.base.application.ULCComponent createComponent() { return null; }

    public void dispose() {}

    public java.lang.Object getComponent() { return null; }

    public java.lang.String getInspectorName() { return null; }

    public void refresh() {}

    public void refreshFlexFields(com.talbero.framework.util.ValueHolder a0) {}

    public void setPrimaryKey(java.io.Serializable a0) {}
}
