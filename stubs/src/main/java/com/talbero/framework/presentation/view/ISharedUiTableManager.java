// Stand-in for the host platform's com.talbero.framework.presentation.view.ISharedUiTableManager: a plain shell holding only the members the module calls.
package com.talbero.framework.presentation.view;

/** The UI-toolkit-neutral part of a table screen: its query or custom rows, its commands and selection handling. */
public interface ISharedUiTableManager {

    void beforeTableRefresh();

    java.util.List<? extends com.talbero.framework.util.ValueHolder> createCustomModel(java.util.Map inArgs) throws com.talbero.framework.util.BizViolation;

    com.talbero.framework.portal.query.DataQuery createQuery();

    void dispose();

    boolean isAffectedByEntity(java.lang.String inEntityName);

    boolean isGrantedBySecurity(com.talbero.framework.presentation.util.UserAction inAction);

    void onSelectionChanged(java.util.List<java.io.Serializable> inSelectedKeys);

    void setTableController(com.talbero.framework.presentation.ui.table.ITableController inTableController);
}
