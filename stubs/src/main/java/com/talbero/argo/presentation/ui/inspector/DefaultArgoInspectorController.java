// Stand-in for the host platform's com.talbero.argo.presentation.ui.inspector.DefaultArgoInspectorController: a plain shell holding only the members the module calls.
package com.talbero.argo.presentation.ui.inspector;

public class DefaultArgoInspectorController {

    public java.lang.Object createComponent(java.lang.String a0, java.util.Map<java.lang.String, java.lang.Object> a1) { return null; }

    public java.lang.Object getAttribute(java.lang.String a0) { return null; }

    public void refreshValues() {}

    public void setAttribute(java.lang.String a0, java.io.Serializable a1) {}

    public boolean shouldInspectionBeAdded(java.lang.String a0) { return false; }
}
