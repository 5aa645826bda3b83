/*
 * Reprints the documents of the first selected truck visit. When the user is logged in at complex
 * level, it first switches to that visit's yard context. In that case a
 * ContextSwitchEnabledCommand wraps this command, is given the yard context from GateFormUtil
 * along with the caller's arguments, and is executed. Otherwise innerExecute runs straight away.
 * innerExecute either asks ConsoleProvider for a console or sends a "rodReprintDocuments" request
 * keyed by truck visit and console. It then shows the print dialog and the messages and calls back
 * any "actionCommand" found in its arguments.
 */
package com.talbero.road.presentation.command;

import com.talbero.argo.ArgoField;
import com.talbero.argo.portal.context.ArgoUserContext;
import com.talbero.argo.presentation.ConsoleProvider;
import com.talbero.framework.portal.BizRequest;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.CrudDelegate;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.presentation.FrameworkPresentationUtils;
import com.talbero.framework.presentation.command.AbstractBaseCommand;
import com.talbero.framework.presentation.command.ContextSwitchEnabledCommand;
import com.talbero.framework.presentation.ui.IDialogCallback;
import com.talbero.framework.util.ValueObject;
import com.talbero.framework.util.message.MessageLevel;
import com.talbero.road.RoadField;
import com.talbero.road.RoadPropertyKeys;
import com.talbero.road.presentation.util.GateFormUtil;
import com.talbero.road.presentation.util.RoadUiUtil;

import java.io.Serializable;
import java.util.Map;

import org.jetbrains.annotations.Nullable;

/**
 * This class will have the functionality of reprint the documents for a truck visit.
 */
public class ReprintTruckVisitDocumentCommand extends AbstractBaseCommand {

  /* (non-Javadoc)
   * @see com.talbero.framework.presentation.command.AbstractBaseCommand#execute(java.util.Map)
   */
  @Override
  public Object execute(@Nullable final Map<String, Object> inArguments) {
    // At complex level the reprint has to run in the yard context of the visit, so the work goes
    // through the context-switch wrapper instead of running directly.
    if (GateFormUtil.isLoggedInAtComplexLevel()) {
      ContextSwitchEnabledCommand contextSwitchEnabledCommand = new ContextSwitchEnabledCommand(this, true);
      contextSwitchEnabledCommand.setAttribute("switchContextIdRequired", Boolean.TRUE);
      // Only the first selected key is used to pick the yard context.
      contextSwitchEnabledCommand.setAttribute("newUserContext",
                                               GateFormUtil.getYardContextForTruckVisit(getSourceAsArray()[0]));
      // The wrapper registers itself under actionCommand; innerExecute calls process(null) on any
      // actionCommand it finds in its arguments.
      contextSwitchEnabledCommand.setAttribute("actionCommand", contextSwitchEnabledCommand);
      contextSwitchEnabledCommand.mergeAttributes(inArguments);
      contextSwitchEnabledCommand.execute();
    } else {
      innerExecute(inArguments);
    }
    return null;
  }

  /**
   * Sends the reprint or asks for a console, displays the response messages, and then fires the
   * callback.
   */
  private Object innerExecute(@Nullable final Map<String, Object> inArguments){
    BizResponse res = new BizResponse();
      UserContext userContext = FrameworkPresentationUtils.getUserContext();
      String consoleId = (String)((ArgoUserContext) userContext).getConsoleGkey();
      // Without a console, res stays the empty BizResponse, so only ConsoleProvider acts.
      if (consoleId == null) {
        ConsoleProvider.getConsole(this, getSourceAsArray());
      } else {
        Long consoleGkey = Long.valueOf(consoleId);
        res = reprintDocuments(userContext, consoleGkey, getSourceAsArray());
      }

    FrameworkPresentationUtils.displayMessagesIfNeeded(res, MessageLevel.SEVERE,RoadPropertyKeys.REPRINT_TRUCK_VISIT_FAILED,RoadPropertyKeys.REPRINT_TRUCK_VISIT);
     // The callback runs only after the messages are displayed; null arguments or a missing
     // actionCommand skip it.
     if (inArguments != null && inArguments.get("actionCommand") != null) {
        ((IDialogCallback)inArguments.get("actionCommand")).process(null);
     }
     return null;
  }

  private BizResponse reprintDocuments(UserContext inUserContext, Long inConsoleGkey, Serializable[] inPrimaryKeys) {
    BizRequest request = new BizRequest(inUserContext);
      // Only the first key is used, and it must be a Long; it is sent under CV_GKEY's field id as
      // the truck visit.
      Long tvGkey = (Long) inPrimaryKeys[0];
    request.setParameter(RoadField.GATECONSOLE_GKEY.getFieldId(), inConsoleGkey);
    request.setParameter(ArgoField.CV_GKEY.getFieldId(), tvGkey);
    BizResponse response = CrudDelegate.executeBizRequest(request, "rodReprintDocuments");
    ValueObject vao = response.getValueObject("Document");
    RoadUiUtil.showPrintDialog(vao);
    return response;
  }
}
