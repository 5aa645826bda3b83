// Stand-in for the host platform's com.talbero.framework.zk.view.ZForm: a plain shell holding only the members the module calls.
package com.talbero.framework.zk.view;

public class ZForm {

    public static com.talbero.framework.zk.server.application.view.ZFormVariformUiCommandLayoutStrategy ZFormVariformUiCommandLayoutStrategy;

    public static com.talbero.framework.zk.util.ZFrameworkUtils ZFrameworkUtils;

    public static java.lang.Object _layoutStrategy;

    public void doPreCompose() {}

    public java.lang.Object getArgMap() { return null; }

    public java.lang.Object getAttribute(java.lang.String a0) { return null; }

    public java.lang.Object getAttributes() { return null; }

    public <T> T getFormController() { return null; }

    public org.zkoss.zul.Window getParent() { return null; }

    public java.lang.Object getSpaceOwner() { return null; }

    public java.lang.Object getVariform() { return null; }

    public void hideWindow(com.talbero.framework.presentation.ui.IFormController a0) {}

    public void invalidate() {}

    public void layoutComponents() {}

    public void setFormController(com.talbero.framework.presentation.ui.IFormController a0) {}

    public void setHflex(java.lang.String a0) {}

    public void setLayoutStrategy(com.talbero.framework.presentation.ui.IVariformUiCommandLayoutStrategy a0) {}

    public void setVflex(java.lang.String a0) {}
}
