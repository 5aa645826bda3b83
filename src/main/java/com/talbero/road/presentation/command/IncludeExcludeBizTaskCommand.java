/*
 * A no-UI command that includes or excludes a biz task in the gate biz task table and then
 * refreshes the table. Whether it includes or excludes is fixed at construction from a string
 * value. execute picks the dispatch or the regular variant from the user action.
 */
package com.talbero.road.presentation.command;

import com.talbero.argo.presentation.util.ArgoUserActions;
import com.talbero.framework.presentation.command.AbstractNoUiCommand;
import com.talbero.framework.presentation.ui.table.TableControllerHelper;
import com.talbero.framework.presentation.util.UserAction;
import com.talbero.road.business.atoms.IncludeExcludeEnum;
import com.talbero.road.presentation.view.GateBizTasksSharedUiTableManager;

import java.util.Map;

import org.jetbrains.annotations.Nullable;

/**
 * To include or exclude the selected service type into the BizTasks while visit creation at Dispatch/Security Gate.
 */
public class IncludeExcludeBizTaskCommand extends AbstractNoUiCommand {

    /**
     * Set once in the constructor and passed as is to the table manager on every execute.
     */
    private IncludeExcludeEnum _includeExcludeEnum;

    IncludeExcludeBizTaskCommand(String inIncludeExcludeValue) {
        _includeExcludeEnum = IncludeExcludeEnum.getEnum(inIncludeExcludeValue);
    }

    @Override
    public  Object execute(@Nullable Map<String, Object> inArguments) {
        // With no arguments there is no table manager to update, so nothing happens.
        if (inArguments == null) {
            return null;
        }
        // The table manager must be in the arguments under sourceTableSharedUiManager; the cast
        // assumes that type.
        GateBizTasksSharedUiTableManager parentTableManager = (GateBizTasksSharedUiTableManager) inArguments.get("sourceTableSharedUiManager");
        UserAction userAction = (UserAction) inArguments.get("userAction");
        // A user action in the arguments takes precedence over the one stored in the command's
        // attributes.
        if (userAction == null && getAttributes().containsKey("userAction")) {
            userAction = (UserAction) getAttribute("userAction");
        }
        // Both the dispatch include and the dispatch exclude action go to the dispatch method; the
        // stored enum decides which effect applies. Any other action, including null, goes to
        // includeTask.
        if (ArgoUserActions.ROD_INCLUDE_DISPATCH_BIZ_TASK.equals(userAction) || ArgoUserActions.ROD_EXCLUDE_DISPATCH_BIZ_TASK.equals(userAction)) {
            parentTableManager.includeDispatchBizTask(_includeExcludeEnum);
        } else {
            parentTableManager.includeTask(_includeExcludeEnum);
        }
        // The table is refreshed from this command so that the changed include state is shown.
        TableControllerHelper.refreshTableFromCommand(this);
        return null;
    }
}
