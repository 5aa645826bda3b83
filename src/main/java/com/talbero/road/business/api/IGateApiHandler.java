package com.talbero.road.business.api;

import com.talbero.framework.portal.UserContext;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.message.MessageCollector;

import java.util.List;

import org.jdom.Element;

/**
 * A handler of one gate API request element. The gate web service looks the handler up as a bean
 * named after the request element and hands it the element and the response element to fill.
 */
public interface IGateApiHandler {

    /**
     * Handles the request element, going through any configured handler interceptor.
     *
     * @param inUserContext             the caller's user context
     * @param inMessageCollector        collects the messages of the request
     * @param inEAction                 the request element
     * @param inOutEResult              the response element to fill
     * @param inOutAdditionalResponses  further response elements, added to by the handler
     * @param inWslogGkey               gkey of the web service log entry of the request
     */
    void execute(UserContext inUserContext, MessageCollector inMessageCollector, Element inEAction, Element inOutEResult,
                 List<Element> inOutAdditionalResponses, Long inWslogGkey) throws BizViolation;

    /**
     * The built-in handling of the request element, without the interceptor. An interceptor calls it
     * to run the built-in behaviour.
     */
    void executeInternal(UserContext inUserContext, MessageCollector inMessageCollector, Element inEAction, Element inOutEResult,
                         List<Element> inOutAdditionalResponses, Long inWslogGkey) throws BizViolation;

    /**
     * @return true if the handler runs its own transactions, so the caller must not wrap it in one
     */
    boolean isSelfManagedTransactionHandler();
}
