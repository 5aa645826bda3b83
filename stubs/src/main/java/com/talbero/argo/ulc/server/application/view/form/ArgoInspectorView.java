// Stand-in for the host platform's com.talbero.argo.ulc.server.application.view.form.ArgoInspectorView: a plain shell holding only the members the module calls.
package com.talbero.argo.ulc.server.application.view.form;

public class ArgoInspectorView {

    public ArgoInspectorView(java.lang.String a0) {
        }
}
