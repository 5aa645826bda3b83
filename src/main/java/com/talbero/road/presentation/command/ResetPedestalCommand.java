/*
 * Resets the pedestal for every selected key through one RoadDelegate.resetPedestal call made with
 * the current user context. It displays any messages in the response under RESET_PEDESTAL_FAILED
 * and then refreshes the table the command came from.
 */
package com.talbero.road.presentation.command;

import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.presentation.FrameworkPresentationUtils;
import com.talbero.framework.presentation.command.AbstractBaseCommand;
import com.talbero.framework.presentation.ui.table.TableControllerHelper;
import com.talbero.framework.util.message.MessageLevel;
import com.talbero.road.RoadPropertyKeys;
import com.talbero.road.presentation.RoadDelegate;

import java.util.Map;

import org.jetbrains.annotations.Nullable;

public class ResetPedestalCommand extends AbstractBaseCommand {

  @Override
  public Object execute(@Nullable final Map<String, Object> inArguments) {
    BizResponse response = RoadDelegate.resetPedestal(FrameworkPresentationUtils.getUserContext(), getSourceAsArray());
    FrameworkPresentationUtils.displayMessagesIfNeeded(response, MessageLevel.SEVERE, null, RoadPropertyKeys.RESET_PEDESTAL_FAILED);
    // The refresh runs after the messages are displayed, whether or not the reset reported a
    // failure.
    TableControllerHelper.refreshTableFromCommand(this);
    return null;
  }
}
