/*
 * Simulates opening a gate arm by checking the requested gate, stage and lane against a fixed set.
 * A SEVERE message is added for any combination outside that set, and nothing is written to the
 * response.
 */
package com.talbero.road.business.apihandler;

import com.talbero.framework.portal.UserContext;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.framework.util.message.MessageLevel;
import com.talbero.road.RoadPropertyKeys;
import com.talbero.road.business.atoms.GateLaneClassEnum;
import com.talbero.road.portal.GateApiConstants;

import java.util.List;

import org.jdom.Element;

public class OpenGateArmMockHandler extends BaseGateApiHandler implements GateApiConstants
{

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void executeInternal(
			final UserContext inUserContext,
			final MessageCollector inOutMessageCollector,
			final Element inEOpenGateArm,
			final Element inOutEResponse,
			final List<Element> inOutAdditionalResponses,
			final Long inWslogGkey
	) {
		// The extracted array holds the gate id at index 0, the stage id at 1 and the lane id at
		// 2.
		String[] gatePosition = GateApiXmlUtil.extractGatePosition(inEOpenGateArm);
		String gateId = gatePosition[0];
		String stageId = gatePosition[1];
		String laneId = gatePosition[2];

		if("MG".equals(gateId)) {
			if("office".equals(stageId)) {
				if("L1".equals(laneId) || "L2".equals(laneId)) {
					// Known lanes: the arm opens without any message
				} else if ("L3".equals(laneId)) {
					// On the office stage only L3 reports an arm failure, with the lane id as the
					// single message parameter; L1 and L2 succeed silently.
					inOutMessageCollector.appendMessage(MessageLevel.SEVERE, RoadPropertyKeys.GATE__ARM_FAILED_TO_OPEN, null, new String[]{laneId});
				} else {
					// Any other office lane is reported unknown with the IN lane class key; an
					// unknown yard lane below uses OUT. For example, gate MG, stage office, lane
					// L9 yields parameters IN key, "L9", "MG".
					inOutMessageCollector.appendMessage(MessageLevel.SEVERE, RoadPropertyKeys.GATE__LANE_UNKNOWN,
							null, new String[]{GateLaneClassEnum.IN.getKey(), laneId, gateId});
				}
			} else if("yard".equals(stageId)) {
				if("L1".equals(laneId)) {
					// Known lane: the arm opens without any message
				} else {
					inOutMessageCollector.appendMessage(MessageLevel.SEVERE, RoadPropertyKeys.GATE__LANE_UNKNOWN,
							null, new String[]{GateLaneClassEnum.OUT.getKey(), laneId, gateId});
				}
			} else {
				// Any stage other than office or yard on gate MG is reported with the stage id and
				// gate id.
				inOutMessageCollector.appendMessage(MessageLevel.SEVERE, RoadPropertyKeys.GATE__GATE_STAGE_UNKNOWN,
						null, new String[]{stageId, gateId});
			}
		} else {
			inOutMessageCollector.appendMessage(MessageLevel.SEVERE, RoadPropertyKeys.GATE__GATE_UNKNOWN, null, new String[]{gateId});
		}

	}

	@Override
	public boolean isSelfManagedTransactionHandler() {
		return false;
	}

}
