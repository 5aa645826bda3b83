// Stand-in for the host platform's com.talbero.argo.ulc.server.application.view.component.AbstractBatchingLineItemFormWidget: a plain shell holding only the members the module calls.
package com.talbero.argo.ulc.server.application.view.component;

public class AbstractBatchingLineItemFormWidget {

    protected void configureComponent() {}

    public void disableAddRowButton() {}

    public void disableDeleteRowButton() {}

    public void disablePostNewRowButton() {}

    public void dispose() {}

    protected void enableWidgets(boolean a0) {}

    public com.talbero.framework.presentation.metafields.FieldUsage getFieldUsage() { return null; }

    public com.talbero.framework.presentation.ui.ICarinaWidget getFormWidget(com.talbero.framework.metafields.MetafieldId a0) { return null; }

    protected com.talbero.framework.metafields.MetafieldIdList getTableFields() { return null; }

    public boolean isInNewRowMode() { return false; }
}
