// Stand-in for the host platform's com.talbero.framework.presentation.view.AbstractSharedUiTableManager: a plain shell holding only the members the module calls.
package com.talbero.framework.presentation.view;

/**
 * Holds the table's attributes (the command's), its controller and current selection; a table of the "entityName"
 * attribute's entities, queried with no extra conditions.
 */
public abstract class AbstractSharedUiTableManager implements com.talbero.framework.presentation.view.ISharedUiTableManager {

    public void beforeTableRefresh() {}

    /** @return null: the table shows the query's rows */
    public java.util.List<? extends com.talbero.framework.util.ValueHolder> createCustomModel(java.util.Map inArgs) throws com.talbero.framework.util.BizViolation {
        return null;
    }

    /** @return a query of the table's entities (the "entityName" attribute, whatever getEntityName a manager answers) */
    public com.talbero.framework.portal.query.DataQuery createQuery() {
        java.lang.String entityName = (java.lang.String) getAttribute("entityName");
        return entityName == null ? null : com.talbero.framework.portal.QueryUtils.createDomainQuery(entityName);
    }

    public void dispose() {}

    public java.lang.Object getAttribute(java.lang.String a0) { return _attributes.get(a0); }

    public java.util.List<com.talbero.framework.util.ValueHolder> getCurrentSelection() { return _currentSelection; }

    public java.lang.String getEntityName() { return (java.lang.String) getAttribute("entityName"); }

    public com.talbero.framework.presentation.context.RequestContext getRequestContext() {
        return com.talbero.framework.presentation.context.PresentationContextUtils.getRequestContext();
    }

    public com.talbero.framework.presentation.ui.table.ITableController getTableController() { return _tableController; }

    public com.talbero.framework.portal.UserContext getUserContext() { return getRequestContext().getUserContext(); }

    public boolean isAffectedByEntity(java.lang.String inEntityName) {
        return inEntityName != null && inEntityName.equals(getEntityName());
    }

    public boolean isGrantedBySecurity(com.talbero.framework.presentation.util.UserAction a0) { return true; }

    public void onSelectionChanged(java.util.List<java.io.Serializable> inSelectedKeys) {}

    public void setAttribute(java.lang.String inName, java.lang.Object inValue) { _attributes.put(inName, inValue); }

    public void setCurrentSelection(java.util.List<com.talbero.framework.util.ValueHolder> inSelection) {
        _currentSelection = inSelection == null ? new java.util.ArrayList<com.talbero.framework.util.ValueHolder>()
                : new java.util.ArrayList<com.talbero.framework.util.ValueHolder>(inSelection);
    }

    public void setTableController(com.talbero.framework.presentation.ui.table.ITableController inTableController) {
        _tableController = inTableController;
        init();
    }

    /** @return the delete command of the table's rows: the delete form of that variform */
    protected com.talbero.framework.presentation.command.IEntityCommand getEntityDeleteCommand(java.lang.String inFormId, java.util.Map inArgs) {
        return new com.talbero.framework.presentation.command.ShowDeleteFormCommand(inFormId);
    }

    /** Called once the table controller is set. */
    protected void init() {}

    private final java.util.Map<java.lang.String, java.lang.Object> _attributes = new java.util.HashMap<java.lang.String, java.lang.Object>();
    private com.talbero.framework.presentation.ui.table.ITableController _tableController;
    private java.util.List<com.talbero.framework.util.ValueHolder> _currentSelection = new java.util.ArrayList<com.talbero.framework.util.ValueHolder>();
}
