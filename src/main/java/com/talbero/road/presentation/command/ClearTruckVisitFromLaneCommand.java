/*
 * Clears the truck visits of all selected rows from their gate lanes in one delegate call, shows
 * severe messages if the call reports any, and refreshes the source table.
 */
package com.talbero.road.presentation.command;

import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.presentation.FrameworkPresentationUtils;
import com.talbero.framework.presentation.command.AbstractBaseCommand;
import com.talbero.framework.presentation.ui.table.TableControllerHelper;
import com.talbero.framework.util.message.MessageLevel;
import com.talbero.road.RoadPropertyKeys;
import com.talbero.road.presentation.RoadDelegate;

import java.util.Map;

import org.jetbrains.annotations.Nullable;

public class ClearTruckVisitFromLaneCommand extends AbstractBaseCommand {


    public Object execute(@Nullable Map<String, Object> inArguments) {
        UserContext uc = FrameworkPresentationUtils.getUserContext();
        // All selected source keys are passed together as one array.
        BizResponse response = RoadDelegate.clearGateLaneTv(uc,getSourceAsArray());
        // The same failure key is passed for both message keys.
        FrameworkPresentationUtils.displayMessagesIfNeeded(
                response,
                MessageLevel.SEVERE,
                RoadPropertyKeys.GATE__CLEAR_TV_FAILED,
                RoadPropertyKeys.GATE__CLEAR_TV_FAILED);

        // Refresh runs whether or not the clear succeeded.
        TableControllerHelper.refreshTableFromCommand(this);
        return null;
    }
}
