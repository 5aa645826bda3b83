// Stand-in for the host platform's com.talbero.argo.ulc.server.application.view.component.DynaFieldWidget: a plain shell holding only the members the module calls.
package com.talbero.argo.ulc.server.application.view.component;

public class DynaFieldWidget implements com.talbero.framework.ulc.server.application.view.form.widget.IFormWidget {

    public DynaFieldWidget(com.talbero.framework.presentation.metafields.FieldUsage a0) {
        }

    public void setFieldLLovKey(java.lang.String a0) {}
}
