// Stand-in for the host platform's com.talbero.argo.ulc.server.application.controller.form.IInspectorPanel: a plain shell holding only the members the module calls.
package com.talbero.argo.ulc.server.application.controller.form;

public interface IInspectorPanel {

    default java.lang.Object getComponent() { return null; }
}
