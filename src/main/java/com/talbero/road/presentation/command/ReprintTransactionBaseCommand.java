/*
 * Reprints the documents of the first selected gate transaction on the user's gate console. If the
 * user context carries no console, ConsoleProvider.getConsole gets the command and the selection.
 * Otherwise one "rodReprintDocuments" request is sent, and its "Document" value object is passed
 * to the print dialog. The response's messages are then displayed under the REPRINT_TRANSACTION
 * keys.
 */
package com.talbero.road.presentation.command;

import com.talbero.argo.portal.context.ArgoUserContext;
import com.talbero.argo.presentation.ConsoleProvider;
import com.talbero.framework.portal.BizRequest;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.CrudDelegate;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.presentation.FrameworkPresentationUtils;
import com.talbero.framework.presentation.command.AbstractBaseCommand;
import com.talbero.framework.util.ValueObject;
import com.talbero.framework.util.message.MessageLevel;
import com.talbero.road.RoadField;
import com.talbero.road.RoadPropertyKeys;
import com.talbero.road.presentation.util.RoadUiUtil;

import java.io.Serializable;
import java.util.Map;

public class ReprintTransactionBaseCommand extends AbstractBaseCommand {

  @Override
  public Object execute(Map<String, Object> inAttributes) {
     BizResponse res = new BizResponse();
      UserContext userContext = FrameworkPresentationUtils.getUserContext();
      String consoleId = (String)((ArgoUserContext) userContext).getConsoleGkey();
      // In this branch res stays the empty BizResponse created above, so the final display has
      // nothing from a reprint.
      if (consoleId == null) {
        ConsoleProvider.getConsole(this, getSourceAsArray());
      } else {
        // Long.valueOf throws NumberFormatException if the console id is not a decimal number.
        Long consoleGkey = Long.valueOf(consoleId);
        res = reprintTransactions(userContext, consoleGkey, getSourceAsArray());
      }

    FrameworkPresentationUtils.displayMessagesIfNeeded(res, MessageLevel.SEVERE,RoadPropertyKeys.REPRINT_TRANSACTION_FAILED,RoadPropertyKeys.REPRINT_TRANSACTION);
     return null;
  }

  private BizResponse reprintTransactions(UserContext inUserContext, Long inConsoleGkey, Serializable[] inTranGkeys) {
    BizRequest request = new BizRequest(inUserContext);
    // Only the first selected key is reprinted; an empty array throws
    // ArrayIndexOutOfBoundsException here.
    Serializable tranGkey = inTranGkeys[0];
    request.setParameter(RoadField.GATECONSOLE_GKEY.getFieldId(), inConsoleGkey);
    // The transaction key is set under the string form of TRAN_GKEY, while the console key uses
    // GATECONSOLE_GKEY's field id.
    request.setParameter(RoadField.TRAN_GKEY.toString(), tranGkey);
    BizResponse response = CrudDelegate.executeBizRequest(request, "rodReprintDocuments");
    ValueObject vao = response.getValueObject("Document");
    RoadUiUtil.showPrintDialog(vao);
    return response;
  }
}
