/*
 * Decides whether a truck visit may be processed at the task's gate and stage, collecting user
 * messages and aborting the workflow holder when it may not. checkTruckOKAtStage fills a
 * caller-supplied list, and execute copies that list into the shared collector. Two checks run in
 * turn and each can add a message. A visit with no next stage is refused at stages that do not
 * allow transaction edits. A visit whose gate or next stage differs from the task's is refused
 * unless the stage allows the visit's next stage.
 */
package com.talbero.road.business.adaptor.truckvisit;

import com.talbero.framework.util.MetafieldUserMessage;
import com.talbero.framework.util.MetafieldUserMessageImp;
import com.talbero.road.RoadPropertyKeys;
import com.talbero.road.business.adaptor.BaseGateTaskAdaptor;
import com.talbero.road.business.atoms.TruckActionEnum;
import com.talbero.road.business.atoms.TruckVisitStatusEnum;
import com.talbero.road.business.model.Gate;
import com.talbero.road.business.model.TruckAction;
import com.talbero.road.business.model.TruckVisitDetails;
import com.talbero.road.business.util.RoadBizUtil;
import com.talbero.road.business.workflow.TransactionAndVisitHolder;
import com.talbero.road.portal.configuration.CachedGateStage;

import java.util.ArrayList;
import java.util.List;

public class CheckTruckOKAtStage extends BaseGateTaskAdaptor {

    public static final String BEAN_ID = "checkTruckOKAtStage";

    public void execute(TransactionAndVisitHolder inWfCtx) {

        List<MetafieldUserMessage> msgs = new ArrayList<MetafieldUserMessage>();

        boolean isOK = checkTruckOKAtStage(inWfCtx.getTv(), inWfCtx.getGate(), inWfCtx.getStage(), msgs);

        // The messages are appended whatever the result; aborting happens only when the check
        // fails.
        for (MetafieldUserMessage msg : msgs) {
            RoadBizUtil.appendMessage(msg.getSeverity(), msg.getMessageKey(), msg.getParms());
        }

        if (!isOK) {
            inWfCtx.setAborted(true);
        }
    }

    /**
     * Returns false when either check fails; both checks always run, so one call can add two
     * messages.
     */
    public boolean checkTruckOKAtStage(TruckVisitDetails inTvdtls, Gate inGate, CachedGateStage inStage,
                                       List<MetafieldUserMessage> inOutMessages) {

        boolean isOk = true;

        // No next stage: the truck visit is only accepted at stages that allow transaction edits
        if ( inTvdtls.getTvdtlsNextStageId() == null && inStage != null ) {
            // With no next stage, a complete visit is reported as completed, and any other visit
            // as having an unfinished previous stage.
            if (!inStage.isTransactionEditAllowed()) {

                if (inTvdtls.hasStatus(TruckVisitStatusEnum.COMPLETE)) {
                    isOk = false;
                    inOutMessages.add(new MetafieldUserMessageImp(
                            RoadPropertyKeys.GATE__TRUCK_VISIT_COMPLETED, null, null));
                } else {
                    isOk = false;
                    inOutMessages.add(new MetafieldUserMessageImp(
                            RoadPropertyKeys.GATE__PREVIOUS_STAGE_NOT_FINISHED, null, null));
                }
            }
        }

        // check next stage and passing gate
        if (!checkGateAndStage(inGate, inStage, inTvdtls)) {
            // only go into this if a gate is set for this task.
            if (inGate.getGateId() != null) {

                // Reached only when the visit's gate or next stage differs from the task's and the
                // task's gate has an id.
                if (inStage != null) {
                    // the truck visit's next stage must be allowed at this stage
                    if (!inStage.allowsStage(inTvdtls.getTvdtlsNextStageId()) && inTvdtls.getTvdtlsNextStageId() != null) {
                        // A visit with a null next stage passes this test; the message lists the
                        // task stage, the task gate, the visit's next stage and the visit's gate.
                        isOk = false;
                        inOutMessages.add(new MetafieldUserMessageImp(
                                RoadPropertyKeys.GATE__TRUCK_NOT_EXPECTED_AT_STAGE, null,
                                new String[]{inStage.getId(), inGate.getGateId(), inTvdtls.getTvdtlsNextStageId(), inTvdtls.getTvdtlsGate().getGateId()}));
                    }

                } else {
                    // A null stage at a gate with an id is reported as a stage unknown for that
                    // gate.
                    isOk = false;
                    inOutMessages.add(new MetafieldUserMessageImp(
                            RoadPropertyKeys.GATE__STAGE_UNKNOWN_FOR_GATE, null, new String[]{null, inGate.getGateId()}));

                }
            }
        }
        return isOk;
    }

    /**
     * True only when the visit's gate equals the given gate and the stage id equals the visit's
     * next stage id; if the gate matches but the next stage is "B" and the task stage is "A", the
     * result is false. inGate must be non-null because equals is called on it.
     */
    public static boolean checkGateAndStage(Gate inGate, CachedGateStage inStage, TruckVisitDetails inTvdtls) {
        return ((inGate.equals(inTvdtls.getTvdtlsGate())) &&
                inStage != null &&
                (inStage.getId().equals(inTvdtls.getTvdtlsNextStageId())));
    }

    /**
     * The default action is the built-in GOTO truck action.
     */
    public TruckAction getDefaultAction() {
        return TruckAction.findBuiltInAction(TruckActionEnum.GOTO);
    }

}
