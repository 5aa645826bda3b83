/*
 * Sends the truck in the first selected lane to trouble through GateLaneActionDelegate and
 * refreshes the table. It then shows either the delegate's messages or a sent-to-trouble
 * confirmation.
 */
package com.talbero.road.presentation.command;

import com.talbero.framework.presentation.FrameworkPresentationUtils;
import com.talbero.framework.presentation.command.AbstractBaseCommand;
import com.talbero.framework.presentation.ui.table.TableControllerHelper;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.framework.util.message.MessageCollectorImpl;
import com.talbero.framework.util.message.MessageLevel;
import com.talbero.road.RoadPropertyKeys;
import com.talbero.road.presentation.GateLaneActionDelegate;

import java.io.Serializable;
import java.util.Map;

/**
 * This command will allow to send trucks to trouble
 */
public class SendToTroubleCommand extends AbstractBaseCommand {

  @Override
  public Object execute(final Map<String, Object> inArguments) {
    // An empty selection does nothing and returns null.
    if (getSourceAsArray().length > 0) {
      Serializable laneGkey = getSourceAsArray()[0];
      MessageCollector mc = new GateLaneActionDelegate(laneGkey).sendToTrouble(FrameworkPresentationUtils.getUserContext());
      // The table is refreshed whatever the delegate returned, so the lane's state is current
      // before any message appears.
      TableControllerHelper.refreshTableFromCommand(this);
      // Without an error, any warnings or info from the delegate are replaced by the single
      // confirmation; with an error, the delegate's collector is shown as it is.
      if (!mc.hasError()) {
        mc = new MessageCollectorImpl();
        mc.appendMessage(MessageLevel.INFO, RoadPropertyKeys.TRUCK_SENT_TO_TROUBLE, null, new String[]{});
      }
      FrameworkPresentationUtils.displayMessagesIfNeeded(mc, MessageLevel.INFO, null, RoadPropertyKeys.LABEL_ACTION_TROUBLE);
    }
    return null;
  }
}
