// Stand-in for the host platform's com.talbero.framework.ulc.server.application.controller.table.VariformTableViewController: a plain shell holding only the members the module calls.
package com.talbero.framework.ulc.server.application.controller.table;

import com.talbero.framework.metafields.MetafieldIdList;
import com.talbero.framework.portal.query.DataQuery;
import com.talbero.framework.presentation.command.IEntityCommand;
import com.talbero.framework.presentation.context.RequestContext;
import com.talbero.framework.presentation.util.UserAction;
import com.talbero.framework.ulc.server.application.model.table.AbstractMetafieldTableModel;
import com.talbero.framework.ulc.server.application.model.table.PrimaryKeyQueryTableModel;
import com.talbero.framework.ulc.server.application.view.table.DefaultMetafieldTableViewConfiguration;
import com.talbero.framework.ulc.server.application.view.table.IMetafieldTableView;
import com.talbero.framework.ulc.server.application.view.table.IMetafieldTableViewConfiguration;
import com.talbero.framework.ulc.server.application.view.table.MetafieldTableView;
import com.talbero.framework.ulc.server.application.view.table.ULCMetafieldTable;
import com.talbero.framework.ulc.server.context.UlcRequestContext;
import com.talbero.framework.ulc.server.context.UlcRequestContextFactory;
import com.ulcjava.base.application.ULCComponent;
import com.ulcjava.base.application.ULCMenuItem;

import java.io.Serializable;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A table of a table variform: the rows its query finds, and its actions by user action and
 * location. The view is made on first use.
 */
public class VariformTableViewController implements ITableViewController, com.talbero.framework.presentation.ui.table.ITableController {

    private final String _tableVariformId;
    private final String _formId;
    private com.talbero.framework.presentation.variforms.api.TableVariform _tableVariform;
    private IMetafieldTableView _tableView;
    private final Map<UserAction, Map<TableLocation, ULCComponent>> _actions = new LinkedHashMap<UserAction, Map<TableLocation, ULCComponent>>();
    private final Map<String, Object> _attributes = new HashMap<String, Object>();
    private Serializable[] _mostRecentPrimaryKeys = new Serializable[0];
    private final Map<UserAction, IEntityCommand> _commands = new HashMap<UserAction, IEntityCommand>();
    private java.util.Date _lastRefreshTimestamp;

    public VariformTableViewController(String inTableVariformId) {
        this(inTableVariformId, null);
    }

    public VariformTableViewController(String inTableVariformId, String inFormId) {
        _tableVariformId = inTableVariformId;
        _formId = inFormId;
    }

    /** A table of a table variform given itself rather than by id. */
    public VariformTableViewController(com.talbero.framework.presentation.variforms.api.TableVariform inTableVariform) {
        this(inTableVariform == null ? null : inTableVariform.getId(), null);
        _tableVariform = inTableVariform;
    }

    public String getTableVariformId() { return _tableVariformId; }

    public String getFormId() { return _formId; }

    public IMetafieldTableView getTableView() {
        if (_tableView == null) {
            // the table is there before its model, so a query may ask for it
            ULCMetafieldTable table = new ULCMetafieldTable();
            _tableView = new MetafieldTableView(table);
            table.setModel(createTableModel());
            configureTableView(_tableView);
        }
        return _tableView;
    }

    public ULCMetafieldTable getTable() { return getTableView().getTable(); }

    public ULCComponent getComponent() { return getTableView().getComponent(); }

    protected AbstractMetafieldTableModel createTableModel() {
        return new PrimaryKeyQueryTableModel(createQuery(), getViewableTableFields(), createTableViewConfiguration().getVisibleFields(), getTableDefinition());
    }

    /** The query of the rows: the entities of the table variform's entity, with its fields; without a variform the table is empty. */
    protected DataQuery createQuery() {
        com.talbero.framework.presentation.table.ITableDefinition definition = getTableDefinition();
        return definition == null ? null : new TableQueryFactory().createDomainQuery(null, definition);
    }

    /** The columns of the table variform; none without one. */
    public MetafieldIdList getViewableTableFields() {
        com.talbero.framework.presentation.table.ITableDefinition definition = getTableDefinition();
        return definition == null ? new MetafieldIdList() : definition.getViewableFields(getRequestContext());
    }

    protected IMetafieldTableViewConfiguration createTableViewConfiguration() { return new DefaultMetafieldTableViewConfiguration(); }

    /** Adds the actions of the table. */
    protected void configureTableView(IMetafieldTableView inTableView) {}

    /** The definition of the table variform, given itself or found by its id; none otherwise. */
    public com.talbero.framework.presentation.table.ITableDefinition getTableDefinition() {
        if (_tableVariform == null && _tableVariformId != null) {
            _tableVariform = com.talbero.framework.presentation.FrameworkPresentationUtils.findTable(_tableVariformId);
        }
        return _tableVariform == null ? null : new com.talbero.framework.presentation.table.DefaultTableDefinition(_tableVariform);
    }

    protected IEntityCommand createCreateCommand(String inFormId, IMetafieldTableView inTableView) { return null; }

    protected IEntityCommand createUpdateCommand(String inFormId, IMetafieldTableView inTableView) { return null; }

    protected IEntityCommand createDeleteCommand(String inFormId, IMetafieldTableView inTableView) { return null; }

    /** Runs the query again. */
    protected IEntityCommand createRefreshCommand() {
        return new IEntityCommand() {
            public void execute(String inEntityName, Serializable[] inPrimaryKeys) {
                refresh();
            }
        };
    }

