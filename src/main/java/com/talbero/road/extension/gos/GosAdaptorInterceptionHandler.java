/*
 * Runs a GOS adaptor interceptor for one call. getCodeExtension resolves the extension by the name
 * held in the context, createExtensionResponse supplies an empty GosAdaptorExtensionResponse, and
 * safeInvoke dispatches on the context's method name and then hands the interceptor the user
 * messages raised meanwhile. Callers get the handler as the bean gosAdaptorInterceptionHandler
 * from PortalApplicationContext.
 */
package com.talbero.road.extension.gos;

import com.talbero.extension.handler.business.AbstractExtensionHandler;
import com.talbero.extension.invocation.dynamiccode.IExtension;
import com.talbero.external.road.EGosAdaptorInterceptor;
import com.talbero.framework.portal.context.PortalApplicationContext;
import com.talbero.framework.util.internationalization.UserMessage;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.road.business.util.RoadBizUtil;

import java.util.List;

import org.apache.log4j.Logger;
import org.jetbrains.annotations.NotNull;

public class GosAdaptorInterceptionHandler extends AbstractExtensionHandler<GosAdaptorExtensionContext, EGosAdaptorInterceptor, GosAdaptorExtensionResponse>
		implements IGosAdaptorInterceptionHandler {
	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void safeInvoke(GosAdaptorExtensionContext inContext, EGosAdaptorInterceptor inInterceptor, GosAdaptorExtensionResponse inResponse) {
		MessageCollector mc = RoadBizUtil.getMessageCollector();
		// The shared collector is measured before the call, so only messages added during it are
		// passed on; with 3 messages before and 5 after, subList(3, 5) yields the 2 new ones.
		int msgIdx = mc.getMessages().size();

		String executeMethodName = inContext.getExecuteMethodName();
		// A null or unrecognised method name runs nothing, yet addMessages is still called with
		// the slice, which is then empty.
		if (executeMethodName != null) {
			if (GosAdaptorExtensionContext.GET_GOS_ADDRESS_METHOD.equals(executeMethodName)) {
					inInterceptor.getGosAddress(inContext, inResponse);
			}
		}

		List<UserMessage> msgs = mc.getMessages().subList(msgIdx, mc.getMessages().size());
		inInterceptor.addMessages(msgs);
	}

	/**
	 * {@inheritDoc}
	 */
	@NotNull
	@Override
	protected GosAdaptorExtensionResponse createExtensionResponse() {
		return new GosAdaptorExtensionResponse();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected IExtension getCodeExtension(GosAdaptorExtensionContext inContext, GosAdaptorExtensionResponse inResponse) {
		String extensionName = inContext.getExtension().getExtensionName();
		// Lookup uses the context extension's name, so that extension must be non-null.
		return findExtensionByName(inContext, extensionName, inResponse);
	}

	public static IGosAdaptorInterceptionHandler getGosAdaptorInterceptionHandler() {
		return (IGosAdaptorInterceptionHandler) PortalApplicationContext.getBean("gosAdaptorInterceptionHandler");
	}

	public static final Logger LOGGER = Logger.getLogger(GosAdaptorInterceptionHandler.class);

}
