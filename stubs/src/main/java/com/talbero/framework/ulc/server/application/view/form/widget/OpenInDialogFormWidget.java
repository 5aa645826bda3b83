// Stand-in for the host platform's com.talbero.framework.ulc.server.application.view.form.widget.OpenInDialogFormWidget: a plain shell holding only the members the module calls.
package com.talbero.framework.ulc.server.application.view.form.widget;

public class OpenInDialogFormWidget implements com.talbero.framework.ulc.server.application.view.form.widget.IFormWidget {

    public OpenInDialogFormWidget(com.talbero.inventory.ulc.server.application.view.component.EqDamageFormWidget a0) {
        }

    public OpenInDialogFormWidget(com.talbero.inventory.ulc.server.application.view.component.EqDamageFormWidget a0, com.talbero.framework.ulc.server.application.view.form.widget.OpenInDialogFormWidget.DefaultFormWidgetDialogCallback a1) {
        }

    public static com.ulcjava.base.application.ULCBorderLayoutPane ULCBorderLayoutPane;

    public static com.ulcjava.base.application.ULCBoxPane ULCBoxPane;

    public void configureLaunchButton(java.lang.Object a0, com.ulcjava.base.application.ULCButton a1, com.talbero.framework.ulc.server.application.view.form.widget.OpenInDialogFormWidget a2) {}

    public void disableDeleteRowButton() {}

    public void disablePostNewRowButton() {}

    public void dispose() {}

    protected void enableWidgets(boolean a0) {}

    public com.talbero.framework.presentation.metafields.FieldUsage getFieldUsage() { return null; }

    public com.talbero.framework.presentation.ui.ICarinaWidget getFormWidget(com.talbero.framework.metafields.MetafieldId a0) { return null; }

    public java.util.List<com.ulcjava.base.application.enabler.ULCHasChangedEnabler> getHasChangedEnablers() { return null; }

    public java.lang.Object getOpenButton() { return null; }

    public <T> T getWrappedWidget() { return null; }

    public void initIfNeeded() {}

    public void setHelpContext(java.lang.String a0) {}

    public void setNonNullValueButtonLabel(com.talbero.framework.util.internationalization.PropertyKey a0) {}

    public void setNullValueButtonLabel(com.talbero.framework.util.internationalization.PropertyKey a0) {}

    public static class DefaultFormWidgetDialogCallback {

        public void configureLaunchButton(java.lang.Object a0, com.ulcjava.base.application.ULCButton a1, com.talbero.framework.ulc.server.application.view.form.widget.OpenInDialogFormWidget a2) {}
    }
}
