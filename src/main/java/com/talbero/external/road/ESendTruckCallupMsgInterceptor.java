/*
 * Extension callback for a truck call-up message: sendMessage takes a context and fills the in-out
 * response, and messages raised meanwhile can be added.
 */
package com.talbero.external.road;

import com.talbero.external.framework.EExtensionCallback;
import com.talbero.framework.util.internationalization.UserMessage;
import com.talbero.road.business.workflow.TransactionAndVisitHolder;
import com.talbero.road.extension.callup.SendTruckCallupMsgExtensionContext;
import com.talbero.road.extension.callup.SendTruckCallupMsgExtensionResponse;

import java.util.List;

import org.jdom.Element;

public interface ESendTruckCallupMsgInterceptor extends EExtensionCallback {

    public void sendMessage(final SendTruckCallupMsgExtensionContext inContext, final SendTruckCallupMsgExtensionResponse inOutResponse);

    /**
     * Returns a JDOM element, so the message content is built as XML from the transaction and
     * visit holder.
     */
    public Element getMessageContent(TransactionAndVisitHolder inTranAndVisitHolder);
    
    public void addMessages(final List<UserMessage> inMessages);
    
}
