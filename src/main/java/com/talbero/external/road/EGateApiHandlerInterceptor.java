package com.talbero.external.road;

import com.talbero.framework.portal.UserContext;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.road.business.api.IGateApiHandler;

import java.util.List;

import org.jdom.Element;

/**
 * Implementations receive the built-in handler through setBuiltInApiHandler. The abstract base
 * delegates execute to that handler, which fills inOutEResult in place.
 */
public interface EGateApiHandlerInterceptor {
	/**
	 * The "execute" phase of an API handler receives the complete JDOM representation of the API E Action and EResult.
	 * 
	 * @param inUserContext
	 * @param inMessageCollector - [MessageCollector]
	 * @param inEAction - The E Action as a JDOM element
	 * @param inOutEResult  - The "hollow" E Result to be fully populated
	 * @param inOutAdditionalResponses - An additional list of E Results when the context so requires.
	 * @param inWslogGkey
	 */
  public void execute(UserContext inUserContext, MessageCollector inMessageCollector, Element inEAction, Element inOutEResult, List<Element> inOutAdditionalResponses, Long inWslogGkey) throws BizViolation;

	/**
	 * Sets the built-in IGateApiHandler referred to by the EGateApiHandlerInterceptor instance.
	 * @param inBuiltInApiHandler - [IGateApiHandler]
	 */
	void setBuiltInApiHandler(IGateApiHandler inBuiltInApiHandler);
}
