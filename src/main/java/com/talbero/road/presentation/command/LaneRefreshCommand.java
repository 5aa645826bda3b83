/*
 * An after-submit hook that refreshes the table of the command stored under "parent" in the submit
 * attributes. It ignores the response, the entity and the field changes.
 */
package com.talbero.road.presentation.command;

import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.presentation.command.IBaseCommand;
import com.talbero.framework.presentation.ui.command.IDoAfterSubmitCommand;
import com.talbero.framework.presentation.ui.table.TableControllerHelper;

import java.io.Serializable;
import java.util.Map;

import org.apache.log4j.Logger;

public class LaneRefreshCommand implements IDoAfterSubmitCommand {

    @Override
    public void execute(BizResponse inOutBizResponse, Map<String, Object> inAttrs, String inEntityName, Serializable inEntityGkey, FieldChanges inFieldChanges) {
        // The parent is expected to be an IBaseCommand; the refresh is tied to it.
        final IBaseCommand parent = (IBaseCommand) inAttrs.get("parent");
        TableControllerHelper.refreshTableFromCommand(parent);
    }

    @Override
    public void dispose() {
    }

    private static final Logger LOGGER = Logger.getLogger(LaneRefreshCommand.class);
}
