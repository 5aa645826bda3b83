// Stand-in for the host platform's com.talbero.framework.zk.view.ValueHolderCollectorWidgetFactory: a plain shell holding only the members the module calls.
package com.talbero.framework.zk.view;

public class ValueHolderCollectorWidgetFactory implements com.talbero.framework.presentation.ui.ICustomAdapterWidgetFactory {

    public com.talbero.framework.presentation.ui.IAdapterWidget createCustomAdapterWidget(com.talbero.framework.presentation.metafields.FieldUsage a0) { return null; }
}
