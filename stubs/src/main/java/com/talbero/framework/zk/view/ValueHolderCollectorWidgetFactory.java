// Stand-in for the host platform's com.talbero.framework.zk.view.ValueHolderCollectorWidgetFactory: makes a field's value holder collector widget.
package com.talbero.framework.zk.view;

public class ValueHolderCollectorWidgetFactory implements com.talbero.framework.presentation.ui.ICustomAdapterWidgetFactory {

    /** @return a new value holder collector widget of that field */
    public com.talbero.framework.presentation.ui.IAdapterWidget createCustomAdapterWidget(com.talbero.framework.presentation.metafields.FieldUsage a0) {
        return new ZkValueHolderCollectorWidget(a0);
    }
}
