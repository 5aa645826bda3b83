// Stand-in for the host platform's com.talbero.framework.presentation.ui.table.TableControllerHelper: refreshes the table a command opened, reading its rows again from the store.
package com.talbero.framework.presentation.ui.table;

/**
 * The table a variform command opened is refreshed: its rows (its manager's rows when the table names one, else the
 * stored entities of its table variform, with the values of its columns) are read again and kept on the command as "tableRows"; a table controller on the command is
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
        java.lang.String managerClass = table.getManagerClass((java.lang.String) command.getAttribute(
                com.talbero.framework.presentation.command.AbstractBaseCommand.ENTITY_NAME));
        if (managerClass != null) {
            rows.addAll(managerRows(command, table, managerClass, fields));
        } else {
            for (java.lang.Object entity : store.findEntitiesByName(table.getEntityName())) {
                java.io.Serializable key = ((com.talbero.framework.persistence.Entity) entity).getPrimaryKey();
                rows.add(com.talbero.framework.presentation.FrameworkPresentationUtils.getEntityFieldValues(table.getEntityName(), key, fields, false));
            }
        }
        command.setAttribute("tableRows", rows);
        if (command.getAttribute("controller") instanceof ITableController) {
            ((ITableController) command.getAttribute("controller")).refresh();
        }
        LAST_REFRESHED.set(command);
    }

    /**
     * The rows of the table's manager: made (with the entity name of the rows it is opened for, when it takes one) with the command's attributes, the table's entity ("entityName") and, when
     * the command has no parent, the command itself as its parent (the command's source keys as its "source"
     * attribute); its custom model, else the stored entities its query finds, with the values of the columns.
     */
    private static java.util.List<com.talbero.framework.util.ValueHolder> managerRows(
            com.talbero.framework.presentation.command.VariformUiCommand inCommand,
            com.talbero.framework.presentation.variforms.api.TableVariform inTable, java.lang.String inManagerClass,
            com.talbero.framework.metafields.MetafieldIdList inFields) {
        java.util.List<com.talbero.framework.util.ValueHolder> rows = new java.util.ArrayList<com.talbero.framework.util.ValueHolder>();
        try {
            // a manager made for the entity of the rows it is opened for takes that entity's name
            java.lang.Class<?> managerClass = java.lang.Class.forName(inManagerClass);
            java.lang.Object opener = inCommand.getAttribute(com.talbero.framework.presentation.command.AbstractBaseCommand.ENTITY_NAME);
            java.lang.reflect.Constructor<?> forOpener = null;
            try {
                forOpener = opener == null ? null : managerClass.getConstructor(java.lang.String.class);
            } catch (java.lang.NoSuchMethodException e) {
                // made without one
            }
            com.talbero.framework.presentation.view.AbstractSharedUiTableManager manager =
                    (com.talbero.framework.presentation.view.AbstractSharedUiTableManager) (forOpener != null
                            ? forOpener.newInstance(opener) : managerClass.newInstance());
            if (inCommand.getAttribute("source") == null && inCommand.getSource() != null) {
                inCommand.setAttribute("source", inCommand.getSource());
            }
            for (java.util.Map.Entry<java.lang.String, java.lang.Object> attribute : inCommand.getAttributes().entrySet()) {
                manager.setAttribute(attribute.getKey(), attribute.getValue());
            }
            manager.setAttribute("entityName", inTable.getEntityName());
            if (inCommand.getAttribute("parent") == null) {
                manager.setAttribute("parent", inCommand);
            }
            // the table's actions (e.g. its delete) are the manager's
            inCommand.setAttribute("manager", manager);
            java.util.List<? extends com.talbero.framework.util.ValueHolder> custom = manager.createCustomModel(null);
            if (custom != null) {
                rows.addAll(custom);
                return rows;
            }
            com.talbero.framework.portal.query.DataQuery query = manager.createQuery();
            if (query instanceof com.talbero.framework.portal.query.DomainQuery) {
                com.talbero.framework.portal.query.DomainQuery domainQuery = (com.talbero.framework.portal.query.DomainQuery) query;
                for (java.lang.Object entity : com.talbero.framework.persistence.HibernateApi.getInstance().findEntitiesByDomainQuery(domainQuery)) {
                    java.io.Serializable key = ((com.talbero.framework.persistence.Entity) entity).getPrimaryKey();
                    rows.add(com.talbero.framework.presentation.FrameworkPresentationUtils.getEntityFieldValues(inTable.getEntityName(), key, inFields, false));
                }
            }
            return rows;
        } catch (java.lang.RuntimeException e) {
            throw e;
        } catch (java.lang.Exception e) {
            throw new java.lang.IllegalStateException("table " + inTable.getId() + ": " + e, e);
        }
    }

    /** @return the last command whose table was refreshed on this thread, or null */
    public static com.talbero.framework.presentation.command.VariformUiCommand getLastRefreshed() { return LAST_REFRESHED.get(); }

    private static final ThreadLocal<com.talbero.framework.presentation.command.VariformUiCommand> LAST_REFRESHED =
            new ThreadLocal<com.talbero.framework.presentation.command.VariformUiCommand>();
}