    public void refresh() {
        if (getTable().getModel() instanceof PrimaryKeyQueryTableModel) {
            ((PrimaryKeyQueryTableModel) getTable().getModel()).replaceBaseQuery(createQuery());
        }
        _lastRefreshTimestamp = new java.util.Date();
    }

    public java.util.Date getLastRefreshTimestamp() { return _lastRefreshTimestamp; }

    /** The command offered for the action, or null. */
    public IEntityCommand getCommand(UserAction inAction) { return _commands.get(inAction); }

    /** The group of the table's popup menu entries; none by default. */
    protected String getPopupMenuGroupCategory() { return null; }

    /** Whether the table offers recovering obsolete rows. */
    protected boolean supportsObsoletable() { return false; }

    protected boolean isGrantedBySecurity(UserAction inAction) {
        return com.talbero.framework.ulc.server.application.controller.ControllerHelper.isGrantedBySecurity(inAction, _tableVariformId);
    }

    /** The primary keys of the selected rows. */
    public Serializable[] getSelectedPrimaryKeys() {
        int[] rows = getTable().getSelectedRows();
        Serializable[] keys = new Serializable[rows.length];
        for (int i = 0; i < rows.length; i++) {
            keys[i] = getTable().getMetafieldTableModel().getPrimaryKey(rows[i]);
        }
        return keys;
    }

    /** The keys the last action ran on. */
    protected Serializable[] getMostRecentPrimaryKeys() { return _mostRecentPrimaryKeys; }

    /** Offers a command at the locations, as a menu item under the parent action (or alone). */
    public void addActionElement(UserAction inParentAction, UserAction inAction, TableActionDescription inDescription,
                                 TableLocation inLocations, final IEntityCommand inCommand) {
        addActionElement(inAction, inDescription, inLocations, inCommand);
    }

    public void addActionElement(UserAction inAction, TableActionDescription inDescription, TableLocation inLocation, final IEntityCommand inCommand) {
        ULCMenuItem item = new ULCMenuItem(inDescription == null || inDescription.getText() == null ? inAction.getName()
                : com.talbero.framework.ulc.server.application.view.ViewHelper.getTranslation(inDescription.getText()));
        item.addActionListener(new com.ulcjava.base.application.event.IActionListener() {
            public void actionPerformed(com.ulcjava.base.application.event.ActionEvent inEvent) {
                _mostRecentPrimaryKeys = getSelectedPrimaryKeys();
                inCommand.execute(null, _mostRecentPrimaryKeys);
            }
        });
        _commands.put(inAction, inCommand);
        Map<TableLocation, ULCComponent> byLocation = _actions.get(inAction);
        if (byLocation == null) {
            byLocation = new LinkedHashMap<TableLocation, ULCComponent>();
            _actions.put(inAction, byLocation);
        }
        for (TableLocation location : inLocation) {
            byLocation.put(location, item);
        }
    }

    /** Offers the command registered for the action at the locations. */
    public void addRegisteredActionElement(final UserAction inAction, TableLocation inLocations) {
        final com.talbero.framework.ulc.server.application.controller.IUiEntityCommand command =
                com.talbero.framework.ulc.server.application.controller.ControllerHelper.getUiEntityCommandRegistry().get(inAction);
        TableActionDescription description = new TableActionDescription();
        if (command == null) {
            // the element is offered all the same (the table enables and disables it); it runs no command
            addActionElement(null, inAction, description, inLocations, new IEntityCommand() {
                public void execute(String inEntityName, Serializable[] inPrimaryKeys) {
                    throw new IllegalStateException("no command registered for " + inAction.getName());
                }
            });
            return;
        }
        description.setText(command.getText());
        addActionElement(null, inAction, description, inLocations, command);
    }

    public void removeActionElement(UserAction inAction, TableLocation inLocations) {
        Map<TableLocation, ULCComponent> byLocation = _actions.get(inAction);
        if (byLocation != null) {
            for (TableLocation location : inLocations) {
                byLocation.remove(location);
            }
        }
    }

    public void removeAllActionElements(TableLocation inLocations) {
        for (UserAction action : _actions.keySet()) {
            removeActionElement(action, inLocations);
        }
    }

    /** The elements of the table's actions, each once, in the order they were offered. */
    public java.util.List<ULCComponent> getActionElements() {
        java.util.List<ULCComponent> elements = new java.util.ArrayList<ULCComponent>();
        for (Map<TableLocation, ULCComponent> byLocation : _actions.values()) {
            for (ULCComponent element : byLocation.values()) {
                if (!elements.contains(element)) {
                    elements.add(element);
                }
            }
        }
        return elements;
    }

    /** The element of the action at the location, or null. */
    public ULCComponent getActionElement(UserAction inAction, TableLocation inLocation) {
        Map<TableLocation, ULCComponent> byLocation = _actions.get(inAction);
        return byLocation == null ? null : byLocation.get(inLocation);
    }

    /** The element of the action under the parent action at the location, or null. */
    public ULCComponent getActionElement(UserAction inParentAction, UserAction inAction, TableLocation inLocation) {
        return getActionElement(inAction, inLocation);
    }

    public Object getAttribute(String inName) { return _attributes.get(inName); }

    public void setAttribute(String inName, Object inValue) { _attributes.put(inName, inValue); }

    public String getInspectorName() { return _tableVariformId; }

    public RequestContext getRequestContext() { return UlcRequestContextFactory.currentUlcRequestContext(); }

    public com.talbero.framework.portal.UserContext getUserContext() { return getRequestContext().getUserContext(); }

    public void dispose() { internalDispose(); }

    protected void internalDispose() {}
}
