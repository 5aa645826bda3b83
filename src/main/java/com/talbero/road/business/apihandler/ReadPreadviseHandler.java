/*
 * Answers a read-preadvise gate API request: it takes the eqid of the request's container child,
 * asks the roadManager bean for the preadvised unit with that container number, and appends the
 * element it returns to the response.
 */
package com.talbero.road.business.apihandler;

import com.talbero.argo.util.XmlUtil;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.road.business.api.RoadManager;
import com.talbero.road.portal.GateApiConstants;

import java.util.List;

import org.jdom.Element;
import org.jdom.Namespace;

public class ReadPreadviseHandler extends BaseGateApiHandler implements GateApiConstants {

    @Override
    public boolean isSelfManagedTransactionHandler() {
        return false;
    }

    /**
     * {@inheritDoc}
     */

    @Override
    public void executeInternal(UserContext inUserContext, MessageCollector inMessageCollector, Element inEReadPreadvise, Element inOutEResponse, List<Element> inOutAdditionalResponses, Long inWslogGkey) throws BizViolation {
        final Namespace ns = inEReadPreadvise.getNamespace();
        final Element eContainer = inEReadPreadvise.getChild("container", ns);
        final String ctrId = XmlUtil.getAttributeStringValue(eContainer, "eqid", ns);
        // RoadManager is looked up by bean name on each call rather than held in a field.
        RoadManager roadMgr = (RoadManager) Roastery.getBean("roadManager");
        final Element eUnit = roadMgr.readPreadvisedUnit(ctrId);
        inOutEResponse.addContent(eUnit);
    }

}
