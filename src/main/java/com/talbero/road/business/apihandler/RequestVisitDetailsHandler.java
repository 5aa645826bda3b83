/*
 * Answers a visit-details request. It picks a truck visit status group from the request flags,
 * looks up the visit and writes its visit and transaction elements. Both the content filter and
 * the no-content flag shape that output. A RETRY action is set on the response when severe
 * messages have been collected.
 */
package com.talbero.road.business.apihandler;

import com.talbero.argo.util.XmlContentFilter;
import com.talbero.argo.util.XmlUtil;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.internationalization.UserMessage;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.framework.util.message.MessageLevel;
import com.talbero.road.business.atoms.TruckActionEnum;
import com.talbero.road.business.atoms.TruckVisitStatusGroupEnum;
import com.talbero.road.business.model.TruckVisitDetails;
import com.talbero.road.business.workflow.TruckActionsHolder;

import java.util.ArrayList;
import java.util.List;

import org.jdom.Element;
import org.jdom.Namespace;

public class RequestVisitDetailsHandler extends BaseScanHandler {

    public boolean isSelfManagedTransactionHandler() {
        return false;
    }

    public void executeInternal(UserContext inUserContext, MessageCollector inOutMessageCollector, Element inERequestVisitDetails, Element inOutEResponse, List<Element> inOutAdditionalResponses, Long inWslogGkey) throws BizViolation {
        Namespace ns = inERequestVisitDetails.getNamespace();

        XmlContentFilter responseFilter = GateApiXmlUtil.getContentFilter(XmlUtil.getAttributeStringValue(inERequestVisitDetails, "content", ns));
        boolean noContent = XmlUtil.getAttributeBooleanValue(inERequestVisitDetails, "no-content", false, ns);
        // Defaults to IN_PROGRESS; include-all is tested after include-complete, so it wins when
        // both are true.
        TruckVisitStatusGroupEnum tvsgrp = TruckVisitStatusGroupEnum.IN_PROGRESS;
        if (XmlUtil.getAttributeBooleanValue(inERequestVisitDetails, "include-complete", false, ns)) {
            tvsgrp = TruckVisitStatusGroupEnum.ACTIVE_COMPLETE;
        }
        if (XmlUtil.getAttributeBooleanValue(inERequestVisitDetails, "include-all", false, ns)) {
            tvsgrp = TruckVisitStatusGroupEnum.ALL;
        }

        TruckVisitDetails tvdtls = GateApiXmlUtil.findTruckVisit(inERequestVisitDetails, tvsgrp, true);

        // If there are any severe messages, recommend retry
        if (inOutMessageCollector.containsMessageLevel(MessageLevel.SEVERE)) {
            XmlUtil.setOptionalAttribute(inOutEResponse, "action", TruckActionEnum.RETRY.getKey(), inOutEResponse.getNamespace());
        }
        // create output
        if(tvdtls != null) {
            List<UserMessage> visitMessages = new ArrayList<UserMessage>();

            // The same status group used for the lookup is passed on to shape the written
            // elements.
            GateApiXmlUtil.addVisitAndTransactionElements(inOutEResponse, null, tvdtls, null, visitMessages, (TruckActionsHolder) null, responseFilter, noContent, null, tvsgrp);
        }

    }

}
