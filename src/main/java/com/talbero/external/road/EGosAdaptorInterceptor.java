/*
 * Extension callback that works out the GOS address from an adaptor context and writes the result
 * into the response object it is handed instead of returning it. Messages and an error flag are
 * kept for the caller to read back.
 */
package com.talbero.external.road;

import com.talbero.external.framework.EExtensionCallback;
import com.talbero.framework.util.internationalization.UserMessage;
import com.talbero.road.extension.gos.GosAdaptorExtensionContext;
import com.talbero.road.extension.gos.GosAdaptorExtensionResponse;

import java.util.List;

public interface EGosAdaptorInterceptor extends EExtensionCallback {
	
	/**
	 * Used for setting the GOS address to input context.
	 * 
	 * @param inContext
	 * @param outResponse
	 */
	public void getGosAddress(GosAdaptorExtensionContext inContext, GosAdaptorExtensionResponse outResponse);

	public void addMessages(final List<UserMessage> inMessages);

	public List<UserMessage> getMessages();

	public boolean hasError();
}
