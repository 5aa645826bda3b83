/*
 * Displays the errors recorded for a gate lane. The first selected primary key is sent as the lane
 * gkey in a rodShowErrors business request, and messages from the response are passed on for
 * display at SEVERE level.
 */
package com.talbero.road.presentation.command;

import com.talbero.argo.ArgoField;
import com.talbero.framework.portal.BizRequest;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.CrudDelegate;
import com.talbero.framework.presentation.FrameworkPresentationUtils;
import com.talbero.framework.presentation.command.AbstractBaseCommand;
import com.talbero.framework.util.message.MessageLevel;

import java.io.Serializable;

@SuppressWarnings ({"unused", "serial", "deprecation"})
public class ShowTruckVisitErrorsCommand extends AbstractBaseCommand
{
  @Override
  @SuppressWarnings ({"unchecked"})
  public void execute(String inEntityName, Serializable[] inPrimaryKeys)
  {
    BizRequest request = new BizRequest(FrameworkPresentationUtils.getUserContext());
    // Only the first key is used, so extra selections are ignored. An empty array throws
    // ArrayIndexOutOfBoundsException.
    Serializable laneGkey = inPrimaryKeys[0];
    request.setParameter(ArgoField.LANE_GKEY.toString(), laneGkey);
    BizResponse response = CrudDelegate.executeBizRequest(request, "rodShowErrors");
    FrameworkPresentationUtils.displayMessagesIfNeeded(response, MessageLevel.SEVERE, null, null);
  }
}
