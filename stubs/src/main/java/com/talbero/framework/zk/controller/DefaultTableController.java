// Stand-in for the host platform's com.talbero.framework.zk.controller.DefaultTableController: a plain shell holding only the members the module calls.
package com.talbero.framework.zk.controller;

import com.talbero.framework.presentation.command.AbstractBaseCommand;
import com.talbero.framework.presentation.command.BaseCommandEntityCommandWrapper;
import com.talbero.framework.presentation.command.IBaseCommand;
import com.talbero.framework.presentation.command.ICommand;
import com.talbero.framework.presentation.command.IEntityCommand;
import com.talbero.framework.presentation.util.UserAction;
import com.talbero.framework.presentation.view.ISharedUiTableManager;
import com.talbero.framework.zk.view.ZTable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.zkoss.zk.ui.Component;

/**
 * Controls a ZK table screen: its attributes (the command's: "view", "uiManager", "doubleClickCommand",
 * "contextMenu"...), its table (found in the composed component), its action commands and refresh.
 */
public class DefaultTableController implements com.talbero.framework.presentation.ui.table.ITableController {

    /** Takes the table from the composed component, tells the shared UI manager of this controller and adds the
     * context menu's commands to the table's actions. */
    public void doAfterCompose(Component a0) {
        _table = findTable(a0);
        ISharedUiTableManager manager = getSharedUiTableManager();
        if (manager != null) {
            manager.setTableController(this);
        }
        Object contextMenu = getAttribute("contextMenu");
        if (contextMenu instanceof Map && _table != null) {
            List<IBaseCommand> commands = new ArrayList<IBaseCommand>();
            for (Object command : ((Map) contextMenu).values()) {
                if (command instanceof IBaseCommand) {
                    commands.add((IBaseCommand) command);
                }
            }
            _table.getActionsButton().setCommands(commands);
        }
    }

    /** Adds the command of that action to the table's actions. */
    public boolean addActionElement(String a0, UserAction a1, IBaseCommand a2) {
        _actionCommands.put(a1, a2);
        if (_table != null && a2 != null) {
            List<IBaseCommand> commands = new ArrayList<IBaseCommand>();
            commands.add(a2);
            _table.getActionsButton().setCommands(commands);
        }
        return true;
    }

    public void clearMessages() {
        setAttribute("messages", null);
    }

    /** @return a command that refreshes this controller's table */
    public IEntityCommand createRefreshCommand() {
        return new AbstractBaseCommand() {
            @Override
            public Object execute(Map<String, Object> inArguments) throws Exception {
                super.execute(inArguments);
                refresh();
                return null;
            }
        };
    }

    public Object getAttribute(String a0) { return _attributes.get(a0); }

    public void setAttribute(String a0, Object a1) { _attributes.put(a0, a1); }

    public ICommand getCommand(UserAction a0) { return _actionCommands.get(a0); }

    /** @return the "doubleClickCommand" attribute */
    public IBaseCommand getDoubleClickCommand(Map<String, Object> a0) { return (IBaseCommand) getAttribute("doubleClickCommand"); }

    /** @return the entity name of the table's variform, else the "entityName" attribute */
    public String getEntityNameBelongingToTable() {
        ZTable table = getTable();
        if (table != null && table.getTableVariform() != null) {
            return table.getTableVariform().getEntityName();
        }
        return (String) getAttribute("entityName");
    }

    public Date getLastRefreshTimestamp() { return _lastRefreshTimestamp; }

    public void setLastRefreshTimestamp(Date a0) { _lastRefreshTimestamp = a0; }

    public IBaseCommand getRefreshCommand() {
        IEntityCommand command = createRefreshCommand();
        return command == null ? null : new BaseCommandEntityCommandWrapper(command);
    }

    /** @return the keys of the table's selected rows */
    public Serializable[] getSelectedItemsKeysArray() {
        ZTable table = getTable();
        return table == null ? new Serializable[0] : table.getSelectedKeys();
    }

    /** @return the "uiManager" attribute, else the table's */
    public ISharedUiTableManager getSharedUiTableManager() {
        Object manager = getAttribute("uiManager");
        if (manager instanceof ISharedUiTableManager) {
            return (ISharedUiTableManager) manager;
        }
        return _table == null ? null : _table.getSharedUiManager();
    }

    /** @return the composed table, else the "view" attribute */
    public ZTable getTable() {
        if (_table == null && getAttribute("view") instanceof ZTable) {
            return (ZTable) getAttribute("view");
        }
        return _table;
    }

    public void refresh() {
        ZTable table = getTable();
        if (table != null) {
            table.refresh();
        }
        _lastRefreshTimestamp = new Date();
    }

    private static ZTable findTable(Component inComp) {
        if (inComp == null || inComp instanceof ZTable) {
            return (ZTable) inComp;
        }
        for (Component child : inComp.getChildren()) {
            ZTable table = findTable(child);
            if (table != null) {
                return table;
            }
        }
        return null;
    }

    private final Map<String, Object> _attributes = new HashMap<String, Object>();
    private final Map<UserAction, IBaseCommand> _actionCommands = new LinkedHashMap<UserAction, IBaseCommand>();
    private ZTable _table;
    private Date _lastRefreshTimestamp;
}
