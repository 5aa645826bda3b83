// Stand-in for the host platform's com.talbero.argo.presentation.ui.inspector.DefaultArgoInspectorController: a plain shell holding only the members the module calls.
package com.talbero.argo.presentation.ui.inspector;

public class DefaultArgoInspectorController {

    public java.lang.Object createComponent(java.lang.String a0, java.util.Map<java.lang.String, java.lang.Object> a1) { return null; }

    public java.lang.Object getAttribute(java.lang.String a0) { return _attributes.get(a0); }

    public void refreshValues() {}

    public void setAttribute(java.lang.String a0, java.lang.Object a1) { _attributes.put(a0, a1); }

    /** @return true: every tab of the inspector is added unless a module's controller leaves it out */
    public boolean shouldInspectionBeAdded(java.lang.String a0) { return true; }

    private final java.util.Map<java.lang.String, java.lang.Object> _attributes = new java.util.HashMap<java.lang.String, java.lang.Object>();
}
