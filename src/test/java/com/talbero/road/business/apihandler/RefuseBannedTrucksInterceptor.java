/*
 * Refuses create-truck-visit for a truck whose license starts with BANNED- and passes every other
 * request on to the built-in handler.
 */
package com.talbero.road.business.apihandler;

import com.talbero.external.road.AbstractGateApiHandlerInterceptor;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.internationalization.PropertyKeyFactory;
import com.talbero.framework.util.message.MessageCollector;

import java.util.List;

import org.jdom.Element;

/**
 * A terminal's gate API handler interceptor (named CreateTruckVisitHandlerInterceptor): a truck whose license starts
 * with "BANNED-" gets no visit; any other goes to the built-in create-truck-visit.
 */
public class RefuseBannedTrucksInterceptor extends AbstractGateApiHandlerInterceptor {

    @Override
    public void execute(UserContext inUserContext, MessageCollector inMessageCollector, Element inEAction, Element inOutEResult,
                        List<Element> inOutAdditionalResponses, Long inWslogGkey) throws BizViolation {
        // With no truck element there is no license, and the request passes through unchanged.
        Element truck = inEAction.getChild("truck");
        String license = truck == null ? null : truck.getAttributeValue("license-nbr");
        // The prefix check is case-sensitive.
        if (license != null && license.startsWith("BANNED-")) {
            // Throwing before the super call means the built-in handler never runs, so no visit is
            // stored; the message key takes the license as its parameter.
            throw BizViolation.create(PropertyKeyFactory.valueOf("TERMINAL_TRUCK_BANNED"), null, license);
        }
        super.execute(inUserContext, inMessageCollector, inEAction, inOutEResult, inOutAdditionalResponses, inWslogGkey);
    }
}
