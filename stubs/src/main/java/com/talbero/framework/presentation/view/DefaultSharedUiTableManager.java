// Stand-in for the host platform's com.talbero.framework.presentation.view.DefaultSharedUiTableManager: a plain shell holding only the members the module calls.
package com.talbero.framework.presentation.view;

/** A table manager that also knows its table definition, enabled actions and popup menu group. */
public class DefaultSharedUiTableManager extends com.talbero.framework.presentation.view.AbstractSharedUiTableManager {

    /** @return attributes added to every command of the table; none here */
    public java.util.Map<java.lang.String, java.lang.Object> addAdditionalAttributesToCommands() {
        return new java.util.HashMap<java.lang.String, java.lang.Object>();
    }

    public void enableActionElements(com.talbero.framework.presentation.util.UserAction a0, boolean a1) {
        _enabledActions.put(a0, a1);
    }

    /** @return whether the action was enabled (true unless disabled) */
    public boolean isActionElementEnabled(com.talbero.framework.presentation.util.UserAction inAction) {
        java.lang.Boolean enabled = _enabledActions.get(inAction);
        return enabled == null || enabled;
    }

    public java.lang.String getPopupMenuGroupCategory() { return null; }

    public com.talbero.framework.presentation.table.ITableDefinition getTable() { return _table; }

    public void setTable(com.talbero.framework.presentation.table.ITableDefinition inTable) { _table = inTable; }

    public com.talbero.framework.metafields.MetafieldIdList getViewableTableFields() {
        return _table == null ? new com.talbero.framework.metafields.MetafieldIdList() : _table.getViewableFields(getRequestContext());
    }

    public boolean supportsObsoletable() { return true; }

    private final java.util.Map<com.talbero.framework.presentation.util.UserAction, java.lang.Boolean> _enabledActions =
            new java.util.HashMap<com.talbero.framework.presentation.util.UserAction, java.lang.Boolean>();
    private com.talbero.framework.presentation.table.ITableDefinition _table;
}
