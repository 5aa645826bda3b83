/*
 * Sends a notify-resume XML request to GOS through the inherited callGos, then records the outcome
 * on the truck visit and on the lane. The holder-based execute unpacks the workflow context into
 * the explicit overload, and that overload uses the mode to decide whether to send.
 * SEND_IF_REQUIRED sends only for non-autogate clients whose visit is NOTIFIED or whose lane is in
 * WAIT. SEND_ON_SUCCESS sends unless a severe error has already been recorded. When gosIsEnabled
 * is false, nothing is sent and the lane GOS status is cleared to null.
 */
package com.talbero.road.business.adaptor.thirdparty.gos;

import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.model.Lane;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.internationalization.UserMessage;
import com.talbero.road.business.apihandler.GateApiXmlUtil;
import com.talbero.road.business.atoms.GateClientTypeEnum;
import com.talbero.road.business.model.Gate;
import com.talbero.road.business.model.TruckVisitDetails;
import com.talbero.road.business.util.RoadBizUtil;
import com.talbero.road.business.workflow.TransactionAndVisitHolder;
import com.talbero.road.business.workflow.TruckActionsHolder;
import com.talbero.road.portal.GateConfigurationConstants;
import com.talbero.road.portal.GateConfigurationParameterConstants;

import java.util.Date;
import java.util.List;

import org.jdom.Element;

/**
 *  class to call gos and resume processing on tv after gos has resumed processing at screens
 *
 */

public class NotifyResume extends GosAdaptor implements GateConfigurationConstants, GateConfigurationParameterConstants {

    public static final String BEAN_ID = "notifyResume";
    /**
     * Mode values for the inMode argument; any other value makes execute do nothing while GOS is
     * enabled.
     */
    public static final int SEND_IF_REQUIRED = 0;
    public static final int SEND_ON_SUCCESS = 1;

    @Override
    public void execute(final TransactionAndVisitHolder inOutDao) throws BizViolation {
        // Pickup listing is always false on this path, so no pickup appointments element is ever
        // built from here.
        execute(inOutDao.getGate(), inOutDao.getStage().getId(), inOutDao.getLane(), inOutDao.getTv(), false, inOutDao.getAppointmentDate(), SEND_IF_REQUIRED, inOutDao.getErrorMessages(), inOutDao.getGateClientType());
    }

    public void execute(final Gate inGate, final String inStageId, final Lane inLane, final TruckVisitDetails inTvdtls, final boolean inListPickupsForSelection, final Date inAppointmentDate, final int inMode, final List<UserMessage> inErrorMessages, GateClientTypeEnum inClientType) throws BizViolation {
        if (gosIsEnabled()) {
            // A null visit or null lane simply counts as not waiting, so the mode checks below
            // cannot fail on them.
            String tvWaitStatus = inTvdtls != null ? inTvdtls.getTvdtlsWaitStatus() : null;
            boolean laneStatusWait = inLane != null && "WAIT".equals(inLane.getLaneGosStatus());
            switch (inMode) {
                case SEND_IF_REQUIRED:
                    //Resume the gate if we are suspended and non-auto.
                    if (!GateClientTypeEnum.AUTOGATE.equals(inClientType) && ("NOTIFIED".equals(tvWaitStatus) || laneStatusWait)) {
                        sendNotifyResume(inGate, inStageId, inLane, inTvdtls, inListPickupsForSelection, inAppointmentDate, inErrorMessages);
                    } else if (laneStatusWait) {
                        setLaneGosStatus(inLane, "ACTIVE");
                    }
                    break;
                case SEND_ON_SUCCESS:
                    // The result depends on errors recorded before this step runs, so its position
                    // in the workflow matters.
                    if (!RoadBizUtil.hasSevereErrorOccured()) {
                        sendNotifyResume(inGate, inStageId, inLane, inTvdtls, inListPickupsForSelection, inAppointmentDate, inErrorMessages);
                    }
                    break;
                default:
                    break;
            }
        } else {
            //reset lane gos status when gos is not enabled
            setLaneGosStatus(inLane, null);
        }
    }

    private void sendNotifyResume(final Gate inGate, final String inStageId, final Lane inLane, final TruckVisitDetails inTvdtls,
                                  final boolean inListPickupsForSelection, final Date inAppointmentDate, List<UserMessage> inErrorMessages) throws BizViolation {
        // The request always holds gate-id and stage-id; lane-id is added only when a lane is
        // given.
        Element eNotifyResume = new Element("notify-resume");
        Element eGateId = new Element("gate-id");
        eGateId.setText(inGate.getGateId());
        eNotifyResume.addContent(eGateId);
        Element eStageId = new Element("stage-id");
        eStageId.setText(inStageId);
        eNotifyResume.addContent(eStageId);
        if (inLane != null) {
            Element eLaneId = new Element("lane-id");
            eLaneId.setText(inLane.getLaneId());
            eNotifyResume.addContent(eLaneId);
        }
        // Pickup appointments are added only when requested and a visit exists; a null element
        // from the helper is skipped.
        if (inTvdtls != null && inListPickupsForSelection) {
            Element ePickups = GateApiXmlUtil.createPickupAppointmentsElement(ContextHelper.getThreadUserContext(), inGate, inTvdtls, inAppointmentDate, null, eNotifyResume.getNamespace());
            if (ePickups != null) {
                eNotifyResume.addContent(ePickups);
            }
        }
        // The collected error messages go into the request, with no truck actions holder and an
        // empty content filter.
        GateApiXmlUtil.addVisitAndTransactionElements(eNotifyResume, inStageId, inTvdtls, inErrorMessages, (TruckActionsHolder) null, GateApiXmlUtil.getContentFilter(""), false, null);
        String response = callGos(eNotifyResume);
        // On an error-free response the visit becomes RESUMED and the lane ACTIVE; on an error
        // response only the lane changes, to GOS_FAIL.
        if (!hasErrors(response)) {
            //update tvdtls wait status
            if (inTvdtls != null) {
                inTvdtls.setTvdtlsWaitStatus("RESUMED");
            }
            setLaneGosStatus(inLane, "ACTIVE");
        } else {
            setLaneGosStatus(inLane, "GOS_FAIL");
        }
    }

    /**
     * Accepts a null lane, so every caller can pass an absent lane without checking first.
     */
    private static void setLaneGosStatus(final Lane inLane, final String inLaneGosStatus) {
        if (inLane != null) {
            inLane.setLaneGosStatus(inLaneGosStatus);
        }
    }

}
