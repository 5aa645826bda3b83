/*
 * Extension callback that picks an exchange lane: it reads a selector context and writes its
 * choice into the response passed in rather than returning it. Messages and an error flag are kept
 * for the caller to read afterwards.
 */
package com.talbero.external.road;

import com.talbero.external.framework.EExtensionCallback;
import com.talbero.framework.util.internationalization.UserMessage;
import com.talbero.road.extension.exchangelane.ExchangeLaneSelectorExtensionContext;
import com.talbero.road.extension.exchangelane.ExchangeLaneSelectorExtensionResponse;

import java.util.List;

public interface ETransactionExchangeLaneSelectorInterceptor extends EExtensionCallback {
    /**
     * These three keys are plain strings, each equal to its own constant name.
     */
    public static final String YARD_GKEY = "YARD_GKEY";
    public static final String CNTR_YARD_POSITION = "CNTR_YARD_POSITION";
    public static final String EXCHANGE_AREA_ID = "EXCHANGE_AREA_ID";
    /**
     * Name string for this interceptor; it is the interface name without the leading E.
     */
    public static final String INTERCEPTOR_NAME = "TransactionExchangeLaneSelectorInterceptor";
    
	public void executeExchangeLaneSelector(ExchangeLaneSelectorExtensionContext inContext, ExchangeLaneSelectorExtensionResponse outResponse);

	public void addMessages(final List<UserMessage> inMessages);
	
	public List<UserMessage> getMessages();

	public boolean hasError();

    
}
