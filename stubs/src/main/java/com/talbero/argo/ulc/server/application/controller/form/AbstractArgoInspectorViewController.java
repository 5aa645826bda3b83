// Stand-in for the host platform's com.talbero.argo.ulc.server.application.controller.form.AbstractArgoInspectorViewController: a plain shell holding only the members the module calls.
package com.talbero.argo.ulc.server.application.controller.form;

public class AbstractArgoInspectorViewController {

    public static com.ulcjava.base.application.ULCBoxPane ULCBoxPane;

    public static java.util.List<java.lang.Object> _subPanels;

    public static java.lang.Object _view;

    public void addSubPanel(java.lang.Object a0) {}

    protected void configureInspectorView() {}

    protected void createActionsMenuItems() {}

    protected void createSubPanels() {}

    protected void defineFields() {}

    protected void fillPanes() {}

    public com.talbero.framework.util.ValueObject getFlexFields(java.lang.String a0, java.lang.String a1, java.io.Serializable a2) { return null; }

    protected java.lang.String getTitle() { return null; }

    public java.util.List<com.talbero.framework.presentation.util.UserAction> getTvapptActions() { return null; }

    protected void obtainFreshValues() {}

    public void setClipboardCopyString(java.lang.String a0) {}
}
