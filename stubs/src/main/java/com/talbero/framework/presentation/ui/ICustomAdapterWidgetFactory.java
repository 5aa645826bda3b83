// Stand-in for the host platform's com.talbero.framework.presentation.ui.ICustomAdapterWidgetFactory: a plain shell holding only the members the module calls.
package com.talbero.framework.presentation.ui;

public interface ICustomAdapterWidgetFactory {

    default com.talbero.framework.presentation.ui.IAdapterWidget createCustomAdapterWidget(com.talbero.framework.presentation.metafields.FieldUsage a0) { return null; }
}
