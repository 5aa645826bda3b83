package com.talbero.road.business.apihandler;

import com.talbero.argo.util.XmlUtil;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.road.business.model.Gate;
import com.talbero.road.business.model.GateLane;
import com.talbero.road.business.model.TruckVisitDetails;
import com.talbero.road.portal.GateApiConstants;

import java.util.List;

import org.jdom.Element;
import org.jdom.Namespace;

/**
 * A handler for removing a truck from a gate lane
 * 
 */
public class RecordTruckEventHandler extends BaseGateApiHandler implements GateApiConstants {

	/**
	 * This is the entry point invoked by the handler framework.
	 *
	 * @param inUserContext the context of the current user
	 * @param inOutMessageCollector the message collector to record warnings and errors
	 * @param inERecordTruckEvent the main beef of our request
	 * @param inOutEResponse when present, an un-initialized response opportunity to respond with details.
	 * @param inOutAdditionalResponses additional un-initialized opportunities for additional responses.
	 * @param inWslogGkey the wslog gkey that matches this request
	 */
	@Override
	public void executeInternal(UserContext inUserContext, MessageCollector inOutMessageCollector,
	                            Element inERecordTruckEvent, Element inOutEResponse, List<Element> inOutAdditionalResponses,
	                            Long inWslogGkey) throws BizViolation {
		// Index 0 of the extracted gate position is used as the gate id, and index 2 as the lane
		// id.
		String[] gatePos = GateApiXmlUtil.extractGatePosition(inERecordTruckEvent);
		Gate gate = Gate.findGateById(gatePos[0], true);
		GateLane lane = GateLane.findLaneByIdAndGate(gatePos[2], gate);
		// If no lane matches, the request returns without acting and without adding a message.
		if (lane != null) {

			Namespace ns = inERecordTruckEvent.getNamespace();
			final Element eTruckEvent = inERecordTruckEvent.getChild("truck-event", ns);
			String eventTypeId = XmlUtil.getAttributeStringValue(eTruckEvent, "type", ns);
			// Only LOOP-EXIT events are acted on. Any other event type is ignored.
			if ("LOOP-EXIT".equals(eventTypeId))  {
				// The truck visit is resolved from the lane's carrier visit. The truck is cleared
				// from the lane before the lane's scans are cleared.
				getLaneManager().clearTruckInLane(lane, TruckVisitDetails.resolveFromCv(lane.getLaneCarrierVisit()));
				getLaneManager().clearScans(lane);
			}
		}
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
