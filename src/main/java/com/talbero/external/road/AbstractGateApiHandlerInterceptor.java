/*
 * Forwards gate API requests to a built-in handler that is injected through the setter, so a
 * subclass can wrap or replace the default processing. The setter must run before execute, because
 * execute calls the stored handler directly.
 */
package com.talbero.external.road;

import com.talbero.external.framework.AbstractExtensionCallback;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.road.business.api.IGateApiHandler;

import java.util.List;

import org.jdom.Element;

public class AbstractGateApiHandlerInterceptor extends AbstractExtensionCallback implements EGateApiHandlerInterceptor {

	/**
	 * Stays null until setBuiltInApiHandler runs, and execute throws a NullPointerException until
	 * then.
	 */
	private IGateApiHandler _builtInApiHandler;

	@Override
	public void execute(UserContext inUserContext, MessageCollector inMessageCollector, Element inEAction, Element inOutEResult, List<Element> inOutAdditionalResponses, Long inWslogGkey) throws BizViolation {
		_builtInApiHandler.executeInternal(inUserContext, inMessageCollector, inEAction, inOutEResult,inOutAdditionalResponses, inWslogGkey);
	}
	@Override
	public void setBuiltInApiHandler(IGateApiHandler inBuiltInApiHandler) {
		_builtInApiHandler = inBuiltInApiHandler;
	}
	/**
	 * Lets subclasses reach the injected handler when they override execute.
	 */
	protected IGateApiHandler getBuiltinApiHandler(){
		return _builtInApiHandler;
	}
}
