// Stand-in for the host platform's com.talbero.argo.ulc.server.application.view.form.widget.factory.ArgoValueHolderCollectorWidgetFactory: a plain shell holding only the members the module calls.
package com.talbero.argo.ulc.server.application.view.form.widget.factory;

public class ArgoValueHolderCollectorWidgetFactory {

    public com.talbero.framework.ulc.server.application.view.form.widget.IFormWidget createFormWidget(com.talbero.framework.presentation.metafields.FieldUsage a0) { return null; }
}
