// Stand-in for the host platform's com.talbero.framework.presentation.variforms.api.TableVariform: a plain shell holding only the members the module calls.
package com.talbero.framework.presentation.variforms.api;

/** A table variform: its id, entity and columns (the fields shown, and those only fetched). */
public class TableVariform {

    public TableVariform(java.lang.String inId, java.lang.String inEntityName) {
        _id = inId;
        _entityName = inEntityName;
    }

    public void addColumn(com.talbero.framework.metafields.MetafieldId inFieldId, boolean inVisible) {
        _columns.add(inFieldId);
        if (!inVisible) {
            _hidden.add(inFieldId);
        }
    }

    public java.util.List<com.talbero.framework.metafields.MetafieldId> getColumns() { return _columns; }

    public java.lang.String getEntityName() { return _entityName; }

    public java.lang.String getId() { return _id; }

    /** @return the class of the table's manager (the module's ISharedUiTableManager) for rows of that opener's entity, else its own; or null */
    public java.lang.String getManagerClass(java.lang.String inOpenerEntityName) {
        java.lang.String forOpener = inOpenerEntityName == null ? null : _managersByOpener.get(inOpenerEntityName);
        return forOpener != null ? forOpener : _managerClass;
    }

    public void setManagerClass(java.lang.String inOpenerEntityName, java.lang.String inManagerClass) {
        if (inOpenerEntityName == null) {
            _managerClass = inManagerClass;
        } else {
            _managersByOpener.put(inOpenerEntityName, inManagerClass);
        }
    }

    private java.lang.String _managerClass;

    /** @return the controller class of the inspector of that entity that shows this table as a tab, or null */
    public java.lang.String getInspectorClass(java.lang.String inOpenerEntityName) { return _inspectorsByOpener.get(inOpenerEntityName); }

    public void setInspectorClass(java.lang.String inOpenerEntityName, java.lang.String inControllerClass) {
        _inspectorsByOpener.put(inOpenerEntityName, inControllerClass);
    }

    private final java.util.Map<java.lang.String, java.lang.String> _inspectorsByOpener = new java.util.HashMap<java.lang.String, java.lang.String>();
    private final java.util.Map<java.lang.String, java.lang.String> _managersByOpener = new java.util.HashMap<java.lang.String, java.lang.String>();

    public com.talbero.framework.metafields.MetafieldIdList getVisibleFields(com.talbero.framework.presentation.context.RequestContext inRequestContext) {
        return new com.talbero.framework.presentation.table.DefaultTableDefinition(this).getVisibleFields(inRequestContext);
    }

    public boolean isVisible(com.talbero.framework.metafields.MetafieldId inFieldId) { return _columns.contains(inFieldId) && !_hidden.contains(inFieldId); }

    private final java.lang.String _id;
    private final java.lang.String _entityName;
    private final java.util.List<com.talbero.framework.metafields.MetafieldId> _columns = new java.util.ArrayList<com.talbero.framework.metafields.MetafieldId>();
    private final java.util.Set<com.talbero.framework.metafields.MetafieldId> _hidden = new java.util.HashSet<com.talbero.framework.metafields.MetafieldId>();

    public java.lang.Object getTableVariform() { return null; }

    public boolean isDisplayed(com.talbero.framework.presentation.util.UserAction a0) { return false; }

    /** The table's controller class, its edit form and its master reference field, as its file names them (or null). */
    public java.lang.String getControllerClass() { return _controllerClass; }

    public java.lang.String getFormId() { return _formId; }

    public java.lang.String getParentFieldId() { return _parentFieldId; }

    public void setController(java.lang.String inControllerClass, java.lang.String inFormId, java.lang.String inParentFieldId) {
        _controllerClass = inControllerClass;
        _formId = inFormId;
        _parentFieldId = inParentFieldId;
    }

    private java.lang.String _controllerClass;
    private java.lang.String _formId;
    private java.lang.String _parentFieldId;
}
