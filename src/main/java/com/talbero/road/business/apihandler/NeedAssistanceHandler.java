/*
 * Marks the lane named in a need-assistance request as needing help by setting its truck status to
 * ASSIST.
 */
package com.talbero.road.business.apihandler;

import com.talbero.argo.business.atoms.LaneTruckStatusEnum;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.road.business.model.Gate;
import com.talbero.road.business.model.GateLane;
import com.talbero.road.portal.GateApiConstants;

import java.util.List;

import org.jdom.Element;

public class NeedAssistanceHandler extends BaseGateApiHandler implements GateApiConstants {

  @Override
  public void executeInternal(final UserContext inUserContext, MessageCollector inOutMessageCollector,
                              final Element inENeedAssistance, Element inOutEResponse, List<Element> inOutAdditionalResponses, Long inWslogGkey) throws BizViolation {
    // The position array holds the gate id at index 0 and the lane id at index 2; the lane is
    // looked up within that gate.
    String[] gatePos = GateApiXmlUtil.extractGatePosition(inENeedAssistance);
    Gate gate = Gate.findGateById(gatePos[0], true);
    GateLane lane = GateLane.findLaneByIdAndGate(gatePos[2], gate, true);
    // When no lane is found nothing is changed.
    if (lane != null) {
      lane.setLaneTruckStatus(LaneTruckStatusEnum.ASSIST);
    }
  }

  @Override
  public boolean isSelfManagedTransactionHandler() {
    return false;
  }
}
