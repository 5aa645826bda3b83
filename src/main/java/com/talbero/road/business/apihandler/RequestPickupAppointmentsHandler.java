package com.talbero.road.business.apihandler;

import com.talbero.argo.util.XmlContentFilter;
import com.talbero.argo.util.XmlUtil;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.road.business.model.Gate;
import com.talbero.road.business.model.TruckVisitDetails;
import com.talbero.road.portal.GateApiConstants;

import java.util.Date;
import java.util.List;

import org.jdom.Element;
import org.jdom.Namespace;

/**
 * A handler for truck-visit pickup appointment requests.
 * 
 */
public class RequestPickupAppointmentsHandler extends BaseGateApiHandler implements GateApiConstants {

	/**
	 * This is the entry point invoked by the handler framework.
	 *
	 * @param inUserContext the context of the current user
	 * @param inMessageCollector the message collector to record warnings and errors
	 * @param inERequestPickupAppointments the main beef of our request
	 * @param inOutEResponse when present, an un-initialized response opportunity to respond with details.
	 * @param inOutAdditionalResponses additional un-initialized opportunities for additional responses.
	 * @param inWslogGkey the wslog gkey that matches this request
	 */
	@Override
	public void executeInternal(UserContext inUserContext, MessageCollector inMessageCollector,
	                            Element inERequestPickupAppointments, Element inOutEResponse, List<Element> inOutAdditionalResponses,
	                            Long inWslogGkey) throws BizViolation {
		Namespace ns = inERequestPickupAppointments.getNamespace();
		// The optional content attribute selects the filter that shapes both response elements.
		XmlContentFilter responseFilter = GateApiXmlUtil.getContentFilter(XmlUtil.getAttributeStringValue(inERequestPickupAppointments, "content", ns));
		String[] gatePos = GateApiXmlUtil.extractGatePosition(inERequestPickupAppointments);
		Gate gate = Gate.findGateById(gatePos[0], true);

		Date appointmentDate = GateApiXmlUtil.extractAppointmentDate(inERequestPickupAppointments);

		// Find truck-visit
		Element eTruckVisit = inERequestPickupAppointments.getChild("truck-visit", ns);
		// The truck visit is found by the key given in the truck-visit child element.
		TruckVisitDetails tvdtls = GateApiXmlUtil.findTruckVisitByKey(eTruckVisit);

		Namespace outNs = inOutEResponse.getNamespace();
		// Response elements are built in the response's namespace, not the request's.
		Element eTruckVisitResponse = GateApiXmlUtil.createBasicTruckVisitElement(tvdtls, outNs, responseFilter);
		Element eAppointments = GateApiXmlUtil.createPickupAppointmentsElement(inUserContext, gate, tvdtls, appointmentDate, responseFilter, outNs);

		inOutEResponse.addContent(eTruckVisitResponse);
		// The appointments element may be null. In that case only the truck-visit element is
		// returned.
		if (eAppointments != null)
			inOutEResponse.addContent(eAppointments);
	}

	/**
	 * This definition allows for the handler itself to manage transactions. This is normally not a desired
	 * behavior but certain operations might require it. Pay VERY close attention when using it and beware of
	 * your programmatically induced recursive calls.
	 *
	 * @return true if the execution of this handler is self managed.
	 */
	@Override
	public boolean isSelfManagedTransactionHandler() {
		// Runs inside the transaction managed by the handler framework.
		return false;
	}
}
