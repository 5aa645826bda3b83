// Stand-in for the host platform's com.talbero.framework.presentation.ui.table.TableControllerHelper: refreshes the table a command opened, reading its rows again from the store.
package com.talbero.framework.presentation.ui.table;

/**
 * The table a variform command opened is refreshed: its rows (the stored entities of its table variform, with the
 * values of its columns) are read again and kept on the command as "tableRows"; a table controller on the command is
 * told to refresh too. The last command refreshed on the thread is kept (see getLastRefreshed).
 */
public class TableControllerHelper {

    public static void refreshTableFromCommand(com.talbero.framework.presentation.command.AbstractBaseCommand a0) {
        refreshTableFromCommand((java.lang.Object) a0);
    }

    public static void refreshTableFromCommand(com.talbero.framework.presentation.command.IBaseCommand a0) {
        refreshTableFromCommand((java.lang.Object) a0);
    }

    public static void refreshTableFromCommand(java.lang.Object a0) {
        if (!(a0 instanceof com.talbero.framework.presentation.command.VariformUiCommand)) {
            return;
        }
        com.talbero.framework.presentation.command.VariformUiCommand command = (com.talbero.framework.presentation.command.VariformUiCommand) a0;
        com.talbero.framework.presentation.variforms.api.TableVariform table =
                com.talbero.framework.presentation.FrameworkPresentationUtils.findTable(command.getVariformId());
        if (table == null || table.getEntityName() == null) {
            return;
        }
        com.talbero.framework.metafields.MetafieldIdList fields = new com.talbero.framework.metafields.MetafieldIdList();
        fields.addAll(table.getColumns());
        java.util.List<com.talbero.framework.util.ValueHolder> rows = new java.util.ArrayList<com.talbero.framework.util.ValueHolder>();
        com.talbero.framework.persistence.HibernateApi store = com.talbero.framework.persistence.HibernateApi.getInstance();
        for (java.lang.Object entity : store.findEntitiesByName(table.getEntityName())) {
            java.io.Serializable key = ((com.talbero.framework.persistence.Entity) entity).getPrimaryKey();
            rows.add(com.talbero.framework.presentation.FrameworkPresentationUtils.getEntityFieldValues(table.getEntityName(), key, fields, false));
        }
        command.setAttribute("tableRows", rows);
        if (command.getAttribute("controller") instanceof ITableController) {
            ((ITableController) command.getAttribute("controller")).refresh();
        }
        LAST_REFRESHED.set(command);
    }

    /** @return the last command whose table was refreshed on this thread, or null */
    public static com.talbero.framework.presentation.command.VariformUiCommand getLastRefreshed() { return LAST_REFRESHED.get(); }

    private static final ThreadLocal<com.talbero.framework.presentation.command.VariformUiCommand> LAST_REFRESHED =
            new ThreadLocal<com.talbero.framework.presentation.command.VariformUiCommand>();
}
