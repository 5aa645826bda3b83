// Stand-in for the host platform's com.talbero.framework.presentation.view.DefaultSharedUiTableManager: a plain shell holding only the members the module calls.
package com.talbero.framework.presentation.view;

public class DefaultSharedUiTableManager {

    public java.util.Map<java.lang.String, java.lang.Object> addAdditionalAttributesToCommands() { return null; }

    public com.talbero.framework.portal.query.DataQuery createQuery() { return null; }

    public void enableActionElements(java.lang.Object a0, boolean a1) {}

    public void enableActionElements(java.lang.Object a0, java.lang.Boolean a1) {}

    public java.lang.Object getAttribute(java.lang.String a0) { return null; }

    public java.util.List<com.talbero.framework.util.ValueHolder> getCurrentSelection() { return null; }

    public com.talbero.framework.presentation.context.RequestContext getRequestContext() { return null; }

    public com.ulcjava.base.application.ULCComponent getTable() { return null; }

    public com.talbero.framework.metafields.MetafieldIdList getViewableTableFields() { return null; }

    protected void init() {}

    public boolean isGrantedBySecurity(com.talbero.framework.presentation.util.UserAction a0) { return false; }
}
