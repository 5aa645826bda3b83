package com.talbero.external.road;

import com.talbero.argo.ContextHelper;
import com.talbero.external.framework.AbstractExtensionCallback;
import com.talbero.framework.util.internationalization.UserMessage;
import com.talbero.framework.util.message.MessageLevel;
import com.talbero.road.RoadConfig;
import com.talbero.road.business.adaptor.thirdparty.gos.GosAdaptor;
import com.talbero.road.business.util.RoadCallupUtil;
import com.talbero.road.business.workflow.TransactionAndVisitHolder;
import com.talbero.road.extension.callup.SendTruckCallupMsgExtensionContext;
import com.talbero.road.extension.callup.SendTruckCallupMsgExtensionResponse;

import java.util.ArrayList;
import java.util.List;

import org.jdom.Element;

/**
 * Default callup sender that forwards the callup element to GOS. The response object is never
 * written.
 */
public class AbstractSendTruckCallupMsgInterceptor extends AbstractExtensionCallback implements ESendTruckCallupMsgInterceptor {

  /**
   * Sends the callup message to the GOS when the context holds a transaction and visit holder
   * and GOS outbound interfacing is enabled.
   *
   * @param inContext  - A SendTruckCallupMsgExtensionContext instance.
   * @param inResponse - A SendTruckCallupMsgExtensionResponse instance.
   */
  public void sendMessage(SendTruckCallupMsgExtensionContext inContext,
                          SendTruckCallupMsgExtensionResponse inResponse) {
    TransactionAndVisitHolder dao = inContext.getDao();
    // Nothing is sent without a transaction and visit holder, or when the GOS outbound setting is
    // off for the thread's user context.
    if (dao != null && gosIsEnabled()) {
      Element eCallup = getMessageContent(dao);
      GosAdaptor.callGos(eCallup);
    }
  }




  /**
   * Public so a subclass can change the payload; sendMessage builds its element only through this
   * method.
   */
  public Element getMessageContent(TransactionAndVisitHolder inDao) {
      return RoadCallupUtil.getMessageContent(inDao);
    }
  /**
   * Determines if gos interfacing has been enabled
   *
   * @return boolean
   */
  private static boolean gosIsEnabled() {
    // Read on every send, so a change to the setting applies from the next call.
    return RoadConfig.GOS_OUTBOUND_ENABLED.isOn(ContextHelper.getThreadUserContext());
  }

  /**
   * Accumulates the [UserMessage] objects produced during the execution of the
   * Sample Task.
   *
   * @param inMessages
   *            List of {@link UserMessage}s to be accumulated.
   */
  public void addMessages(List<UserMessage> inMessages) {
    _messages.addAll(inMessages);
    for (int i = 0; i < inMessages.size() && !_hasError; i++) {
      UserMessage expMsg = inMessages.get(i);
      // Stops at the first SEVERE message, after which _hasError stays true for the life of the
      // instance.
      _hasError = MessageLevel.SEVERE.equals(expMsg.getSeverity());
    }
  }
  List<UserMessage> _messages = new ArrayList<UserMessage>();
  boolean _hasError = false;
}
