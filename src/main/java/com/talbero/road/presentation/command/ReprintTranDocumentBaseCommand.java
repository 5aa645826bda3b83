/*
 * Reprints the documents of the selected keys on the gate console held in the user context. Each
 * key gets its own "rodReprintDocuments" request carrying the document key and the console key.
 * The returned "Document" value object goes to RoadUiUtil.showPrintDialog, and that response's
 * messages are displayed under REPRINT_TRANSACTION_FAILED. When the user context has no console,
 * ConsoleProvider.getConsole is given this command and the whole selection instead.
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

public class ReprintTranDocumentBaseCommand extends AbstractBaseCommand{

  @Override
  public Object execute(Map<String, Object> inAttributes) {
     // With an empty selection the loop never runs and no request is sent.
     Serializable[] primaryKeys = getSourceAsArray();
     BizResponse res = new BizResponse();
     // Each selected key gets its own reprint request, and the messages of each response are displayed.
     for(int i=0;i<primaryKeys.length;i++){
       // The user context and its console are read again on each pass; the cast assumes the
       // context is an ArgoUserContext.
       UserContext userContext = FrameworkPresentationUtils.getUserContext();
       String consoleId = (String)((ArgoUserContext) userContext).getConsoleGkey();
       // With no console on the user context, ConsoleProvider is given the whole selection once and no
       // reprint request is sent here.
       if (consoleId == null) {
         ConsoleProvider.getConsole(this, primaryKeys);
         break;
       } else {
         // The console gkey is held as a String; Long.valueOf throws NumberFormatException if it
         // is not a decimal number.
         Long consoleGkey = Long.valueOf(consoleId);
         BizResponse docRes = reprintDocument(userContext, consoleGkey, primaryKeys[i]);
         FrameworkPresentationUtils.displayMessagesIfNeeded(docRes, MessageLevel.SEVERE,RoadPropertyKeys.REPRINT_TRANSACTION_FAILED,RoadPropertyKeys.REPRINT_TRANSACTION_FAILED);
       }
     }
     FrameworkPresentationUtils.displayMessagesIfNeeded(res, MessageLevel.SEVERE,RoadPropertyKeys.REPRINT_TRANSACTION_FAILED,RoadPropertyKeys.REPRINT_TRANSACTION_FAILED);
     return null;
  }

  /**
   * Builds one reprint request with the document key under the string form of DOC_PK and the
   * console under GATECONSOLE_GKEY's field id. The print dialog is shown before the response is
   * returned, so the caller displays the messages after the dialog.
   */
  private BizResponse reprintDocument(UserContext inUserContext, Long inConsoleGkey, Serializable inDocGkey) {
    BizRequest request = new BizRequest(inUserContext);
    request.setParameter(RoadField.DOC_PK.toString(), inDocGkey);
    request.setParameter(RoadField.GATECONSOLE_GKEY.getFieldId(), inConsoleGkey);
    BizResponse response = CrudDelegate.executeBizRequest(request, "rodReprintDocuments");
    ValueObject vao = response.getValueObject("Document");
    RoadUiUtil.showPrintDialog(vao);
    return response;
  }
}
