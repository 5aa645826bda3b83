/*
 * Decides whether to open the barrier of the lane holding the truck after a stage is processed,
 * opens it, and updates the lane truck status. execute takes the entry lane for an in stage or the
 * exit lane for an out stage, and goes on only if the visit's carrier is in that lane. A TROUBLE
 * visit opens only when the stage allows it or the visit is sent to trouble, and only if no
 * hold-truck action is set. An OK visit whose next stage is still this stage stays closed.
 * openBarrier either runs the TruckFlowDeviceController groovy or sends an open-gate-arm message
 * to GOS.
 */
package com.talbero.road.business.adaptor.thirdparty.gos;

import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.atoms.LaneTruckStatusEnum;
import com.talbero.argo.util.ArgoGroovyUtils;
import com.talbero.argo.util.CustomGroovyInvoker;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.util.BizViolation;
import com.talbero.road.RoadConfig;
import com.talbero.road.business.api.IRoadGroovyConsts;
import com.talbero.road.business.api.LaneManager;
import com.talbero.road.business.atoms.TruckVisitStatusEnum;
import com.talbero.road.business.model.Gate;
import com.talbero.road.business.model.GateLane;
import com.talbero.road.business.model.TruckVisitDetails;
import com.talbero.road.business.util.RoadBizUtil;
import com.talbero.road.business.workflow.TransactionAndVisitHolder;
import com.talbero.road.portal.configuration.CachedGateStage;

import org.jdom.Element;

/**
 * Call our GOS interface to notify it to open the gate arm of the lane.
 *
 */
public class OpenGateArm extends GosAdaptor implements IRoadGroovyConsts {
    public static final String BEAN_ID = "openGateArm";


    /**
     * {@inheritDoc}
     */
    @Override
    public void execute(final TransactionAndVisitHolder inOutDao) {

        TruckVisitDetails tvdtls = inOutDao.getTv();
        // The status is read once here and later chooses the status key sent with the open
        // request.
        TruckVisitStatusEnum tvdtlsStatus = tvdtls.getTvdtlsStatus();
        Long gosGkey = tvdtls.getTvdtlsGosTvKey();
        CachedGateStage stage = inOutDao.getStage();
        boolean sendToTrouble = inOutDao.getSendToTrouble();

        // The lane stays null for a stage that is neither in nor out, and then the method does
        // nothing.
        GateLane lane = null;

        if (stage.isInStage()) {
            lane = tvdtls.getTvdtlsEntryLane();
        } else if (stage.isOutStage()) {
            lane = tvdtls.getTvdtlsExitLane();
        }

        if (lane != null && lane.isCarrierInLane(tvdtls.getCvdCv())) {
            boolean openBarrier = true;

            if (tvdtls.hasStatus(TruckVisitStatusEnum.TROUBLE)) {
                // A hold-truck action keeps the barrier closed even when the stage setting or the
                // send-to-trouble flag would allow opening.
                if (stage.openBarrierOnTrouble() || sendToTrouble) {
                    if (tvdtls.getTvdtlsTruckAction() != null && tvdtls.getTvdtlsTruckAction().getTrkactHoldTruck()) {
                        openBarrier = false;
                    }
                } else {
                    openBarrier = false;
                }
            } else if (tvdtls.hasStatus(TruckVisitStatusEnum.OK) && stage.getId().equals(tvdtls.getTvdtlsNextStageId())) {
                //The visit is OK but its next stage is still this stage, so keep the barrier closed.
                openBarrier = false;
            }

            if (openBarrier) {
                boolean barrierOpened;
                // When the GOS gate-arm switch is off, the barrier counts as opened without any
                // message being sent.
                if (gosOpenGateArmIsEnabled()) {
                    String visitStatus = null;
                    // COMPLETE is reported as OK; any other status besides OK, COMPLETE or TROUBLE
                    // leaves the status text null.
                    if (tvdtlsStatus.equals(TruckVisitStatusEnum.OK) || tvdtlsStatus.equals(TruckVisitStatusEnum.COMPLETE)) {
                        visitStatus = TruckVisitStatusEnum.OK.getKey();
                    } else if (tvdtlsStatus.equals(TruckVisitStatusEnum.TROUBLE)) {
                        visitStatus = TruckVisitStatusEnum.TROUBLE.getKey();
                    }
                    barrierOpened = openBarrier(inOutDao.getGate(), stage, lane, visitStatus, gosGkey);
                } else {
                    barrierOpened = true;
                }

                if (barrierOpened) {
                    // Without a loop detector the lane is marked EMPTY at once; with one, this
                    // step leaves the lane truck status unchanged.
                    if (!lane.hasLoopDetector()) {
                        getLaneManager().updateLaneTruckStatus(lane, LaneTruckStatusEnum.EMPTY, tvdtls);
                    }
                } else {
                    // A failed open marks the lane BARRIER so the truck is shown as held at the
                    // arm.
                    getLaneManager().updateLaneTruckStatus(lane, LaneTruckStatusEnum.BARRIER, tvdtls);
                }
            }
        }
    }

