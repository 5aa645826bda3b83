// Stand-in for the host platform's com.talbero.framework.ulc.server.application.ui.UlcForm: a plain shell holding only the members the module calls.
package com.talbero.framework.ulc.server.application.ui;

public class UlcForm {

    public static com.ulcjava.base.application.ULCBoxPane ULCBoxPane;

    public static com.talbero.framework.ulc.util.ULCFrameworkUtils ULCFrameworkUtils;

    public static java.lang.Object _attributes;

    public java.lang.Object addActionElement(java.lang.Object a0, com.talbero.framework.ulc.server.application.controller.table.TableActionDescription a1, java.lang.Object a2, com.talbero.framework.presentation.command.IEntityCommand a3) { return null; }

    public void doPreCompose() {}

    public java.lang.Object getComponent() { return null; }

    public <T> T getFormController() { return null; }

    public java.lang.Object getVariform() { return null; }

    public void setBizTaskParamUiProcessor(java.lang.Object a0) {}
}
