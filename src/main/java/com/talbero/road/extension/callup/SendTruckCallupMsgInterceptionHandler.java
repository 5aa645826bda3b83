/*
 * Runs a send-truck-callup-message interceptor and passes back to it only the user messages its
 * call produced. safeInvoke notes the size of the shared message collector, then calls sendMessage
 * with the context and the response built by createExtensionResponse. It then slices off the
 * messages added since. getCodeExtension picks the code to run by the name of the extension held
 * in the context.
 */
package com.talbero.road.extension.callup;

import com.talbero.extension.handler.business.AbstractExtensionHandler;
import com.talbero.extension.invocation.dynamiccode.IExtension;
import com.talbero.external.road.ESendTruckCallupMsgInterceptor;
import com.talbero.framework.portal.context.PortalApplicationContext;
import com.talbero.framework.util.internationalization.UserMessage;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.road.business.util.RoadBizUtil;

import java.util.List;

import org.apache.log4j.Logger;
import org.jetbrains.annotations.NotNull;

/**
 * Invokes send truck callup message extensions.
 */
public class SendTruckCallupMsgInterceptionHandler extends AbstractExtensionHandler<SendTruckCallupMsgExtensionContext, ESendTruckCallupMsgInterceptor, SendTruckCallupMsgExtensionResponse>
  implements ISendTruckCallupMsgInterceptionHandler {

  /**
   * {@inheritDoc}
   */
  @Override
  protected void safeInvoke(SendTruckCallupMsgExtensionContext inContext, ESendTruckCallupMsgInterceptor inInterceptor, SendTruckCallupMsgExtensionResponse inResponse) {
    MessageCollector mc = RoadBizUtil.getMessageCollector();
    // The count taken before the call marks where this call's messages begin; for example, 4
    // existing messages give msgIdx 4.
    int msgIdx = mc.getMessages().size();
    //Invoke interceptor
    inInterceptor.sendMessage(inContext, inResponse);

    // With 4 messages before and 6 after, subList(4, 6) holds the 2 new ones. It is a view over
    // the collector's list, so that list must not shrink below msgIdx during the call.
    List<UserMessage> msgs = mc.getMessages().subList(msgIdx, mc.getMessages().size());
    inInterceptor.addMessages(msgs);
  }

  /**
   * This method returns this interceptors discrete response object instance.
   *
   * @return an instance of the specific response object assignable to AbstractExtensionResponse used by interceptors of type AbstractExtensionInterceptor
   */
  @NotNull
  @Override
  protected SendTruckCallupMsgExtensionResponse createExtensionResponse() {
    return new SendTruckCallupMsgExtensionResponse();
  }

  /**
   * {@inheritDoc}
   */
  @Override
  protected IExtension getCodeExtension(SendTruckCallupMsgExtensionContext inContext, SendTruckCallupMsgExtensionResponse inResponse) {
    final String extensionName = inContext.getExtension().getExtensionName();
    // The context must hold a non-null extension, since its name is read before the lookup.
    return findExtensionByName(inContext, extensionName, inResponse);
  }

  public static ISendTruckCallupMsgInterceptionHandler getSendTruckCallupMsgInterceptionHandler() {
    return (ISendTruckCallupMsgInterceptionHandler) PortalApplicationContext.getBean("sendTruckCallupMsgInterceptionHandler");
  }

  public static final Logger LOGGER = Logger.getLogger(SendTruckCallupMsgInterceptionHandler.class);
}
