/*
 * Answers a notify-resume request by locating the truck visit named in the request's truck-visit
 * child. Nothing is added to the response or the message collector.
 */
package com.talbero.road.business.apihandler;

import com.talbero.framework.portal.UserContext;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.road.portal.GateApiConstants;

import java.util.List;

import org.jdom.Element;
import org.jdom.Namespace;

public class NotifyResumeMockHandler extends BaseGateApiHandler implements GateApiConstants {

    /**
     * {@inheritDoc}
     */
    @Override
    public void executeInternal(
            final UserContext inUserContext,
            final MessageCollector inOutMessageCollector,
            final Element inENotifyResume,
            final Element inOutEResponse,
            final List<Element> inOutAdditionalResponses,
            final Long inWslogGkey) {
        Namespace ns = inENotifyResume.getNamespace();
        Element truckVisitElemnt = inENotifyResume.getChild("truck-visit", ns);

        // The lookup's return value is not kept, so the response element leaves this handler as it
        // arrived.
        GateApiXmlUtil.findTruckVisitByKey(truckVisitElemnt);

    }

    @Override
    public boolean isSelfManagedTransactionHandler() {
        return false;
    }
}
