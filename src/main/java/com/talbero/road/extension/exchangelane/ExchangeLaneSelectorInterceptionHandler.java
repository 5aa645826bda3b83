/*
 * Runs a transaction exchange lane selector interceptor and gives it back the user messages it
 * raised during the call. safeInvoke counts the shared collector's messages, then calls
 * executeExchangeLaneSelector with the context and a fresh ExchangeLaneSelectorExtensionResponse,
 * in which a lane can be set. It then takes the messages added after the count. getCodeExtension
 * finds the code by the extension name in the context.
 */
package com.talbero.road.extension.exchangelane;

import com.talbero.extension.handler.business.AbstractExtensionHandler;
import com.talbero.extension.invocation.dynamiccode.IExtension;
import com.talbero.external.road.ETransactionExchangeLaneSelectorInterceptor;
import com.talbero.framework.portal.context.PortalApplicationContext;
import com.talbero.framework.util.internationalization.UserMessage;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.road.business.util.RoadBizUtil;

import java.util.List;

import org.apache.log4j.Logger;
import org.jetbrains.annotations.NotNull;

public class ExchangeLaneSelectorInterceptionHandler extends AbstractExtensionHandler<ExchangeLaneSelectorExtensionContext, ETransactionExchangeLaneSelectorInterceptor, ExchangeLaneSelectorExtensionResponse>
  implements IExchangeLaneSelectorInterceptionHandler {


  @Override
  protected void safeInvoke(ExchangeLaneSelectorExtensionContext inContext, ETransactionExchangeLaneSelectorInterceptor inInterceptor, ExchangeLaneSelectorExtensionResponse inResponse) {
    MessageCollector mc = RoadBizUtil.getMessageCollector();
    int msgIdx = mc.getMessages().size();

    //Invoke interceptor
    inInterceptor.executeExchangeLaneSelector(inContext, inResponse);

    // If the collector held 0 messages before and 1 after, subList(0, 1) passes just that one; an
    // empty list is passed when the interceptor adds none.
    List<UserMessage> msgs = mc.getMessages().subList(msgIdx, mc.getMessages().size());
    inInterceptor.addMessages(msgs);
  }


  @Override
  @NotNull
  protected ExchangeLaneSelectorExtensionResponse createExtensionResponse() {
    return new ExchangeLaneSelectorExtensionResponse();
  }

  /**
   * {@inheritDoc}
   */
  @Override
  protected IExtension getCodeExtension(ExchangeLaneSelectorExtensionContext inContext, ExchangeLaneSelectorExtensionResponse inResponse) {
    final String extensionName = inContext.getExtension().getExtensionName();
    return findExtensionByName(inContext, extensionName, inResponse);
  }

  public static IExchangeLaneSelectorInterceptionHandler getExchangeLaneSelectorInterceptionHandler() {
    // The bean name starts with transaction, unlike the class name. The cast requires that bean to
    // implement IExchangeLaneSelectorInterceptionHandler.
    return (IExchangeLaneSelectorInterceptionHandler) PortalApplicationContext.getBean("transactionExchangeLaneSelectorInterceptionHandler");
  }

  public static final Logger LOGGER = Logger.getLogger(ExchangeLaneSelectorInterceptionHandler.class);

}
