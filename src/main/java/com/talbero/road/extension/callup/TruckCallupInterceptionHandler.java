/*
 * Runs a truck callup interceptor through the generic extension handler and returns to it the user
 * messages raised while it ran. safeInvoke brackets the executeCallup call with two reads of the
 * shared message collector. getCodeExtension chooses the code by the extension name carried in the
 * context. The static accessor looks the handler up as a named application bean.
 */
package com.talbero.road.extension.callup;

import com.talbero.extension.handler.business.AbstractExtensionHandler;
import com.talbero.extension.invocation.dynamiccode.IExtension;
import com.talbero.external.road.ETruckCallupInterceptor;
import com.talbero.framework.portal.context.PortalApplicationContext;
import com.talbero.framework.util.internationalization.UserMessage;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.road.business.util.RoadBizUtil;

import java.util.List;

import org.apache.log4j.Logger;
import org.jetbrains.annotations.NotNull;

/**
 * Invokes truck callup extensions.
 */
public class TruckCallupInterceptionHandler extends AbstractExtensionHandler<TruckCallupExtensionContext, ETruckCallupInterceptor, TruckCallupExtensionResponse>
  implements ITruckCallupInterceptionHandler {

  /**
   * {@inheritDoc}
   */
  @Override
  protected void safeInvoke(TruckCallupExtensionContext inContext, ETruckCallupInterceptor inInterceptor, TruckCallupExtensionResponse inResponse) {
    MessageCollector mc = RoadBizUtil.getMessageCollector();
    // Only messages at index msgIdx and later belong to this call; earlier ones were already in
    // the collector before it.
    int msgIdx = mc.getMessages().size();
    //Invoke interceptor
    inInterceptor.executeCallup(inContext, inResponse);

    // For example, 2 messages before and 5 after give subList(2, 5), the 3 added by executeCallup.
    // This is a view of the collector's list rather than a copy.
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
  protected TruckCallupExtensionResponse createExtensionResponse() {
    return new TruckCallupExtensionResponse();
  }

  /**
   * {@inheritDoc}
   */
  @Override
  protected IExtension getCodeExtension(TruckCallupExtensionContext inContext, TruckCallupExtensionResponse inResponse) {
    final String extensionName = inContext.getExtension().getExtensionName();
    return findExtensionByName(inContext, extensionName, inResponse);
  }

  public static ITruckCallupInterceptionHandler getTruckCallupInterceptionHandler() {
    // The cast fails with a ClassCastException if the bean under this name does not implement
    // ITruckCallupInterceptionHandler.
    return (ITruckCallupInterceptionHandler) PortalApplicationContext.getBean("truckCallupInterceptionHandler");
  }

  public static final Logger LOGGER = Logger.getLogger(TruckCallupInterceptionHandler.class);
}
