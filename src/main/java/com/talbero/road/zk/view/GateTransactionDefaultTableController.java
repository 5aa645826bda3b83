/*
 * Table controller for the gate transactions table. After compose it adds a Refresh entry,
 * wrapping the refresh command, to the context menu. It shows the Refresh action element only when
 * the table variform displays it. Double-clicks run the gate transactions command built from the
 * gate form controller. onRefreshClick runs the refresh command on the selected rows and records
 * when it last ran.
 */
package com.talbero.road.zk.view;

import com.talbero.framework.presentation.command.BaseCommandEntityCommandWrapper;
import com.talbero.framework.presentation.command.IBaseCommand;
import com.talbero.framework.presentation.command.IEntityCommand;
import com.talbero.framework.presentation.ui.FormController;
import com.talbero.framework.presentation.ui.message.MessageUtils;
import com.talbero.framework.presentation.util.FrameworkUserActions;
import com.talbero.framework.presentation.util.UserAction;
import com.talbero.framework.presentation.variforms.api.TableVariform;
import com.talbero.framework.zk.controller.DefaultTableController;
import com.talbero.road.presentation.controller.GateFormController;
import com.talbero.road.presentation.util.GateFormUtil;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.Nullable;
import org.zkoss.zk.ui.Component;

public class GateTransactionDefaultTableController extends DefaultTableController{
    /**
     * The cast fails with ClassCastException for any controller that is not a GateFormController.
     * A null controller is kept as null.
     */
    public GateTransactionDefaultTableController(FormController inFormController) {
        _gateFormController = (GateFormController) inFormController;
    }

    @Override
    public void doAfterCompose(Component inComp) {
        // When no refresh command exists, the context menu attribute is left untouched.
        IEntityCommand command = createRefreshCommand();
        IBaseCommand refreshCommand = null;
        if (command != null) {
            refreshCommand = new BaseCommandEntityCommandWrapper(command);
        }

        if (refreshCommand != null) {
            refreshCommand.setLabel("Refresh");

            // The attribute must already hold a map here, because its size() is read below.
            Map<String, IBaseCommand> variformContextMenuItems = (Map<String, IBaseCommand>) getAttribute("contextMenu");

            // Refresh goes first in the context menu, followed by the variform's own entries
            Map<String, IBaseCommand> contextMenuItems = new HashMap<String, IBaseCommand>(variformContextMenuItems.size());
            contextMenuItems.put(FrameworkUserActions.REFRESH.getName(), refreshCommand);
            // Variform entries are added after Refresh, so a variform entry whose key equals the
            // Refresh action name replaces the Refresh command.
            contextMenuItems.putAll(variformContextMenuItems);

            // The merged menu is stored before super.doAfterCompose runs.
            setAttribute("contextMenu", contextMenuItems);
        }

        super.doAfterCompose(inComp);
    }

    @Override
    @Nullable
    public IBaseCommand getDoubleClickCommand(Map<String, Object> inAttributes) {
        // Without a gate form controller, the default double-click behaviour of the superclass is
        // used.
        if (_gateFormController == null) {
            return super.getDoubleClickCommand(inAttributes);
        }
        IEntityCommand command = GateFormUtil.getTransactionsTableDoubleClickCommand(_gateFormController);
        return new BaseCommandEntityCommandWrapper(command);
    }

    @Override
    public boolean addActionElement(String inLocation, UserAction inUserAction, IBaseCommand inCommand) {
        // Refresh is decided here and never reaches the superclass. Every other action is
        // delegated.
        if (FrameworkUserActions.REFRESH.equals(inUserAction)) {
            TableVariform tableVariform = getTable() == null ? null : getTable().getTableVariform();
            //Refresh is only offered when the table variform displays it
            return tableVariform != null && tableVariform.isDisplayed(inUserAction);
        }

        return super.addActionElement(inLocation, inUserAction, inCommand);
    }

    /**
     * Clears messages and tells the shared table manager, if there is one, that a refresh is
     * starting. It then runs the refresh command on the table's entity and the selected row keys.
     * Any exception goes to MessageUtils.handleException and is not rethrown.
     */
    public void onRefreshClick() {
        try {
            clearMessages();

            if (getSharedUiTableManager() != null) {
                getSharedUiTableManager().beforeTableRefresh();
            }

            IBaseCommand refreshCommand = getRefreshCommand();
            if (refreshCommand != null) {
                refreshCommand.execute(getEntityNameBelongingToTable(), getSelectedItemsKeysArray());
                // The timestamp is only updated when a refresh command existed and ran without
                // throwing.
                setLastRefreshTimestamp(new Date());
            }
        } catch (Exception e) {
            MessageUtils.handleException(e);
        }
    }

    private GateFormController _gateFormController;
}