    /**
     * Opens the barrier through the TruckFlowDeviceController groovy if present, otherwise through GOS.
     *
     * @return true if no errors were reported
     */
    private boolean openBarrier(final Gate inGate,
                                final CachedGateStage inStage,
                                final GateLane inLane,
                                final String inTvStatus,
                                final Long inGosGkey) {
        String response;

        // When a TruckFlowDeviceController script exists, it fully replaces the GOS message, and
        // its String result goes through the same hasErrors check.
        String groovyScript = ArgoGroovyUtils.getGroovyScript("TruckFlowDeviceController");
        if (groovyScript != null) {
            try {
                response =
                        (String) CustomGroovyInvoker.invokeCustomGroovy(
                                groovyScript,
                                new Class[]{Gate.class, CachedGateStage.class, GateLane.class, String.class, Long.class},
                                new Object[]{inGate, inStage, inLane, inTvStatus, inGosGkey},
                        "TruckFlowDeviceController",
                        "openBarrier");
            } catch (BizViolation bve) {
                // A violation from the script is appended to the exception chain and replaced by
                // the ERROR response text instead of propagating.
                RoadBizUtil.appendExceptionChain(bve);
                response = "ERROR";
            }
        } else {
            Element eOpenGateArm = new Element("open-gate-arm");

            Element eGateId = new Element("gate-id");
            eGateId.setText(inGate.getGateId());
            eOpenGateArm.addContent(eGateId);

            Element eStageId = new Element("stage-id");
            eStageId.setText(inStage.getId());
            eOpenGateArm.addContent(eStageId);

            Element eLaneId = new Element("lane-id");
            eLaneId.setText(inLane.getLaneId());
            eOpenGateArm.addContent(eLaneId);

            Element eTvStatus = new Element("status");
            eTvStatus.setText(inTvStatus);
            eOpenGateArm.addContent(eTvStatus);

            // gos-tv-key is sent only when the visit carries a GOS key.
            if (inGosGkey != null) {
                Element eGosKey = new Element("gos-tv-key");
                eGosKey.setText(inGosGkey.toString());
                eOpenGateArm.addContent(eGosKey);
            }

            response = callGos(eOpenGateArm);
        }

        return !hasErrors(response);
    }

    /**
     * Both the general GOS switch and the GOS_OUTBOUND_GATE_ARM setting for the thread's user
     * context must be on.
     */
    public static boolean gosOpenGateArmIsEnabled() {
        return gosIsEnabled() &&
                RoadConfig.GOS_OUTBOUND_GATE_ARM.isOn(ContextHelper.getThreadUserContext());
    }

    /**
     * The lane manager is fetched from Roastery on each call rather than held in a field.
     */
    private LaneManager getLaneManager() {
        return (LaneManager) Roastery.getBean("laneManager");
    }

}
